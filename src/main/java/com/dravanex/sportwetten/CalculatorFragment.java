/*
 * Tab whose page loads directly from the site, not through the proxy; WebViewFragment allow-lists
 * this path in-app.
 */
package com.dravanex.sportwetten;

public class CalculatorFragment extends WebViewFragment {

	@Override
	String getUrl() {
		return "http://www.sports-site.example/m/systemwetten-rechner.php?app=Y";
	}

	@Override
	String getFragmentName() {
		return "Systemwetten Rechner";
	}
	
}
