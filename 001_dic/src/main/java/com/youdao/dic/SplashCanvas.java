package com.youdao.dic;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

    public SplashCanvas() {
        setFullScreenMode(true);
        try {
            ResourceHelper.splashLogo = Image.createImage("/logo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected final void paint(final Graphics g) {
        setFullScreenMode(true);
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(ResourceHelper.splashLogo, getWidth() / 2, getHeight() / 2,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

}
