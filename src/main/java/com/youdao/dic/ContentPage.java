/*
 * Lays out parsed page nodes (text runs, links, images and line breaks) into screen rows, paints a
 * scrolling window of those rows with a scrollbar, and moves a link focus in response to keys,
 * taps and drags. setContent fills the rows Vector, whose element 0 is the placeholder "0"; later
 * elements are String arrays made of five-field segments (type, color or link number, text, end x,
 * width). refresh then expands loaded image rows into numbered placeholder rows. paint draws rows
 * from topRow onward and records in pendingRow, minRow, highlightRow and minPendingRow where links
 * were drawn. moveUp and moveDown read those markers to decide whether to move the focus or
 * scroll, and clearPending resets them after every scroll. onKey and onKeyDone keep key bits that
 * handleKeys later consumes.
 */
package com.youdao.dic;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 显示内容页面基类
 */
public abstract class ContentPage extends BaseScreen {
    /**
     * Slots 0-3 hold the left, top, right and bottom of link number 1 as last painted; slots 4-7
     * hold the same for link number 2, or zeros. onPointerDone hit-tests taps against them.
     */
    public int[] linkBounds = new int[8]; // 链接边界坐标
    public boolean scrollable; // 是否可滚动标志
    public String loadingText = "\u6b63\u5728\u67e5\u8be2\u7f51\u7edc...";
    public boolean requested = false;
    public boolean painting = false;
    public boolean visible = false;
    /**
     * Horizontal shift added to the x of every drawn segment.
     */
    private int leftMargin = 4;
    /**
     * Recomputed on each paint while ResourceHelper.loading is set; divided by rowHeight to get
     * the number of visible rows.
     */
    public int viewHeight = 0;
    public int viewTop = 0;
    public int topOffset = 0;
    private String errorText = "\u65e0\u54cd\u5e94";
    /**
     * When true, focusIndex -1 means the focus sits above the content, on whatever paintExtra
     * draws.
     */
    public boolean atTop = false;
    /**
     * Distinct from ResourceHelper.scrollOffset. It is subtracted in the drag-to-row mapping, and
     * when it is nonzero, moving up from the first link sets atTop.
     */
    public int scrollOffset = 0;
    /**
     * Set to 1 when the focused link is painted or a link is chosen by tap or the 4 key; paint
     * clears it at the start.
     */
    protected byte selectedFlag;
    protected Font font = ResourceHelper.font;
    private int leftShift = 0;
    private int linkColor = 1854367;
    private int backColor = 16777215;
    protected byte state; // 页面状态(0-不响应按键, 1-显示内容, 9-显示错误)
    /**
     * Next link number handed out by setContent, starting at 1. Image rows store the current value
     * without advancing it.
     */
    private int entryIndex = 1;
    /**
     * Last visible row that holds the focused link; 0 means unset.
     */
    private int pendingRow = 0;
    /**
     * First visible row that holds the focused link; 100 means unset.
     */
    private int minRow = 100;
    /**
     * Last visible row that holds any non-text segment; 0 means unset.
     */
    private int highlightRow = 0;
    /**
     * First visible row that holds any non-text segment; 100 means unset.
     */
    private int minPendingRow = 100;
    /**
     * Number of the focused link, compared with the second field of link segments; -1 means focus
     * above the content.
     */
    protected int focusIndex = 1;
    protected boolean waiting;
    protected Image[] images;
    protected String[] texts;
    protected int fontHeight;
    /**
     * Count of laid-out rows, excluding the placeholder at index 0.
     */
    protected int rowCount;
    /**
     * Must be positive before paint or any scroll math runs, because viewHeight is divided by it.
     */
    protected int rowHeight;
    public boolean active;
    public boolean refreshing;
    public boolean loaded = false;
    /**
     * Index into rows of the first visible row. It is 1-based because element 0 is the
     * placeholder.
     */
    protected int topRow;
    public Vector rows;
    /**
     * Emptied by reset. moveDown uses its size as the upper bound for focusIndex once the last
     * screen is reached.
     */
    public Vector altRows;
    /**
     * Bits held while keys are down: bit 1 for key 1, bit 7 for key 7, bit 11 for up and bit 13
     * for down.
     */
    private int keyMaskPressed;
    /**
     * Snapshot of pressed bits not yet consumed by handleKeys, so a press released before
     * handleKeys runs still acts once.
     */
    private int keyMaskNew;
    /**
     * Image URLs in layout order. A URL's position equals the image index stored in its row and
     * used to index images.
     */
    protected Vector imageUrls;
    protected String[] imageFormRows;
    /**
     * Set by a br node so the next text or link starts a new row instead of being appended to the
     * last one.
     */
    private boolean isBrPending = false;
    private int imageIndex;
    private String[] node = null;
    private String[] tds;
    /**
     * x position where an appended segment starts, taken from the previous row's end-x field; br
     * and img reset it to 0.
     */
    private int leftIndent = 0;
    /**
     * While true, paint draws a status line at the bottom of the view.
     */
    protected boolean finished;
    public boolean dataChanged;
    /**
     * Stamped when the loading ticker is scheduled; read and updated through the static accessors
     * at the end.
     */
    private long lastTime;
    public boolean localMode; // 本地模式标志
    private static Logger log = Logger.getLogger(ContentPage.class.getName());
    /**
     * Numerator and denominator used by onDrag to turn a drag position into topRow.
     */
    private int dragDelta;
    private int dragRow;
    /**
     * Pixels kept free at the right edge during text layout, leaving room for the scrollbar.
     */
    private int rightPadding;

    /**
     * Returns the page to an empty layout. rows keeps only the placeholder, so content row numbers
     * start at 1, and focus starts at -1 above the content when atTop is set, otherwise at link 1.
     */
    public final void reset() {
        topRow = 1;
        rowCount = 0;
        if (atTop) {
            focusIndex = -1;
        } else {
            focusIndex = 1;
        }
        rows = null;
        rows = new Vector();
        imageUrls = null;
        imageUrls = new Vector();
        new Vector();
        isBrPending = false;
        imageIndex = 0;
        entryIndex = 1;
        tds = null;
        leftIndent = 0;
        altRows = null;
        altRows = new Vector();
        // setContent treats a rows Vector of size 1 as empty, so this placeholder must always be
        // present.
        rows.addElement("0");
        clearPending();
    }

