/*
 * Robolectric tests that drive MainActivity through its lifecycle and check its tab bar, view
 * pager, per-tab WebViews, link routing, back key, push receivers and analytics logging. Each test
 * builds a fresh activity, either with launch() or with an ActivityController when it needs to
 * step the lifecycle itself, then drains the main looper so posted work has run before asserting.
 * Tab and pager checks reach each page's WebView through getCurrentFragment(), and the push and
 * analytics checks read what PushManager broadcasts and what FlurryAgent writes to the Android
 * log.
 */
package com.dravanex.sportwetten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible; idling the main looper
     * afterwards runs anything posted during startup, so the tabs, the first page and its load are
     * in place before a test reads them.
     */
    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Selects through the action bar rather than the pager, then idles so the tab listener's pager
     * change and the fragment attach are applied; the returned WebView belongs to the page that is
     * current afterwards.
     */
    private static WebView selectTab(MainActivity activity, int position) {
        activity.getActionBar().getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getCurrentFragment().webView;
    }

    /**
     * Fails the test with a ClassCastException if the background is not a plain ColorDrawable.
     */
    private static int colorOf(Object drawable) {
        return ((ColorDrawable) drawable).getColor();
    }

    @Test
    public void startShowsEightTabsInTheirColoursAndTheNewsPage() {
        MainActivity activity = launch();
        ActionBar actionBar = activity.getActionBar();
        String[] titles = {"News", "Tipps", "Systemwetten Rechner", "Live Scores", "Statistik",
                "Verletzte und gesperrte Spieler", "Bonus", "Wettanbieter"};
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
        assertEquals(titles.length, actionBar.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], actionBar.getTabAt(i).getText());
        }
        // The action bar container is a framework view found by its id in the "android" package,
        // and its backgrounds are read by reflection from its private fields.
        View container = activity.findViewById(activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        assertEquals(activity.getColor(R.color.action_bar_bg), colorOf(ReflectionHelpers.getField(container, "mBackground")));
        assertEquals(activity.getColor(R.color.stacked_action_bar_bg), colorOf(ReflectionHelpers.getField(container, "mStackedBackground")));
        assertEquals(0, activity.pager.getCurrentItem());
        WebView webView = activity.getCurrentFragment().webView;
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The expected URL comes from a fresh NewsFragment, so the check follows whatever start
        // page that fragment declares.
        assertEquals(new NewsFragment().getUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        MainActivity activity = launch();
        WebView stats = selectTab(activity, 4);
        assertEquals(4, activity.pager.getCurrentItem());
        assertEquals(new StatsFragment().getUrl(), shadowOf(stats).getLastLoadedUrl());
        selectTab(activity, 0);

        // Moving the pager directly must move the action bar selection too, the reverse direction
        // of the check above.
        activity.pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.getActionBar().getSelectedNavigationIndex());
        // The pager dropped the Statistik page on the way to News; coming back shows it again.
        assertSame(stats, activity.getCurrentFragment().webView);
        // The same WebView instance comes back attached, so FragmentPagerAdapter's detach and
        // attach keep the fragment alive instead of building a new page.
        assertTrue(stats.isAttachedToWindow());
    }

    @Test
    public void reselectingTheTabOrTheRefreshItemReloadsTheStartPage() {
        MainActivity activity = launch();
        WebView webView = selectTab(activity, 1);
        String start = new TipsFragment().getUrl();
        // Navigating away first means a reselect that did nothing would leave this URL as the last
        // loaded one and fail the check.
        webView.loadUrl("http://proxy-host.example/elsewhere");
        selectTab(activity, 1);
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());

        webView.loadUrl("http://proxy-host.example/elsewhere");
        // A RoboMenu lets onCreateOptionsMenu inflate the menu without a real action bar.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        assertEquals("Refresh", refresh.getTitle());
        assertNotNull(refresh.getIcon());
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksStayInTheTabOrOpenTheBrowserAndTheProgressBarFollowsTheLoad() {
        MainActivity activity = launch();
        WebViewFragment news = activity.getCurrentFragment();
        WebView webView = news.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "http://proxy-host.example/page"));
        assertEquals("http://proxy-host.example/page", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A link to another host is still claimed (true) but leaves the WebView as is and starts
        // an ACTION_VIEW intent carrying the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/page", browser.getDataString());
        // From here startActivity throws when no activity resolves the intent, so the market: case
        // below passes only if the client catches that failure itself.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));

        client.onPageStarted(webView, "http://proxy-host.example/page", null);
        assertEquals(View.VISIBLE, news.progressBar.getVisibility());
        client.onPageFinished(webView, "http://proxy-host.example/page");
        assertEquals(View.GONE, news.progressBar.getVisibility());
        // A second load that ends in an error must still hide the bar and show a toast built as
        // "Error: " plus the description.
        client.onPageStarted(webView, "http://proxy-host.example/page", null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", "http://proxy-host.example/page");
        assertEquals(View.GONE, news.progressBar.getVisibility());
        assertEquals("Error: host not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInAppLinkRuleKeepsOnlyTheProxyTheLiveHostAndTheCalculatorPaths() {
        MainActivity activity = launch();
        WebView webView = activity.getCurrentFragment().webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // In-app cases: a host matched case-insensitively, the mlive subdomain, and the two
        // calculator paths on www or the bare host, with or without a query string.
        String[] inApp = {"https://PROXY-HOST.example/x", "http://mlive.sports-site.example/",
                "http://www.sports-site.example/m/systemwetten-rechner.php?a=1",
                "http://sports-site.example/m/wettrechner-ergebnisse.php"};
        for (String url : inApp) {
            client.shouldOverrideUrlLoading(webView, url);
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            assertNull(url, shadowOf(activity).getNextStartedActivity());
        }
        // Outside cases: another path on the same site, a host that only ends with the site's
        // name, non-http schemes even on the in-app host, and a URL with no host.
        String[] outside = {"http://www.sports-site.example/m/wettanbieter.php",
                "http://othersports-site.example/m/systemwetten-rechner.php",
                "ftp://proxy-host.example/x", "mailto:me@proxy-host.example", "http:/m/wettrechner-ergebnisse.php"};
        for (String url : outside) {
            client.shouldOverrideUrlLoading(webView, url);
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void liveScoresKeepsItsHostAndHidesTheSiteFrameBeforeShowingThePage() {
        MainActivity activity = launch();
        WebView webView = selectTab(activity, 3);
        String start = new LiveScoresFragment().getUrl();
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());
        // The Live Scores WebView starts invisible and is shown only after the page has been
        // cleaned up.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://mlive.sports-site.example/match"));
        assertEquals("https://mlive.sports-site.example/match", shadowOf(webView).getLastLoadedUrl());
        // In this tab the proxy host, which News keeps in-app, goes to the browser instead.
        client.shouldOverrideUrlLoading(webView, "http://proxy-host.example/x");
        assertEquals("http://proxy-host.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:me@example.com"));

        // onPageFinished injects a javascript: URL that hides the page's h1, then shows the
        // WebView after 500 ms: at 499 ms it is still invisible, one millisecond later it is
        // visible.
        client.onPageFinished(webView, start);
        assertEquals("javascript:$('h1').hide();", shadowOf(webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, webView.getVisibility());

        // This tab's error toast reads "Error " with no colon, unlike the "Error: " of the other
        // tabs.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", start);
        assertEquals("Error refused", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backStepsThroughThePageHistoryThenClosesTheApp() {
        MainActivity activity = launch();
        WebView webView = activity.getCurrentFragment().webView;
        // Two history entries give exactly one step back.
        shadowOf(webView).pushEntryToHistory(new NewsFragment().getUrl());
        shadowOf(webView).pushEntryToHistory("http://proxy-host.example/article");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back is consumed by goBack and leaves the activity running.
        assertTrue(activity.dispatchKeyEvent(back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no history left, the same key finishes the activity and is still reported as
        // handled.
        assertTrue(activity.dispatchKeyEvent(back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushReceiversFollowTheLifecycleAndPushMarkersAreClearedOneACheck() {
        // The launch intent carries two push markers, so the test can see how many are consumed by
        // each check.
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .putExtra("PUSH_RECEIVE_EVENT", "message").putExtra("UNREGISTER_ERROR_EVENT", "failed");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        MainActivity activity = controller.get();
        // onCreate's own check took the first marker; the stand-in's failed registration reaching the
        // registration receiver takes the next.
        assertFalse(activity.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));
        assertTrue(activity.getIntent().hasExtra("UNREGISTER_ERROR_EVENT"));
        // Idling delivers the registration broadcast sent by PushManager.onStartup to the
        // registration receiver, whose check removes the remaining marker.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getIntent().hasExtra("UNREGISTER_ERROR_EVENT"));

        String pkg = activity.getPackageName();
        ShadowApplication application = shadowOf(activity.getApplication());
        // Both receivers are registered under action names prefixed with the package name.
        assertTrue(application.getReceiversForIntent(new Intent(pkg + ".action.PUSH_MESSAGE_RECEIVE")).get(0) instanceof BasePushMessageReceiver);
        assertTrue(application.getReceiversForIntent(new Intent(pkg + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION")).get(0) instanceof RegisterBroadcastReceiver);

        controller.start().resume();
        Intent next = new Intent().putExtra("REGISTER_EVENT", "id").putExtra("UNREGISTER_EVENT", "id");
        // The intent handed to onNewIntent loses one marker, REGISTER_EVENT, and keeps the other.
        controller.newIntent(next);
        assertFalse(next.hasExtra("REGISTER_EVENT"));
        assertTrue(next.hasExtra("UNREGISTER_EVENT"));
        // The activity's own intent is not replaced by the new one, since that one still holds
        // UNREGISTER_EVENT.
        assertFalse(activity.getIntent().hasExtra("UNREGISTER_EVENT"));

        controller.pause();
        // Pausing unregisters both receivers, so none is left registered with the application.
        assertTrue(application.getRegisteredReceivers().isEmpty());
    }

    @Test
    public void analyticsSessionSpansStartToStopAndEachTabViewLogsItsName() {
        // Startup opens the analytics session and logs the first tab's name, but no other tab's.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flurryLog().contains("session started, api key YOUR_FLURRY_API_KEY"));
        assertTrue(flurryLog().contains("event News"));
        assertFalse(flurryLog().contains("event Bonus"));
        selectTab(controller.get(), 6);
        assertTrue(flurryLog().contains("event Bonus"));
        assertFalse(flurryLog().contains("session ended"));
        // Selecting tabs alone never ends the session; only pause and stop do.
        controller.pause().stop();
        assertTrue(flurryLog().contains("session ended"));
    }

    /**
     * Gathers every message logged under the FlurryAgent tag during the test, so the contains
     * checks above look at the whole history and not just the latest line.
     */
    private static List<String> flurryLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
