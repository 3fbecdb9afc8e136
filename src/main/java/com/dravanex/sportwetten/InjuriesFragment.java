/*
 * Supplies one tab's start URL, a site page requested through the proxy host, and the label shown
 * as its tab text.
 */
package com.dravanex.sportwetten;

public class InjuriesFragment extends WebViewFragment {

	@Override
	String getUrl() {
		return "http://proxy-host.example/filter.php?lang=de&url=http://www.sports-site.example/m/deutschland-bundesliga-verletzte-und-gesperrte-spieler.php";
	}
	
	@Override
	String getFragmentName() {
		return "Verletzte und gesperrte Spieler";
	}
	
}
