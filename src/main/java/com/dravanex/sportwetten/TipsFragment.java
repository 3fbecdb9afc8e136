/*
 * Supplies one tab's start URL, a site page requested through the proxy host, and its label.
 */
package com.dravanex.sportwetten;

public class TipsFragment extends WebViewFragment {

	@Override
	public String getUrl() {
		return "http://proxy-host.example/filter.php?lang=de&url=http://www.sports-site.example/sportwetten-tipps/";
	}

	@Override
	String getFragmentName() {
		return "Tipps";
	}

}
