/*
 * Sends HTTP requests and parses the XML reply with a hand-written byte-level state machine,
 * reporting start tags, end tags and trimmed text to an XmlHandler listener. There are two request
 * paths. send and openConnection make a single blocking POST and return the bytes seen past a skip
 * count. startConnection delegates to RedirectingConnector, which follows redirects, retries once
 * and then calls parseResponse. The connection, streams, host and baseUrl are shared mutable
 * fields that the connector also writes, and closeStreams releases them. The noResult flag set by
 * parsing tells the connector whether the reply held a result. parseResponse is synchronized, so
 * one parse runs per client at a time.
 */
package com.youdao.dic;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

// 处理各类服务器请求。
public class XmlHttpClient implements RequestSender {
    /**
     * Gateway address used by connection types other than 1 and 2; the connector resets it on each
     * redirect.
     */
    public String baseUrl="http://10.0.0.172:80/";
    public String host = ResourceHelper.serverHost;

    /**
     * Built once from host when the client is created, so later changes to host, such as a
     * redirect, do not reach it.
     */
    public String hostUrl = "http://" + host;

    public HttpConnection connection = null;
    protected DataInputStream inputStream = null;
    protected DataOutputStream outputStream = null;
    /**
     * Set by cancel; it stops the parse loop, and both request paths return early after parsing
     * when it is set.
     */
    public boolean aborted = false;


     /**
      * Current state of the parser in parseResponse; the case comments name each state. State 18
      * is reached when the root element closes or a '<!' construct is not recognised. It has no
      * case, so later bytes are ignored.
      */
     private int parseState = 0;


    private boolean ready = false;

    /**
     * inCdata stays true while a CDATA section's text is still to be delivered; inBlock marks that
     * comment or CDATA bytes are being kept to spot the closing sequence.
     */
    private boolean inCdata = false;
    private boolean inBlock= false;
    /**
     * Collects the current name, attribute value, text, comment or CDATA bytes; it is swapped for
     * a 10240-byte array inside CDATA and for a fresh 2000-byte one after it.
     */
    private byte[] buffer = new byte[2000];
    private int bufferLength = 0;
    protected XmlHandler listener;
    public static String lastLog = "";

     /**
      * True when parsing threw or the reply held neither "<translation>" nor "<y>"; the connector
      * clears it before parsing and reads it after.
      */
     private boolean noResult;
    public static boolean connectionError = false;

    private static Logger logger = Logger.getLogger(XmlHttpClient.class.getName());

    /**
     * Checked in the connector's finally block: while true, Dic.connecting is left as it is and
     * the flag is cleared instead.
     */
    private boolean redirected = false;

    /**
     * Set just before each connection is opened and used only to log elapsed time.
     */
    public static long requestStartTime;


    Timer timer = null;

    private RedirectingConnector connector;

    

