/*
 * Holds shared static state and resources: a small system font and the spacing derived from it,
 * bar, button and glyph images, network and paging fields, and string helpers. The static
 * initializer fixes the font metrics when the class loads. loadImages must run after screenWidth
 * is set, because the three bar images are built at that width. The helpers split text on a
 * separator or on newlines, cut a URL down to its directory, and turn strings into modified UTF-8,
 * either as raw bytes or percent-encoded.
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

public final class ResourceHelper {
    public static char[] charSet = {'A', 'B', 'E', 'F', 'G', 'J', 'N', 'O',
            'X', 'R', 'T', 'Y', 'Z', '0', '.'};
    public static int[] codeTable = {0xe6, 0x251, 0x259, 0x283, 0x292, 0x28a, 0x14b, 0x254, 0x454,
            0x28c, 0xf0, 0x259, 0x3b8, '`', ','};
    public static Font font;
    public static int margin;

    public static int fontHeight;
    public static int lineHeight;
    public static Image topBarImage;
    public static Image tabBarImage;
    public static Image searchBarImage;
    public static Image dictLogo;
    public static Image dictNormalButton;
    public static Image translateNormalButton;
    public static Image dictClickButton;
    public static Image translateClickButton;
    public static Image pointImage;
    public static Image splashLogo;
    public static Image logo;
    public static String imei = null;
    public static Display display;
    public static String dataDirUrl = "file:///root1/j2medict";
    public static String userKey;
    public static boolean enabled = true;
    public static boolean busy = false;
    public static String localVersion = "-1";
    public static String searchQuery = "";
    public static String lastQuery = "";
    public static String serverHost = "mobile.dictservice.example";
    public static int state = 0;
    public static SearchBox searchBox = null;
    public static XmlScreen currentPage = null;
    public static String statusText = "";
    public static String phonetic;
    /**
     * Must hold the real screen width before loadImages runs. While it is 0, Image.createImage(0,
     * h) throws IllegalArgumentException; loadImages catches it and leaves the bar, button and
     * glyph images null.
     */
    public static int screenWidth = 0;
    public static int selectedIndex = 0;
    public static int scrollOffset = 0;
    public static int barHeight = 0;
    public static boolean loading = false;
    public static int retryCount = 0;
    public static boolean ready = true;
    /**
     * These are file names under /fonts/ for the glyph images, and loadImages reads them into
     * fontImages at the same index.
     */
    public static final String[] fontFileNames = {"91", "93", "39", "32", "466",
            "476", "474", "472", "470", "468", "464", "462", "446", "363",
            "333", "299", "283", "275", "257", "252", "250", "249", "243",
            "242", "237", "236", "234", "232", "233", "225", "224", "40",
            "41", "44", "45", "46", "58", "97", "98", "99", "100", "101",
            "102", "103", "104", "105", "106", "107", "108", "109", "110",
            "111", "112", "113", "114", "115", "116", "117", "118", "119",
            "120", "121", "122", "230", "240", "331", "593", "596", "601",
            "643", "650", "652", "658", "952", "1108", "96"};
    public static Image[] fontImages = new Image[76];

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // margin is the width of one CJK character in this font. lineHeight and barHeight add 6
        // and 3 pixels to the font height, so a 14-pixel font gives 20 and 17.
        margin = font.stringWidth("\u5f20");
        fontHeight = font.getHeight();
        lineHeight = fontHeight + 6;
        barHeight = fontHeight + 3;
    }

    /**
     * Loads images from the JAR root. The first failure prints its stack trace and skips every
     * later load, so the fields after it stay null.
     */
    public static void loadImages() {
        try {
            logo = Image.createImage("/logo.png");
            Image background = Image.createImage("/topbarmiddleback.png");
            topBarImage = Image.createImage(ResourceHelper.screenWidth,
                    background.getHeight());
            Graphics canvas = topBarImage.getGraphics();
            // Drawing the strip at every x offset stretches its first pixel column across the
            // whole width when the strip is opaque.
            for (int col = 0; col < topBarImage.getWidth(); col++) {
                canvas.drawImage(background, col, 0, Graphics.TOP
                        | Graphics.LEFT);
            }
            background = Image.createImage("/tabbarmiddleback.png");
            tabBarImage = Image.createImage(ResourceHelper.screenWidth,
                    background.getHeight());
            canvas = tabBarImage.getGraphics();
            for (int col = 0; col < tabBarImage.getWidth(); col++) {
                canvas.drawImage(background, col, 0, Graphics.TOP
                        | Graphics.LEFT);
            }
            background = Image.createImage("/searchbartback.png");
            searchBarImage = Image.createImage(ResourceHelper.screenWidth,
                    background.getHeight());
            canvas = searchBarImage.getGraphics();
            for (int col = 0; col < searchBarImage.getWidth(); col++) {
                canvas
                        .drawImage(background, col, 0, Graphics.TOP
                                | Graphics.LEFT);
            }
            dictLogo = Image.createImage("/dictlogo.png");
            dictNormalButton = Image.createImage("/dictnormalbutton.png");
            translateNormalButton = Image.createImage("/translatenormalbutton.png");
            dictClickButton = Image.createImage("/dictclickbutton.png");
            translateClickButton = Image.createImage("/translateclickbutton.png");
            pointImage = Image.createImage("/point.png");
            // Stops one short of the array, so only indices 0 to 74 come from files; slot 75 is
            // then pointed at the image in slot 2.
            for (int index = 0; index < (fontImages.length - 1); index++) {
                fontImages[index] = Image.createImage("/fonts/"
                        + fontFileNames[index] + ".png");
            }
            ResourceHelper.fontImages[75] = ResourceHelper.fontImages[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits text at each c. Empty pieces between adjacent separators are kept, but an empty
     * trailing piece is dropped: "a,,b," on ',' gives ["a", "", "b"], and "" gives an empty array.
     * Pieces pass through a fixed 1000-slot buffer, so more than 1000 pieces throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] splitString(final String text, char c) {
        int pos = 0;
        int count = 0;
        String frag;
        String remain = text;
        String[] temp = new String[1000];
        String[] result;

        while ((pos = remain.indexOf(c)) >= 0) {
            frag = remain.substring(0, pos);
            temp[count++] = frag;
            remain = remain.substring(pos + 1, remain.length());
        }
        if (!"".equals(remain)) {
            temp[count++] = remain;
        }
        result = new String[count];
        System.arraycopy(temp, 0, result, 0, count);
        return result;
    }

    /**
     * Percent-encodes the modified UTF-8 form of input. ASCII letters and digits pass through,
     * space becomes '+', and every other byte becomes % plus two lowercase hex digits, so "a b-é"
     * gives "a+b%2d%c3%a9". Any exception is swallowed and the text built so far is returned, for
     * example when writeUTF rejects more than 65535 encoded bytes.
     */
    public static String urlEncode(final String input) {
        StringBuffer result = new StringBuffer();

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            dos.writeUTF(input);
            ByteArrayInputStream bis = new ByteArrayInputStream(bos
                    .toByteArray());
            // skip the two-byte length prefix written by writeUTF
            bis.read();
            bis.read();
            int c = bis.read();
            String unsaveChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

            while (c >= 0) {
                if (unsaveChars.indexOf(c) >= 0) {
                    result.append((char) c);
                } else if (c == (' ')) {
                    result.append('+');
                } else if (c < 128) {
                    appendPercentByte(c, result);
                } else if (c < 224) {
                    appendPercentByte(c, result);
                    appendPercentByte(bis.read(), result);
                } else if (c < 240) {
                    appendPercentByte(c, result);
                    appendPercentByte(bis.read(), result);
                    appendPercentByte(bis.read(), result);
                }
                c = bis.read();
            }
        } catch (Exception e) {
        }
        return result.toString();
    }

    /**
     * Writes % and two hex digits, padding values below 16 with a zero, so 10 becomes "%0a". The
     * value is expected to be a byte from 0 to 255.
     */
    private static void appendPercentByte(int value, StringBuffer sb) {
        sb.append('%');
        if (value < 16) {
            sb.append('0');
        }
        sb.append(Integer.toHexString(value));
    }

    /**
     * Returns the writeUTF bytes, including the two-byte big-endian length prefix that urlEncode
     * skips, so "ab" gives 00 02 61 62.
     */
    public static byte[] encodeUtf(String str) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(outStream);

        dataStream.writeUTF(str);
        dataStream.flush();
        byte[] temp = outStream.toByteArray();

        dataStream.close();
        outStream.close();
        return temp;
    }

    public static String baseUrl(String url) {
        int slash;

        if (url.startsWith("http://")) {
            url = url.substring(7);
        }
        if ((slash = url.indexOf('?')) > 0) {
            url = url.substring(0, slash);
        } else if ((slash = url.indexOf(':')) > 0) {
            url = url.substring(0, slash);
        }
        if ((slash = url.lastIndexOf('/')) > 0) {
            url = url.substring(0, slash);
        }
        url = new StringBuffer().append("http://").append(url).append("/")
                .toString();
        return url;
    }

    /**
     * The array is sized as newline count plus one, but empty lines are skipped, so slots at the
     * end stay null. For example, "a\n\nb" gives ["a", "b", null] and "a\n" gives ["a", null].
     * Callers must stop at the first null, and a '\r' before a newline stays in its line.
     */
    public static String[] splitLines(final String input) {
        char[] chars = input.toCharArray();
        StringBuffer temp = new StringBuffer();
        int count = 1;

        for (int index = 0; index < chars.length; index++) {
            if (chars[index] == ('\n')) {
                count++;
            }
        }
        String[] result = new String[count];
        int lineIndex = 0;

        for (int index = 0; index < chars.length; index++) {
            if (chars[index] == ('\n')) {
                if (temp.length() > 0) {
                    result[lineIndex] = temp.toString();
                    lineIndex++;
                    temp = new StringBuffer();
                }
            } else {
                temp.append(chars[index]);
            }
        }
        if (temp.length() > 0) {
            result[lineIndex] = temp.toString();
        }
        return result;
    }

    public static String pendingText;
}
