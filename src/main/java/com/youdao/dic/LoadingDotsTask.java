package com.youdao.dic;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在查询网络...点的动态效果（可执行块）
 */
final class LoadingDotsTask extends TimerTask {

    private final Timer timer;
    private final RichTextPage query;

    LoadingDotsTask(RichTextPage richtextpage, Timer timer) {
        this.query = richtextpage;
        this.timer = timer;
    }

    public final void run() {
        if (query.busy && !AppResources.busy) {
            if (System.currentTimeMillis() - RichTextPage.getLastTime(query) > 490L) {
	            RichTextPage.setLastTime(query, System.currentTimeMillis());
	            query.loadingText = (new StringBuffer()).append(query.loadingText).append('.').toString();
                if (query.loadingText.endsWith("....")) {
		            query.loadingText = query.loadingText.substring(0, query.loadingText.indexOf('.'));
                }
	            DictResultPage.notifyWaiters(true);
            }
        } else {
            timer.cancel();
            query.loadingText = "正在查询网络...";
        }
    }
}
