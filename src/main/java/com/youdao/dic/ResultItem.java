/*
 * Draws the search box over a BaseItem view, made of the search bar background below the top and
 * tab bars, a bordered white input box, a highlight when selectedLink is -1, and the hint text
 * truncated to fit. Choosing the box by key while it is focused, or tapping inside it, builds a
 * new SearchForm and makes it the current screen.
 */
package com.youdao.dic;

import javax.microedition.lcdui.Graphics;

/**
 * 搜索框
 */
public final class ResultItem extends BaseItem{

    /** 是否在Focus状態下（手機） */
    public static boolean focused = false;
    
    /**
     * These initializers read searchBarBack and screenWidth, so AppResources.loadImages must have
     * run before any ResultItem is created.
     */
    private int barHeight = AppResources.searchBarBack.getHeight() + 1;
    private int marginX = 5;
    private int boxWidth = AppResources.screenWidth - 2 * marginX;
    private int boxHeight = AppResources.searchBarBack.getHeight() - 14;
    private int padding = 0;
    private int cornerRadius = 5;
    
    private SearchForm searchForm = null;
    
    public ResultItem(String text, byte[] data, int tag) {
        super(text, data, 2);
        this.overlayActive = true;
        this.selectedLink = -1;
        // Shifts the content down by the bar height so it starts below the search box.
        this.offsetY = barHeight;
        this.scrollOffset = barHeight;
    }
    
    protected final void drawOverlay(Graphics g) {
        // 画背景
        g.drawImage(AppResources.searchBarBack , 0 , 
                AppResources.topBarBack.getHeight() + AppResources.tabBarBack.getHeight(), 0);
        

        // 画输入框（白色背景及边框）
        g.setColor(255, 255, 255);
        g.fillRect(marginX, 49, boxWidth, boxHeight + 5);
        
        
        g.setColor(0x6F96CF);
        g.drawRect(marginX + 1, 50, boxWidth - 1, boxHeight + 5);
        g.setColor(0xBECFFD);
        g.drawRect(marginX, 49, boxWidth, boxHeight + 6);
        
        // 如果在Focus的情況下画Focus框
        if (this.selectedLink == -1) {
            
            g.setColor(0x1953E8);
            g.fillRoundRect(marginX - 1 , 48 ,
        		    boxWidth + 3 , boxHeight + 5 + 4 , cornerRadius , cornerRadius);
            g.setColor(0xBACBF8);
            g.fillRoundRect(marginX + 1 , 50 ,
        		    boxWidth - 1 , boxHeight + 5 , cornerRadius , cornerRadius);
        }

        String t = this.hintText;
        System.out.println("Draw text: " + this.hintText);

        // 处理文字输出（太长处理）
        if (font.stringWidth(t) > boxWidth) {
            // Finds the first prefix length k that overflows, then backs off i characters until
            // the prefix plus ".." fits, e.g. if 10 characters overflow and 8 plus ".." fit, t
            // becomes the first 8 plus "..".
            for (int k = 2; k <= t.length(); ++k) {
                if (font.stringWidth(t.substring(0 , k)) > boxWidth) {
                    int i = 1;
                    while (font.stringWidth(t.substring(0, k - i) + "..") > boxWidth) {
                        ++i;
                    }
                    t = t.substring(0, k - i) + "..";
                    break;
                }
            }
        }
        
        g.setColor(0,0,0);
        // The placeholder prompt is drawn grey, while user text is drawn black.
        if ("请输入中英文单词或短语".equals(this.hintText)) {
            g.setColor(128,128,128);
        }

        g.drawString(t, marginX + 4, 51, 0);
    }
    
    public final void onReady() {
        if (this.selectedLink == -1) {
            openLookup();
        }
    }
    
    /**
     * 是否可編輯
     * @return boolean
     */
    public final boolean allowsLinkKey() {
    	return true;
    }
    
    /**
     * 鼠標（屏幕）事件处理
     * @param ex int
     * @param ey int
     */
    public final void pointerReleased(int ex, int ey) {
        // Non-short-circuit & still requires all four bounds; the hit area spans the box from y 50
        // to 50 + boxHeight + 7.
        if (ex > marginX & ey > 50 & ex < marginX + boxWidth & ey < 50 + boxHeight + 7) {
            this.selectedLink = -1;
            openLookup();
        }
    }
    
    /**
     * 打開搜索選中面板
     */
    public final void openLookup() {
        // Each call builds a fresh SearchForm, which also starts its own dictionary thread.
        searchForm = null;
        if (searchForm == null) {
	        searchForm = new SearchForm("示例词典");
	    }
        // For a fresh empty field this removes the OK command and returns without starting a
        // suggestion fetch.
        searchForm.itemStateChanged(searchForm.inputField);
        AppResources.display.setCurrent(searchForm);
    }
}
