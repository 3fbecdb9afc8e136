/*
 * Live scores tab. Each time its content is loaded, it swaps the base WebViewClient for one that
 * hides the site's header, footer and heading with injected jQuery calls. It keeps the WebView
 * invisible until half a second after the page finishes, so the page is not shown before those
 * elements are hidden. Its link rule is narrower than the base one: only the live-scores host
 * stays inside the app.
 */
package com.dravanex.sportwetten;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class LiveScoresFragment extends WebViewFragment {

	/**
	 * The base onCreateView calls this override on first creation, so this client replaces the
	 * base one before the first load. Reselecting the tab and the refresh menu also land here, and
	 * each call installs a fresh client.
	 */
	@Override
    public void refresh()
    {
        // The view is hidden first and made visible again only by the delayed task in
        // onPageFinished.
        webView.setVisibility(View.INVISIBLE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Unlike WebViewFragment.isInAppUrl, proxy and calculator links leave the app
                // here.
                if (!isLiveScoresUrl(url)){
                    // show in system browser
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; the tap is ignored.
                    }
                }
                else {
                    webView.loadUrl(url);
                }
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap
        favicon) {
            super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }
        @Override
        public void onPageFinished(final WebView webView, String url) {
            // Each call runs as a separate javascript: URL against the current page, and each
            // depends on that page providing jQuery's $ function.
            webView.loadUrl( "javascript:$('.content').css('margin-top', 0);" );
            webView.loadUrl( "javascript:$('.headerO').hide();" );
            webView.loadUrl( "javascript:$('.header').hide();" );
            webView.loadUrl( "javascript:$('.footer').hide();" );
            webView.loadUrl( "javascript:$('h1').hide();" );
            progressBar.setVisibility(View.GONE);
            // The Handler binds to the UI thread on which WebViewClient callbacks arrive, so the
            // runnable can touch the view; the 500 ms delay gives the injected hide calls time to
            // take effect first.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String
        description, String failingUrl) {
            Toast.makeText(getActivity(), "Error " + description, Toast.LENGTH_SHORT).show();
        }
    });
        webView.loadUrl(getUrl());
    }

	private static boolean isLiveScoresUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		return scheme != null && host != null
				&& (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
				&& host.equalsIgnoreCase("mlive.sports-site.example");
	}

	@Override
	String getUrl() {
		return "http://mlive.sports-site.example";
	}

	@Override
	String getFragmentName() {
		return "Live Scores";
	}
}
