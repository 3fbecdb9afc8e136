/*
 * Supplies one tab's start URL, a site page requested through the proxy host, and its "Bonus"
 * label.
 */
package com.dravanex.sportwetten;

public class BonusFragment extends WebViewFragment {
	
	@Override
	String getUrl() {
		return "http://proxy-host.example/filter.php?lang=de&url=http://www.sports-site.example/m/sportwetten-bonus.php";
	}
	
	@Override
	String getFragmentName() {
		return "Bonus";
	}

}
