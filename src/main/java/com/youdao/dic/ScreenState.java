/*
 * A translation input page that draws a framed box showing the entered text wrapped to the box
 * width. It opens a TextBox when the box is tapped, or when onReady runs with no link selected. On
 * OK the trimmed text, cut to 60 characters, is built into a request URL for requestUrl and
 * waiters are notified; Back only returns to the main screen. The constructor pushes page content
 * down by heightY so results start below the box.
 */
package com.youdao.dic;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ScreenState extends BaseItem implements CommandListener {
	/**
	 * Paints a band under the top and tab bars, then the input box, and adds a rounded highlight
	 * when no link is selected. The text is drawn in the default colour, or in grey while it still
	 * equals the initial placeholder.
	 */
	protected final void drawOverlay(Graphics g) {
		g.setColor(14675191);
		g.fillRect(0, AppResources.topBarBack.getHeight()
				+ AppResources.tabBarBack.getHeight(), AppResources.screenWidth,
				offsetY);
		g.setColor(7313103);
		g.drawLine(0, offsetY + AppResources.tabBarBack.getHeight()
				+ AppResources.topBarBack.getHeight(),
				AppResources.screenWidth,
				AppResources.topBarBack.getHeight()
						+ AppResources.tabBarBack.getHeight() + offsetY);
		g.setColor(255, 255, 255);
		g.fillRect(marginX, 50, maxWidth + paddingX, maxHeight);
		g.setColor(7313103);
		g.drawRect(marginX + 1, 50, maxWidth + paddingX - 1, maxHeight);
		g.setColor(12505085);
		g.drawRect(marginX, 49, maxWidth + paddingX, maxHeight + 1);
		if (selectedLink == -1) {
			g.setColor(1659880);
			g.fillRoundRect(marginX - 1, 48, maxWidth + paddingX + 3,
					maxHeight + 4, 5, 5);
			g.setColor(12241912);
			g.fillRoundRect(marginX + 1, 50, maxWidth + paddingX - 1, maxHeight,
					5, 5);
		}
		g.setColor(0);
		if ("请输入中英文整句或段落".equals(inputText)) {
			g.setColor(128, 128, 128);
		}
		Vector v = new Vector();
		char[] arr = inputText.toCharArray();
		// wrap the text into lines no wider than maxWidth
		for (int i = 0; i < arr.length;) {
			StringBuffer buffer = new StringBuffer();
			int sum = 0;
			// Each pass builds one line. A newline ends the line and is consumed; a character that
			// would overflow ends the line and is kept for the next one. For example, with
			// maxWidth 20 and 8 px characters, "abcd" becomes "ab" and "cd".
			while (true) {
				if (i == arr.length) {
					v.addElement(buffer.toString());
					break;
				} else if (arr[i] == '\n') {
					v.addElement(buffer.toString());
					i++;
					break;
				} else {
					int tempwidth = super.font.charWidth(arr[i]);
					if ((sum + tempwidth) > maxWidth) {
						v.addElement(buffer.toString());
						break;
					} else {
						sum += tempwidth;
						buffer.append(arr[i]);
						i++;
					}
				}
			}
		}

		// Lines start 4 px inside the box at y 51 and move down by the font height.
		int tempx = marginX + 4;
		int y = 51;
		for (int i = 0; i < v.size(); i++) {
			g.drawString((String) v.elementAt(i), tempx, y, 0);
			y += AppResources.fontHeight;
		}
	}

	/**
	 * The hit area is the box plus 5 px below it. A tap clears the selection and opens input.
	 */
	public final void pointerReleased(int x, int y) {
		if ((x > marginX) && (y > 50) && (x < (marginX + maxWidth + paddingX))
				&& (y < (50 + maxHeight + 5))) {
			selectedLink = -1;
			openLookup();
		}
	}

	public final void onReady() {
		if (selectedLink != -1)
			return;
		openLookup();
	}

	/**
	 * The TextBox is created once and then reused with its text cleared. Its 60-character limit
	 * matches the cut made in commandAction.
	 */
	public final void openLookup() {
		if (textBox == null) {
			textBox = new TextBox("请输入：", "", 60, TextField.ANY);
		} else {
			textBox.setString("");
		}
		textBox.addCommand(ok);
		textBox.addCommand(back);
		textBox.setCommandListener(this);
		AppResources.display.setCurrent(textBox);
	}

	public final void commandAction(Command cmd, Displayable dis) {
		if (cmd == ok) {
			// Blank or whitespace-only input leaves the TextBox showing and does nothing.
			if ("".equals(textBox.getString().trim())) {
				return;
			} else {
				inputText = textBox.getString().trim();
				if (inputText.length() > 60) {
					inputText = inputText.substring(0, 60);
				}
				AppResources.display.setCurrent(Dic.mainScreen);
				// The text and the device id are URL-encoded; keyFrom and vendor are appended as
				// they are.
				String tempurl = "http://translate.example/translate?i="
						+ AppResources.urlEncode(inputText)
						+ "&type=AUTO&doctype=xml&ue=utf8" + "&imei="
						+ AppResources.urlEncode(AppResources.imei) + "&keyfrom="
						+ AppSettings.keyFrom + "&vendor="
						+ AppSettings.vendor;

				Dic.connecting = true;
				System.out.println("Fanyi:" + tempurl);
				requestUrl(tempurl, null, true);
				notifyWaiters(true);
			}
		} else if (cmd == back) {
			AppResources.display.setCurrent(Dic.mainScreen);
			notifyWaiters(true);
		}
	}

	/**
	 * Always passes request mode 2 to BaseItem. offsetY and scrollOffset start at heightY so the
	 * content sits below the input box.
	 */
	public ScreenState(String url, byte[] netStream, int ft) {
		super(url, netStream, 2);
		overlayActive = true;
		selectedLink = -1;
		offsetY = heightY;
		scrollOffset = heightY;

	}

	/**
	 * Half the height left after the top, search and bottom bars, counted in lines. For example, a
	 * 320 px screen with bars of 30, 30 and 20 leaves 240, which halves to 120 and gives 8 lines
	 * at lineHeight 15.
	 */
	private int lineNums = (AppResources.screenHeight
			- AppResources.topBarBack.getHeight()
			- AppResources.searchBarBack.getHeight() - AppResources.bottomBarBack
			.getHeight())
			/ 2 / super.lineHeight;
	/**
	 * The box height in pixels plus a 10 px gap; 8 lines at font height 15 gives 130.
	 */
	private int heightY = lineNums * AppResources.fontHeight + 10;
	private Command back = new Command("返回", Command.BACK, 0);
	private Command ok = new Command("确定", Command.OK, 0);
	private int marginX = 5;
	/**
	 * Text width is the screen width less both margins and 10 px more, so 240 gives 220. The box
	 * is drawn paddingX wider than this.
	 */
	private int maxWidth = AppResources.screenWidth - 2 * marginX - 10;
	private int maxHeight = lineNums * AppResources.fontHeight + 2;
	private int paddingX = 10;
	private TextBox textBox;
	private String inputText = "请输入中英文整句或段落";
}
