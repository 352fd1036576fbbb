package com.youdao.dic;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Containment primitive for feature/function views. Each view
 * exposes an update() method which is called repeatedly from 
 * within the MainCanvas run() method while the view is the
 * current one. The input methods are called by MainCanvas when
 * the user interacts with the current view. 
 */
public abstract class PageView {
	public abstract void update();
	
	public abstract void paint(Graphics g);
	
	/**
	 * Key handlers get the calling Canvas, while pointer handlers get only coordinates.
	 */
	public abstract void onKeyPressed(int keycode, Canvas canvas);
	
	public abstract void onKeyReleased(int keycode, Canvas canvas);
	
	public abstract void onPointerDragged(int x, int y);
	
	public abstract void onPointerReleased(int x, int y);
	
	/**
	 * Only the y coordinate is passed on press, unlike drag and release.
	 */
	public abstract void onPointerPressed(int y);
}
