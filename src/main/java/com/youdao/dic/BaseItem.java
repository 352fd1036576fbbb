/*
 * Sets up a result page for a URL and optional preloaded bytes. It records both in shared
 * AppResources state, hands itself to ContentParser and then starts loading.
 */
package com.youdao.dic;

public class BaseItem extends DictResultPage {
	public BaseItem(String url, byte[] netStream, int fromTile) {
		super();
		busy = true;
		state = 0;
		String url1 = url;
		// A null or empty URL is stored as an empty string, so later code never sees null here.
		if ((!"".equals(url1)) && (url1 != null)) {
			this.url = url1;
		} else {
			this.url = "";
		}
		AppResources.currentUrl = this.url;

		this.bodyBytes = netStream;
		if (netStream != null) {
			AppResources.localLookup = true;
		} else {
			AppResources.localLookup = false;
		}
		requestMode = fromTile;
		ready = true;
		resetState();
		new ContentParser(this);
		hasData = true;
		startLoading();
	}
}
