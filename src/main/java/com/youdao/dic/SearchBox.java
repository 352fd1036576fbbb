/*
 * Draws the search field below the top and tab bars, and opens a new word-entry form when the
 * field is selected or tapped. Its geometry comes from the search bar image and screen width when
 * the object is built, so ResourceHelper.loadImages must have run first. While focusIndex is -1
 * the field gets an extra rounded fill. The prompt text is cut with ".." so it fits the box width.
 */
package com.youdao.dic;

import javax.microedition.lcdui.Graphics;

public final class SearchBox extends BaseBox {
    public static boolean sticky = false;

    public static boolean showHint = true;

    private int boxTop = ResourceHelper.searchBarImage.getHeight()
            + 1;

    private int boxLeft = 5;

    /**
     * On a 240-pixel screen this is 230, so the box spans x 5 to 235.
     */
    private int boxWidth = ResourceHelper.screenWidth - 2 * boxLeft;

    private int boxInnerHeight = ResourceHelper.searchBarImage
            .getHeight()
            - 14;

    private int scrollX = 0;

    private int cornerRadius = 5;

    private WordInputForm menuForm = null;

    /**
     * The box starts at the top with the field itself focused (focusIndex -1), and topOffset and
     * scrollOffset start at boxTop.
     */
    public SearchBox(String words, byte[] postData, int mode) {
        super(words, postData, 2);
        atTop = true;
        focusIndex = -1;
        topOffset = boxTop;
        scrollOffset = boxTop;
    }

    protected final void paintBox(Graphics g) {
        g.drawImage(ResourceHelper.searchBarImage, 0, ResourceHelper.topBarImage
                .getHeight()
                + ResourceHelper.tabBarImage.getHeight(), Graphics.TOP
                | Graphics.LEFT);
        g.setColor(255, 255, 255);
        g.fillRect(boxLeft, 49, boxWidth, boxInnerHeight + 5);
        g.setColor(0x6f96cf);
        g.drawRect(boxLeft + 1, 50, boxWidth - 1, boxInnerHeight + 5);
        g.setColor(0xbecffd);
        g.drawRect(boxLeft, 49, boxWidth, boxInnerHeight + 6);
        if (focusIndex == -1) {
            g.setColor(0x1953e8);
            g.fillRoundRect(boxLeft - 1, 48, boxWidth + 3, boxInnerHeight + 5
                    + 4, cornerRadius, cornerRadius);
            g.setColor(0xbacbf8);
            g.fillRoundRect(boxLeft + 1, 50, boxWidth - 1, boxInnerHeight + 5,
                    cornerRadius, cornerRadius);
        }
        String text = inputPrompt;

        System.out.println("Draw text: " + inputPrompt);
        int textWidth = font.stringWidth(text);
        int chars = 0;

        // shorten the text with ".." so that it fits into the box
        if (textWidth > boxWidth) {
            // Grows the prefix from two characters until it overflows, then removes characters
            // until the prefix plus ".." fits. If 12 characters first overflow, it tries 11, then
            // 10, and so on, each with ".." appended.
            chars = 2;
            while (chars < text.length()) {
                if (font.stringWidth(text.substring(0, chars)) > boxWidth) {
                    int bias = 1;

                    while (font.stringWidth(text.substring(0, chars - bias) + "..") > boxWidth) {
                        bias++;
                    }
                    text = text.substring(0, chars - bias) + "..";
                    break;
                } else {
                    chars++;
                }
            }
        }
        g.setColor(0);
        // The hint text is drawn grey while showHint is set; any other prompt is drawn black.
        if ("请输入中英文单词或短语".equals(inputPrompt) && showHint) {
            g.setColor(128, 128, 128);
        }
        g.drawString(text, boxLeft + 4, 51, Graphics.TOP | Graphics.LEFT);
    }

    public final void onSelect() {
        if (focusIndex == -1) {
            openMenu();
        }
    }

    public final boolean isClickable() {
        return true;
    }

    public final void handlePress(int sx, int sy) {
        // The & operators evaluate all four tests. A tap counts only when it is strictly inside
        // the box horizontally and strictly between y 50 and 57 plus boxInnerHeight.
        if ((sx > boxLeft) & (sy > 50) & (sx < (boxLeft + boxWidth))
                & (sy < (50 + boxInnerHeight + 7))) {
            focusIndex = -1;
            openMenu();
        }
    }

    public final void openMenu() {
        menuForm = null;
        if (menuForm == null) {
            menuForm = new WordInputForm("示例词典");
        }
        // A new form's field is empty and the form holds only that field, so this call only logs
        // and removes nothing.
        menuForm.itemStateChanged(menuForm.inputField);
        ResourceHelper.display.setCurrent(menuForm);
    }

    public final XmlHttpClient getOwner() {
        return connection;
    }
}
