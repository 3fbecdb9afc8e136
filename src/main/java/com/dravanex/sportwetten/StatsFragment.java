/*
 * Tab whose start page is the site's stats subdomain, requested through the proxy host.
 */
package com.dravanex.sportwetten;

public class StatsFragment extends WebViewFragment {

	@Override
	public String getUrl() {
		return "http://proxy-host.example/filter.php?lang=de&url=http://mstats.sports-site.example/";
	}

	@Override
	String getFragmentName() {
		return "Statistik";
	}
}
