/*
 * Lays out fetched content as a scrollable, paged list of rows and draws them on an MIDP Canvas,
 * with keyboard and pointer navigation between the links. setContent turns tagged nodes ("#text",
 * "a", "img", "br") into rows of 5-field segments, which it stores in items. layoutImages then
 * gives each loaded picture enough rows for its height. paint draws the visible window that starts
 * at currentRow. During a paint, drawRow records which rows hold links and where links 1 and 2 sit
 * on screen. moveUp and moveDown read those records to move the selection or scroll, and they call
 * resetScroll so that the next paint rebuilds them. Key presses are latched as bits in keyState
 * and pendingKeyState, and handlePendingKeys acts on them later.
 */
package com.youdao.dic;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class RichTextPage extends PageView {

	private static Logger logger;
	/**
	 * Y coordinate of the content area's top edge; in full-screen mode paint sets it to 50 +
	 * offsetY.
	 */
	public int top;
	public boolean fullScreen;
	public boolean contentChanged;
	public boolean loading;
	/**
	 * Stays 0 until setContent (in full-screen mode) or an ERROR paint sets it to NORMAL; key
	 * handlers ignore input while it is 0.
	 */
	protected byte state;
	protected static final byte NORMAL = 1;
	protected static final byte ERROR = 9;
	/**
	 * Vertical shift of the content area in full-screen mode; paint forces it to 0 otherwise.
	 */
	public int offsetY;
	/**
	 * Height in pixels of the content area; divided by rowHeight it gives the number of rows per
	 * page.
	 */
	public int visibleHeight;
	private String errorText;
	public boolean overlayActive;
	/**
	 * Subtracted from the pointer y and the track length when a drag on the scroll-bar thumb is
	 * mapped to a row; a nonzero value also lets moveUp hand focus to the overlay.
	 */
	public int scrollOffset;
	protected int rowHeight;
	protected Font font;
	private int unusedValue;
	private int linkColor;
	private int backColor;
	/**
	 * Number of data rows, always items.size() - 1, because index 0 of items is a placeholder.
	 */
	protected int itemCount;
	/**
	 * 1-based index into items of the row drawn at the top of the window.
	 */
	protected int currentRow;
	/**
	 * Link number of the focused link; link numbers start at 1, and -1 means the focus is in the
	 * overlay.
	 */
	protected int selectedLink;

	/**
	 * Index of the row where the selected link was last drawn, or 0 after resetScroll.
	 */
	private int selectedIndex;
	/**
	 * Lowest row index on the current page that holds the selected link; 100 means not seen yet.
	 */
	private int firstSelectable;
	/**
	 * Highest row index on the current page that holds a non-text segment, or 0 if none.
	 */
	private int lastSelectable;
	/**
	 * Row list: element 0 is the string "0", and every later element is a String[] made of 5-field
	 * segments (type, attribute, text, end x, width).
	 */
	public Vector items;
	public Vector links;
	/**
	 * Image URLs in the order they appear; a position in this vector is the index stored in field
	 * 4 of an image row.
	 */
	protected Vector imageUrls;
	protected String labels[];
	/**
	 * Decoded images indexed like imageUrls; a null entry leaves its row untouched in
	 * layoutImages.
	 */
	protected Image images[];
	protected boolean ready;
	protected String rawLines[];
	protected int lineHeight;
	/**
	 * Set by a "br" node, so that the next text or link starts a new row instead of joining the
	 * last one.
	 */
	private boolean lineBreak;
	/**
	 * Next link number, starting at 1; each "a" node takes one, and an image row records the
	 * current value.
	 */
	private int itemIndex;
	private int imageIndex;
	private String rowData[];
	private String tempRow[];
	/**
	 * End x of the last segment in the row being extended, read from field 3 of that segment.
	 */
	private int lastWidth;
	/**
	 * While set, paint shows a loading message, and moveDown will not go past the last links.
	 */
	protected boolean busy;
	/**
	 * Time of the last paint while busy; the static accessors below read and write it.
	 */
	private long lastTime;
	public boolean dirtyFlag;

	/**
	 * paint clears it to 0; drawRow sets it to 1 when it draws the selected link.
	 */
	protected byte actionFlag;
	/**
	 * Extra space kept free at the right edge when text is wrapped.
	 */
	private int margin;
	private int dragStartY;
	private int scrollStep;

	/**
	 * Screen rectangles of links 1 and 2 from the last paint: [0..3] hold left, top, right and
	 * bottom of link 1, and [4..7] hold those of link 2.
	 */
	public int[] hitBounds;

	public boolean scrollBarVisible;

	static {
		logger = Logger.getLogger(RichTextPage.class.getName());
	}

	/**
	 * 100 is the "no row seen" sentinel for firstSelectable and firstLinkRow; it matches the value
	 * that resetScroll restores.
	 */
	public RichTextPage() {
		hitBounds = new int[8];
		loadingText = "正在查询网络...";
		loading = false;
		painting = false;
		hasData = false;
		indent = 4;
		visibleHeight = 0;
		top = 0;
		offsetY = 0;
		errorText = "无响应";
		overlayActive = false;
		scrollOffset = 0;
		font = AppResources.font;
		unusedValue = 0;
		linkColor = 0x1c4b9f;
		backColor = 0xffffff;
		itemIndex = 1;
		selectedIndex = 0;
		firstSelectable = 100;
		lastSelectable = 0;
		firstLinkRow = 100;
		selectedLink = 1;
		dirtyFlag = false;
		rowData = null;
		lastWidth = 0;
		new Vector();
		busy = false;
		scrollStep = 0;
		margin = 15;
	}

	/**
	 * Clears all rows, links and image URLs so that setContent can start over; the selection
	 * starts on the overlay (-1) when one is active, and on link 1 otherwise.
	 */
	public final void reset() {
		currentRow = 1;
		itemCount = 0;
		if (overlayActive)
			selectedLink = -1;
		else
			selectedLink = 1;
		items = null;
		items = new Vector();
		imageUrls = null;
		imageUrls = new Vector();
		new Vector();
		lineBreak = false;
		imageIndex = 0;
		itemIndex = 1;
		tempRow = null;
		lastWidth = 0;
		links = null;
		links = new Vector();
		// Placeholder at index 0, so data rows start at 1 and currentRow can be 1-based.
		items.addElement("0");
		// Without this, the row trackers would still hold values from the old content.
		resetScroll();
	}

	public void update() {
	}

	/**
	 * Draws the background, the rows from currentRow down to the page height, the scroll bar,
	 * status messages and the overlay. In ERROR state it draws the error text instead, then
	 * switches back to NORMAL so that the next paint tries again.
	 */
	public final void paint(Graphics graphics) {
		painting = true;
		actionFlag = 0;
		// Full-screen layout starts 50 pixels down and shrinks the height by offsetY; the framed
		// layout keeps the top and visibleHeight set elsewhere.
		if (AppResources.fullScreen) {
			top = 50 + offsetY;
			visibleHeight = AppResources.contentHeight - offsetY;
		} else {
			offsetY = 0;
		}
		if (state == NORMAL) {
			graphics.setFont(font);
			graphics.setColor(backColor);
			if (AppResources.fullScreen)
				graphics.fillRect(0, top, AppResources.screenWidth, visibleHeight);
			else {
				graphics.setColor(0x5387b4);
				graphics.fillRoundRect(2, top, AppResources.screenWidth - 4, visibleHeight, 15, 15);
				graphics.setColor(0x97dcfa);
				graphics
						.fillRoundRect(3, 1 + top, AppResources.screenWidth - 6, visibleHeight - 2, 15, 15);
			}
			graphics.setColor(0);
			// Locks items so the rows are not changed by another thread that synchronizes on the
			// same vector while they are drawn.
			synchronized (items) {
				// Fewer than 2 elements means only the placeholder is present, so there is nothing
				// to draw.
				if (items.size() >= 2) {
					// Rows per page; it is capped at itemCount, so a short document draws only its
					// own rows.
					int drawLines = visibleHeight / rowHeight;
					if (itemCount <= drawLines)
						drawLines = itemCount;
					else {
						// 内容超出一屏时绘制滚动条
						scrollBarVisible = true;
						graphics.setColor(0xd3e6fe);
						graphics.fillRect(AppResources.screenWidth - 13, 1 + top - 4, 10,
								visibleHeight - 2 + 10);
						graphics.setColor(0xaccdfd);
						// Thumb height is visibleHeight*(visibleHeight-2)/(itemCount*rowHeight)+8,
						// and its top moves across the rest of the track in proportion to
						// currentRow-1 over the last possible first row. For example,
						// visibleHeight 200, rowHeight 20 and itemCount 40 give a base of 49, a
						// height of 57 and a last first row of 30; at currentRow 31 the thumb sits
						// 149 pixels below top-3. The divisor is replaced by 1 when it would be 0.
						graphics.drawRect(
								AppResources.screenWidth - 13,
								(currentRow - 1)
										* (visibleHeight - 2 - visibleHeight * (visibleHeight - 2)
												/ (itemCount * rowHeight))
										/ (itemCount - visibleHeight / rowHeight == 0 ? 1
												: itemCount - visibleHeight / rowHeight)
										+ 1 + top - 4,
								10,
								visibleHeight * (visibleHeight - 2) / (itemCount * rowHeight) + 8);
						graphics.setColor(0);
					}
					// Passes drawRow the screen row i; the data row it draws is currentRow + i.
					for (int i = 0; i < drawLines; i++)
						drawRow(graphics, i);
				}
			}
			// The network error message is shown once and then cleared, so a later paint falls
			// through to the other messages.
			if (Dic.networkErrorMessage != null) {
				drawCenteredText(graphics, Dic.networkErrorMessage);
				Dic.networkErrorMessage = null;
			} else if (busy) {
				if (AppResources.localLookup)
					drawCenteredText(graphics, "正在读取本地词库...");
				else {
					drawCenteredText(graphics, loadingText);
					lastTime = System.currentTimeMillis();

					// Every paint that reaches here creates a Timer that runs LoadingDotsTask
					// every 500 ms, starting after 500 ms.
					Timer timer = new Timer();
					timer.scheduleAtFixedRate(new LoadingDotsTask(this, timer), 500L, 500L);
				}
			}
			if (overlayActive)
				drawOverlay(graphics);
			else if (items == null || items.size() < 2) {
                // An empty page with no request running switches to ERROR, so the next paint shows
                // the error text; while busy, the empty page keeps waiting.
                if(!busy){
                    state = ERROR;
                    logger.debug("Set state to be error.");
                }
				painting = false;
				return;
			}
			if (items == null) {
				painting = false;
				return;
			}
		} else if (state == ERROR) {
			// In the framed layout the ERROR state draws nothing.
			if (!AppResources.fullScreen)
				return;
			if (overlayActive)
				drawOverlay(graphics);
			graphics.setColor(backColor);
			graphics.fillRect(0, top, AppResources.screenWidth, visibleHeight);
			graphics.setColor(0xffffff);
			graphics.setColor(0);
			graphics.drawString(errorText, 10, top + 5, 0);
			graphics.drawString("请稍后重试", 10, top + 5 + rowHeight, 0);
			// The error is drawn once; going back to NORMAL lets a later paint show content as
			// soon as it arrives.
			state = NORMAL;
		}
		painting = false;
	}

	/**
	 * Splits s into equal-length pieces until they fit the screen width, then draws each piece
	 * centred, stacked upward from the bottom of the content area, on a filled box.
	 */
	private void drawCenteredText(Graphics graphics, String s) {
		int strLen = font.stringWidth(s);
		int iLines = 1;
		String arrCenterLines[] = { s };
		// The loop measures only the first and last pieces. For example, a 30-character string 300
		// pixels wide on a 240-pixel screen becomes two 15-character pieces, and the test is
		// repeated.
		for (; strLen > AppResources.screenWidth; strLen = Math.max(font
				.stringWidth(arrCenterLines[0]), font
				.stringWidth(arrCenterLines[iLines - 1]))) {
			iLines++;
			String temp[] = new String[iLines];
			int sLen = s.length();
			// Character count per piece; integer division leaves any remainder to the last piece.
			int anInt = sLen / iLines;
			for (int i = 0; i < iLines - 1; i++) {
				temp[i] = s.substring(anInt * i, anInt * (i + 1));
			}

			temp[iLines - 1] = s.substring(anInt * (iLines - 1));
			arrCenterLines = temp;
		}

		for (int i = 0; i < iLines; i++) {
			int centerStrLen = font.stringWidth(arrCenterLines[i]);
			int startX = AppResources.screenWidth / 2 - centerStrLen / 2;
			// The last piece ends 2 pixels above the bottom (50 + contentHeight), and earlier
			// pieces sit one lineHeight higher each.
			int startY = 50 + AppResources.contentHeight
					- lineHeight * (iLines - i) - 2;
			graphics.setColor(0x97dcfa);
			graphics.fillRect(startX, startY, centerStrLen, lineHeight);
			graphics.setColor(0x5387b4);
			graphics.drawString(arrCenterLines[i], startX, startY, 0);
			graphics.drawLine(1, 1, 1, 5);
		}				
	}

	protected void drawOverlay(Graphics graphics) {
	}

	/**
	 * Draws data row currentRow + i at screen row i, segment by segment. It also records, for the
	 * navigation code, the first and last rows that hold links and the row that holds the selected
	 * link.
	 */
	private void drawRow(Graphics g, int i) {
		// Rows past itemCount do not exist, so the last page can be partly empty.
		if (currentRow + i >= itemCount + 1) {
			return;
		}
		g.setFont(font);
		g.setColor(0);
		if (items == null) {
			showError();
			return;
		}
		String row[] = (String[]) items.elementAt(currentRow + i);
		// One segment per 5 fields; rows of type "5" draw only their first segment.
		int dataStep = row.length / 5;
		if (row[0].equals("5"))
			dataStep = 1;
		int strLen = 0;

		// 处理多种类型的展示，每一行可以包含多个类型的元素
		for (int m = 0; m < dataStep; m++) {
			byte type = Byte.parseByte(row[m * 5]);
			// Any non-text segment marks its row as a link row for moveUp and moveDown.
			if (type != 0) {
				if (firstLinkRow > currentRow + i)
					firstLinkRow = currentRow + i;
				lastSelectable = currentRow + i;
			}
			switch (type) {
			case 0: // String
				if (row[m * 5 + 1] != null
						&& "yinbiao".equals(row[m * 5 + 1])) {
					// This marker draws a row from images: fontImages[0], then one image for each
					// '#'-separated entry of phoneticCodes that matches fontCodes, then
					// fontImages[1]. It returns at once, so no later segment of the row is drawn.
					try {
						String pronunString[] = AppResources.split(
								AppResources.phoneticCodes, '#');
						System.out.println("pinyin:" + AppResources.phoneticCodes);
						int startX = 13 + indent;
						int startY = i * rowHeight + top - 1;
						g.drawImage(AppResources.fontImages[0],
								startX, startY, 0);
						startX += AppResources.fontImages[0].getWidth();
						for (int pronunIndex = 0; pronunIndex < pronunString.length; pronunIndex++) {
							String pho = pronunString[pronunIndex].replace(';', ' ').trim();
							System.out.println(pho);
							for (int resourceIndex = 0; resourceIndex < AppResources.fontCodes.length; resourceIndex++) {
								if (AppResources.fontCodes[resourceIndex].equals(pho)) {
									g.drawImage(AppResources.fontImages[resourceIndex],
											startX, startY, 0);
									startX += AppResources.fontImages[resourceIndex].getWidth();
									break;
								}
							}
						}

						g.drawImage(AppResources.fontImages[1],
								startX, startY, 0);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				// This attribute first draws a shaded band with the point image; its text is then
				// drawn like any other, and the same attribute is still parsed as the colour
				// below.
				if (row[m * 5 + 1] != null
						&& "#e808080".equals(row[m * 5 + 1])) {
					g.setColor(0xe5e5e5);
					g.fillRect(5, i * rowHeight + top,
							AppResources.screenWidth - 18, lineHeight);
					g.drawImage(AppResources.point, 10 + indent, i * rowHeight
							+ top + 7, 0);
				}
				g.setFont(font);
				int color;
				// A null attribute means black; otherwise the '#' is dropped and the rest is
				// parsed as a hexadecimal RGB value.
				if (row[m * 5 + 1] == null) {
					color = 0;
				} else {
					color = Integer.parseInt(row[m * 5 + 1].replace('#',
							' ').trim(), 16);
				}
				g.setColor(color);
				g.drawString(row[m * 5 + 2], 3 + indent + strLen, i
						* rowHeight + top, 0);

				// The end x of this segment becomes the starting offset for the next segment in
				// the row.
				strLen = Integer.parseInt(row[m * 5 + 3]);
				break;

			case 1: // Link

				// The offset cancels 3 + indent + strLen, so every link is centred. For example,
				// on a 240-pixel screen a 60-pixel link is drawn at x = 90.
				int x = (AppResources.screenWidth - font
						.stringWidth(row[m * 5 + 2])) / 2
						- 3 - indent - strLen;
				g.setColor(linkColor);
				g.setFont(font);
				// The selected link gets a two-layer rounded highlight and sets actionFlag; the
				// first row showing it also becomes firstSelectable.
				if (row[m * 5 + 1] != null
						&& selectedLink == Integer.parseInt(row[m * 5 + 1])) {
					if (firstSelectable > currentRow + i)
						firstSelectable = currentRow + i;
					selectedIndex = currentRow + i;
					g.setColor(0x1953e8);
					g.fillRoundRect(3 + indent + strLen - 1 + x, i * rowHeight
							+ top - 1, Integer.parseInt(row[m * 5 + 4])
							+ 2 + 2, lineHeight + 3, 5, 5);
					g.setColor(0xbacbf8);
					g.fillRoundRect(3 + indent + strLen + 1 + x, i * rowHeight
							+ top + 1, Integer.parseInt(row[m * 5 + 4]),
							lineHeight - 1, 5, 5);
					actionFlag = 1;
				}
				// Links 1 and 2 store their rectangles for pointer hit tests; link 1 also clears
				// link 2's slot. Any other link clears slot 2, so only the last link drawn decides
				// it.
				if (Integer.parseInt(row[m * 5 + 1]) == 1) {
					hitBounds[0] = 3 + indent + strLen + x;
					hitBounds[1] = i * rowHeight + top;
					hitBounds[2] = 3 + indent
							+ strLen
							+ x
							+ font.stringWidth(row[m * 5 + 2]);
					hitBounds[3] = (i + 1) * rowHeight + top;
					hitBounds[4] = 0;
					hitBounds[5] = 0;
					hitBounds[6] = 0;
					hitBounds[7] = 0;
				} else if (row[m * 5 + 1] != null
						&& Integer.parseInt(row[m * 5 + 1]) == 2) {
					hitBounds[4] = 3 + indent + strLen + x;
					hitBounds[5] = i * rowHeight + top;
					hitBounds[6] = 3 + indent
							+ strLen
							+ x
							+ font.stringWidth(row[m * 5 + 2]);
					hitBounds[7] = (i + 1) * rowHeight + top;
				} else {
					hitBounds[4] = 0;
					hitBounds[5] = 0;
					hitBounds[6] = 0;
					hitBounds[7] = 0;
				}
				g.setColor(linkColor);
				g.drawString(row[m * 5 + 2], 3 + indent + strLen + x, i
						* rowHeight + top, 0);
				g.drawLine(3 + indent + strLen + x, (i + 1) * rowHeight + top
						- 3, 2 + indent + strLen + Integer.parseInt(row[m * 5 + 4]) + x,
						(i + 1) * rowHeight - 3 + top);

				// Advances the x offset past this link, as for text.
				strLen = Integer.parseInt(row[m * 5 + 3]);
				break;

			case 2: // Image
				g.setColor(linkColor);
				try {
					// Field 4 is the image index and field 3 is this row's offset within the
					// image's block of rows. Every row of the block places the image at the same
					// y, so the image stays in place while only some of its rows are visible.
					Image image = images[Integer.parseInt(row[4])];
					int imgX = (AppResources.screenWidth - image.getWidth()) / 2;
					// For example, with rowHeight 18, a block whose offset-0 row is on screen row
					// 2 puts the image at top + 2*18 + 12 - 1 from each of its rows.
					int imgY = -1 + (i - Integer.parseInt(row[3]))
							* rowHeight + top + 2 * rowHeight / 3;
					g.drawImage(image, imgX, imgY, Graphics.TOP | Graphics.LEFT);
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
	 * Wakes DictResultPage waiters and switches to ERROR, so that the next full-screen paint shows
	 * the error text.
	 */
	protected final void showError() {
		DictResultPage.notifyWaiters(true);
        logger.debug("Set state to be error. errPage");
		state = ERROR;
	}

	public boolean allowsLinkKey() {
		return false;
	}

	/**
	 * Key 5 and FIRE open the focused link. Key 4 can move down and open a link once while
	 * ResultItem.focused is false. Other keys set bits in keyState (1: key 1, 7: key 7, 11: up,
	 * 13: down), which handlePendingKeys acts on later.
	 */
	public final void onKeyPressed(int keycode, Canvas canvas) {
		System.out.println("page Key Pressed ....");
		System.out.println("State = " + state);
		if (state == 0) {
			return;
		}
		int action = canvas.getGameAction(keycode);
		logger.debug(new StringBuffer().append("Key pressed keycode=").append(
				keycode).append(" game action=").append(action).toString());
		if (keycode == Canvas.KEY_NUM5) {
			showLink();
		} else if (keycode == Canvas.KEY_NUM4 && allowsLinkKey()
				&& !ResultItem.focused && !MainCanvas.enabled) {
			// Moves the focus one step, then marks a link as chosen before showLink runs.
			moveDown(false);
			actionFlag = 1;
			showLink();
			// Setting this keeps the key-4 branch from running again while it stays true.
			ResultItem.focused = true;
		} else {
			if (keycode == Canvas.KEY_NUM1)
				keyState |= 2;
			if (keycode == Canvas.KEY_NUM7)
				keyState |= 0x80;
			switch (action) {
			case Canvas.UP:
				keyState |= 0x800;
				break;
			case Canvas.DOWN:
				keyState |= 0x2000;
				break;
			case Canvas.FIRE:
				showLink();
				break;
			default:
				break;
			}
			// The copy latches this press, so a key released before handlePendingKeys runs still
			// acts once.
			pendingKeyState = keyState;
		}
		return;
	}

	public final void onPointerPressed(int x) {
		DictResultPage.notifyWaiters(true);
	}

	public void pointerReleased(int x, int y) {
		DictResultPage.notifyWaiters(true);
	}

	/**
	 * Hit-tests links 1 and 2 first, then the scroll-bar strip (the rightmost 30 pixels); any
	 * other tap goes to the overridable pointerReleased.
	 */
	public final void onPointerReleased(int x, int y) {
		DictResultPage.notifyWaiters(true);
		// hitBounds[0] == 0 means no link 1 was drawn, and then link 2 is not checked either.
		if (hitBounds != null && hitBounds[0] != 0) {
			if (x > hitBounds[0] && y > hitBounds[1] && x < hitBounds[2]
					&& y < hitBounds[3]) {
				selectedLink = 1;
				actionFlag = 1;
				showLink();
				return;
			}			

			if (hitBounds[4] != 0) {

				if (x > hitBounds[4] && y > hitBounds[5] && x < hitBounds[6]
						&& y < hitBounds[7]) {
					selectedLink = 2;
					actionFlag = 1;
					showLink();
					return;
				}
			}			
		}
		
		if (scrollBarVisible && x > AppResources.screenWidth - 30) {
			// 点击滚动条滑块上方：向上翻页
			if (y > top - 4
					&& y < (currentRow - 1)
							* (visibleHeight - 2 - visibleHeight * (visibleHeight - 2)
									/ (itemCount * rowHeight))
							/ (itemCount - visibleHeight / rowHeight == 0 ? 1
									: itemCount - visibleHeight / rowHeight)
							+ 1 + top - 4) {
				// A page up moves by one row less than a full page, so one row stays in view; it
				// clamps at row 1.
				currentRow -= visibleHeight / rowHeight - 1;
				if (currentRow <= 0)
					currentRow = 1;
				resetScroll();
				selectedLink = 1;
				return;
			}
			// 点击滚动条滑块下方：向下翻页
			if (y > (currentRow - 1)
					* (visibleHeight - 2 - visibleHeight * (visibleHeight - 2)
							/ (itemCount * rowHeight))
					/ (itemCount - visibleHeight / rowHeight == 0 ? 1
							: itemCount - visibleHeight / rowHeight)
					+ 1 + top - 4
					+ (visibleHeight * (visibleHeight - 2)
							/ (itemCount * rowHeight) + 8)
					&& y < 1 + top - 4 + (visibleHeight - 2) + 10) {
				// Content shorter than a page cannot scroll down.
				if (itemCount < visibleHeight / rowHeight)
					return;
				currentRow += visibleHeight / rowHeight - 1;
				// Clamps so that the last page is full. For example, with 10 rows per page and
				// itemCount 15, going from row 1 to row 10 is clamped to row 6.
				if (currentRow > itemCount - visibleHeight / rowHeight)
					currentRow = (itemCount - visibleHeight / rowHeight) + 1;
				resetScroll();
			}
			return;
		}
		// Taps that are neither on a link nor on the scroll bar go to the subclass.
		pointerReleased(x, y);
	}

	/**
	 * While the pointer is inside the scroll-bar thumb, maps its y to a first row in proportion to
	 * the track length, rounding up.
	 */
	public final void onPointerDragged(int x, int y) {
		DictResultPage.notifyWaiters(true);
		if (scrollBarVisible && x > AppResources.screenWidth - 30
				&& y > (currentRow - 1)
						* (visibleHeight - 2 - visibleHeight * (visibleHeight - 2)
								/ (itemCount * rowHeight))
						/ (itemCount - visibleHeight / rowHeight == 0 ? 1
								: itemCount - visibleHeight / rowHeight)
						+ 1 + top - 4
				&& y < (currentRow - 1)
						* (visibleHeight - 2 - visibleHeight * (visibleHeight - 2)
								/ (itemCount * rowHeight))
						/ (itemCount - visibleHeight / rowHeight == 0 ? 1
								: itemCount - visibleHeight / rowHeight)
						+ 1 + top - 4
						+ (visibleHeight * (visibleHeight - 2)
								/ (itemCount * rowHeight) + 8)) {
			// No scrolling when everything fits on one page.
			if (itemCount <= visibleHeight / rowHeight)
				return;

			// For example, a y 100 pixels below the content start, 30 scrollable rows and a step
			// of 195 give 3000/195 = 15 with a remainder, so currentRow becomes 16.
			dragStartY = (y - 50 - offsetY - scrollOffset)
					* (itemCount - visibleHeight / rowHeight);
			scrollStep = (AppResources.contentHeight - offsetY - scrollOffset) - 5;
			// Rounds up when there is a remainder; a y above the track gives a value of 0 or less,
			// which the clamp below turns into 1.
			if (dragStartY % scrollStep > 0) {
				currentRow = dragStartY / scrollStep + 1;
			} else {
				currentRow = dragStartY / scrollStep;
			}

			if (currentRow <= 0)
				currentRow = 1;
			resetScroll();
		}
	}

	protected void onData(String status, byte images[], boolean isLastItem) {
	}

	protected void showLink() {
	}

	/**
	 * Clears the bits that onKeyPressed set, so that consumeKey stops repeating a key once it is
	 * released; pendingKeyState is left alone, so a latched press still acts once.
	 */
	public final void onKeyReleased(int keycode, Canvas canvas) {
		System.out.println("page Key Release ....");
		if (state == 0) {
			return;
		}
		// The character codes '1' and '7' equal Canvas.KEY_NUM1 and KEY_NUM7; the masks clear bits
		// 1 and 7.
		if (keycode == '1')
			keyState &= -3;
		if (keycode == '7')
			keyState &= -129;
		// Clears bit 11 for UP and bit 13 for DOWN; FIRE clears bit 14.
		switch (canvas.getGameAction(keycode)) {
		case Canvas.UP:
			keyState &= -2049;
			break;
		case Canvas.DOWN:
			keyState &= 0xffffdfff;
			break;
		case Canvas.FIRE:
			keyState &= 0xffffbfff;
			break;
		default:
			break;
		}
		DictResultPage.notifyWaiters(true);
	}

	/**
	 * Moves the focus to an earlier link, or scrolls up one row, using the trackers from the last
	 * paint. An attribute is read as a link number only if it does not start with '#' or "hr".
	 * waiters are notified on every exit, including early returns and exceptions.
	 */
	private void moveUp(boolean breakOut) {
		try {
			// At the very top with link 1 focused, the only move left is into the overlay, if
			// there is one.
			if (currentRow == 1 && selectedLink == 1) {
				if (overlayActive && selectedLink == 1) {
					selectedLink = -1;
					return;
				}
				if (!overlayActive)
					return;
				return;
			}

			// Negative values mean the overlay has focus; -1 stays as it is.
			if (selectedLink < 0) {
				if (selectedLink != -1)
					selectedLink--;
				return;
			}

			// The selected link is not on the page's first link row, so the focus moves within the
			// page: with breakOut it jumps to the link of the row above, checking the first
			// segment (field 1) and then the second (field 6); otherwise it goes to the previous
			// link number.
			if (firstLinkRow != 100 && firstSelectable != firstLinkRow) {
				if (breakOut
						&& firstSelectable != 100
						&& ((String[]) items.elementAt(firstSelectable - 1))[1] != null
						&& !((String[]) items.elementAt(firstSelectable - 1))[1]
								.startsWith("#")
						&& !((String[]) items.elementAt(firstSelectable - 1))[1]
								.startsWith("hr")) {
					selectedLink = Integer
							.parseInt(((String[]) items.elementAt(firstSelectable - 1))[1]);
				} else if (breakOut
						&& firstSelectable != 100
						&& ((String[]) items.elementAt(firstSelectable - 1)).length > 5
						&& ((String[]) items.elementAt(firstSelectable - 1))[6] != null
						&& !((String[]) items.elementAt(firstSelectable - 1))[6]
								.startsWith("#")
						&& !((String[]) items.elementAt(firstSelectable - 1))[6]
								.startsWith("hr")) {
					selectedLink = Integer
							.parseInt(((String[]) items.elementAt(firstSelectable - 1))[6]);
				} else {
					selectedLink--;
				}
			} else {
				// On the first row nothing can scroll, so only the link number falls, down to 1;
				// reaching 1 with scrollOffset set activates the overlay.
				if (currentRow == 1) {
					if (selectedLink != 1)
						selectedLink--;
					if (selectedLink == 1 && scrollOffset != 0) {
						overlayActive = true;
					}
					return;
				}

				// When the first selectable row starts with a different link, the focus first
				// moves to the previous link on that row; otherwise the view scrolls up one row.
				if (!breakOut
						&& firstSelectable != 100 && ((String[]) items.elementAt(firstSelectable))[1] != null && !((String[]) items.elementAt(firstSelectable))[1].startsWith("#") && !((String[]) items.elementAt(firstSelectable))[1].startsWith("hr") && Integer.parseInt(((String[]) items.elementAt(firstSelectable))[1]) != selectedLink) {          
					selectedLink--;
					return;
				}
				
				currentRow--;				
			}
			
			// If the selection has fallen below the first visible link's number, it is raised to
			// that number (when above 1), and the view scrolls up one more row so that the earlier
			// content comes into view.
			if (firstLinkRow != 100
					&& ((String[]) items.elementAt(firstLinkRow))[1] != null
					&& !((String[]) items.elementAt(firstLinkRow))[1]
							.startsWith("#")
					&& !((String[]) items.elementAt(firstLinkRow))[1]
							.startsWith("hr")
					&& selectedLink < Integer
							.parseInt(((String[]) items.elementAt(firstLinkRow))[1])) {
				if (selectedLink > 1)
					selectedLink = Integer
							.parseInt(((String[]) items.elementAt(firstLinkRow))[1] != null ? ((String[]) items
									.elementAt(firstLinkRow))[1]
									: (((String[]) items
											.elementAt(firstLinkRow))[6] != null ? ((String[]) items
											.elementAt(firstLinkRow))[6]
											: "1"));
				currentRow--;
			}
			resetScroll();

		} finally {
			DictResultPage.notifyWaiters(true);
		}

	}

	/**
	 * Moves the focus to a later link or scrolls down one row, using the trackers from the last
	 * paint. Field length-4 of a row is the attribute of its last segment, which is the last link
	 * on that row.
	 */
	private void moveDown(boolean flag) {
		// From the overlay, focus returns to link 1 without scrolling.
		if (overlayActive && selectedLink == -1) {
			selectedLink = 1;
			return;
		}
		if (selectedLink == itemCount)
			return;
		// The selected link is above the page's last link row, so the focus can move without
		// scrolling.
		if (lastSelectable != 0 && selectedIndex != lastSelectable) {
			// While busy, the last loaded link is kept, because more may still arrive.
			if (selectedLink == links.size() - 1 && busy) {
				return;
			}
			if (flag
					&& selectedIndex != 0
					&& ((String[]) items.elementAt(selectedIndex))[((String[]) items
							.elementAt(selectedIndex)).length - 4] != null
					&& !((String[]) items.elementAt(selectedIndex))[((String[]) items
							.elementAt(selectedIndex)).length - 4].startsWith("#")
					&& !"5".equals(((String[]) items.elementAt(selectedIndex))[0])) {
				// A link that continues on the next row keeps its number; otherwise the focus goes
				// to the following number.
				if (((String[]) items.elementAt(selectedIndex + 1))[1] != null
						&& !((String[]) items.elementAt(selectedIndex + 1))[1]
								.startsWith("#")
						&& ((String[]) items.elementAt(selectedIndex + 1))[1]
								.equals(((String[]) items.elementAt(selectedIndex))[((String[]) items
										.elementAt(selectedIndex)).length - 4])) {
					selectedLink = Integer.parseInt(((String[]) items.elementAt(selectedIndex))[((String[]) items
							.elementAt(selectedIndex)).length - 4]);
				} else {
					selectedLink = Integer.parseInt(((String[]) items.elementAt(selectedIndex))[((String[]) items
							.elementAt(selectedIndex)).length - 4]) + 1;
				}
			} else {
				selectedLink++;
			}
		} else {
			// On the last link row, a later link on the same row is focused before the page
			// scrolls.
			if (!flag
					&& selectedIndex != 0
					&& ((String[]) items.elementAt(selectedIndex)).length != 51
					&& ((String[]) items.elementAt(selectedIndex))[((String[]) items
							.elementAt(selectedIndex)).length - 4] != null
					&& Integer.parseInt(((String[]) items.elementAt(selectedIndex))[((String[]) items
							.elementAt(selectedIndex)).length - 4]) != selectedLink) {
				selectedLink++;
				return;
			}
			// The last page is already showing, so only the link number can grow, up to
			// links.size(), and not while busy near the ends.
			if (currentRow > itemCount - visibleHeight / rowHeight) {
				if (links.size() == 0 || links == null
						|| selectedLink == links.size()) {
					if (!busy) {
						return;
					}
					return;
				}
				if (selectedLink == links.size() - 1 && busy
						|| selectedLink == 1 && busy)
					return;
				else {
					selectedLink++;
					return;
				}
			} else {
				// Scrolls by one row; the link number is left unchanged.
				currentRow++;
			}
		}
		// The trackers must be rebuilt by the next paint, because the rows they refer to may have
		// moved.
		resetScroll();
		DictResultPage.notifyWaiters(true);
		return;
	}

	/**
	 * Clears the per-page link trackers to their "none" values; drawRow fills them again during
	 * the next paint. Call it whenever currentRow or the content changes.
	 */
	protected final void resetScroll() {
		firstLinkRow = 100;
		firstSelectable = 100;
		selectedIndex = 0;
		lastSelectable = 0;
	}

	/**
	 * A latched press in pendingKeyState counts once and is then cleared; a held key in keyState
	 * counts on every call, so holding a key repeats its action.
	 */
	private boolean consumeKey(byte keyValue) {
		if ((pendingKeyState >>> keyValue & 1) == 1) {
			pendingKeyState &= ~(1 << keyValue);
			return true;
		}

		if ((keyState >>> keyValue & 1) == 1) {
			return true;
		}

		return false;
	}

	/**
	 * Acts on at most one key per call, in the order up, down, key 1 and key 7. Keys 1 and 7
	 * repeat the single step once for each row on a page.
	 */
	protected final void handlePendingKeys() {
		if (state == 0) {
			return;
		}

		// 位 11: 上，位 13: 下，位 1: 数字键 1（上翻页），位 7: 数字键 7（下翻页）
		if (consumeKey((byte) 11)) {
			moveUp(false);
		} else if (consumeKey((byte) 13)) {
			moveDown(false);
		} else if (consumeKey((byte) 1)) {
			for (int i = 0; i < visibleHeight / rowHeight; i++) {
				moveUp(false);
			}
			DictResultPage.notifyWaiters(true);
		} else if (consumeKey((byte) 7)) {
			for (int i = 0; i < visibleHeight / rowHeight; i++) {
				moveDown(false);
			}
			DictResultPage.notifyWaiters(true);
		}
	}

	/**
	 * Gives each loaded image enough rows for its height. An image row whose offset field is still
	 * null is replaced by a copy with offset "0", and m = height/rowHeight + 1 filler rows with
	 * offsets 1..m are inserted after it. For example, a 50-pixel image with rowHeight 20 takes 4
	 * rows. Rows whose offset is already set are skipped, so calling this again after more images
	 * load does not duplicate them.
	 */
	protected final void layoutImages() {
		for (int j = 1; j < items.size(); j++) {
			String originalRowData[] = (String[]) items.elementAt(j);
			if (originalRowData != null && originalRowData[0].equals("2")
					&& originalRowData[3] == null) {
				int picNum = Integer.parseInt(originalRowData[4]);
				if (images[picNum] != null) {
					String newRowData[] = {
							originalRowData[0], originalRowData[1],
							originalRowData[2], "0", originalRowData[4] };
					items.setElementAt(newRowData, j);
					int overflowY = images[picNum].getHeight();

					int m = overflowY / rowHeight + 1;
					if (m > 0) {
						for (int k = 1; k <= m; k++) {
							String fillData[] = { originalRowData[0],
									originalRowData[1], originalRowData[2],
									"" + k, originalRowData[4] };
							items.insertElementAt(fillData, j + k);
						}

						// Skips the rows just inserted, so they are not examined as new image
						// rows.
						j += m;
					}
				}
			}
		}
		// Inserted rows change the row count, so the scroll range is recalculated here.
		itemCount = items.size() - 1;
		DictResultPage.notifyWaiters(true);
		return;
	}

	// 复制一行数据，并在末尾留出一个新元素（5 个字段）的位置
	private static String[] extendRow(String row[]) {
		String extended[] = new String[row.length + 5];
		for (int j1 = 0; j1 < row.length; j1++) {
			extended[j1] = row[j1];
		}
		return extended;
	}

	/**
	 * Appends nodes to items as display rows. Each node is a String[] whose field 0 is a tag,
	 * field 1 an attribute or URL and field 2 the text. Text and links are wrapped to the screen
	 * width. Unless a "br" came before, the first piece is joined onto the last existing row as an
	 * extra segment, and later pieces start rows of their own.
	 */
	public final void setContent(Vector nodes) {
		if (contentChanged)
			loading = false;
		for (int i = 0; i < nodes.size(); i++) {
			rowData = (String[]) nodes.elementAt(i);
			// Text wraps at screenWidth - wideCharWidth - margin, breaking at the last space after
			// index 1 where one exists, and between characters otherwise.
			if (rowData[0].equals("#text")) {
				String type = "0";
				int strLen = rowData[2].length();
				String originalString = rowData[2];
				System.out.println("text ===== " + originalString);
				int startIndex = 0;
				// Starts on a new row after a "br", or when only the placeholder exists.
				if (lineBreak || items.size() == 1) {
					for (int j = 0; j < strLen; j++) {
						if (font.stringWidth(rowData[2]
								.substring(startIndex, j + 1)) >= AppResources.screenWidth
								- AppResources.wideCharWidth - margin
								|| j == strLen - 1) {
							tempRow = new String[5];
							tempRow[0] = type;
							tempRow[1] = rowData[1];
							// For example, if the prefix "ab cd" reaches the limit, the last space
							// is at index 2, so the row holds "ab" and the next row starts with
							// the space.
							int i1 = -1;
							if (font.stringWidth(rowData[2].substring(
									startIndex, j + 1)) >= AppResources.screenWidth
									- AppResources.wideCharWidth - margin)
								i1 = rowData[2].substring(startIndex, j + 1)
										.lastIndexOf(' ');
							if (i1 > 1) {
								i1 += startIndex;
								tempRow[2] = originalString.substring(
										startIndex, i1);
								startIndex = i1;
								j--;
							} else if (j == strLen - 1
									&& font
											.stringWidth(rowData[2].substring(
													startIndex, j + 1)) < AppResources.screenWidth
											- AppResources.wideCharWidth
											- margin) {
								// The remaining text fits, so it ends the node; the loop then
								// stops because j is the last index.
								tempRow[2] = originalString.substring(
										startIndex, j + 1);
								startIndex = j;
							} else {
								// Breaks before character j, and the j-- rescans that character as
								// the start of a new row.
								tempRow[2] = originalString.substring(
										startIndex, j);
								startIndex = j;
								j--;
							}
							// A row that starts fresh has an end x equal to its own width, so
							// fields 3 and 4 hold the same value.
							tempRow[3] = font
									.stringWidth(tempRow[2])
									+ "";
							tempRow[4] = tempRow[3];
							items.addElement(tempRow);
							tempRow = null;
						}
					}

					lineBreak = false;
				} else {
					String lastRow[] = (String[]) items
							.elementAt(items.size() - 1);
					// The end x of the last segment, i.e. how much of the row is already used.
					lastWidth = Integer.parseInt(lastRow[lastRow.length - 2]);
					boolean flag = false;
					// Until the first piece is placed (flag false), the limit is reduced by
					// lastWidth; after that, each piece gets a full row.
					for (int l = 0; l < strLen; l++) {
						if (font.stringWidth(rowData[2]
								.substring(startIndex, l + 1)) >= AppResources.screenWidth
								- AppResources.wideCharWidth - margin
								- (flag ? 0 : lastWidth)
								|| l == strLen - 1) {
							if (!flag) {
								tempRow = extendRow(lastRow);

								tempRow[lastRow.length] = type;
								tempRow[lastRow.length + 1] = rowData[1];
								int k2 = -1;
								if (font.stringWidth(rowData[2].substring(
										startIndex, l + 1)) >= AppResources.screenWidth
										- AppResources.wideCharWidth
										- margin
										- (flag ? 0 : lastWidth))
									k2 = rowData[2].substring(startIndex,
											l + 1).lastIndexOf(' ');
								// The joined segment's end x is its own width plus lastWidth, so
								// drawRow places the next segment after it.
								if (k2 > 1) {
									k2 += startIndex;
									tempRow[lastRow.length + 2] = originalString
											.substring(startIndex, k2);
									tempRow[lastRow.length + 3] = font
											.stringWidth(originalString
													.substring(startIndex, k2))
											+ lastWidth + "";
									tempRow[lastRow.length + 4] = font
											.stringWidth(tempRow[lastRow.length
													+ 2])
											+ "";
									items.setElementAt(tempRow,
											items.size() - 1);
									startIndex = k2;
								} else if (l == strLen - 1
										&& font
												.stringWidth(rowData[2]
														.substring(startIndex,
																l + 1)) < AppResources.screenWidth
												- AppResources.wideCharWidth
												- margin - lastWidth) {
									tempRow[lastRow.length + 2] = originalString
											.substring(startIndex, l + 1);
									tempRow[lastRow.length + 3] = font
											.stringWidth(originalString
													.substring(startIndex,
															l + 1))
											+ lastWidth + "";
									tempRow[lastRow.length + 4] = font
											.stringWidth(tempRow[lastRow.length
													+ 2])
											+ "";
									items.setElementAt(tempRow,
											items.size() - 1);
									startIndex = l;
								} else {
									tempRow[lastRow.length + 2] = originalString
											.substring(startIndex, l);
									tempRow[lastRow.length + 3] = font
											.stringWidth(originalString
													.substring(startIndex, l))
											+ lastWidth + "";
									tempRow[lastRow.length + 4] = font
											.stringWidth(tempRow[lastRow.length
													+ 2])
											+ "";
									items.setElementAt(tempRow,
											items.size() - 1);
									startIndex = l;
									l--;
								}
								tempRow = null;
							} else {
								// Later pieces become new rows, wrapped at the full width; a space
								// break is looked for only before the last character.
								tempRow = new String[5];
								tempRow[0] = type;
								tempRow[1] = rowData[1];
								int k1 = -1;
								if (l != strLen - 1)
									k1 = rowData[2].substring(startIndex, l + 1)
											.lastIndexOf(' ');
								if (k1 > 1) {
									k1 += startIndex;
									tempRow[2] = originalString
											.substring(startIndex, k1);
									startIndex = k1;
								} else if (l == strLen - 1
										&& font
												.stringWidth(rowData[2]
														.substring(startIndex,
																l + 1)) < AppResources.screenWidth
												- AppResources.wideCharWidth
												- margin) {
									tempRow[2] = originalString
											.substring(startIndex, l + 1);
									startIndex = l;
								} else {
									tempRow[2] = originalString
											.substring(startIndex, l);
									startIndex = l;
									l--;
								}
								tempRow[3] = font.stringWidth(tempRow[2])
										+ "";
								tempRow[4] = tempRow[3];
								items.addElement(tempRow);
								tempRow = null;
							}
							// From now on, pieces are no longer joined onto the previous row.
							flag = true;
						}
					}

				}
			} else if (rowData[0].equals("a")) { // 链接处理
				String type = "1";
				// A missing name, or the text "null", is replaced by a fixed placeholder label.
				String name = rowData[1] == null || rowData[1].equals("null") ? "未知" : rowData[1];
				if (rowData[0].equals("form"))
					name = name + "  ";
				int strLen = name.length();
				int startIndex = 0;

				// Link names wrap at screenWidth - wideCharWidth - 8, exactly between characters
				// and without looking for spaces. Every piece carries the same link number, so
				// moveDown can follow a link across rows.
				if (lineBreak || items.size() == 1) {
					for (int k = 0; k < strLen; k++) {
						if (font.stringWidth(name.substring(startIndex, k + 1)) >= AppResources.screenWidth
								- AppResources.wideCharWidth - 8
								|| k == strLen - 1) {
							tempRow = new String[5];
							tempRow[0] = type;
							tempRow[1] = itemIndex + "";
							tempRow[2] = name.substring(startIndex,
									k + 1);
							tempRow[3] = font
									.stringWidth(tempRow[2])
									+ "";
							tempRow[4] = tempRow[3];
							items.addElement(tempRow);
							tempRow = null;
							startIndex = k + 1;
						}
					}

					lineBreak = false;
				} else {
					String lastRow[] = (String[]) items.elementAt(items.size() - 1);
					// As for text, the first piece is joined onto the last row after lastWidth,
					// and the rest become new rows.
					lastWidth = Integer.parseInt(lastRow[lastRow.length - 2]);
					boolean firstRow = false;
					for (int m = 0; m < strLen; m++) {
						if (font.stringWidth(name.substring(startIndex, m + 1)) >= AppResources.screenWidth
								- AppResources.wideCharWidth - 8
								- (firstRow ? 0 : lastWidth)
								|| m == strLen - 1) {
							if (!firstRow) {
								// 在前一行末尾追加链接片段
								tempRow = extendRow(lastRow);

								tempRow[lastRow.length] = type;
								tempRow[lastRow.length + 1] = itemIndex + "";

								// 存储要标注的文字链接
								tempRow[lastRow.length + 2] = name.substring(startIndex, m + 1);
								tempRow[lastRow.length + 3] = font.stringWidth(name.substring(startIndex, m + 1))
										+ lastWidth + "";
								tempRow[lastRow.length + 4] = font.stringWidth(tempRow[lastRow.length + 2]) + "";
								items.setElementAt(tempRow, items.size() - 1);
								tempRow = null;

							} else {
								// 不是第一行
								tempRow = new String[5];
								tempRow[0] = type;
								tempRow[1] = itemIndex + "";
								tempRow[2] = name.substring(startIndex, m + 1);
								tempRow[3] = font.stringWidth(tempRow[2]) + "";
								tempRow[4] = tempRow[3];
								items.addElement(tempRow);
								tempRow = null;
							}
							startIndex = m + 1;
							firstRow = true;
						}
					}

				}
				// Each link node takes the next number, whether its name was wrapped or not.
				itemIndex++;
			} else if (rowData[0].equals("img")) { // 图片
				// Image rows leave field 3 (the offset) null until layoutImages fills it, and
				// store the picture's position in imageUrls in field 4.
				tempRow = new String[5];
				tempRow[0] = "2";
				tempRow[1] = itemIndex + "";
				imageUrls.addElement(rowData[1]);
				tempRow[2] = rowData[1];
				tempRow[4] = imageIndex + "";
				imageIndex++;
				items.addElement(tempRow);
				lastWidth = 0;
			} else if (rowData[0].equals("br")) { // 换行
				// Only sets the flag; the new row is created by the next text or link node.
				lineBreak = true;
				lastWidth = 0;
			}
		}

		// Called after each batch, so the scroll range follows content that arrives in pieces.
		itemCount = items.size() - 1;
		// Setting NORMAL enables key handling and drawing once the first content has arrived.
		if (AppResources.fullScreen)
			state = NORMAL;
		loading = false;
	}

	/**
	 * Static accessors for lastTime.
	 */
	static long getLastTime(RichTextPage page) {
		return page.lastTime;
	}

	static long setLastTime(RichTextPage page, long time) {
		return page.lastTime = time;
	}

	private int indent;

	/**
	 * Lowest row index on the current page that holds a non-text segment; 100 means none yet.
	 */
	private int firstLinkRow;
	public boolean hasData;
	/**
	 * Bits of keys currently held down: 1 for key 1, 7 for key 7, 11 for up, 13 for down.
	 */
	private int keyState;
	/**
	 * Presses not yet handled, copied from keyState on each press and cleared bit by bit in
	 * consumeKey.
	 */
	private int pendingKeyState;
	protected String loadingText;
	public boolean painting;

}
