/*
 * Animates the loading text of a RichTextPage while the page is busy and no local lookup runs:
 * roughly every 490 ms it adds a dot and wakes DictResultPage waiters, and once the page is idle
 * it cancels its timer and restores the text.
 */
package com.youdao.dic;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在查询网络...点的动态效果（可执行块）
 */
final class LoadingDotsTask extends TimerTask {

    private final Timer timer;
    private final RichTextPage loadingPage;

    LoadingDotsTask(RichTextPage page, Timer timer) {
        this.loadingPage = page;
        this.timer = timer;
    }

    public final void run() {
        if (loadingPage.busy && !AppResources.localLookup) {
            if (System.currentTimeMillis() - RichTextPage.getLastTime(loadingPage) > 490L) {
	            RichTextPage.setLastTime(loadingPage, System.currentTimeMillis());
	            loadingPage.loadingText = (new StringBuffer()).append(loadingPage.loadingText).append('.').toString();
                // At four dots the text is cut at its first dot, so "正在查询网络...." becomes "正在查询网络"
                // and the cycle restarts with no dots.
                if (loadingPage.loadingText.endsWith("....")) {
		            loadingPage.loadingText = loadingPage.loadingText.substring(0, loadingPage.loadingText.indexOf('.'));
                }
	            DictResultPage.notifyWaiters(true);
            }
        } else {
            timer.cancel();
            loadingPage.loadingText = "正在查询网络...";
        }
    }
}
