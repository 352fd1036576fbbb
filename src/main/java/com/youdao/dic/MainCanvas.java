/*
 * A full-screen canvas that draws the top bar, two tab buttons, bottom soft-key labels, a centred
 * clock and a popup menu around the current PageView. Key and pointer input goes first through its
 * own menu and tab logic and is then passed on to that view. Construction finds the device's
 * soft-key codes, measures the screen, loads images, reads the main page and the last update time
 * from RMS, and builds the first view from the page markup. screenState decides how each input is
 * read: 0 main, 1 menu, 2 alert. restart() starts a thread that calls view.update() without pause,
 * while ClockTicker writes clockText from its own thread.
 */
package com.youdao.dic;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Main window and high level view controller component. Renders the bars,
 * tab buttons, clock and menu, and delegates to the current view for
 * rendering tab contents.
 */
public class MainCanvas extends Canvas implements Runnable {
	/**
	 * Currently selected page view.
	 */
	private PageView view;
	
	/**
	 * Current screen state (main(0), menu(1), context switch alert(2)).
	 */
	private int screenState = 0;
	
	/**
	 * Menu items: help, dictionary forum, feedback, software update, about, exit.
	 */
	private String menuItems[] = {"\u5e2e\u52a9", 
			"\u8bcd\u5178\u8bba\u575b", "\u53cd\u9988\u610f\u89c1", "\u8f6f\u4ef6\u66f4\u65b0", 
			"\u5173 \u4e8e", "\u9000 \u51fa"};
	
	/**
	 * Current menu selection.
	 */
	private int menuIndex = 0;
	
	/**
	 * RMS record store used to read persisted data.
	 */
	private RecordStore recordStore;
	
	/**
	 * Main page data, persisted in the "ydmdata" record store.
	 */
	public static byte mainData[];
	
	/**
	 * Global loading flag.
	 */
	public static boolean loading = false;
	
	/**
	 * View controller (global) enabled flag.
	 */
	public static boolean enabled = true;	
	
	/**
	 * "Left soft button" keycode variable w/smart default, overridden
	 * in the constructor based on detected device type.
	 */
	private static int leftSoftKey = -6;
	
	/**
	 * "Right soft button" keycode variable w/smart default, overridden
	 * in the constructor based on detected device type.
	 */
	private static int rightSoftKey = -7;
	
	/**
	 * Table for determining the left and right soft keycode values
	 * for the array of supported mobile phones.
	 */
	private static final Object platformKeyTable[][] = {
        //  platform      - leftSoftKey - rightSoftKey
        { "Nokia",          new Integer(-6), new Integer(-7) }, 
        { "ricsson",  new Integer(-6), new Integer(-7) },
        { "iemens",         new Integer(-1),  new Integer(-4)  },
        { "otorola",       new Integer(-21),  new Integer(-22)  },
        { "harp",          new Integer(-21),  new Integer(-22)  },
        { "j2me",          new Integer(-6), new Integer(-7) }, 
        { "intent JTE",  new Integer(57345), new Integer(57346) },
    };
	
	/**
	 * WML markup of the main page.
	 */
	private String pageHtml = "";
	
	/**
	 * Static offsets and coordinates for rendering.
	 */
	private int leftMargin = 5, bottomY, rightSoftX, tabX;
	
	/**
	 * Clock face string.
	 */
	String clockText;
	
	/**
	 * Thread to handle clock ticks independantly.
	 */
	private Thread clockThread = new Thread(new ClockTicker(this));
	
	/**
	 * X-Y offset for main icon (to center)
	 */
	private int iconOffset = 18;

	/**
	 * About screen, created on first use.
	 */
	private AboutForm aboutForm = null;
	
	/**
	 * Shared logger; keyPressed writes the connecting state to it before each key is handled.
	 */
	private static Logger logger = 
		Logger.getLogger(MainCanvas.class.getName());

