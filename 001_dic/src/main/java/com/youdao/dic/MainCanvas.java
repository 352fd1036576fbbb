package com.youdao.dic;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends Canvas implements Runnable {
	private final static Logger logger = Logger.getLogger(com.youdao.dic.MainCanvas.class.getName());
    private BaseScreen currentScreen;
    private int screenState = STATE_MAIN;
    private final static int STATE_MAIN = 0;
    private final static int STATE_MENU = 1;
    private final static int STATE_HELP = 2;
    private final static int STATE_ASK = 3;
    private String[] menuItems = new String[] {"帮助", "词典论坛", "反馈意见", "软件更新", "关于", "退出"};
    private int menuIndex = 0;

    public static byte[] mainData;
    public static boolean initialized = false;
    private static int softKeyLeft = -6;
    private static int softKeyRight = -7;
    private int MENU_BOTTOM = 1;
    private int MENU_HEIGHT = ResourceHelper.fontHeight * menuItems.length + 6;
    private int MENU_WIDTH = (ResourceHelper.charWidth << 1) + 50;
    // platform name fragment, left soft key code, right soft key code
    private static final Object[][] keyCodeTable = {
                { "Nokia", new Integer(-6), new Integer(-7) },
                { "ricsson", new Integer(-6), new Integer(-7) },
                { "iemens", new Integer(-1), new Integer(-4) },
                { "otorola", new Integer(-21), new Integer(-22) },
                { "harp", new Integer(-21), new Integer(-22) },
                { "j2me", new Integer(-6), new Integer(-7) },
                { "intent JTE", new Integer(0xE001), new Integer(0xE002) }
            };
    private String wmlPage = "";
    private int LEFT_POS_X=5;
    private int BOTTOM = 0;
    private int RIGHT_POS_X=0;
    private int TOGGLE_X;
    private RecordStore store;

    String clockText;
    private Thread clockThread = new Thread(new ClockTicker(this));
    private int logoOffset = 18;
    private AboutForm helpScreen = null;
    public MainCanvas() {
        try {
            clockThread.start();
            String model = null;
            int press;
            
            if (System.getProperty("com.mot.carrier.URL") != null) {
                model = "motorola";
            }
            else {
                try {
                    Class.forName("com.motorola.graphics.j3d.Graphics3D");
                    model = "motorola";
                } catch( Throwable e1) {
                    try {
                        Class.forName("com.motorola.multimedia.Vibrator");
                        model = "motorola";
                    } catch( ClassNotFoundException e2) {
                        try {
                            Class.forName("com.motorola.graphics.j3d.Effect3D");
                            model = "motorola";
                        } catch( ClassNotFoundException e3) {
                            try {
                                Class.forName("com.motorola.multimedia.Lighting");
                                model = "motorola";
                            } catch( ClassNotFoundException e4) {
                                try {
                                    Class.forName("com.motorola.multimedia.FunLight");
                                    model = "motorola";
                                } catch( ClassNotFoundException e5) {}
                            }
                        }
                    }
                }
            }
            
            if (model == null) {
                model = System.getProperty("microedition.platform");
            }
            
            for (press = 0; press < keyCodeTable.length; press++) {
                if (model.indexOf((String)keyCodeTable[press][0]) == -1) {
                    continue;
                }
                
                if (press == 1) {
                    if ((model.indexOf("P900") != -1) || (model.indexOf("P908") != -1)) {
                        softKeyLeft = ((Integer)keyCodeTable[press][2]).intValue();
                        softKeyRight = ((Integer)keyCodeTable[press][1]).intValue();
                    }
                    else {
                        softKeyLeft = ((Integer)keyCodeTable[press][1]).intValue();
                        softKeyRight = ((Integer)keyCodeTable[press][2]).intValue();
                    }
                }
                else {                    
                    softKeyLeft = ((Integer)keyCodeTable[press][1]).intValue();
                    softKeyRight = ((Integer)keyCodeTable[press][2]).intValue();
                }
                break;
            }
            super.setFullScreenMode(true);

            try {
                ResourceHelper.screenWidth = super.getWidth();
                ResourceHelper.scrollOffset = super.getHeight() - ResourceHelper.lineHeight - 50;
                ResourceHelper.selectedIndex = super.getHeight();
                MENU_BOTTOM = ResourceHelper.selectedIndex - ResourceHelper.fontHeight - 2;
                BOTTOM = ResourceHelper.selectedIndex - ResourceHelper.fontHeight - 1;
                RIGHT_POS_X = ResourceHelper.screenWidth - 2*ResourceHelper.charWidth - LEFT_POS_X;

                ResourceHelper.loadImages();

                TOGGLE_X = (ResourceHelper.dictClickButton.getWidth()*3 > ResourceHelper.screenWidth ? 3 : ResourceHelper.dictClickButton.getWidth()/2);            
		    }
		    catch( Exception e) {
		        Dic.reportError("tools parameter: \n" + e.toString());		    
		    }

            try {
                store = RecordStore.openRecordStore("ydmdata", true);
                mainData = store.getRecord(1);
                store.closeRecordStore();
            } catch (Exception e) {
            }

            try {
                store = RecordStore.openRecordStore("updatatime", true);
                ResourceHelper.userKey = new String(store.getRecord(1));
                store.closeRecordStore();
            } catch (Exception e) {
            	ResourceHelper.userKey = "0";
            }
            
            if (mainData == null) {
                System.out.println("Main data is null.");
                if (ResourceHelper.scrollOffset > 200) {
                    wmlPage = "<wml><card><p align=\"center\"><br/><img src=\"logo.png\" width=\"104\" height=\"39\"/><br/><br/>" +
                    "<a href=\"http://m.huidu.example/?keyfrom=" + AppInfo.keyFrom + "&imei=" + ResourceHelper.urlEncode(ResourceHelper.imei) + "\">慧读首页</a><br/>" +
                    "<a href=\"http://m.huidu.example/feedback?prodtype=dict.client&amp;keyfrom=" + AppInfo.keyFrom + "&imei=" + ResourceHelper.urlEncode(ResourceHelper.imei) + "\">反馈意见</a>" +
                    "</p></card></wml>";
                } 
                else {
                    wmlPage = "<wml><card><a href=\"http://m.huidu.example/?keyfrom=" + AppInfo.keyFrom + "&imei=" + ResourceHelper.urlEncode(ResourceHelper.imei) + "\">慧读首页</a><br/>" +
                            "<a href=\"http://m.huidu.example/feedback?prodtype=dict.client&amp;keyfrom=" + AppInfo.keyFrom + "&imei=" + ResourceHelper.urlEncode(ResourceHelper.imei) + "\">反馈意见</a>" +
                            "</p></card></wml>";
                }
                            
            }              
            else {
            	try
            	{
                    wmlPage = new String(mainData, "utf-8");                
                    if (ResourceHelper.scrollOffset < 200) {
                        wmlPage = "<wml><card><a href=\"http://m.huidu.example/?keyfrom=" + AppInfo.keyFrom + "&imei=" + ResourceHelper.urlEncode(ResourceHelper.imei) + "\">慧读首页</a><br/>" +
                                "<a href=\"http://m.huidu.example/feedback?prodtype=dict.client&amp;keyfrom=" + AppInfo.keyFrom + "&imei=" + ResourceHelper.urlEncode(ResourceHelper.imei) + "\">反馈意见</a>" +
                                "</p></card></wml>";
                    }
            	}
            	catch (UnsupportedEncodingException e) {}
            }
            
            System.out.println("Temps:" + wmlPage);
            try {
            	ResourceHelper.loading = true;
            	ResourceHelper.searchBox = new SearchBox("", ResourceHelper.encodeUtf(wmlPage), 2);                
            }
            catch( Exception e) 
            {
                e.printStackTrace();
            }
            currentScreen = ResourceHelper.searchBox;
        }
        catch ( Exception e) {
            Dic.reportError("main exception :" + e.toString());
        }
    }
    
    private boolean needsLayout = true;
    private final static double TOP_TABBAR_POS = 0.8;
    private double topTabBarPos = TOP_TABBAR_POS;
    protected void paint(Graphics g) {
        if (needsLayout) {
            ResourceHelper.screenWidth = super.getWidth();
            ResourceHelper.scrollOffset = super.getHeight() - ResourceHelper.lineHeight - 50;
            ResourceHelper.selectedIndex = super.getHeight();
            MENU_BOTTOM = ResourceHelper.selectedIndex - ResourceHelper.fontHeight - 2;
            BOTTOM = ResourceHelper.selectedIndex - ResourceHelper.fontHeight - 1 + 2;
            RIGHT_POS_X = ResourceHelper.screenWidth - 2*ResourceHelper.charWidth - LEFT_POS_X;

            TOGGLE_X = (ResourceHelper.dictClickButton.getWidth() * 3 > ResourceHelper.screenWidth ? 3 : ResourceHelper.dictClickButton.getWidth()/2);
            needsLayout = false;
        }
        
        super.setFullScreenMode(true);
        g.setFont(ResourceHelper.font);        
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, ResourceHelper.screenWidth, ResourceHelper.selectedIndex);
        
        // paint page content
        currentScreen.paint(g);
        
        // paint top bar:
        // 1. logo
        g.drawImage(ResourceHelper.topBarImage, 0, 0, Graphics.TOP|Graphics.LEFT);        
        g.drawImage(ResourceHelper.dictLogo, 1+logoOffset, 1, Graphics.TOP|Graphics.LEFT);
        g.setColor(0x00000000);
        g.drawString("慧读词典", ResourceHelper.dictLogo.getWidth()+logoOffset, 2, Graphics.TOP|Graphics.LEFT);
        
        g.drawImage(ResourceHelper.tabBarImage, 0, ResourceHelper.topBarImage.getHeight(), Graphics.TOP|Graphics.LEFT);
        // 2. tool buttons
        g.drawImage(ResourceHelper.dictNormalButton, TOGGLE_X, ResourceHelper.topBarImage.getHeight(), Graphics.TOP|Graphics.LEFT);
        g.drawImage(ResourceHelper.translateNormalButton, TOGGLE_X+ResourceHelper.dictNormalButton.getWidth()-3, ResourceHelper.topBarImage.getHeight(), Graphics.TOP|Graphics.LEFT);

        Graphics gr = g;
        MainCanvas frm = this;
        gr.setColor(0x000000);
        switch (ResourceHelper.state) {
	        case 0:
	        gr.drawImage(ResourceHelper.dictClickButton, frm.TOGGLE_X, ResourceHelper.topBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	        break;
	        default:
	        gr.drawImage(ResourceHelper.translateClickButton, frm.TOGGLE_X + ResourceHelper.dictNormalButton.getWidth()-3, ResourceHelper.topBarImage.getHeight(), Graphics.TOP | Graphics.LEFT);
	        break;
        }
        
        // paint bottom bar background
        g.setColor(0x929292);
        g.drawLine(0, ResourceHelper.selectedIndex - ResourceHelper.barHeight, ResourceHelper.screenWidth, ResourceHelper.selectedIndex - ResourceHelper.barHeight);
        
        g.setColor(0x8eb3e3);
        g.drawLine(0, ResourceHelper.selectedIndex - ResourceHelper.barHeight + 1, ResourceHelper.screenWidth, ResourceHelper.selectedIndex - ResourceHelper.barHeight + 1);
        
        g.setColor(0xf2f8ff);
        g.drawLine(0, ResourceHelper.selectedIndex - ResourceHelper.barHeight+2, ResourceHelper.screenWidth, ResourceHelper.selectedIndex - ResourceHelper.barHeight+2);
        
        g.setColor(0xbfdbff);
        for (int i = ResourceHelper.selectedIndex - ResourceHelper.barHeight+3; i < ResourceHelper.selectedIndex; i++) {
            g.drawLine(0, i, ResourceHelper.screenWidth, i);
        }
        
        // paint status bar
        switch( screenState) { 
            case STATE_MAIN: {
                g.setColor(0x0);
                g.drawString("菜单", LEFT_POS_X, BOTTOM, 0);
                
                g.drawString("输入", RIGHT_POS_X, BOTTOM, 0);
                
                break;
            }
            case STATE_MENU: {
                Graphics g0 = g;
                g0.setColor(0xffffff);
                g0.fillRect(0, frm.MENU_BOTTOM - frm.MENU_HEIGHT + 2, frm.MENU_WIDTH, frm.MENU_HEIGHT - 2);
                g0.setColor(0xaccdfd);
                g0.drawRect(0, frm.MENU_BOTTOM - frm.MENU_HEIGHT + 2, frm.MENU_WIDTH, frm.MENU_HEIGHT - 2);
                g0.setColor(0xaccdfd);
                g0.fillRect(2, frm.MENU_BOTTOM - frm.MENU_HEIGHT + 4 + ResourceHelper.fontHeight * frm.menuIndex, frm.MENU_WIDTH - 3, ResourceHelper.fontHeight + 1);
                g0.setColor(0xffffff);
                g0.drawLine(1, frm.MENU_BOTTOM - frm.MENU_HEIGHT + 4 + ResourceHelper.fontHeight, frm.MENU_WIDTH - 1, frm.MENU_BOTTOM - frm.MENU_HEIGHT + 4 + ResourceHelper.fontHeight);
                g0.setColor(0x000000);
                for (int i = 0; i < frm.menuItems.length; i++) {
                    g0.drawString(frm.menuItems[i], 10, frm.MENU_BOTTOM - frm.MENU_HEIGHT + 6 + ResourceHelper.fontHeight * i, 0);
                }
                
                
                g.setColor(0x000000);
                
                g.drawString("取消", RIGHT_POS_X, BOTTOM, 0);                
                
                g.drawString("选择", LEFT_POS_X, BOTTOM, 0);
                break;
            }
            case STATE_ASK: {
                int top = (int)(BOTTOM * topTabBarPos);
                g.setColor(0x66e8f0);
                g.fillRect(0, top, ResourceHelper.screenWidth, BOTTOM - top - 3);
                g.setColor(0x000000);
                g.drawString("您确实要退出慧读词典吗？", 5, top+5, 0);
                
                g.drawString("确定", LEFT_POS_X, BOTTOM, 0);                
                g.drawString("取消", RIGHT_POS_X, BOTTOM, 0);
                break;
            }
        }
        
        if (clockText != null) {
            int wid = ResourceHelper.font.stringWidth(clockText);
            g.drawString(clockText, (ResourceHelper.screenWidth - wid) / 2, BOTTOM, 0);
        }
    }

    public void run() {
        while (true) {
            currentScreen.update();
        }
    }

    public void keyPressed(int keyCode) {
    	try
    	{
    		System.out.println("In keyPressed: " + new Date(System.currentTimeMillis()));
	        logger.debug("keyPressed() Connecting:" + Dic.connecting);
	        System.gc();
	        System.out.println("Key pressed...... " + keyCode + "  screenState = " +screenState);
	        if (((SearchScreen)currentScreen).getErrorMessage() != null) {
	            ((SearchScreen)currentScreen).setErrorMessage(null);
	            SearchScreen.notifyUpdate(true);
	        }
	
	        if (screenState == STATE_ASK) {
	            if (keyCode == softKeyLeft || keyCode == -21) {
	                Dic.instance.quit();
	            }
	            else if (keyCode == softKeyRight || keyCode == -22) {
	                screenState = STATE_MAIN;
	            }
	            return;
	        }
	        
	        if (keyCode == softKeyLeft || keyCode == -21) {
                if (screenState == STATE_MENU) {
	                executeMenuItem();
	                return;
	            }
	            else if (screenState == STATE_MAIN) {
	                screenState = STATE_MENU;
	                menuIndex = 0;
	            }
	            else if (screenState == STATE_MENU || screenState == STATE_HELP) {
	                screenState = STATE_MAIN;
	            }
	        }
	
	        else if (keyCode == softKeyRight || keyCode == -22) {
	            if (screenState == STATE_MENU || screenState == STATE_HELP) {
	                screenState = STATE_MAIN;
	                return;
	            }
	            else {
	            	if (ResourceHelper.state == 0)
	            		ResourceHelper.searchBox.openMenu();
	            	else
	            		ResourceHelper.currentPage.openMenu();
	            }
	        }
	        
	        
	
	        int game = super.getGameAction(keyCode);
	        // change the game action value to prefer those period keys
	        if (keyCode == Canvas.KEY_NUM2)
	            game = Canvas.UP;
	        else if (keyCode == Canvas.KEY_NUM8)
	            game = Canvas.DOWN;
	
	        
	        if (game == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
	            if (screenState == STATE_MENU) {
	                executeMenuItem();
	                return;
	            }
	            else if (screenState == STATE_HELP) {
	                screenState = STATE_MAIN;
	                return;
	            }
	        }
	
	        switch (game) {
	            case Canvas.DOWN:
	                if (screenState == STATE_MENU) {
	                    if (menuIndex == menuItems.length - 1) {
	                        menuIndex = 0;
	                    }
	                    else {
	                        menuIndex++;
	                    }
	                }
	                else if (screenState == STATE_MENU || screenState == STATE_HELP) {
	                    return;
	                }
	                break;
	
	            case Canvas.UP:
	                if (screenState == STATE_MENU) {
	                    if (menuIndex == 0) {
	                        menuIndex = menuItems.length - 1;
	                    }
	                    else {
	                        menuIndex--;
	                    }
	                }
	                else if (screenState == STATE_MENU || screenState == STATE_HELP) {
	                    return;
	                }
	                break;
	
	            case Canvas.LEFT: 
	                if (screenState == STATE_MENU || screenState == STATE_HELP) {
	                    return;
	                }
	                else if (ResourceHelper.state == 1) {
	            		currentScreen = ResourceHelper.searchBox;
	            		ResourceHelper.state = 0;
	            		return;
	            	}
	
	                break;
	
	            case Canvas.RIGHT:
	                if (screenState == STATE_MENU || screenState == STATE_HELP) {
	                    return;                    
	                }
	                else if (ResourceHelper.state == 0) {
		                if (ResourceHelper.currentPage == null)
		                	ResourceHelper.currentPage = new XmlScreen("", "<xml></xml>".getBytes(), 2);
		            	currentScreen = ResourceHelper.currentPage;
		            	ResourceHelper.state = 1;
		            	return;
	            	}
	                break;
	        }
	        if (screenState != STATE_MENU) {
	            currentScreen.onKey(keyCode, this);
	        }
    	}
    	catch( Exception e) {}
    	finally
    	{
    		currentScreen.onKeyDone(keyCode, this);
    	}
    }

    public void pointerPressed( int pointX, int pointY) {
        if (((SearchScreen)currentScreen).getErrorMessage() != null) {
            ((SearchScreen)currentScreen).setErrorMessage(null);
            SearchScreen.notifyUpdate(true);
        }
   
        if (screenState == STATE_ASK) {
            return;
        }
        else {
            if (screenState == STATE_MENU && pointX > 0 && pointX < MENU_WIDTH) {
            	if (pointY > MENU_BOTTOM - MENU_HEIGHT && pointY < MENU_BOTTOM) {
            		menuIndex = (pointY - MENU_BOTTOM + MENU_HEIGHT - 4) / ResourceHelper.fontHeight;
            	}
            }
            currentScreen.onPointer(pointY);
        }
    }

    public void pointerReleased( int pointX, int pointY) { try {
        if (screenState == STATE_HELP) {
            screenState = STATE_MAIN;
            return;
        }
        else if (screenState == STATE_MENU) {
        	if ((pointX > 0 && pointX < MENU_WIDTH)) {
	            if (pointY > MENU_BOTTOM - MENU_HEIGHT && pointY < MENU_BOTTOM) {
	                menuIndex = (pointY - MENU_BOTTOM + MENU_HEIGHT - 4) / ResourceHelper.fontHeight;
	                this.executeMenuItem();
	                
	            }
	            else if (pointY > BOTTOM && pointY < BOTTOM + ResourceHelper.fontHeight) {
	                this.executeMenuItem();
	            }
	            else {
	                screenState = STATE_MAIN;
	            }
        	}
        	else {
        	    screenState = STATE_MAIN;
        	}
		    currentScreen.onPointer(pointY);

            return;
        }
        else if (screenState == STATE_MAIN) {
        	if (pointX > 0 && pointX < MENU_WIDTH && pointY > BOTTOM && pointY < BOTTOM + ResourceHelper.fontHeight) {
		        screenState = STATE_MENU;
		        menuIndex = 0;
        	}
        	else if (pointX > RIGHT_POS_X && pointX < ResourceHelper.screenWidth && pointY > BOTTOM && pointY < BOTTOM + ResourceHelper.fontHeight) {
		        if (ResourceHelper.state == 0)
	            	ResourceHelper.searchBox.openMenu();
	            else
	            	ResourceHelper.currentPage.openMenu();
        	}
        }
        
        if (screenState == STATE_ASK) {
            if (pointY > BOTTOM * topTabBarPos) {
                if (pointX > 0 && pointX < MENU_WIDTH) {
                    if (pointY > BOTTOM && pointY < BOTTOM + ResourceHelper.fontHeight) {
                        Dic.instance.quit();
                    }
                }
                else if (pointX > RIGHT_POS_X && pointX < ResourceHelper.screenWidth) {
                    if (pointY > BOTTOM && pointY < BOTTOM + ResourceHelper.fontHeight) {
                        screenState = STATE_MAIN;
                        SearchScreen.notifyUpdate(true);
                    }
                }
            }
            return;
        }
        
        if (screenState == STATE_MAIN && ResourceHelper.state == 0) {
        	if (pointX > TOGGLE_X + ResourceHelper.dictNormalButton.getWidth()-3 && pointY > ResourceHelper.topBarImage.getHeight()
        			&& pointX < TOGGLE_X+ ResourceHelper.dictNormalButton.getWidth()-3 + ResourceHelper.dictClickButton.getWidth() && pointY < ResourceHelper.topBarImage.getHeight() + ResourceHelper.dictClickButton.getHeight())
        	{
        		if (ResourceHelper.currentPage == null)
	               	ResourceHelper.currentPage = new XmlScreen("", "<xml></xml>".getBytes(), 2);
	            currentScreen = ResourceHelper.currentPage;
	            ResourceHelper.state = 1;
	            currentScreen.onPointer(pointY);
	            return;
        	}
        }
        else if (screenState == STATE_MAIN && ResourceHelper.state == 1) 
        {
        	if (pointX > TOGGLE_X && pointX < TOGGLE_X + ResourceHelper.dictNormalButton.getWidth() && pointY > ResourceHelper.topBarImage.getHeight() && pointY < ResourceHelper.topBarImage.getHeight() + ResourceHelper.dictClickButton.getHeight())
        	{            		 
    	    	currentScreen = ResourceHelper.searchBox;
    	    	ResourceHelper.state = 0;
    	    	currentScreen.onPointer(pointY);
	            return;
            }
        }        
        currentScreen.onPointer(pointY);
        if (screenState != STATE_MENU)
            currentScreen.onPointerDone(pointX, pointY);
    } catch( Exception e) {}
    }

	public void pointerDragged(int pointX, int pointY) {
        if (screenState == STATE_ASK) {
            return;
        }
        else {
            if (screenState == STATE_MENU && pointX > 0 && pointX < MENU_WIDTH) {
            	if (pointY > MENU_BOTTOM - MENU_HEIGHT && pointY < MENU_BOTTOM) {
            		menuIndex = (pointY - MENU_BOTTOM + MENU_HEIGHT - 4) / ResourceHelper.fontHeight;
            	}
            }
            currentScreen.onDrag(pointX, pointY);
        }		
	}
	
    protected void keyRepeated(int key) {
        keyPressed(key);
    }

    public void keyReleased(int keyCode) {
        
    }

    private void executeMenuItem() {        
        if (menuIndex == 0) {
            ResourceHelper.display.setCurrent(helpForm);
            
        }
        else if (menuIndex == 2) 
        {
            try {
                ((MIDlet)Dic.instance).platformRequest("http://m.huidu.example/feedback?prodtype=dict.client&keyfrom="+AppInfo.keyFrom + "&imei=" + ResourceHelper.urlEncode(ResourceHelper.imei));
            } catch( ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
        else if (menuIndex == 1) 
        {
            try {
                ((MIDlet)Dic.instance).platformRequest("http://forum.huidu.example/m?method=topicList&id=7324572599869542016&keyfrom=dict.m.java");
            } catch( ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        }
        else if (menuIndex == 4) 
        {
        	if (helpScreen == null)
        		helpScreen = new AboutForm();
        	ResourceHelper.display.setCurrent(helpScreen);
        }
        else if (menuIndex == 5) { 
            screenState = STATE_ASK;
            return;
        }
        else if (menuIndex == 3) 
        {
        	UpdateForm updateForm = new UpdateForm("软件更新");
            ResourceHelper.display.setCurrent(updateForm);
            
        }
        screenState = STATE_MAIN;
    }

    private final static int MENU_TO_LEFT = 0;
    
	private int leftSoftKeyStatus = MENU_TO_LEFT;
	private HelpForm helpForm = new HelpForm("帮助");
    
    private Thread repaintThread;
    public final void restart() 
    {
        screenState = STATE_MAIN;        
        repaintThread = new Thread(this);
        repaintThread.start();
    }
    
}