    /**
     * offset selects the mode: 1 stores the raw bytes without parsing, while any other value runs
     * the XML state machine and calls the listener. parseLength is a count of leading bytes to
     * skip. Bytes come from in when data is null, otherwise from data. Each byte moves the machine
     * below one step, with buffer collecting the text of the current token. The method returns the
     * kept bytes after the skipped prefix.
     */
    public  final synchronized byte[] parseResponse(DataInputStream in, byte[] data,
                                              int offset, int parseLength,
                                              boolean useListener)
            throws IOException {
        System.out.println("ParseXML ing.....................");
        ready = false;
        String tagName = "";

        String endTag = "";
        
        String attrName = "";
        
        String encoding = "UTF-8";
        XmlElement currentElement = new XmlElement();
        parseState = 0;
        int tagLevel = 0;
        boolean declaration = false;
        Vector tagStack = new Vector();

        byte[] resBytes = null;
        byte[] bytes = null;
        int i = 0;
        int b = 0;

        StringBuffer sb = new StringBuffer();

        try {
            // Reads the stream until it ends, or walks the array to its end, stopping early when
            // aborted. sb keeps every byte read, as a char, for the log and for the tag check
            // after the loop.
            while (data == null ? (b = in.read()) != -1 && (!aborted) : (data.length > i && (!aborted))) {
        	sb.append( (char) b);
                // A reply that starts with '<' is parsed from its first byte; otherwise the first
                // parseLength bytes are counted and skipped. Example: with parseLength 3,
                // "ab\n<x>" skips "ab\n".
                if (i == 0 && b == '<')
                    parseLength = 0;
                if (i < parseLength) {
                    i++;
                    continue;
                }
                if (data != null)
                    b = data[i];

                // mode 1 copies the raw bytes without parsing them
                if (offset != 1 && b == '\r') {
                    i++;
                    continue;
                }

                // Carriage returns were dropped above outside mode 1. The stored copy is allocated
                // on the first kept byte and is passed with the index to XmlConnection.withRoom
                // before each write.
                if (bytes == null)
                    bytes = new byte[51200];
                bytes = XmlConnection.withRoom(bytes, i);
                if (offset == 1) {
                    bytes[i] = (byte) b;
                } else if (b != '\r') {
                    bytes[i] = (byte) b;
                }
                // Mode 1 stops here, so the whole reply is returned without any listener calls.
                if (offset == 1) {
                    i++;
                    continue;
                }
                buffer = XmlConnection.withRoom(buffer, bufferLength);
                switch (parseState) {
                case 0: // before the first '<'
                    if (!isWhitespace(b)) {
                        if (b == '<') {
                            parseState = 1;
                            tagStack.removeAllElements();
                        }
                    }
                    break;
                case 1: // after '<'
                    // '?' opens the declaration only at the outer level. An unmatched byte leaves
                    // the state at 1 and is ignored, so the byte after a closed comment or CDATA
                    // section is read as if it followed '<'.
                    if (b == '?') {
                        if (tagLevel == 0) {
                            parseState = 12;
                            declaration = true;
                        }
                    } else if (b == '!') {
                        parseState = 14;
                    } else if (isNameStart(b)) {
                        parseState = 4;
                        tagLevel++;
                        buffer[bufferLength] = (byte) b;
                        bufferLength++;
                    } else if (b == '/') {
                        parseState = 2;
                    }
                    break;
                case 14: // after '<!'
                    // Check to see if we are in a comment ('<!--')
                    buffer[bufferLength] = (byte) b;
                    bufferLength++;
                    // The bytes after "<!" pick the branch. A first byte other than '[' or '-'
                    // skips to '>', as in "<!DOCTYPE x>". "--" starts a comment. "[CDATA[" in
                    // all-upper or all-lower case as the first seven bytes starts CDATA with a
                    // 10240-byte buffer. Anything else longer than seven bytes ends parsing in
                    // state 18.
                    if (bufferLength == 1) {
                        if (b != '[' && b != '-') {
                            parseState = 19;
                            bufferLength = 0;
                        }
                    } else if (bufferLength == 2) {
                        String str = bytesToUtf8(buffer, 0, 2);
                        if (str.equals("--")) {
                            parseState = 15;
                            bufferLength = 0;
                        }
                    } else if (bufferLength == 7) {
                        String str = bytesToUtf8(buffer, 0, 7);
                        if (str.equals("[cdata[") || str.equals("[CDATA[")) {
                            parseState = 16;
                            buffer = new byte[10240];
                            inCdata = true;
                            bufferLength = 0;
                        }
                    } else {
                        if (bufferLength > 7) {
                            parseState = 18;
                        }
                    }
                    break;
                case 15: // inside a comment
                    inBlock = true;
                    if (inBlock) {
                        // The comment buffer restarts at zero when it reaches 1999 bytes, so long
                        // comments never outgrow it. On each '>' the last three kept bytes are
                        // compared with "-->". Example: "<!-- a -->" returns to state 1 at its
                        // final '>'.
                        if (bufferLength == 1999) bufferLength = 0;
                        else {
                           buffer[bufferLength] = (byte) b;
                           bufferLength++;
                        }
                    }
                    if (bufferLength == 1999) {
                        bufferLength = 0;
                        inBlock = false;
                    }
                    if (b == '>') {
                        String str = bytesToUtf8(buffer, bufferLength - 3, 3);
                        if (str.equals("-->")) {
                            parseState = 1;
                            bufferLength = 0;
                        }
                    }
                    break;
                case 2: // after '</'
                    if (isNameStart(b)) {
                        parseState = 6;
                        buffer[bufferLength] = (byte) b;
                        bufferLength++;
                    }
                    break;

                case 6: // inside an end tag name
                    if (isNameChar(b)) {
                        buffer[bufferLength] = (byte) b;
                        bufferLength++;
                    } else if (isWhitespace(b)) {
                        endTag = bytesToUtf8(buffer, 0, bufferLength);
                        bufferLength = 0;
                        parseState = 7;
                    } else if (b == '>') {
                        endTag = bytesToUtf8(buffer, 0, bufferLength);
                        bufferLength = 0;
                        if (listener != null)
                            listener.endElement(endTag);
                        // Pops the top entry whatever name was closed. tagLevel returning to 0
                        // means the root closed, and state 18 then ignores the rest of the input.
                        tagStack.removeElement(tagStack.lastElement());
                        tagLevel--;
                        if (tagLevel == 0)
                            parseState = 18;
                        else
                            parseState = 17;
                    }
                    break;

                case 7: // after an end tag name
                    if (!isWhitespace(b)) {
                        if (b == '>') {
                            if (listener != null)
                                listener.endElement(endTag);
                            tagStack.removeElement(tagStack.lastElement());
                            tagLevel--;
                            if (tagLevel == 0)
                                parseState = 18;
                            else
                                parseState = 17;
                        }
                    }
                    break;
                case 4: // inside a start tag name
                    if (isNameChar(b)) {
                        buffer[bufferLength] = (byte) b;
                        bufferLength++;
                    } else if (isWhitespace(b)) {
                        // In a declaration the name is not recorded or pushed.
                        if (!declaration) {
                            tagName = bytesToUtf8(buffer, 0, bufferLength);
                            tagStack.addElement(tagName);
                            bufferLength = 0;
                        }
                        parseState = 5;
                    } else if (b == '/') {
                        if (!declaration) {
                            parseState = 3;
                            tagName = new String(buffer, 0, bufferLength);
                            tagStack.addElement(tagName);
                            bufferLength = 0;
                        }
                    } else if (b == '>') {
                        // '>' ends the start tag: the listener gets the tag with its attributes,
                        // which are then cleared for the next element.
                        if (!declaration) {
                            tagName = bytesToUtf8(buffer, 0, bufferLength);
                            tagStack.addElement(tagName);
                            bufferLength = 0;
                            if (listener != null)
                                listener.startElement(tagName, currentElement);
                            currentElement.clear();
                            parseState = 17;
                        }
                    } else if (b == '?') {
                        if (declaration) {
                            parseState = 13;
                        }
                    }
                    break;
                case 5: // inside a start tag, between attributes
                    if (isNameStart(b)) {
                        parseState = 8;
                        buffer[bufferLength] = (byte) b;
                        bufferLength++;
                    } else if (isWhitespace(b)) {;
                    } else if (b == '/') {
                        // '/' marks an empty element; state 3 waits for its '>'.
                        parseState = 3;
                    } else if (b == '>') {
                        parseState = 17;
                        if (listener != null)
                            listener.startElement(tagName, currentElement);
                        currentElement.clear();
                    } else if (b == '?') {
                        parseState = 13;
                    }
                    break;
                case 8: // inside an attribute name
                    // Bytes that are neither name characters, whitespace nor '=' are ignored here,
                    // as are stray bytes in states 9 and 10.
                    if (isNameChar(b)) {
                        buffer[bufferLength] = (byte) b;
                        bufferLength++;
                    } else if (isWhitespace(b)) {
                        parseState = 9;
                    } else if (b == '=') {
                        attrName = bytesToUtf8(buffer, 0, bufferLength);
                        bufferLength = 0;
                        parseState = 10;
                    } else {
                    }
                    break;
                // after attribute name
                case 9:
                    if (b == '=') {
                        attrName = bytesToUtf8(buffer, 0, bufferLength);
                        bufferLength = 0;
                        parseState = 10;
                    } else if (isWhitespace(b)) {
                    } else {
                    }
                    break;
                // after '='
                case 10:
                    if (b == '"' || b == '\'') {
                        parseState = 11;
                    } else if (isWhitespace(b)) {
                    } else {

                    }
                    break;
                case 11: // inside a quoted attribute value
                    // The value ends at the next quote of either kind, so title="it's" stops at
                    // the apostrophe. The value is trimmed and its entities decoded: "a &amp; b"
                    // becomes "a & b".
                    if (b == '"' || b == '\'') {
                        XmlAttribute attr = new XmlAttribute();
                        attr.setName(attrName);
                        String attValue = bytesToUtf8(buffer, 0, bufferLength);
                        bufferLength = 0;
                        attr.setValue(decodeText(
                                        attValue.trim(), encoding, true));
                        currentElement.addAttribute(attr);
                        parseState = 5;
                    } else {
                        buffer[bufferLength] = (byte) b;
                        bufferLength++;
                    }
                    break;
                case 3: // after '/' of an empty element
                    // An empty element such as "<br/>" sends a start and an end event back to
                    // back; at the outer level it also ends parsing.
                    if (b == '>') {
                        parseState = 17;
                        if (listener != null) {
                            listener.startElement(tagName, currentElement);
                        }
                        currentElement.clear();
                        if (listener != null)
                            listener.endElement(tagName);
                        tagStack.removeElement(tagStack.lastElement());
                        tagLevel--;
                        if (tagLevel == 0)
                            parseState = 18;
                    }
                    break;
                case 16: // inside a CDATA section
                    // While inCdata is set, bytes are collected. Once 10239 bytes are held, that
                    // chunk goes to the listener, and later bytes are kept only from a ']' onward,
                    // wrapping at 10239, just to find "]]>".
                    if (inCdata) {
                        buffer[bufferLength] = (byte) b;
                        bufferLength++;
                    }
                    else {
                        if (b == ']') inBlock = true;
                        if (inBlock) {
                            if (bufferLength == 10239) bufferLength = 0;
                            else {
                                buffer[bufferLength] = (byte) b;
                                bufferLength++;
                            }
                        }
                        if (bufferLength == 10239) {
                            bufferLength = 0;
                            inBlock = false;
                        }
                    }
                    if (bufferLength == 10239 && inCdata) {
                        inCdata = false;
                        if (listener != null) {
                            String str = bytesToUtf8(buffer, 0, bufferLength);
                            bufferLength = 0;

                            str = str.trim();
                            if (str.length() > 0) {
                                String s = decodeText(
                                        str, encoding, true);
                                listener.characters(s);
                            }
                        }
                        bufferLength = 0;
                    }
                    // On '>' the last three kept bytes are checked for "]]>". If the text was not
                    // delivered yet, what precedes it is trimmed, decoded and sent, and the normal
                    // 2000-byte buffer returns.
                    if (b == '>' && bufferLength > 2) {
                        String str = bytesToUtf8(buffer, bufferLength - 3, 3);
                        if (str.equals("]]>")) {
                            parseState = 1;
                            inBlock = false;
                            if (listener != null && inCdata) {
                                str = bytesToUtf8(buffer, 0, bufferLength - 3);
                                bufferLength = 0;
                                str = str.trim();
                                if (str.length() > 0) {
                                    String s = decodeText(
                                            str, encoding, true);
                                    listener.characters(s);
                                }
                            }
                            inCdata = false;
                            bufferLength = 0;
                            buffer = new byte[2000];
                        }
                    }
                    break;
                case 17: // element content
                    // Text up to the next '<' is trimmed and decoded; whitespace-only runs, such
                    // as the indentation between tags, produce no event.
                    if (b == '<') {
                        parseState = 1;
                        if (listener != null) {
                            String str = bytesToUtf8(buffer, 0, bufferLength);
                            bufferLength = 0;

                            str = str.trim();
                            if (str.length() > 0) {
                                listener.characters(decodeText(
                                        str, encoding, true));
                            }
                        }
                    } else {
                        buffer[bufferLength] = (byte) b;
                        bufferLength++;
                    }
                    break;
                case 12: // inside the XML declaration
                    // The declaration is skipped wholesale until the next '<'.
                    if (b == '<') {
                        declaration = false;
                        parseState = 1;
                    }
                    break;
                case 13: // after '?' of the XML declaration
                    if (b == '>') {
                        currentElement.clear();
                        parseState = 0;
                        declaration = false;
                    }
                    break;
                case 19: // skipping an unsupported '<!' construct
                    // An unrecognised '<!' construct is skipped up to its '>', and parsing
                    // restarts as before the first tag.
                    if (b == '>') {
                        parseState = 0;
                        bufferLength = 0;
                    } 
                    break;
                default:
                    break;
                }

                // Advances to the next position; carriage returns never get here, having been
                // skipped above.
                if (b != '\r')
                    i++;
            }
        } catch (Exception e) {
            // Any exception, including an end tag with an empty stack or a read failure, ends
            // parsing and flags noResult; the listener still gets endDocument below.
            e.printStackTrace();
            System.out.println(" parser error ===========>>>>>");
            noResult = true;
        }
        String page = sb.toString();
       logger.debug("page:=[" + sb.toString()+"]");
        // The reply counts as a result only if the raw text contains "<translation>" or "<y>",
        // whatever the parser found.
        int ix = page.indexOf("<translation>");
        int iy = page.indexOf("<y>");
        if (ix < 0 && iy < 0) {
             noResult = true;
        } else {

            logger.debug("ParseXML() 557 set connecting to be false.");
        }

        if (listener != null)
            listener.endDocument();

        // Returns the stored bytes after the skipped prefix, or null when nothing followed it.
        // Example: parseLength 3 and i 10 give the 7 bytes at positions 3 to 9.
        if (i > parseLength) {
            resBytes = new byte[i - parseLength];
            System.arraycopy(bytes, parseLength, resBytes, 0, i - parseLength);
        }

        System.out.println("End to ParseXML ....");
        return resBytes;
    }

