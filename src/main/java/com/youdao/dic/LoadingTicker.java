/*
 * Timer task that animates the owning page's loading text: while the page is finished and not in
 * local mode, a run more than 490 ms after the last change appends a dot and requests a repaint;
 * otherwise it cancels the timer and sets a fixed text.
 */
package com.youdao.dic;

import java.util.Timer;
import java.util.TimerTask;

final class LoadingTicker extends TimerTask {

    private final Timer timer;
    private final ContentPage owner;
    
    LoadingTicker(final ContentPage owner, final Timer timer){
	this.owner = owner;
	this.timer = timer;
    }
    
    public final void run() {
        if (!owner.finished || owner.localMode) {
            timer.cancel();
            owner.loadingText = "正在查询网络...";
            return;
        }
        if (System.currentTimeMillis() - ContentPage.getLastTime(owner) > 490) {
            ContentPage.setLastTime(owner, System.currentTimeMillis());
            owner.loadingText = new StringBuffer().append(owner.loadingText).append('.').toString();
            // Once four dots build up, the text is cut back to what precedes its first dot.
            if (owner.loadingText.endsWith("....")) owner.loadingText = owner.loadingText.substring(0, owner.loadingText.indexOf('.'));
            SearchScreen.notifyUpdate(true);
        }
    }
}
