/*
 * Holds the application-wide static state that every screen reads and writes directly, including
 * images, font metrics, screen size, the Display, network host settings and the search box view.
 * loadImages builds the toolbar backgrounds by stretching or tiling small bitmaps across the
 * screen width and loads the glyph images, so screenWidth has to be set before it is called. The
 * string helpers are a delimiter split, a newline split, a percent-encoder over UTF-8 bytes and a
 * function that derives a directory URL. fetchBytes points the shared XmlConnection host at a
 * URL's host and then requests that URL's path.
 */
package com.youdao.dic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 系統資源类，大部分資源为静态
 */
public final class AppResources {
    
    // 常用图片
    public static Image logo;
    public static Image bottomBarBack;  // 底部工具条
    public static Image topBarBack;     // 顶部工具条
    public static Image tabBarBack;     // 選项卡背景图
    public static Image searchBarBack;  // 搜索框背景图
    public static Image dictLogo;       // 词典图标
    public static Image translateNormalButton;
    public static Image translateClickButton;
    public static Image dictNormalButton;
    public static Image dictClickButton;
    public static Image point;
    public static Image splashLogo;      // 启动画面Logo
    
    public static String currentUrl;
    
    public static String query;     // 首次查询的URL
    
    public static String phoneticCodes;      // 音标字符编码
    
    public static boolean fullScreen = false;
    
    public static String imei = null;  // 手机串号
    
    public static String localDir = "file:///root1/j2medict";
    
    public static String filePath;
    
    public static int screenHeight = 0;
    
    /**
     * Each code n names the resource /fonts/n.png, which is loaded into the same index of
     * fontImages, so the two arrays must stay the same length.
     */
    public static final String[] fontCodes = { 
    	"91", "93", "39", "32", "466", "476", "474", "472", "470", "468", 
    	"464", "462", "446", "363", "333", "299", "283", "275", "257", "252", 
    	"250", "249", "243", "242", "237", "236", "234", "232", "233", "225", 
   	    "224", 
   	    "40", "41",  "44", "45", "46", 
   	    "58", "97", "98", "99", "100", "101", "102", "103", "104", "105", 
   	    "106", "107", "108", "109", "110", "111", "112", "113", "114", "115", 
   	    "116", "117", "118", "119", "120", "121", "122",
   	    "230", "240", "331", "593", "596", "601", "643", "650", "652", 
   	    "658", "952", "1108", "96", };

    public static Image[] fontImages = new Image[fontCodes.length];
    public static char[] codeChars = {'A', 'B', 'E', 'F', 'G', 'J', 'N', 'O', 'X', 'R', 'T', 'Y', 'Z',
        			  '0', '.',};
    
    public static int[] codes = {230, 593, 601, 643, 658, 650, 331, 596, 1108, 
	 	652, 240, 601, 952, 96, 44 };
    
    public static boolean ready = true; 
    public static String lastUpdateTime;
    
    public static boolean searching = false; 
    
    /* 向服务器报告客户端版本用 */
    public static String localVersion = "-1";
    public static boolean localLookup = false;
    public static String mainPageUrl = "" ;
    public static String mainImageUrl = "";

    // 字体
    public static Font font =  Font.getFont(Font.FACE_SYSTEM , Font.STYLE_PLAIN, Font.SIZE_SMALL);

    
    /**
     * Static initializers run top to bottom, so font must stay declared above wideCharWidth,
     * fontHeight and lineHeight, which all measure it.
     */
    public static int wideCharWidth = font.stringWidth("张"); // 中文字符宽度
    
    // 字体高度
    public static int fontHeight = font.getHeight();
    
    // 行高
    public static int lineHeight = fontHeight + 6;
    
    /** 词典服务器地址 */
    public static String host = "mobile.dictservice.example";
    
    public static int tabIndex = 0;
    
    // 搜索框
    public static ResultItem resultView = null;
    
    public static ScreenState translatePage = null;
    
    public static String lastText = "";
    
    // 屏幕宽度
    public static int screenWidth = 0;
       
    public static int activeRequests = 0;
    
    public static boolean beenShown = false;
    
    public static int contentHeight = 0;
    
    //  Dic的显示器
    public static Display display;
    public static boolean visible = true;
    