    /**
     * State 1 draws the background, visible rows, scrollbar and status line. State 9 draws the
     * error text once and then switches back to state 1.
     */
    public final void paint(Graphics g) {
        painting = true;
        selectedFlag = 0; // 清除选中标志

        // Example: topOffset 10 and ResourceHelper.scrollOffset 250 give viewTop 60 and viewHeight
        // 240.
        if (ResourceHelper.loading) {
            viewTop = 50 + topOffset; // 设置绘制起始位置
            viewHeight = ResourceHelper.scrollOffset - topOffset; // 计算可用高度
        } else {
            // When not loading, viewTop and viewHeight keep their previous values.
            topOffset = 0; // 重置偏移量
        }

        if (state == 1) {
            g.setFont(font);
            g.setColor(backColor);
            // While loading, the view is a flat rectangle. Otherwise two rounded rectangles, the
            // inner one inset by 1 pixel, form a bordered panel.
            if (ResourceHelper.loading) {
                g.fillRect(0, viewTop, ResourceHelper.screenWidth, viewHeight);
            } else {
                g.setColor(5474228);
                g.fillRoundRect(2, viewTop, ResourceHelper.screenWidth - 4, viewHeight, 15, 15);
                g.setColor(9952506);
                g.fillRoundRect(2 + 1, viewTop + 1, ResourceHelper.screenWidth - 6, viewHeight - 2, 15, 15);
            }
            g.setColor(0);
            // Rows are read under the rows monitor while drawing.
            synchronized (rows) {
                // Size 1 means only the placeholder, so there is nothing to draw.
                if (rows.size() >= 2) {
                    // Example: viewHeight 240 and rowHeight 20 give 12 rows. With rowCount 5 only
                    // 5 rows are drawn; with 40 the scrollbar is shown and 12 rows are drawn, and
                    // drawRow skips any row past the end.
                    int visibleRows = viewHeight / rowHeight;
                    if (rowCount <= visibleRows) {
                        visibleRows = rowCount;
                    } else {
                        // 内容超过一屏时显示滚动条
                        scrollable = true;
                        paintScroll(g);
                    }
                    for (int row = 0; row < visibleRows; row++) {
                        drawRow(g, row);
                    }
                }
            }
            // This cast is unconditional, so only SearchScreen instances can be painted in state
            // 1.
            SearchScreen searchscreen = (SearchScreen) this;
            if (searchscreen.errorMessage != null) {
                drawWrappedText(g, searchscreen.errorMessage);
            } else if (finished) {
                if (localMode) {
                    drawWrappedText(g, "\u6b63\u5728\u8bfb\u53d6\u672c\u5730\u8bcd\u5e93...");
                } else {
                    drawWrappedText(g, loadingText);
                    lastTime = System.currentTimeMillis();
                    Timer timer = new Timer();
                    timer.scheduleAtFixedRate(new LoadingTicker(this, timer), 500L, 500L);
                }
            }

            if (atTop) {
                paintExtra(g);
            } else if (rows == null || rows.size() < 2) {
                if (!finished) {
                    state = 9;
                    log.debug("Set state to be error.");
                }
                painting = false;
                return;
            }
            if (rows == null) {
                painting = false;
                return;
            }
        } else if (state == 9) {
            // The error message is drawn only while loading. Resetting state to 1 afterwards makes
            // it appear for a single paint.
            if (!ResourceHelper.loading) {
                return;
            }
            if (atTop) {
                paintExtra(g);
            }
            g.setColor(backColor);
            g.fillRect(0, viewTop, ResourceHelper.screenWidth, viewHeight);
            g.setColor(16777215);
            g.setColor(0);
            g.drawString(errorText, 10, viewTop + 5, 0);
            g.drawString("\u8bf7\u7a0d\u540e\u91cd\u8bd5", 10, viewTop + 5 + rowHeight, 0);
            state = 1;
        }
        painting = false;
    }

    /**
     * 绘制右侧滚动条
     */
    private void paintScroll(Graphics g) {
        g.setColor(13887230);
        g.fillRect(ResourceHelper.screenWidth - 13, 1 + viewTop - 4, 10, viewHeight - 2 + 10);
        g.setColor(11324925);
        // The thumb height is viewHeight*(viewHeight-2)/(rowCount*rowHeight)+8. Its top moves
        // through the free track in proportion to (topRow-1) over the scroll range, and the range
        // is replaced by 1 when it is zero. Example: viewHeight 200, rowHeight 20, rowCount 40
        // give height 49+8=57; at topRow 16 the top is 15*149/30+1 = 75 pixels past viewTop-4.
        g.drawRect(ResourceHelper.screenWidth - 13,
                (topRow - 1) * (viewHeight - 2 - viewHeight * (viewHeight - 2) / (rowCount * rowHeight))
                        / (rowCount - viewHeight / rowHeight == 0 ? 1 : rowCount - viewHeight / rowHeight) + 1
                        + viewTop - 4,
                10, viewHeight * (viewHeight - 2) / (rowCount * rowHeight) + 8);
        g.setColor(0);
    }

    /**
     * 将文字按屏幕宽度平均拆成多行，显示在页面底部
     */
    private void drawWrappedText(Graphics g, String s) {
        // Splits s into a growing number of chunks of equal character count, with the last chunk
        // taking the remainder. It stops once the wider of the first and last chunks fits the
        // screen width.
        int textWidth = font.stringWidth(s);
        int lineTotal = 1;
        String[] lines = {s};
        while (textWidth > ResourceHelper.screenWidth) {
            lineTotal++;
            String[] parts = new String[lineTotal];
            int partLength = s.length() / lineTotal;
            for (int k = 0; k < lineTotal - 1; k++) {
                // Example: 30 characters split into 2 chunks give characters 0-14 and 15-29; with
                // 3 chunks each gets 10.
                parts[k] = s.substring(k * partLength, (k + 1) * partLength);
            }
            parts[lineTotal - 1] = s.substring((lineTotal - 1) * partLength);
            lines = parts;
            textWidth = Math.max(font.stringWidth(lines[0]), font.stringWidth(lines[lineTotal - 1]));
        }
        for (int k = 0; k < lineTotal; k++) {
            int lineWidth = font.stringWidth(lines[k]);
            int x = ResourceHelper.screenWidth / 2 - lineWidth / 2;
            int y = 50 + ResourceHelper.scrollOffset - fontHeight * (lineTotal - k) - 2;
            g.setColor(9952506);
            g.fillRect(x, y, lineWidth, fontHeight);
            g.setColor(5474228);
            g.drawString(lines[k], x, y, 0);
            g.drawLine(1, 1, 1, 5);
        }
    }

