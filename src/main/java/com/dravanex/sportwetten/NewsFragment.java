/*
 * Supplies one tab's start URL, a site page requested through the proxy host, and its tab label.
 */
package com.dravanex.sportwetten;

public class NewsFragment extends WebViewFragment {

	@Override
	public String getUrl() {
		return "http://proxy-host.example/filter.php?lang=de&url=http://www.sports-site.example/sportwetten-news/";
	}

    @Override
    String getFragmentName() {
        return "News";
    }
}