    /**
     * 加载一些预期的IMAGE
     */
    public static void loadImages() {
        // A failing resource load or createImage jumps straight to the catch and leaves every
        // later image null; screenWidth must already be positive, because Image.createImage
        // rejects a zero width.
        try {
            logo = Image.createImage("/logo.png");
            Image bottomBarMiddle = Image.createImage("/bottombarmiddleback.png");
            int bottomBarMiddleWidth = bottomBarMiddle.getWidth();
            // Height is 1.25 times the font height in integer math, e.g. a 16-pixel font gives 16
            // + 4 = 20, and the width stays that of the source.
            int bottomBarMiddleHeight = font.getHeight() + font.getHeight()/4;

            // 扩大定位图象
            bottomBarMiddle = createImage(bottomBarMiddle, bottomBarMiddleWidth, bottomBarMiddleHeight);
            
            // 底部条
            bottomBarBack = Image.createImage(screenWidth , bottomBarMiddle.getHeight());
			Graphics tempG = bottomBarBack.getGraphics();
			int bottomBarWidth = bottomBarBack.getWidth();
			// Drawing the piece at every x offset leaves each screen column showing the source's
			// leftmost column (for opaque images), which stretches it across the full width; the
			// next three bars are built the same way at their source height.
			for (int i = 0; i < bottomBarWidth; i ++) {
			    tempG.drawImage(bottomBarMiddle, i, 0, 0);
			}
			
			Image topBarMiddle = Image.createImage("/topbarmiddleback.png");
            // 頂部条
            topBarBack = Image.createImage(screenWidth , topBarMiddle.getHeight());
			tempG = topBarBack.getGraphics();
			int topBarWidth = topBarBack.getWidth();
			for (int i = 0; i < topBarWidth; i ++) {
			    tempG.drawImage(topBarMiddle, i, 0, 0);
			}
			Image tabBarMiddle = Image.createImage("/tabbarmiddleback.png");
            // 選項卡背景条
            tabBarBack = Image.createImage(screenWidth , tabBarMiddle.getHeight());
			tempG = tabBarBack.getGraphics();
			int tabBarWidth = tabBarBack.getWidth();
			for (int i = 0; i < tabBarWidth; i ++) {
			    tempG.drawImage(tabBarMiddle, i, 0, 0);
			}
			Image searchBarMiddle = Image.createImage("/searchbartback.png");
            // 搜尋框背景
            searchBarBack = Image.createImage(screenWidth , searchBarMiddle.getHeight());
			tempG = searchBarBack.getGraphics();
			int searchBarWidth = searchBarBack.getWidth();
			for (int i = 0; i < searchBarWidth; i ++) {
			    tempG.drawImage(searchBarMiddle, i, 0, 0);
			} 
            dictLogo = Image.createImage("/dictlogo.png");
            dictNormalButton = Image.createImage("/dictnormalbutton.png");
            translateNormalButton = Image.createImage("/translatenormalbutton.png");
            dictClickButton = Image.createImage("/dictclickbutton.png");
            translateClickButton = Image.createImage("/translateclickbutton.png");
            point = Image.createImage("/point.png");
            
            // Loads every glyph slot but the last; the last slot reuses the image at index 2
            // instead of reading its own file.
            for (int i = 0; i < fontImages.length - 1; i++) {
                fontImages[i] = Image.createImage("/fonts/" + fontCodes[i] + ".png");
            }
            fontImages[fontImages.length - 1] = fontImages[2];
           
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Cuts s at each delimiter, keeping empty fields between delimiters but dropping a final empty
     * field, so "a..b." gives ["a", "", "b"]; the scratch array has room for 1000 fields.
     */
    public static String[] split(String s , char delimiter) {
        String[] parts = new String[1000];
        int pos = s.indexOf(delimiter);
        int lenth = 0;
        while (pos >= 0) {
            parts[lenth++] = s.substring(0 , pos);
            s = s.substring(pos + 1);
            pos = s.indexOf(delimiter);
        }
        if (!"".equals(s)) {
            parts[lenth++] = s;
        }
        String[] result = new String[lenth];
        System.arraycopy(parts , 0 , result , 0 , lenth);
        return result;
    }
    
    // 用UTF8编码URL字符串
    public static String urlEncode(String s) {
        StringBuffer ret = new StringBuffer();
        try {
	        ByteArrayOutputStream byteoutputstream = new ByteArrayOutputStream();
	        DataOutputStream dataoutputstream = new DataOutputStream(
	                byteoutputstream);
	        // A string whose encoding exceeds 65535 bytes makes writeUTF throw, and the catch then
	        // returns an empty result.
	        dataoutputstream.writeUTF(s);
	        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
	                byteoutputstream.toByteArray());
	        // 去掉长度
	        bytearrayinputstream.read();
	        bytearrayinputstream.read();
	        int ch = bytearrayinputstream.read();
	        String pattern = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	
	        // Letters and digits pass through, space becomes '+', other ASCII becomes %XX, and a
	        // lead byte below 224 or 240 pulls one or two more bytes into the escape, e.g. "a b-é"
	        // gives "a+b%2d%c3%a9"; writeUTF never emits lead bytes of 240 or more, since each
	        // char is at most three bytes.
	        while (ch >= 0) {
	            if (pattern.indexOf(ch) >= 0) {
	                ret.append((char) ch);
	            } else if (ch == ' ') {
	                ret.append('+');
	            } else if (ch < 128) {
	                appendHex(ch, ret);
	            } else if (ch < 224) {
	                appendHex(ch, ret);
	                appendHex(bytearrayinputstream.read(), ret);
	            } else if (ch < 240) {
	                appendHex(ch, ret);
	                appendHex(bytearrayinputstream.read(), ret);
	                appendHex(bytearrayinputstream.read(), ret);
	            }
	            ch = bytearrayinputstream.read();
	        }
        } catch (Exception ex) {
        	
        }
        return ret.toString();
    }
    
    // 以%XX形式追加一个字节
    private static void appendHex(int ch, StringBuffer ret) {
        ret.append('%');
        // Pads single hex digits, so 10 becomes %0a; Integer.toHexString yields lowercase digits.
        if (ch < 16) {
            ret.append('0');
        }
        ret.append(Integer.toHexString(ch));
    }
    
    /**
	 * UTF8字串編碼
	 */
	public static byte[] toUtf8Bytes(String str) throws IOException {
		ByteArrayOutputStream strm = new ByteArrayOutputStream();
		DataOutputStream str_out = new DataOutputStream(strm);
		// The returned array starts with writeUTF's two-byte length prefix, followed by modified
		// UTF-8 rather than plain UTF-8.
		str_out.writeUTF(str);
		str_out.flush();
		byte[] buffer = strm.toByteArray();
		str_out.close();
		strm.close();
		return buffer;
	}
    
    // 獲得URL里面所有所需的文本
    public static byte[] fetchBytes(String url) {
        byte[] buffer = null;
        XmlConnection connection = null;
        
        if (url.startsWith("http://")) {
            String[] segments = split(url.substring(7) , '/');
            connection = new HttpTransfer();
            XmlConnection.host = segments[0];
            XmlConnection.hostUrl = "http://" + XmlConnection.host + "/";
            buffer = connection.requestBytes(url.substring(7 + segments[0].length()),
                    null, 1);
        }
        return buffer;
    }
    
    public static String hostUrl(String url) {
        String ret = null;
        int len = 0;
        
        if (url.startsWith("http://")) {
 		    url = url.substring(7);
        }
        len = url.indexOf('?');
        if (len > 0) {
            url = url.substring(0, len);
        } else {
            len = url.indexOf(':');
            if (len > 0 && url.indexOf('/') < 0) {
                url = url.substring(0, len);
            }
        }
        len = url.lastIndexOf('/');
        if (len > 0) {
            url = url.substring(0, len);
        }
        ret = "http://" + url + '/';
        
        return ret;
    }
    
    /**
     * 轉換图片大小
     */
    private static Image createImage(Image image, int width, int height) {
		// Performs a nearest-neighbour stretch, width first and then height: each target column dx
		// is clipped to one pixel and the source is offset so its column dx*sw/width lands there,
		// e.g. with sw 4, width 8 and dx 5 it draws at sx 3 and shows source column 2.
		if (image == null)
			return null;
		Image result;
		int sw = image.getWidth();
		int sh = image.getHeight();
		
		// 先寬向拉伸
		result = Image.createImage(width, sh);
		Graphics gr = result.getGraphics();
		for (int dx = 0; dx < width; dx++) {
			gr.setClip(dx, 0, 1, sh);
			int dw = dx;
			int sx = dw - (dw * sw) / width;
			gr.drawImage(image, sx, 0, Graphics.TOP | Graphics.LEFT);
		}
		image = result;
		
		// 再縱向拉伸
		result = Image.createImage(width, height);
		gr = result.getGraphics();
		for (int dy = 0; dy < height; dy++) {
			gr.setClip(0, dy, width, 1);
			int dh = dy;
			int sy = dh - (dh * sh) / height;
			gr.drawImage(image, 0, sy, Graphics.TOP | Graphics.LEFT);
		}
		image = result;
		
		return image;
	}
    
    
    /**
     * 将一个string以\n分行
     * @param s String
     * @return String[]
     */
    public static String[] splitLines(String s) {
        // Sizes the result as the newline count plus one and fills it only with non-empty lines,
        // so for "a\n\nb" only the first two of three slots are set, and callers must allow null
        // slots at the end.
        final char[] sc = s.toCharArray();
        int len = 1;
        for (int x = 0; x < sc.length; x++) {
            if (sc[x] == '\n') {
                len++;
            }
        }
        
        final String[] ret = new String[len];
        StringBuffer buf = new StringBuffer();
        len = 0;
        for (int x = 0; x < sc.length; x++) {
            if (sc[x] == '\n') {
                if (buf.length() > 0) {
                    ret[len++] = buf.toString();
                    buf = new StringBuffer();
                }
            } else {
                buf.append(sc[x]);
            }
        }
        
        if (buf.length() > 0) {
            ret[len] = buf.toString();
        }
        return ret;
    }
}
