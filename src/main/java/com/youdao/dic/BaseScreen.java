/*
 * Declares the drawing, periodic update, pointer, drag and key callbacks a screen component must
 * implement.
 */
package com.youdao.dic;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// This class should be derived for screen components.
public abstract class BaseScreen {
    
    abstract public void paint(Graphics g);
    
    /**
     * Receives only the vertical pointer coordinate, while onPointerDone and onDrag receive both x
     * and y.
     */
    abstract public void onPointer(int y);
    
    abstract public void onPointerDone(int x, int y);
    
    abstract public void onDrag(int x, int y);
    
    public abstract void update();
    
    /**
     * Key callbacks also get the Canvas that fired the event.
     */
    abstract public void onKey(int key, Canvas firer);
    
    abstract public void onKeyDone(int key, Canvas firer);
}