	/**
	 * Main constructor. Detects the soft key codes of the device,
	 * calculates the screen layout, loads the images and the persisted
	 * main data from RMS and builds the main view.
	 */
	public MainCanvas() {
		// An exception that no inner block catches ends the constructor with an alert, leaving the
		// later steps, such as setting view, undone.
		try {
			// The clock thread starts first, so clockText may be set before the first paint; paint
			// skips the clock while it is null.
			clockThread.start();
			String platform = null;
			String platformRequest = null;
			// A vendor carrier property, or else any loadable probe class, sets platform to the
			// fixed vendor name. The first class probe catches any Throwable, and the later ones
			// only ClassNotFoundException, each falling through to the next probe.
			if((platformRequest = System.getProperty("com.mot.carrier.URL")) != null) {
				platform = "motorola";
			} else {
				try {                                                          					 
					Class.forName("com.motorola.graphics.j3d.Graphics3D");					
					platform = "motorola";
				}
				catch (Throwable t) {
					try {
						Class.forName("com.motorola.multimedia.Vibrator");
						platform = "motorola";					
					} catch (ClassNotFoundException e) {
						try {
							Class.forName("com.motorola.graphics.j3d.Effect3D");							
							platform = "motorola";
						} catch (ClassNotFoundException e2) {
							try {
								Class.forName("com.motorola.multimedia.Lighting");
								platform = "motorola";
							} catch (ClassNotFoundException e3) {
								try {
								    Class.forName("com.motorola.multimedia.FunLight");
								    platform = "motorola";
								} catch (ClassNotFoundException e4) {}
							}
						}
					}
				}
			}
			// Without a vendor match, the device's microedition.platform property becomes the name
			// matched against the key table.
			if(platform == null)
	            platform = System.getProperty("microedition.platform");
	    	
			// Keys are matched with indexOf, so a key only has to appear somewhere in the platform
			// name. The fixed vendor name set above contains the fourth key, giving -21 and -22.
			// When no entry matches, i ends equal to the table length and the defaults -6 and -7
			// stay.
			int i = 0;
			for (i = 0; i < platformKeyTable.length; i++)
	            if(platform.indexOf((String)platformKeyTable[i][0]) != -1)
	                break;
			if(i < platformKeyTable.length) {
				// For the second table entry, platform names containing P900 or P908 get the two
				// columns swapped, so the left soft key becomes -7 and the right one -6.
				if (i == 1) {
					if(platform.indexOf("P900") != -1||
							platform.indexOf("P908") != -1){
						leftSoftKey = ((Integer)platformKeyTable[i][2]).intValue();
						rightSoftKey = ((Integer)platformKeyTable[i][1]).intValue();
		        	} else {
		        		leftSoftKey = ((Integer)platformKeyTable[i][1]).intValue();
		        		rightSoftKey = ((Integer)platformKeyTable[i][2]).intValue();
		        	}
				} else {
					leftSoftKey = ((Integer)platformKeyTable[i][1]).intValue();
	        		rightSoftKey = ((Integer)platformKeyTable[i][2]).intValue();
				}
			}
			// Full-screen mode is set before measuring, because the size getWidth and getHeight
			// report may change when the title and command areas are removed.
			setFullScreenMode(true);
			try {				
				
				AppResources.screenWidth = getWidth();
				// One line height plus 50 pixels of bars is taken off the height; e.g. a 320-pixel
				// screen with an 18-pixel line height leaves 252.
				AppResources.contentHeight = getHeight() - 
					AppResources.lineHeight - 50;															
				AppResources.screenHeight = getHeight();
				// menuTopY is the bottom edge of the popup menu. bottomY is the top of the
				// soft-key labels, as they are drawn with anchor 0. rightSoftX leaves room for a
				// two-character label; e.g. width 240, 12-pixel wide chars and margin 5 give 211.
				menuTopY = AppResources.screenHeight -
					AppResources.fontHeight - 2;				
				bottomY = AppResources.screenHeight -
					AppResources.fontHeight - 1;
				rightSoftX = AppResources.screenWidth - 
					(2 * AppResources.wideCharWidth) -
					leftMargin;
	
				AppResources.loadImages();	
				
				// Needs the images loaded by the line above. If three button widths exceed the
				// screen, the tabs start at x 3; otherwise they start at half a button width, e.g.
				// 30 for 60-pixel buttons on a 240-pixel screen.
				tabX = (3 * AppResources.dictClickButton.getWidth()) 
				> AppResources.screenWidth ? 3 : (AppResources.dictClickButton.getWidth()/2);
			} catch (Exception e1) {
				// A layout or image failure is shown as an alert, and construction continues with
				// whatever was set.
				Dic.showAlert("tools parameter: \n" + e1.toString());
			}			
							
			try {							
				// Load the persisted main data.
				recordStore = RecordStore.openRecordStore(
						"ydmdata", true);
				// Only record 1 is read. An empty store leaves mainData null, which selects a
				// built-in page below, and any failure leaves mainData as it was.
				mainData = recordStore.getNumRecords() > 0 ? recordStore.getRecord(1) : null;
				recordStore.closeRecordStore();
			} catch (Exception e) { }				
							
			try {							
				// Load the persisted update time.
				recordStore = RecordStore.openRecordStore(
						"updatatime", true);
				// A missing record or any failure gives "0"; the bytes are decoded with the
				// platform's default encoding.
				byte timeBytes[] = recordStore.getNumRecords() > 0 ? recordStore.getRecord(1) : "0".getBytes();
				AppResources.lastUpdateTime = new String(timeBytes);
				recordStore.closeRecordStore();
			} catch (Exception e) {
				AppResources.lastUpdateTime = "0";
			}			
			
			// Without stored data, a built-in two-link page is used, and screens with more than
			// 200 content pixels get the centred variant with the logo. The device id is
			// URL-encoded because it goes into query strings.
			if (mainData == null) {		
				System.out.println("Main data is null.");
				if (AppResources.contentHeight > 200)
					pageHtml = "<wml><card><p align=\"center\"><br/><img src=\"logo.png\" " +
						"width=\"104\" height=\"39\"/><br/><br/>" +
						"<a href=\"http://m.dictionary.example/?keyfrom=" + AppSettings.keyFrom + 
						"&imei=" + AppResources.urlEncode(AppResources.imei) +
						"\">掌上首页</a><br/>" +
						"<a href=\"http://m.dictionary.example/feedback?prodtype=dict.client&amp;keyfrom=" 
						+ AppSettings.keyFrom + 
						"&imei=" + AppResources.urlEncode(AppResources.imei) +
						"\">反馈意见</a></p></card></wml>";
				else 
					pageHtml = "<wml><card><a href=\"http://m.dictionary.example/?keyfrom=" + AppSettings.keyFrom + 
						"&imei=" + AppResources.urlEncode(AppResources.imei) +
						"\">掌上首页</a><br/>" +
						"<a href=\"http://m.dictionary.example/feedback?prodtype=dict.client&amp;keyfrom=" 
						+ AppSettings.keyFrom + 
						"&imei=" + AppResources.urlEncode(AppResources.imei) +
						"\">反馈意见</a></card></wml>";
			} else {
				try {
					// Stored data is decoded as UTF-8, but below 200 content pixels it is replaced
					// by the compact built-in page. At exactly 200 the stored page is kept, while
					// the no-data path above picks the compact page. If UTF-8 is unsupported,
					// pageHtml stays empty.
					pageHtml = new String(mainData, "utf-8");
					if (AppResources.contentHeight < 200)
						pageHtml = "<wml><card><a href=\"http://m.dictionary.example/?keyfrom=" + AppSettings.keyFrom + 
						"&imei=" + AppResources.urlEncode(AppResources.imei) +
						"\">掌上首页</a><br/>" +
						"<a href=\"http://m.dictionary.example/feedback?prodtype=dict.client&amp;keyfrom=" 
						+ AppSettings.keyFrom + 
						"&imei=" + AppResources.urlEncode(AppResources.imei) +
						"\">反馈意见</a></card></wml>";
				} catch (UnsupportedEncodingException e1) {}
			}	
			System.out.println("Temps:" + pageHtml);
			try {
				// The markup is turned back into UTF-8 bytes for ResultItem, and the result is
				// kept in AppResources.resultView. Tab switches and the right soft key reach the
				// same instance through that field.
				AppResources.fullScreen = true;
					AppResources.resultView = new ResultItem("", 
							AppResources.toUtf8Bytes(pageHtml), 2);				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			view = AppResources.resultView;			
				
			
		} catch (Exception e) {
			Dic.showAlert("main exception :"+e.toString());
		}
	}
	
	/**
	 * Cleared by the first paint, which recomputes the layout because the size seen in the
	 * constructor may differ from the size once the canvas is shown.
	 */
	private boolean firstPaint = true;
	/**
	 * Called by the run-time system to indicate that the component has been
	 * invoked to render itself.
	 *
	 * @param g The Graphics context to use for painting the component.
	 */
	protected void paint(Graphics g) {
		if(firstPaint) {
			AppResources.screenWidth = getWidth();
			AppResources.contentHeight = getHeight() - 
				AppResources.lineHeight - 50;
			AppResources.screenHeight = getHeight();
			
			menuTopY = AppResources.screenHeight -
				AppResources.fontHeight - 2;
			// Here the labels start one font height minus 1 above the bottom edge, two pixels
			// lower than the constructor's value.
			bottomY = AppResources.screenHeight -
				AppResources.fontHeight - 1 + 2;
			rightSoftX = AppResources.screenWidth - 
				(2 * AppResources.wideCharWidth) -
				leftMargin;
			tabX = (3 * AppResources.dictClickButton.getWidth()) 
			> AppResources.screenWidth? 3 : (AppResources.dictClickButton.getWidth()/2);
			
			firstPaint = false;
		}
		setFullScreenMode(true);
		
		g.setFont(AppResources.font); 
		g.setColor(0xffffff);
		
		// The background is cleared first, then the view paints its content, and the bars and
		// buttons are drawn afterwards so they cover any content reaching under them.
		g.fillRect(0, 0, AppResources.screenWidth, AppResources.screenHeight);
		
		view.paint(g);
		
		
		g.drawImage(AppResources.topBarBack, 0, 0, 0);
		g.drawImage(AppResources.dictLogo, 1 + iconOffset, 1, 0);
		g.setColor(0x000000);
		g.drawString("\u638c\u4e0a\u8bcd\u5178", 
				iconOffset + AppResources.dictLogo.getWidth(), 2, 0);
		
		
		g.drawImage(AppResources.tabBarBack, 0, AppResources.topBarBack.getHeight(), 
				0);
		
		// Both tabs are drawn in their normal state, the second overlapping the first by 3 pixels.
		// The selected tab's clicked image, picked by AppResources.tabIndex, is then drawn over
		// its normal one.
		g.drawImage(AppResources.dictNormalButton, tabX, 
				AppResources.topBarBack.getHeight(), 0);
		g.drawImage(AppResources.translateNormalButton, tabX + 
				AppResources.dictNormalButton.getWidth() - 3,
				AppResources.topBarBack.getHeight(), 0);

		g.setColor(0x000000);
		if (AppResources.tabIndex == 0) {
			g.drawImage(AppResources.dictClickButton, tabX, 
					AppResources.topBarBack.getHeight(), 0);
		} else {
			g.drawImage(AppResources.translateClickButton, tabX + 
					AppResources.dictNormalButton.getWidth() - 3,
					AppResources.topBarBack.getHeight(), 0);
		}
	
		g.drawImage(AppResources.bottomBarBack, 0, AppResources.screenHeight - 
				AppResources.bottomBarBack.getHeight(),
				0);
		// The menu box ends at menuTopY and is menuHeight tall. The highlight moves down one font
		// height per menuIndex, so index 2 with a 16-pixel font starts 32 pixels below the first
		// row. The soft-key labels are swapped for the menu's pair.
		if (screenState == 1) {
			g.setColor(0xffffff);
			g.fillRect(0, menuTopY - menuHeight + 2, menuWidth, menuHeight - 2);
			g.setColor(0xACCDFD);
			g.drawRect(0, menuTopY - menuHeight + 2, menuWidth, menuHeight - 2);
			g.setColor(0xACCDFD);
			g.fillRect(2, menuTopY - menuHeight + 4 + (AppResources.fontHeight * menuIndex),
					menuWidth - 3, AppResources.fontHeight + 1);
			g.setColor(0xFFFFFF);
			g.drawLine(1, menuTopY - menuHeight + 4 + AppResources.fontHeight, 
					menuWidth - 1, menuTopY - menuHeight + 4 + AppResources.fontHeight);
			
			g.setColor(0x000000);	
			for(int i = 0; i < menuItems.length; i++) {	
				g.drawString(menuItems[i], 10, 
						menuTopY - menuHeight + 6 + (AppResources.fontHeight * i),
						0);
				
			}										
			g.setColor(0x000000);	
			
			g.drawString("\u53d6\u6d88", 
					rightSoftX, bottomY, 
					0);
			g.drawString("\u9009\u62e9", 
					leftMargin, bottomY, 
					0);
		} else if (screenState == 0) {
			g.setColor(0x000000);
			g.drawString("\u83dc\u5355", 
					leftMargin, bottomY, 
					0);
			g.drawString("\u8f93\u5165", 
					rightSoftX, bottomY, 
					0);
		}
		// Centred by width: a 240-pixel screen and a 40-pixel text give x 100.
		if (clockText != null)
			g.drawString(clockText, (AppResources.screenWidth -
					AppResources.font.stringWidth(clockText)) / 2, bottomY,
				0);
	}	
	
	/**
	 * Calls update() back to back with no pause. view is read again on each pass, so a tab switch
	 * changes which view is updated.
	 */
	public void run() {
		while(true) {
			view.update();
		}
	}
	
	/**
	 * Detects non-posable key input, firing the appropriate sequence
	 * of actions within the context of the current state.
	 */
	public void keyPressed(int keyCode) {
		try {			
			System.out.println("In keyPressed: " + 
					new Date(System.currentTimeMillis()));
			MainCanvas.logger.debug("keyPressed() Connecting:" + 
					Dic.connecting);
			// While Dic.connecting is set, keys are ignored here, but the finally block still
			// passes each one to view.onKeyReleased.
			System.gc();
			if (Dic.connecting) 
				return;
			System.out.println("Key pressed...... " + keyCode + "  screenState = " +
					screenState);			
			
			// The left soft key, or -21 whatever codes were detected, selects the item and returns
			// while the menu is open. In state 0 it opens the menu at row 0, and in state 2 it
			// goes back to state 0. Processing then continues below.
			if (keyCode == leftSoftKey ||
					keyCode == -21) {
				if (screenState == 1) {					
					handleMenuSelect();
					return;
				} else if (screenState == 0) {
					screenState = 1;
					menuIndex = 0;
				} else if (screenState == 1 || screenState == 2) {
					screenState = 0;		
				}
			} else if (keyCode == rightSoftKey ||
					keyCode == -22) {
				if (screenState == 1 || screenState == 2) {
					screenState = 0;
					return;
				} else {					
					if (AppResources.tabIndex == 0)
						AppResources.resultView.openLookup();
					else
						AppResources.translatePage.openLookup();
				}
			}
			
			// FIRE or the 5 key activates the highlighted item in the menu or dismisses state 2.
			// In state 0 it falls through to the view.
			int action = getGameAction(keyCode);
			if (action == Canvas.FIRE || 
					(keyCode==Canvas.KEY_NUM5)) {
				if (screenState == 1) {
					handleMenuSelect();
					return;
				} else if (screenState == 2) {
					screenState = 0;
					return;
				}
			}
			
			// UP and DOWN wrap within the menu, e.g. UP at row 0 goes to row 5. RIGHT and LEFT
			// switch tabs only in state 0 and return without passing the key to the view. RIGHT
			// builds the second tab's page on first use from an empty document; a key toward the
			// tab already selected goes on to the view.
			switch (action) {
				case Canvas.UP:					
					if (screenState == 1) {
						if (menuIndex == 0) 
							menuIndex = (menuItems.length - 1);
						else
							menuIndex--;
					} 
					else if (screenState == 1 || screenState == 2) 
						return;
					break;
				case Canvas.RIGHT:
					if (screenState == 1 || screenState == 2) 
						return;
					else if (AppResources.tabIndex == 0) {
						if (AppResources.translatePage == null) {
							AppResources.translatePage = new ScreenState("", 
									"<xml></xml>".getBytes(), 2);
						}
						view = AppResources.translatePage;						
						AppResources.tabIndex = 1;
						return;
					}
					break;	
				case Canvas.LEFT:
					if (screenState == 1 || screenState == 2) 
						return;
					else if (AppResources.tabIndex == 1) {
						view = AppResources.resultView;
						AppResources.tabIndex = 0;
						return;
					}
					break;				
				case Canvas.DOWN:
					if (screenState == 1) {
						if (menuIndex == (menuItems.length - 1))
							menuIndex = 0;
						else
							menuIndex++;
					} 					 
					else if (screenState == 1 || screenState == 2) 
						return;
					break;	
			}
			// Keys reach the current view only while the menu is closed.
			if (screenState != 1)
				view.onKeyPressed(keyCode, this);
		} catch (Exception e) {
		} finally {
			// Exceptions are dropped, and every press is followed here by onKeyReleased, since
			// keyReleased itself does nothing.
			view.onKeyReleased(keyCode, this);
		}
	}
	
	/**
	 * Posts touch event variables to allow bubbling to the appropriate view object.
	 */
	public void pointerPressed(int x, int y) {				
		// The menu row is (y - (menuTopY - menuHeight) - 4) / fontHeight; e.g. menuTopY 300,
		// menuHeight 102 and fontHeight 16 with y 240 give (240 - 198 - 4) / 16 = 2. The view is
		// told about the press in every state.
		if (screenState == 1) {
			if (x > 0 && x < menuWidth &&
					y > (menuTopY - menuHeight) && y < menuTopY) {
				menuIndex = (int)((y - menuTopY + menuHeight - 4) / 
				AppResources.fontHeight);						
			}			
		} 
		view.onPointerPressed(y);			
	}
	
	/**
	 * On release, handles the menu, the soft buttons and the tab buttons,
	 * then dispatches to the current view.
	 * 
	 * @param x
	 * @param y
	 */
	public void pointerReleased(int x, int y) {
		try {
			// In state 2, a tap anywhere only returns to state 0.
			if (screenState == 2) {
				screenState = 0;
				return;
			}
			
			// With the menu open, a tap on a row selects that row, a tap on the left label strip
			// selects the highlighted row, and any other tap closes the menu. The view then gets
			// the press but no release.
			if (screenState == 1) {
				if (x > 0 && x < menuWidth &&
						y > (menuTopY - menuHeight) && y < menuTopY) {
					menuIndex = (int)((y - menuTopY +
							menuHeight - 4) / AppResources.fontHeight);
					handleMenuSelect();
				} else if (x > 0 && x < (menuWidth) &&	
						y > bottomY && y < (bottomY + AppResources.fontHeight)) {
					handleMenuSelect();
				} else {
					screenState = 0;
				}
				
				view.onPointerPressed(y);
				return;				
			}
			

			// In state 0, a tap on the left label strip opens the menu and one on the right strip
			// opens the current tab's lookup. Processing continues, so the tab checks and the view
			// still see the tap.
			if (screenState == 0) {
				if (x > 0 && x < menuWidth &&
						y > bottomY && y < (bottomY + AppResources.fontHeight)) {
					screenState = 1;
					menuIndex = 0;
				} else if (x > rightSoftX && x < (AppResources.screenWidth) &&
						y > bottomY && y < (bottomY + AppResources.fontHeight)) {
					if (AppResources.tabIndex == 0)
						AppResources.resultView.openLookup();
					else
						AppResources.translatePage.openLookup();
				} 			
			}
			
			// Only the unselected tab reacts, using the drawn positions. The second tab spans from
			// tabX plus one normal-button width minus 3, across one clicked-button width; e.g.
			// tabX 30 and 60-pixel buttons give x 87 to 147.
			if (screenState == 0 && AppResources.tabIndex == 0) {
				if (x > (tabX + 
						AppResources.dictNormalButton.getWidth() - 3) &&
						y > AppResources.topBarBack.getHeight() &&
						x < (tabX +
						AppResources.dictNormalButton.getWidth() - 3 +
						AppResources.dictClickButton.getWidth()) &&
						y < (AppResources.topBarBack.getHeight() +
						AppResources.dictClickButton.getHeight())) {
					if (AppResources.translatePage == null){
						AppResources.translatePage = new ScreenState("", 
								"<xml></xml>".getBytes(), 2);
					}
					view = AppResources.translatePage;
					AppResources.tabIndex = 1;
					view.onPointerPressed(y);
					return;
				}
			} else if (screenState == 0 && AppResources.tabIndex == 1){
				if (x > tabX && x <
						(tabX + 
						AppResources.dictNormalButton.getWidth()) &&
						y > AppResources.topBarBack.getHeight() &&
						y < (AppResources.topBarBack.getHeight() + 
						AppResources.dictClickButton.getHeight())) {
					view = AppResources.resultView;
					AppResources.tabIndex = 0;						
					view.onPointerPressed(y);					
					return;
				}					
			}			
			// Any other tap reaches the view as a press and then a release, and the release is
			// skipped if the tap opened the menu.
			view.onPointerPressed(y);
			if (screenState != 1)
				view.onPointerReleased(x, y);
		} catch (Exception e) {
		}
	}
	

	/**
	 * Dispatches mouse events to allow the views to drag, scroll, etc.
	 * @param x
	 * @param y
	 */
	public void pointerDragged(int x, int y) {
		// Dragging inside the menu moves the highlight with the same row formula as
		// pointerPressed, and the drag is still passed to the view.
		if (screenState == 1) {
			if (x > 0 && x < menuWidth &&
					y > (menuTopY - menuHeight) && y < menuTopY) {
				menuIndex = (int)((y - menuTopY + menuHeight - 4) / 
				AppResources.fontHeight);						
			}			
		} 
		view.onPointerDragged(x, y);
	}
	
	/**
	 * Performs the action of the selected menu item and closes the menu.
	 */
	private void handleMenuSelect() {
		if (menuIndex == 0) { // help
			AppResources.display.setCurrent(helpForm);
		} else if (menuIndex == 2) { // feedback
			try {
				// Network items call platformRequest only when Dic.connectionTestEnabled is set,
				// and otherwise set the network error message. A ConnectionNotFoundException is
				// only printed.
				if(Dic.connectionTestEnabled)
					Dic.instance.
					platformRequest("http://m.dictionary.example/feedback?prodtype=dict.client&keyfrom=" 
						+ AppSettings.keyFrom + 
						"&imei=" + AppResources.urlEncode(AppResources.imei));
				else
					Dic.setNetworkErrorMessage();
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		} else if (menuIndex == 1) { // forum					
			try {	
				if(Dic.connectionTestEnabled)
					Dic.instance.
						platformRequest("http://forum.dictionary.example/m?method=topicList&id=7324572599869542016&keyfrom=dict.m.java");					
				else
					Dic.setNetworkErrorMessage();
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}																
		} else if (menuIndex == 4){ // about
			// The about form is built once and reused on later selections.
			if(aboutForm == null)
				aboutForm = new AboutForm();
			
			AppResources.display.setCurrent(aboutForm);
		} else if (menuIndex == 5){ // exit
			// The exit form is rebuilt on each selection, and its listener holds this canvas so
			// that cancel shows it again.
			Form exitForm = new Form(null);
			exitForm.append("您确实要退出掌上词典吗？");
			Command exitYesCommand = new Command("确定", 
					Command.OK, 10);

			Command exitNoCommand = new Command("取消", 
					Command.CANCEL, 10);		
			exitForm.addCommand(exitYesCommand);
			exitForm.addCommand(exitNoCommand);
			exitForm.setCommandListener(
					new MenuCommandListener(this, exitYesCommand, exitNoCommand));
			AppResources.display.setCurrent(exitForm);				
		} 
		else if(menuIndex == 3){ // update
			// A new update form is created on each selection.
			UpdateForm updateForm = new UpdateForm("软件更新");
			AppResources.display.setCurrent(updateForm);
		}
		
		// The menu closes for every index, including those that switch the display to another
		// screen.
		screenState = 0;
	}	
	
	public void keyReleased(int keycode) { }
	/**
	 * Repeats go through keyPressed like fresh presses, so holding an arrow keeps moving the menu
	 * highlight or the view.
	 */
	protected void keyRepeated(int keycode) {
		keyPressed(keycode);
	}
	
	/**
	 * Created together with the canvas and reused for each help selection.
	 */
	private HelpForm helpForm = new HelpForm("帮助");
	
	/**
	 * Starts the view update loop in a new thread.
	 */
	private Thread loadThread;
	/**
	 * Each call goes back to state 0 and starts a new thread running run(); the field keeps only
	 * the latest one.
	 */
	public final void restart() {
		screenState = 0;
		loadThread = new Thread(this);
		loadThread.start();
	}
	
	private int menuSelection = 0;
	/**
	 * Overwritten by the constructor and again by the first paint with the menu's bottom edge.
	 */
	private int menuTopY = 1;
	/**
	 * Computed when the canvas is created from the font height AppResources holds then: six rows
	 * plus 6 pixels, e.g. 102 for a 16-pixel font.
	 */
	private int menuHeight = AppResources.fontHeight *	menuItems.length + 6;
	/**
	 * Two wide characters plus 50 pixels, e.g. 74 for 12-pixel characters; it is also the width of
	 * the left label's tap strip.
	 */
	private int menuWidth = (AppResources.wideCharWidth << 1) + 50;
}
