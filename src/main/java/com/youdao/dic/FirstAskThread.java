/*
 * Thread that reissues the current query, through the result view on tab 0 and through the
 * translation page otherwise, then sets the searching flag. HttpRequester starts it.
 */
package com.youdao.dic;

/**
 * 首次查询线程类
 *
 */
final class FirstAskThread extends Thread {

    FirstAskThread(final HttpRequester requester) {
    }

    @Override
    public final void run() {
        if (AppResources.tabIndex == 0) {
            AppResources.resultView.requestUrl(AppResources.query, null, true);
        } else {
            AppResources.translatePage.requestUrl(
                    AppResources.query, null, true);
        }

        AppResources.searching = true;
    }
}
