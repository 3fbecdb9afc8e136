/*
 * Base for the tab pages: each subclass supplies only a start URL and a label. This class builds
 * one WebView per fragment instance, loads that URL, and keeps navigation in-app only for an
 * allow-listed set of hosts and paths. The inflated view is cached in a field, so later
 * onCreateView calls return the same view without reloading. refresh reloads the start URL and
 * does nothing until the view exists.
 */
package com.dravanex.sportwetten;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.Locale;

public abstract class WebViewFragment extends Fragment {

	/**
	 * All three are null until the first onCreateView sets them together; MainActivity reads
	 * webView directly for Back handling.
	 */
	ProgressBar progressBar;
	public WebView webView;
	public View view;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Logs an event named after the tab on every onCreateView call, including calls that reuse
        // the cached view.
        FlurryAgent.logEvent(this.getFragmentName());
		// A second call returns the cached view with its loaded page instead of inflating and
		// loading again.
		if (this.view == null){
			this.view = inflater.inflate(R.layout.web_view_fragment, container, false);
			this.progressBar = this.view.findViewById(R.id.progressBar);
			this.webView = this.view.findViewById(R.id.webView);
			this.webView.setWebChromeClient(new WebChromeClient());
			// JavaScript is enabled for the site pages and for the javascript: URLs
			// LiveScoresFragment injects.
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			this.webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true in both branches means the WebView never follows a link on
					// its own: disallowed links go out as ACTION_VIEW, allowed ones load here.
					if (!isInAppUrl(url)){
                        // show in system browser
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(browserIntent);
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link; the tap is ignored.
                        }
                    }
					else {
                        view.loadUrl(url);
					}
					return true;
				}
				@Override
				  public void onPageStarted(WebView view, String url, Bitmap favicon) {
				      super.onPageStarted(view, url, favicon);
				      progressBar.setVisibility(View.VISIBLE);
				  }

				@Override
				  public void onPageFinished(WebView view, String url) {
					  progressBar.setVisibility(View.GONE);
				  }

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "Error: " + description, Toast.LENGTH_SHORT).show();
				}
			});
            // The first load runs only on first creation, after the client is set, so it gets the
            // progress-bar handling; subclasses that override refresh run here too.
            this.refresh();
		}
		return this.view;
	}
	
	public void refresh() {
        // Guards calls arriving before onCreateView, such as refreshing a page the pager has not
        // built yet.
        if (this.webView != null) {
            this.webView.loadUrl(this.getUrl());
        }
	}
	
	private static boolean isInAppUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme == null || host == null
				|| !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			return false;
		}
		// A fixed locale keeps lowercasing independent of the device language, such as the Turkish
		// dotted i.
		host = host.toLowerCase(Locale.US);
		if (host.equals("proxy-host.example") || host.equals("mlive.sports-site.example")) {
			return true;
		}
		// The endsWith check includes the leading dot, so a host that merely ends in the site name
		// without a separator does not match.
		if (host.equals("sports-site.example") || host.endsWith(".sports-site.example")) {
			// getPath excludes the query string, so CalculatorFragment's URL with ?app=Y still
			// matches its path.
			String path = uri.getPath();
			return "/m/systemwetten-rechner.php".equals(path)
					|| "/m/wettrechner-ergebnisse.php".equals(path);
		}
		return false;
	}
	
	/**
	 * Subclasses return a constant start URL and label; the label becomes the tab text and the
	 * analytics event name.
	 */
	abstract String getUrl();
    abstract String getFragmentName();
}