    /**
     * Start bytes are ASCII letters, '_' and '-', and digits may follow. ':' and non-ASCII bytes
     * are not name characters, so such bytes are dropped from a tag name.
     */
    private static boolean isNameStart(int c) {
        if ((c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || c == '_'
                || c == '-'
            ) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isNameChar(int c) {
        if ((c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || (c >= '0' && c <= '9')
                || c == '_'
                || c == '-') {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isWhitespace(int c) {
        if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only GB2312, GBK and UTF-8 are decoded, by unescaping entities; any other charset yields an
     * empty string. parseResponse always passes UTF-8.
     */
    private String decodeText(String str, String charset,
            boolean fromUtf8) {
        if (charset.compareTo("GB2312") == 0 || charset.compareTo("GBK") == 0
                || charset.compareTo("UTF-8") == 0) {
            return unescapeXml(str);
        } else if (charset.compareTo("UTF-8") == 0) {

            return unescapeXml(reencodeLatin1(str));

        }
        return "";
    }

    /**
     * &amp; is replaced last so an escaped entity stays literal: "&amp;lt;" becomes "&lt;", not
     * "<".
     */
    private String unescapeXml(String str) {
        String newStr;
        newStr = replaceAll(str, "&quot;", "\"");
        newStr = replaceAll(newStr, "&apos;", "'");
        newStr = replaceAll(newStr, "&lt;", "<");
        newStr = replaceAll(newStr, "&gt;", ">");
        newStr = replaceAll(newStr, "&amp;", "&");
        return newStr;
    }

    // b 为数组
    private static String bytesToUtf8(byte[] b, int offset, int length) {
        String str;
        // Decodes the given byte range as UTF-8; if that throws, the platform default encoding is
        // used for the same range.
        try {
            str = new String(b, offset, length, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            str = new String(b, offset, length);
        }
        return str;
    }

    private static String replaceAll(String str, String pattern, String res) {
        String newStr = new String(str);
        // Each pass searches from the start of the current string, so text formed by a replacement
        // can match again. With pattern "&amp;" and replacement "&", "&amp;amp;" becomes "&amp;"
        // and then "&".
        while (true) {
            int idx = newStr.indexOf(pattern);
            if (idx >= 0) {
                String p1 = newStr.substring(0, newStr.indexOf(pattern));
                String p2 = newStr.substring(newStr.indexOf(pattern)
                        + pattern.length());
                newStr = p1 + res + p2;
            } else {
                break;
            }
        }
        return newStr;
    }

    /**
     * Turns each char back into its ISO-8859-1 byte and decodes those bytes with the platform
     * default charset; the input is returned as is if ISO8859_1 is unsupported.
     */
    private static String reencodeLatin1(String str) {
        String rs = null;
        try {
            byte[] b = str.getBytes("ISO8859_1");
            rs = new String(b);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return str;
        }
        return rs;
    }

    /**
     * Only cmd is used: it is POSTed with no body and parsed in mode 0, skipping three leading
     * bytes unless the reply starts with '<'.
     */
    public final byte[] send(String cmd, byte[] data, int offset, boolean middle) {

        return openConnection(cmd, null, 0, 3);

    }

    /**
     * Does nothing when no connection is open. Otherwise it releases one retry count, closes
     * everything and sets aborted so a running parse loop and the request paths stop.
     */
    public final void cancel() {
        if (connection == null) return;
        try {
            ResourceHelper.retryCount--;
            if (ResourceHelper.retryCount < 0)
                ResourceHelper.retryCount = 0;
            closeStreams();
            aborted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single POST without redirects or retries, unlike the connector. It returns the parse
     * result, or null when no connection type is set or the request was aborted or failed. Both
     * finally blocks clear Dic.connecting.
     */
    private byte[] openConnection(String url, byte[] params, int offset,
            int parseLength) {

        try {

            Dic.instance.startTestConnection();
            ResourceHelper.retryCount++;
            byte[] returnValue = null;
            String requestUrl = baseUrl + url;
            int net = -1;
            net = Dic.connectionType;
            if (net == -1) {
                    connectionError = true;
                    return null;
            }
            if (net != 1 && net != 2) {
                new StringBuffer().append("connectCMWAP").append(net).toString();
            } else {
                new StringBuffer().append("connectCMNET").append(net).toString();
                requestUrl = hostUrl + url;
            }
            try {
                connection = (HttpConnection) Connector.open(requestUrl);
                if (net == 0)
                    connection.setRequestProperty("X-Online-Host", host);
               
                connection.setRequestMethod("POST");
                if (params != null) {
                    outputStream = ((OutputConnection) connection).openDataOutputStream();
                    outputStream.write(params);
                }
                inputStream = ((InputConnection) connection).openDataInputStream();
                returnValue = parseResponse(inputStream, null, offset, parseLength, true);
                // cancel has already closed the streams and adjusted the retry count, so an
                // aborted request just returns.
                if (aborted)
                    return null;
                ResourceHelper.retryCount--;
                if (ResourceHelper.retryCount < 0)
                    ResourceHelper.retryCount = 0;
                closeStreams();
            } catch (SecurityException e) {
                
                    // Permission failures flag the error and show it on an open update form
                    // without resetting the connection type.
                    connectionError = true;
               
                if (ResourceHelper.display.getCurrent() instanceof UpdateForm) {
                    ((UpdateForm)ResourceHelper.display.getCurrent()).showNetworkError();
                }
            } catch (Exception e) {
                closeStreams();
                Dic.resetConnectionType();
                connectionError = true;
                e.printStackTrace();
                ResourceHelper.retryCount--;
                if (ResourceHelper.retryCount < 0)
                    ResourceHelper.retryCount = 0;
                return null;
            } finally {
                logger.debug("connectionH() 740 set connecting to be false.");
                Dic.connecting = false;
            }

            return returnValue;
        } finally {
            logger.debug("connectionH() 745 set connecting to be false.");
            Dic.connecting = false;
        }
    }


     /**
      * Creates a new connector per call; only url, data, method and view are used, with mode 0 and
      * no skipped bytes.
      */
     public final boolean startConnection(String url,
            byte[] data, int offset, String method, int timer, boolean up,
            boolean security, SearchScreen view) {
        connector = new RedirectingConnector(this);
        return connector.doConnect(url, data, 0, method, 0, false, false, view);
    }

    public static void onConnectionError() {
        System.out.println("start connectionErr()");
        System.out.println("Finish connectionErr()");
    }

    /**
     * Closes the input stream, output stream and connection in that order, nulling each so a later
     * call skips what is already closed.
     */
    public final void closeStreams() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Logger getLogger() {
        return logger;
    }

    /**
     * Static accessors give RedirectingConnector access to the private flags.
     */
    static boolean setNoResult(final XmlHttpClient httpClient, final boolean noResult) {
        return httpClient.noResult = noResult;
    }

    static boolean isNoResult(final XmlHttpClient httpClient) {
        return httpClient.noResult;
    }

    static boolean isRedirected(final XmlHttpClient httpClient) {
        return httpClient.redirected;
    }

    /**
     * Stores false whatever the second argument is.
     */
    static boolean clearRedirected(final XmlHttpClient httpClient, final boolean redirected) {
        return httpClient.redirected = false;
    }
}
