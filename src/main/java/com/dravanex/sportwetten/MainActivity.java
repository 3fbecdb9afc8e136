/*
 * Hosts the app's eight web tabs: it builds one fragment per section, shows them in a ViewPager
 * and mirrors the pager position onto action-bar tabs and back. The fragments list index, pager
 * page and tab position must therefore stay in the same order. Reselecting a tab or choosing
 * refresh reloads the current fragment, and Back walks the current WebView's history before
 * closing the activity. It also runs an analytics session from onStart to onStop and registers
 * push-library receivers while resumed, clearing push event extras from the activity's intent
 * without acting on them.
 */
package com.dravanex.sportwetten;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Shared by the adapter, the tab listener and the back and refresh handling: index i is pager
     * page i and tab i. instantiateItem may replace entries with instances the FragmentManager
     * already holds.
     */
    List<WebViewFragment> fragments;
    ViewPager pager;

    /**
     * Passes registration broadcasts from the push library to checkMessage, whose effect is to
     * clear event extras from the activity's intent.
     */
    BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver()
    {
        @Override
        public void onRegisterActionReceive(Context context, Intent intent)
        {
            checkMessage(intent);
        }
    };

    private BroadcastReceiver mReceiver = new BasePushMessageReceiver()
    {
        @Override
        protected void onMessageReceive(Intent intent)
        {
            // push payloads are not handled
        }
    };

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // fragments
        WebViewFragment newsFragment = new NewsFragment();
        WebViewFragment tipsFragment = new TipsFragment();
        WebViewFragment calculatorFragment = new CalculatorFragment();
        WebViewFragment scoresFragment = new LiveScoresFragment();
        WebViewFragment statsFragment = new StatsFragment();
        WebViewFragment injuriesFragment = new InjuriesFragment();
        WebViewFragment bonusFragment = new BonusFragment();
        WebViewFragment bookersFragment = new BookersFragment();
        // Add order defines page order and must match the addTab order below, or tabs would
        // control the wrong pages.
        this.fragments = new ArrayList<WebViewFragment>();
        this.fragments.add(newsFragment);
        this.fragments.add(tipsFragment);
        this.fragments.add(calculatorFragment);
        this.fragments.add(scoresFragment);
        this.fragments.add(statsFragment);
        this.fragments.add(injuriesFragment);
        this.fragments.add(bonusFragment);
        this.fragments.add(bookersFragment);
        // view pager
        pager = findViewById(R.id.pager);
        // The framework FragmentManager is used because the fragments extend android.app.Fragment,
        // which the v13 FragmentPagerAdapter expects.
        pager.setAdapter(new MyPagerAdapter(getFragmentManager()));
        // Keeps the tabs in step with swipes. Selecting the tab fires onTabSelected, which only
        // asks the pager for the page it is already on, so the two listeners do not bounce.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                getActionBar().setSelectedNavigationItem(position);
                // Spinner:
                Spinner spinner = getTabSpinner();
                // getTabSpinner yields null while tabs are shown as tabs or when its lookup fails,
                // so the dropdown update is skipped.
                if (spinner != null){
                    spinner.setSelection(position);
                }
            }
        });
        // action bar
        ActionBar actionbar = getActionBar();
        actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_bg)));
        actionbar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.stacked_action_bar_bg)));
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                // Tab position equals the pager index because tabs and fragments are added in the
                // same order.
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                // Reads from the fragments list, which instantiateItem keeps pointing at the
                // displayed instance, so the visible page is the one reloaded.
                WebViewFragment fragment = fragments.get(tab.getPosition());
                fragment.refresh();
            }
        };
        // Tab text comes from getFragmentName, the same string WebViewFragment logs as its
        // analytics event.
        ActionBar.Tab newsTab = actionbar.newTab().setText(newsFragment.getFragmentName());
        ActionBar.Tab tipsTab = actionbar.newTab().setText(tipsFragment.getFragmentName());
        ActionBar.Tab calculatorTab = actionbar.newTab().setText(calculatorFragment.getFragmentName());
        ActionBar.Tab scoresTab = actionbar.newTab().setText(scoresFragment.getFragmentName());
        ActionBar.Tab statsTab = actionbar.newTab().setText(statsFragment.getFragmentName());
        ActionBar.Tab injuriesTab = actionbar.newTab().setText(injuriesFragment.getFragmentName());
        ActionBar.Tab bonusTab = actionbar.newTab().setText(bonusFragment.getFragmentName());
        ActionBar.Tab bookersTab = actionbar.newTab().setText(bookersFragment.getFragmentName());
        newsTab.setTabListener(tabListener);
        tipsTab.setTabListener(tabListener);
        calculatorTab.setTabListener(tabListener);
        scoresTab.setTabListener(tabListener);
        statsTab.setTabListener(tabListener);
        injuriesTab.setTabListener(tabListener);
        bonusTab.setTabListener(tabListener);
        bookersTab.setTabListener(tabListener);
        // Adding the first tab to an empty bar selects it, which runs onTabSelected and sets the
        // pager to page 0.
        actionbar.addTab(newsTab);
        actionbar.addTab(tipsTab);
        actionbar.addTab(calculatorTab);
        actionbar.addTab(scoresTab);
        actionbar.addTab(statsTab);
        actionbar.addTab(injuriesTab);
        actionbar.addTab(bonusTab);
        actionbar.addTab(bookersTab);
        // push notifications
        registerReceivers();
        PushManager pushManager = new PushManager(this, "YOUR_PUSHWOOSH_APP_ID", "YOUR_GCM_SENDER_ID");
        pushManager.onStartup(this);
        // The launch intent may carry push event extras; checkMessage clears them from the
        // activity's intent.
        checkMessage(getIntent());
    }

    // Hack trying to get at the spinner from the action bar (from tab mode to list mode)
    private Spinner getTabSpinner(){
        Spinner spinner = null;
        try {
            // Finds the platform's action_bar view by resource name, then reads two private fields
            // by reflection: the tab scroll view, then its spinner, which is set when the tabs are
            // shown as a dropdown. A missing view, a renamed field or a wrong type throws into the
            // catch, and the method returns null.
            int id_action_bar = this.getResources().getIdentifier("action_bar", "id", "android");
            View actionBarView = findViewById(id_action_bar);
            Field fTabScrollView = actionBarView.getClass().getDeclaredField("mTabScrollView");
            fTabScrollView.setAccessible(true);
            Object tabScrollView = fTabScrollView.get(actionBarView);
            // No tab container on this action bar, so there is no spinner to find.
            if (tabScrollView == null){
                return null;
            }
            Field fTabSpinner = tabScrollView.getClass().getDeclaredField("mTabSpinner");
            fTabSpinner.setAccessible(true);
            Object returnValue = fTabSpinner.get(tabScrollView);
            if (returnValue != null) {
                spinner = (Spinner) returnValue;
            }
        } catch (Exception e) {
            // Fail gracefully;
        }
        return spinner;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session opens in onStart and closes in onStop, bracketing the time the activity is
        // visible.
        FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is taken over. Returning true skips the default Back handling;
        // instead the visible page goes back in its history, or the activity finishes when there
        // is no history.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Acts on the WebView of the page the pager currently shows.
                    WebView webView = getCurrentFragment().webView;
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Reloads the visible page's start URL; for the live-scores page this also
                // reinstalls its custom client.
                getCurrentFragment().refresh();
                break;
            default:
                break;
        }
        // Reports every item as handled, including ids this switch does not know.
        return true;
    }

    WebViewFragment getCurrentFragment() {
        return fragments.get(pager.getCurrentItem());
    }

    /**
     * Serves fragments from the shared list by position, so page count and order follow the
     * fragments list.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The FragmentManager may hand back a fragment it already holds for this position
            // instead of calling getItem, for example after recreation. Writing it back into the
            // list makes refresh, Back and reselect act on the instance actually on screen.
            WebViewFragment webViewFragment = (WebViewFragment) super.instantiateItem(container, position);
            fragments.set(position, webViewFragment);
            return webViewFragment;
        }
    }

    public void registerReceivers()
    {
        // Both action strings are the package name plus a fixed suffix; each receiver field is
        // paired with its own filter here.
        IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

        registerReceiver(mReceiver, intentFilter);

        registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Each call has its own try, so a failure on the first still lets the second run.
     */
    public void unregisterReceivers()
    {
        //Unregister receivers on pause
        try
        {
            unregisterReceiver(mReceiver);
        }
        catch (Exception e)
        {
            //pass.
        }

        try
        {
            unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e)
        {
            //pass through
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Receivers are active between onResume and onPause.
        registerReceivers();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        unregisterReceivers();
    }

    private void checkMessage(Intent intent)
    {
        // A null intent is ignored. Otherwise resetIntentValues always edits the activity's own
        // getIntent(), whichever intent was passed in.
        if (null != intent)
        {
            // push events are recognised but not acted upon
            if (!intent.hasExtra("PUSH_RECEIVE_EVENT") && !intent.hasExtra("REGISTER_EVENT")
                    && !intent.hasExtra("UNREGISTER_EVENT") && !intent.hasExtra("REGISTER_ERROR_EVENT"))
            {
                intent.hasExtra("UNREGISTER_ERROR_EVENT");
            }

            resetIntentValues();
        }
    }

    /**
     * Will check main Activity intent and if it contains any PushWoosh data, will clear it
     */
    private void resetIntentValues()
    {
        Intent mainAppIntent = getIntent();

        // Because the chain is else-if, at most one extra is removed per call; with both
        // PUSH_RECEIVE_EVENT and REGISTER_EVENT present, only PUSH_RECEIVE_EVENT is removed.
        if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT"))
        {
            mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
        }
        else if (mainAppIntent.hasExtra("REGISTER_EVENT"))
        {
            mainAppIntent.removeExtra("REGISTER_EVENT");
        }
        else if (mainAppIntent.hasExtra("UNREGISTER_EVENT"))
        {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        }
        else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT"))
        {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        }
        else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT"))
        {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }

        setIntent(mainAppIntent);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Set first because resetIntentValues reads getIntent, so the extras are cleared from this
        // new intent.
        setIntent(intent);
        checkMessage(intent);

        //set empty intent, in order not to trigger it on next rotation, as an example
        setIntent(new Intent());
    }
}