    /**
     * Hook for subclasses, called from paint whenever atTop is set.
     */
    protected void paintExtra(Graphics g) {
    }

    /**
     * Draws rows[topRow+i] at y = i*rowHeight+viewTop by walking its five-field segments left to
     * right. A row whose first field is "5" draws only its first segment.
     */
    private void drawRow(Graphics g, int i) {
        if (topRow + i >= rowCount + 1) {
            return;
        }

        g.setFont(font);
        g.setColor(0);
        if (rows == null) {
            showError();
            return;
        }
        String[] block = (String[]) rows.elementAt(topRow + i);
        int length = block.length / 5;
        if (block[0].equals("5")) {
            length = 1;
        }
        int offset = 0;
        for (int k = 0; k < length; k++) {
            byte type = Byte.parseByte(block[k * 5]);
            // Any non-text segment marks this row in highlightRow and minPendingRow, which moveUp
            // and moveDown read.
            if (type != 0) {
                if (minPendingRow > topRow + i) {
                    minPendingRow = topRow + i;
                }
                highlightRow = topRow + i;
            }
            switch (type) {
                case 0: // 普通文本
                    // The "yinbiao" marker renders ResourceHelper.phonetic as glyph images. The
                    // text is split on '#', semicolons become spaces, and each token is matched by
                    // name against fontFileNames. The return skips any later segments of this row.
                    if (block[k * 5 + 1] != null && "yinbiao".equals(block[k * 5 + 1])) { // 绘制音标
                        try {
                            String[] pins = ResourceHelper.splitString(ResourceHelper.phonetic, '#');
                            System.out.println("pinyin:" + ResourceHelper.phonetic);
                            int xx = 13 + leftMargin;
                            int yy = i * rowHeight + viewTop - 1;
                            g.drawImage(ResourceHelper.fontImages[0], xx, yy, 0); // 开头的 /
                            xx += ResourceHelper.fontImages[0].getWidth();
                            for (int s = 0; s < pins.length; s++) {
                                String pu = pins[s].replace(';', ' ').trim();
                                System.out.println(pu);
                                for (int a = 0; a < ResourceHelper.fontFileNames.length; a++) {
                                    if (ResourceHelper.fontFileNames[a].equals(pu)) {
                                        g.drawImage(ResourceHelper.fontImages[a], xx, yy, 0);
                                        xx += ResourceHelper.fontImages[a].getWidth();
                                        break;
                                    }
                                }
                            }
                            g.drawImage(ResourceHelper.fontImages[1], xx, yy, 0); // 结尾的 /
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // The "#e808080" marker adds a background bar and pointImage icon before the
                    // text is drawn.
                    if (block[k * 5 + 1] != null && "#e808080".equals(block[k * 5 + 1])) { // 单词行，带背景和图标
                        g.setColor(15066597);
                        g.fillRect(5, i * rowHeight + viewTop, ResourceHelper.screenWidth - 18, fontHeight);
                        g.drawImage(ResourceHelper.pointImage, 10 + leftMargin, i * rowHeight + viewTop + 7, 0);
                    }
                    g.setFont(font);
                    // The color field is hex with a leading '#'. Example: "#00ff00" parses to
                    // 65280. A null field draws black.
                    g.setColor(block[k * 5 + 1] == null
                            ? 0
                            : Integer.parseInt(block[k * 5 + 1].replace('#', ' ').trim(), 16));
                    g.drawString(block[k * 5 + 2], 3 + leftMargin + offset, i * rowHeight + viewTop, 0);
                    // The end-x field becomes the start offset for the next segment on the same
                    // row.
                    offset = Integer.parseInt(block[k * 5 + 3]);
                    break;
                case 1: { // 链接
                    // l cancels the margin and offset terms, so the link is centered. Example:
                    // screen 176 and text width 60 put the text at x 58.
                    int l = (ResourceHelper.screenWidth - font.stringWidth(block[k * 5 + 2])) / 2 - 3 - leftMargin
                            - offset;
                    g.setColor(linkColor);
                    g.setFont(font);
                    String focusIdx = block[k * 5 + 1];
                    // The focused link records its rows for navigation and gets a two-layer
                    // rounded highlight sized from the segment's width field.
                    if (focusIdx != null && focusIndex == Integer.parseInt(focusIdx)) {
                        if (minRow > topRow + i) {
                            minRow = topRow + i;
                        }
                        pendingRow = topRow + i;

                        g.setColor(1659880);
                        g.fillRoundRect(3 + leftMargin + offset - 1 + l,
                                i * rowHeight + viewTop - 1,
                                Integer.parseInt(block[k * 5 + 4]) + 2 + 2,
                                fontHeight + 3, 5, 5);
                        g.setColor(12241912);
                        g.fillRoundRect(3 + leftMargin + offset + 1 + l,
                                i * rowHeight + viewTop + 1,
                                Integer.parseInt(block[k * 5 + 4]), fontHeight - 1, 5, 5);
                        selectedFlag = 1; // 设置选中标识
                    }
                    // Link number 1 fills slots 0-3 and clears 4-7; link number 2 fills 4-7; any
                    // other link clears 4-7.
                    if (Integer.parseInt(block[k * 5 + 1]) == 1) {
                        linkBounds[0] = 3 + leftMargin + offset + l;
                        linkBounds[1] = i * rowHeight + viewTop;
                        linkBounds[2] = 3 + leftMargin + offset + l + font.stringWidth(block[k * 5 + 2]);
                        linkBounds[3] = (i + 1) * rowHeight + viewTop;
                        linkBounds[4] = 0;
                        linkBounds[5] = 0;
                        linkBounds[6] = 0;
                        linkBounds[7] = 0;
                    } else if (block[k * 5 + 1] != null && Integer.parseInt(block[k * 5 + 1]) == 2) {
                        linkBounds[4] = 3 + leftMargin + offset + l;
                        linkBounds[5] = i * rowHeight + viewTop;
                        linkBounds[6] = 3 + leftMargin + offset + l + font.stringWidth(block[k * 5 + 2]);
                        linkBounds[7] = (i + 1) * rowHeight + viewTop;
                    } else {
                        linkBounds[4] = 0;
                        linkBounds[5] = 0;
                        linkBounds[6] = 0;
                        linkBounds[7] = 0;
                    }

                    g.setColor(linkColor);
                    g.drawString(block[k * 5 + 2], 3 + leftMargin + offset + l, i * rowHeight + viewTop, 0);
                    // Underline 3 pixels above the bottom of the row, spanning the width field
                    // plus 2.
                    g.drawLine(3 + leftMargin + offset + l,
                            (i + 1) * rowHeight + viewTop - 3,
                            Integer.parseInt(block[k * 5 + 4]) + 2 + leftMargin + offset + l,
                            (i + 1) * rowHeight - 3 + viewTop);
                    offset = Integer.parseInt(block[k * 5 + 3]);
                    break;
                }
                case 2: // 图片
                    g.setColor(linkColor);
                    try {
                        // Every placeholder row of one image draws the same picture shifted up by
                        // its part number times rowHeight, so the image stays in place as rows
                        // scroll. Until refresh sets the part field, parsing fails and the image
                        // is skipped by the catch.
                        Image image = images[Integer.parseInt(block[4])];
                        g.drawImage(image, (ResourceHelper.screenWidth - image.getWidth()) / 2,
                                (i - Integer.parseInt(block[3])) * rowHeight - 1 + viewTop + (rowHeight << 1) / 3,
                                Graphics.TOP | Graphics.LEFT);
                    } catch (Exception e) {
                        System.out.println("Exception occurred.");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requests a repaint and switches to state 9 so the next loading paint shows the error text.
     */
    protected final void showError() {
        SearchScreen.notifyUpdate(true);
        log.debug("Set state to be error. errPage");
        state = 9;
    }

    /**
     * Subclasses return true to enable the 4-key shortcut in onKey.
     */
    public boolean allowsLinkKey() {
        return false;
    }

    /**
     * Keys 2 and 8 act as up and down. Key 5 and FIRE select immediately. Keys 1 and 7 and up and
     * down only set bits, which handleKeys turns into movement.
     */
    public final void onKey(int i, Canvas canvas) {
        System.out.println("page Key Pressed ....");
        System.out.println("State = " + state);
        if (state == 0) {
            return;
        }
        int k = canvas.getGameAction(i);
        if (i == Canvas.KEY_NUM2) {
            k = Canvas.UP;
        } else if (i == Canvas.KEY_NUM8) {
            k = Canvas.DOWN;
        }
        log.debug("Key pressed keycode=" + i + " game action=" + k);
        if (i == Canvas.KEY_NUM5) {
            onSelect();
            return;
        }
        // The 4 shortcut advances the focus one step, then forces the selected flag so onSelect
        // acts on the link the focus lands on.
        if (i == Canvas.KEY_NUM4 && allowsLinkKey() && !SearchBox.sticky && !SearchBox.showHint && !Dic.connecting) {
            moveDown(false);
            selectedFlag = 1;
            onSelect();
            return;
        }
        if (i == Canvas.KEY_NUM1) {
            // Bit values are 1 shifted by the bit number handleKeys tests: 2 is bit 1, 0x80 bit 7,
            // 0x800 bit 11 and 0x2000 bit 13.
            keyMaskPressed = keyMaskPressed | 2;
        }
        if (i == Canvas.KEY_NUM7) {
            keyMaskPressed = keyMaskPressed | 0x80;
        }
        switch (k) {
            case Canvas.UP:
                keyMaskPressed = keyMaskPressed | 0x800;
                break;
            case Canvas.DOWN:
                keyMaskPressed = keyMaskPressed | 0x2000;
                break;
            case Canvas.FIRE:
                onSelect();
                break;
            default:
                break;
        }
        // The snapshot includes keys still held, and each of its bits is consumed once by
        // isModifierKeyPressed.
        keyMaskNew = keyMaskPressed;
    }

    public final void onPointer(int x) {
        SearchScreen.notifyUpdate(true);
    }

    /**
     * 处理触摸屏按下(x, y)
     * @param x 输入坐标X
     * @param y 输入坐标Y
     */
    public void onPointerPressed(int x, int y) {
        SearchScreen.notifyUpdate(true);
    }

    /**
     * 释放指令(x, y)
     * @param x 输入坐标X
     * @param y 输入坐标Y
     */
    public final void onPointerDone(int x, int y) {
        // A tap strictly inside link 1 or link 2 selects it. A tap in the rightmost 30 pixels
        // pages the view when scrolling is possible. Any other tap goes to onPointerPressed.
        SearchScreen.notifyUpdate(true);
        // Link 2's box is tested only when link 1's box was recorded.
        if (linkBounds != null && linkBounds[0] != 0) {
            if (x > linkBounds[0] && y > linkBounds[1] && x < linkBounds[2] && y < linkBounds[3]) {
                focusIndex = 1;
                selectedFlag = 1;
                onSelect();
                return;
            }
            if (linkBounds[4] != 0 && x > linkBounds[4] && y > linkBounds[5] && x < linkBounds[6]
                    && y < linkBounds[7]) {
                focusIndex = 2;
                selectedFlag = 1;
                onSelect();
                return;
            }
        }
        if (scrollable && x > ResourceHelper.screenWidth - 30) {
            // 点击滚动条滑块上方：向上翻页
            if (y > viewTop - 4 && y
                    < (topRow - 1) * (viewHeight - 2 - viewHeight * (viewHeight - 2) / (rowCount * rowHeight))
                    / (rowCount - viewHeight / rowHeight == 0 ? 1 : rowCount - viewHeight / rowHeight) + 1
                    + viewTop - 4) {
                // Pages by one row less than a screen, keeping one row of overlap. Example: 200/20
                // gives 10 rows, so the view moves 9, clamped to row 1.
                topRow -= viewHeight / rowHeight - 1;
                if (topRow <= 0) {
                    topRow = 1;
                }
                clearPending();
                focusIndex = 1;
                return;
            }
            // 点击滚动条滑块下方：向下翻页
            if (y > (topRow - 1) * (viewHeight - 2 - viewHeight * (viewHeight - 2) / (rowCount * rowHeight))
                    / (rowCount - viewHeight / rowHeight == 0 ? 1 : rowCount - viewHeight / rowHeight) + 1
                    + viewTop - 4 + (viewHeight * (viewHeight - 2) / (rowCount * rowHeight) + 8)
                    && y < 1 + viewTop - 4 + viewHeight - 2 + 10) {
                if (rowCount < viewHeight / rowHeight) {
                    return;
                }
                topRow += viewHeight / rowHeight - 1;
                // Clamps so the last screen ends at the last row. Example: rowCount 40 with 10
                // visible rows gives at most topRow 31.
                if (topRow > rowCount - viewHeight / rowHeight) {
                    topRow = rowCount - viewHeight / rowHeight + 1;
                }
                clearPending();
            }
            // Taps in the scrollbar strip never reach onPointerPressed, even when they miss the
            // track.
            return;
        }
        onPointerPressed(x, y);
    }

    /**
     * 处理拖动指示(x, y)
     * @param i 输入坐标X
     * @param j 输入坐标Y
     */
    public final void onDrag(int i, int j) {
        SearchScreen.notifyUpdate(true);
        // Reacts only while the drag point lies on the thumb, mapping its y proportionally to a
        // first row.
        if (scrollable && i > ResourceHelper.screenWidth - 30
                && j > (topRow - 1) * (viewHeight - 2 - viewHeight * (viewHeight - 2) / (rowCount * rowHeight))
                / (rowCount - viewHeight / rowHeight == 0 ? 1 : rowCount - viewHeight / rowHeight) + 1 + viewTop - 4
                && j < (topRow - 1) * (viewHeight - 2 - viewHeight * (viewHeight - 2) / (rowCount * rowHeight))
                / (rowCount - viewHeight / rowHeight == 0 ? 1 : rowCount - viewHeight / rowHeight) + 1 + viewTop
                - 4 + (viewHeight * (viewHeight - 2) / (rowCount * rowHeight) + 8)) {
            if (rowCount <= viewHeight / rowHeight) {
                return;
            }
            // Example: ResourceHelper.scrollOffset 250, both offsets 0, j 150 and scroll range 30
            // give delta 3000 over 245, which is 12 remainder 60, so topRow 13; the remainder test
            // rounds up.
            dragDelta = (j - 50 - topOffset - scrollOffset) * (rowCount - viewHeight / rowHeight);
            dragRow = ResourceHelper.scrollOffset - topOffset - scrollOffset - 5;
            if (dragDelta % dragRow > 0) {
                topRow = dragDelta / dragRow + 1;
            } else {
                topRow = dragDelta / dragRow;
            }
            if (topRow <= 0) {
                topRow = 1;
            }
            clearPending();
        }
    }

    /**
     * Empty hook for subclasses; it takes a URL, its bytes and an inFile flag.
     */
    protected void onData(String url, byte[] data, boolean inFile) {
    }

    /**
     * 处理焦点按钮按下事件
     */
    protected void onSelect() {
    }

    /**
     * Clears held-key bits only. keyMaskNew is left intact, so a press not yet handled still acts
     * once.
     */
    public final void onKeyDone(int i, Canvas canvas) {
        System.out.println("page Key Release ....");
        if (state == 0) {
            return;
        }
        if (i == Canvas.KEY_NUM1) {
            keyMaskPressed = keyMaskPressed & ~2;
        }
        if (i == Canvas.KEY_NUM7) {
            keyMaskPressed = keyMaskPressed & ~0x80;
        }
        int k = canvas.getGameAction(i);
        if (i == Canvas.KEY_NUM2) {
            k = Canvas.UP;
        } else if (i == Canvas.KEY_NUM8) {
            k = Canvas.DOWN;
        }
        switch (k) {
            case Canvas.UP:
                keyMaskPressed = keyMaskPressed & ~0x800;
                break;
            case Canvas.DOWN:
                keyMaskPressed = keyMaskPressed & ~0x2000;
                break;
            case Canvas.FIRE:
                keyMaskPressed = keyMaskPressed & ~0x4000;
                break;
            default:
                break;
        }
        SearchScreen.notifyUpdate(true);
    }

    /**
     * 上移一行
     */
    private void moveUp(boolean flag) {
        try {
            if (topRow == 1 && focusIndex == 1) {
                if (atTop && focusIndex == 1) {
                    focusIndex = -1;
                }
                return;
            }

            if (focusIndex < 0) {
                // Only values below -1 move further; -1 is the floor.
                if (focusIndex != -1) {
                    focusIndex--;
                }
                return;
            }
            // Some non-text row is visible above the focused link's first row, so the focus moves
            // rather than the view.
            if (minPendingRow != 100 && minRow != minPendingRow) {
                if (flag && minRow != 100 && ((String[]) rows.elementAt(minRow - 1))[1] != null
                        && !((String[]) rows.elementAt(minRow - 1))[1].startsWith("#")
                        && !((String[]) rows.elementAt(minRow - 1))[1].startsWith("hr")) {
                    focusIndex = Integer.parseInt(((String[]) rows.elementAt(minRow - 1))[1]);
                } else if (flag && minRow != 100 && ((String[]) rows.elementAt(minRow - 1)).length > 5
                        && ((String[]) rows.elementAt(minRow - 1))[6] != null
                        && !((String[]) rows.elementAt(minRow - 1))[6].startsWith("#")
                        && !((String[]) rows.elementAt(minRow - 1))[6].startsWith("hr")) {
                    focusIndex = Integer.parseInt(((String[]) rows.elementAt(minRow - 1))[6]);
                } else {
                    focusIndex--;
                }
            } else {
                // At the first row the view cannot scroll. The focus steps down to 1, and reaching
                // 1 with a nonzero scrollOffset hands focus to the area above.
                if (topRow == 1) {
                    if (focusIndex != 1) {
                        focusIndex--;
                    }
                    if (focusIndex == 1 && scrollOffset != 0) {
                        atTop = true;
                    }
                    return;
                }
                // When the focused row's first segment belongs to another link, only the focus
                // moves.
                if (!flag && minRow != 100 && ((String[]) rows.elementAt(minRow))[1] != null
                        && !((String[]) rows.elementAt(minRow))[1].startsWith("#")
                        && !((String[]) rows.elementAt(minRow))[1].startsWith("hr")
                        && Integer.parseInt(((String[]) rows.elementAt(minRow))[1]) != focusIndex) {
                    focusIndex--;
                    return;
                }
                topRow--;
            }

            // After scrolling, a first visible link numbered above the focus pulls the focus to
            // that link and scrolls one more row.
            if (minPendingRow != 100 && ((String[]) rows.elementAt(minPendingRow))[1] != null
                    && !((String[]) rows.elementAt(minPendingRow))[1].startsWith("#")
                    && !((String[]) rows.elementAt(minPendingRow))[1].startsWith("hr")
                    && focusIndex < Integer.parseInt(((String[]) rows.elementAt(minPendingRow))[1])) {
                if (focusIndex > 1) {
                    focusIndex = Integer.parseInt(((String[]) rows.elementAt(minPendingRow))[1] == null
                            ? ((String[]) rows.elementAt(minPendingRow))[6] == null
                                    ? "1"
                                    : ((String[]) rows.elementAt(minPendingRow))[6]
                            : ((String[]) rows.elementAt(minPendingRow))[1]);
                }
                topRow--;
            }

            // Screen rows have shifted, so the markers from the last paint no longer apply.
            clearPending();
        } finally {
            SearchScreen.notifyUpdate(true);
        }
    }

    /**
     * 下移一行
     */
    private void moveDown(boolean flag) {
        // Focus above the content returns to the first link.
        if (atTop && focusIndex == -1) {
            focusIndex = 1;
            return;
        }
        if (focusIndex == rowCount) {
            return;
        }
        // A non-text row is visible below the focused link's last row, so the focus advances
        // instead of scrolling.
        if (highlightRow != 0 && pendingRow != highlightRow) {
            // Once loading is finished, the focus does not advance past altRows.size()-1.
            if (focusIndex == altRows.size() - 1 && finished) {
                return;
            }
            if (flag && pendingRow != 0
                    && ((String[]) rows.elementAt(pendingRow))[((String[]) rows.elementAt(pendingRow)).length - 4] != null
                    && !((String[]) rows.elementAt(pendingRow))[((String[]) rows.elementAt(pendingRow)).length - 4]
                            .startsWith("#")
                    && !"5".equals(((String[]) rows.elementAt(pendingRow))[0])) {
                // If the focused row's last link continues onto the next row with the same number,
                // the focus takes that number; otherwise it moves one past it.
                if (((String[]) rows.elementAt(pendingRow + 1))[1] != null
                        && !((String[]) rows.elementAt(pendingRow + 1))[1].startsWith("#")
                        && ((String[]) rows.elementAt(pendingRow + 1))[1].equals(
                                ((String[]) rows.elementAt(pendingRow))[((String[]) rows.elementAt(pendingRow)).length - 4])) {
                    focusIndex = Integer.parseInt(
                            ((String[]) rows.elementAt(pendingRow))[((String[]) rows.elementAt(pendingRow)).length - 4]);
                } else {
                    focusIndex = Integer.parseInt(
                            ((String[]) rows.elementAt(pendingRow))[((String[]) rows.elementAt(pendingRow)).length - 4])
                            + 1;
                }
            } else {
                focusIndex++;
            }
        } else {
            // The focused row ends in a different link, so only the focus advances.
            if (!flag && pendingRow != 0 && ((String[]) rows.elementAt(pendingRow)).length != 51
                    && ((String[]) rows.elementAt(pendingRow))[((String[]) rows.elementAt(pendingRow)).length - 4] != null
                    && Integer.parseInt(((String[]) rows.elementAt(pendingRow))[((String[]) rows.elementAt(pendingRow)).length
                            - 4]) != focusIndex) {
                focusIndex++;
                return;
            }
            // The last row is already visible, so only the focus can move, bounded by altRows.
            if (topRow > rowCount - viewHeight / rowHeight) {
                if (altRows.size() != 0 && altRows != null && focusIndex != altRows.size()) {
                    if (focusIndex == altRows.size() - 1 && finished || focusIndex == 1 && finished) {
                        return;
                    }
                    focusIndex++;
                    return;
                }
                return;
            }
            topRow++;
        }

        clearPending();
        SearchScreen.notifyUpdate(true);
    }

    /**
     * 清理挂起的行
     */
    protected final void clearPending() {
        minPendingRow = 100;
        minRow = 100;
        pendingRow = 0;
        highlightRow = 0;
    }

    private boolean isModifierKeyPressed(byte bit) {
        // A bit still in the snapshot is cleared and reported once per press; otherwise the bit
        // reports whether the key is still held, so a held key acts on every handleKeys call.
        if ((keyMaskNew >>> bit & 1) == 1) {
            keyMaskNew = keyMaskNew & ~(1 << bit);
            return true;
        } else {
            return (keyMaskPressed >>> bit & 1) == 1;
        }
    }

    /**
     * 处理按键事件
     */
    protected final void handleKeys() {
        if (state == 0) {
            return;
        }
        if (isModifierKeyPressed((byte) 11)) { // 上键
            moveUp(false);
        } else if (isModifierKeyPressed((byte) 13)) { // 下键
            moveDown(false);
        } else if (isModifierKeyPressed((byte) 1)) { // 数字键1：向上翻页
            clearPending();
            // Pages by calling moveUp or moveDown once per visible row. Example: viewHeight 240
            // and rowHeight 20 give 12 single steps.
            int i = viewHeight / rowHeight;
            for (int xx = 0; xx < i; xx++) {
                moveUp(false);
            }
            SearchScreen.notifyUpdate(true);
        } else if (isModifierKeyPressed((byte) 7)) { // 数字键7：向下翻页
            clearPending();
            int i = viewHeight / rowHeight;
            for (int xx = 0; xx < i; xx++) {
                moveDown(false);
            }
            SearchScreen.notifyUpdate(true);
        }
    }

    /**
     * 展开图片行（按图片高度插入占位行）
     */
    protected final void refresh() {
        int i = 1;

        while (i < rows.size()) {
            String[] row;

            if ((row = (String[]) rows.elementAt(i)) != null
                    && row[0].equals("2")
                    && row[3] == null) {
                int j = Integer.parseInt(row[4]);

                if (images[j] != null) {
                    row = new String[] {
                            row[0], row[1], row[2], "0", row[4]
                    };
                    int extraRows;
                    rows.setElementAt(row, i);

                    // Example: image height 50 and rowHeight 20 give 3 extra rows, so the image
                    // spans 4 rows; i then skips over the inserted copies.
                    if ((extraRows = images[j].getHeight() / rowHeight + 1) > 0) {
                        for (int k = 1; k <= extraRows; k++) {
                            rows.insertElementAt(new String[] {
                                    row[0], row[1], row[2], "" + k, row[4]
                            }, i + k);
                        }

                        i += extraRows;
                    }
                }
            }

            i++;
        }

        rowCount = rows.size() - 1;
        SearchScreen.notifyUpdate(true);
    }

    /**
     * A page starts in local mode, with a 15-pixel right padding and no finished load.
     */
    public ContentPage() {
        new Vector();
        finished = false;
        localMode = true;
        dragRow = 0;
        rightPadding = 15;
    }

    /**
     * 复制数据行并在末尾留出一个片段（5项）的空间
     */
    private static String[] expandArray(String[] source) {
        // Example: a 10-entry row becomes 15 entries, and the last five stay null for the caller
        // to fill as the appended segment.
        String[] result = new String[source.length + 5];
        for (int k = 0; k < source.length; k++) {
            result[k] = source[k];
        }
        return result;
    }

    public void update() {
    }

    /**
     * 将解析出的节点（文本、链接、图片、换行）排版为显示行
     */
    public final void setContent(Vector nodes) {
        if (refreshing) {
            requested = false;
        }
        for (int n = 0; n < nodes.size(); n++) {
            node = (String[]) nodes.elementAt(n);
            // For text nodes, node[1] is the color stored in each segment and node[2] is the text.
            if (node[0].equals("#text")) {
                String type = "0";
                int length = node[2].length();
                String text = node[2];
                System.out.println("text ===== " + text);
                int start = 0;
                if (!isBrPending && rows.size() != 1) {
                    // 接在上一行末尾继续排版
                    String[] last = (String[]) rows.elementAt(rows.size() - 1);
                    // The previous row's end x, at index length-2, becomes the indent of the
                    // appended piece.
                    leftIndent = Integer.parseInt(last[last.length - 2]);
                    boolean continued = false;
                    for (int k = 0; k < length; k++) {
                        // A piece ends when the text from start through k reaches the free width,
                        // or at the last character. Only the first, appended piece also loses the
                        // indent.
                        if (font.stringWidth(node[2].substring(start, k + 1))
                                >= ResourceHelper.screenWidth - ResourceHelper.margin - rightPadding
                                        - (continued ? 0 : leftIndent)
                                || k == length - 1) {
                            if (!continued) {
                                tds = expandArray(last);
                                tds[last.length] = type;
                                tds[last.length + 1] = node[1];
                                int space = -1;
                                if (font.stringWidth(node[2].substring(start, k + 1))
                                        >= ResourceHelper.screenWidth - ResourceHelper.margin - rightPadding
                                                - (continued ? 0 : leftIndent)) {
                                    // An overflowing piece breaks at its last space. Example:
                                    // "good morning a" has its space at 12, so the piece is "good
                                    // morning" and the next one begins at that space.
                                    space = node[2].substring(start, k + 1).lastIndexOf(' ');
                                }
                                // With no usable space the piece breaks before character k, and
                                // k-- makes character k start the next piece.
                                if (space <= 1) {
                                    if (k == length - 1 && font.stringWidth(node[2].substring(start, k + 1))
                                            < ResourceHelper.screenWidth - ResourceHelper.margin - rightPadding
                                                    - leftIndent) {
                                        tds[last.length + 2] = text.substring(start, k + 1);
                                        start = k;
                                    } else {
                                        tds[last.length + 2] = text.substring(start, k);
                                        start = k;
                                        k--;
                                    }
                                    // The end x includes the indent so following segments start
                                    // after it; the width field alone sizes highlights and
                                    // underlines.
                                    tds[last.length + 3] = "" + (font.stringWidth(tds[last.length + 2]) + leftIndent);
                                    tds[last.length + 4] = "" + font.stringWidth(tds[last.length + 2]);
                                    rows.setElementAt(tds, rows.size() - 1);
                                } else {
                                    int end = start + space;
                                    tds[last.length + 2] = text.substring(start, end);
                                    tds[last.length + 3] = "" + (font.stringWidth(text.substring(start, end)) + leftIndent);
                                    tds[last.length + 4] = "" + font.stringWidth(tds[last.length + 2]);
                                    rows.setElementAt(tds, rows.size() - 1);
                                    start = end;
                                }
                                tds = null;
                            } else {
                                // Pieces after the first become new rows starting at x 0, so end x
                                // equals width.
                                tds = new String[5];
                                tds[0] = type;
                                tds[1] = node[1];
                                int space = -1;
                                if (k != length - 1) {
                                    space = node[2].substring(start, k + 1).lastIndexOf(' ');
                                }
                                if (space <= 1) {
                                    if (k == length - 1 && font.stringWidth(node[2].substring(start, k + 1))
                                            < ResourceHelper.screenWidth - ResourceHelper.margin - rightPadding) {
                                        tds[2] = text.substring(start, k + 1);
                                        start = k;
                                    } else {
                                        tds[2] = text.substring(start, k);
                                        start = k;
                                        k--;
                                    }
                                } else {
                                    int end = space + start;
                                    tds[2] = text.substring(start, end);
                                    start = end;
                                }
                                tds[3] = "" + font.stringWidth(tds[2]);
                                tds[4] = tds[3];
                                rows.addElement(tds);
                                tds = null;
                            }
                            continued = true;
                        }
                    }
                } else {
                    // 从新行开始排版
                    for (int k = 0; k < length; k++) {
                        if (font.stringWidth(node[2].substring(start, k + 1))
                                >= ResourceHelper.screenWidth - ResourceHelper.margin - rightPadding
                                || k == length - 1) {
                            tds = new String[5];
                            tds[0] = type;
                            tds[1] = node[1];
                            int space = -1;
                            if (font.stringWidth(node[2].substring(start, k + 1))
                                    >= ResourceHelper.screenWidth - ResourceHelper.margin - rightPadding) {
                                space = node[2].substring(start, k + 1).lastIndexOf(' ');
                            }
                            if (space <= 1) {
                                if (k == length - 1 && font.stringWidth(node[2].substring(start, k + 1))
                                        < ResourceHelper.screenWidth - ResourceHelper.margin - rightPadding) {
                                    tds[2] = text.substring(start, k + 1);
                                    start = k;
                                } else {
                                    tds[2] = text.substring(start, k);
                                    start = k;
                                    k--;
                                }
                                tds[3] = "" + font.stringWidth(tds[2]);
                                tds[4] = tds[3];
                                rows.addElement(tds);
                                tds = null;
                            } else {
                                int end = start + space;
                                tds[2] = text.substring(start, end);
                                tds[3] = "" + font.stringWidth(tds[2]);
                                tds[4] = tds[3];
                                rows.addElement(tds);
                                tds = null;
                                start = end;
                                // The decrement makes the next iteration measure again from the
                                // new start.
                                k--;
                            }
                        }
                    }
                    isBrPending = false;
                }
            } else if (node[0].equals("a")) {
                String type = "1";
                // A null label, or the text "null", is replaced by a fixed fallback label.
                String label = node[1] != null && !node[1].equals("null") ? node[1] : "\u672a\u77e5";
                if (node[0].equals("form")) {
                    label = label + "  ";
                }
                int length = label.length();
                int start = 0;
                if (!isBrPending && rows.size() != 1) {
                    String[] last = (String[]) rows.elementAt(rows.size() - 1);
                    leftIndent = Integer.parseInt(last[last.length - 2]);
                    boolean continued = false;
                    for (int k = 0; k < length; k++) {
                        // Links reserve 8 pixels instead of rightPadding and break at any
                        // character, without searching for spaces.
                        if (font.stringWidth(label.substring(start, k + 1))
                                >= ResourceHelper.screenWidth - ResourceHelper.margin - 8 - (continued ? 0 : leftIndent)
                                || k == length - 1) {
                            if (!continued) {
                                tds = expandArray(last);
                                tds[last.length] = type;
                                // All pieces of one link share entryIndex, so a wrapped link stays
                                // a single focus target.
                                tds[last.length + 1] = "" + entryIndex;
                                tds[last.length + 2] = label.substring(start, k + 1);
                                tds[last.length + 3] = "" + (font.stringWidth(label.substring(start, k + 1)) + leftIndent);
                                tds[last.length + 4] = "" + font.stringWidth(tds[last.length + 2]);
                                rows.setElementAt(tds, rows.size() - 1);
                                tds = null;
                            } else {
                                tds = new String[5];
                                tds[0] = type;
                                tds[1] = "" + entryIndex;
                                tds[2] = label.substring(start, k + 1);
                                tds[3] = "" + font.stringWidth(tds[2]);
                                tds[4] = tds[3];
                                rows.addElement(tds);
                                tds = null;
                            }
                            start = k + 1;
                            continued = true;
                        }
                    }
                } else {
                    for (int k = 0; k < length; k++) {
                        if (font.stringWidth(label.substring(start, k + 1))
                                >= ResourceHelper.screenWidth - ResourceHelper.margin - 8
                                || k == length - 1) {
                            tds = new String[5];
                            tds[0] = type;
                            tds[1] = "" + entryIndex;
                            tds[2] = label.substring(start, k + 1);
                            tds[3] = "" + font.stringWidth(tds[2]);
                            tds[4] = tds[3];
                            rows.addElement(tds);
                            tds = null;
                            start = k + 1;
                        }
                    }
                    isBrPending = false;
                }
                entryIndex++;
            } else if (node[0].equals("img")) {
                // Image row: field 1 takes the current link number without advancing it, field 2
                // the URL, field 3 stays null until refresh numbers the part, and field 4 is the
                // image index matching imageUrls.
                tds = new String[5];
                tds[0] = "2";
                tds[1] = "" + entryIndex;
                imageUrls.addElement(node[1]);
                tds[2] = node[1];
                tds[4] = "" + imageIndex;
                imageIndex++;
                rows.addElement(tds);
                leftIndent = 0;
            } else if (node[0].equals("br")) {
                // Only the next text or link sees this; an img row clears the indent but leaves
                // isBrPending unchanged.
                isBrPending = true;
                leftIndent = 0;
            }
        }
        // The placeholder at index 0 is not counted.
        rowCount = rows.size() - 1;
        if (ResourceHelper.loading) {
            state = 1;
        }
        requested = false;
    }

    /**
     * Static accessors let other classes in the package read and stamp lastTime; setLastTime
     * returns the value it stored.
     */
    static long getLastTime(ContentPage page) {
        return page.lastTime;
    }

    static long setLastTime(ContentPage page, long time) {
        page.lastTime = time;
        return time;
    }
}
