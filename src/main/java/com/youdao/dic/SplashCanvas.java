/*
 * Shows a full-screen splash: the constructor loads /logo.png into AppResources.splashLogo, and
 * paint fills the screen white and draws the logo centred horizontally with its bottom edge at
 * mid-height.
 */
package com.youdao.dic;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Displays splash screen. */
public final class SplashCanvas extends Canvas {

    public SplashCanvas() {
        setFullScreenMode(true);
        try {
        	// Loads splash screen logo.
        	AppResources.splashLogo = Image.createImage("/logo.png");
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    
    protected final void paint(Graphics g) {
        setFullScreenMode(true);
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(AppResources.splashLogo, getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
