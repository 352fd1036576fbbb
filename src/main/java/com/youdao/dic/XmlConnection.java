/*
 * Fetches XML replies over javax.microedition.io HTTP connections and parses them byte by byte
 * with a hand-written state machine that reports tags, attributes and text to a ResultListener.
 * request and requestBytes go through the blocking sendRequest, while requestWithTimeout hands the
 * work to HttpRequester and arms a ConnectTimeoutTask. Both paths keep the open connection and
 * streams in this instance's fields, which closeStreams and abort release. parseXml returns every
 * byte it consumed past the header and sets noResult on a parse failure or on a page lacking both
 * <translation> and <y>.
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

public class XmlConnection implements DataSource {
    // WAP gateway; the real host is sent in the X-Online-Host header
    public String serverUrl = "http://10.0.0.172:80/";

    /**
     * Copied from AppResources.host when the class loads. HttpRequester replaces it on redirects
     * and sends it as X-Online-Host.
     */
    public static String host = AppResources.host;
    /**
     * Built once when the class loads, so later changes to host leave it unchanged.
     */
    public static String hostUrl = "http://" + host;
    /**
     * Connection of the current request. sendRequest and HttpRequester write it, and closeStreams
     * closes and clears it together with the two streams.
     */
    public HttpConnection connection = null;
    protected DataInputStream inputStream = null;
    protected DataOutputStream outputStream = null;
    /**
     * Set by abort. parseXml stops reading, and both request paths return null once it is true.
     */
    public boolean aborted = false;
    /**
     * Receives startElement, endElement, characters and endDocument from parseXml; when it is
     * null, parsing runs without callbacks.
     */
    protected ResultListener listener;

    /**
     * Trace that HttpRequester builds from the target URL plus each redirect it follows.
     */
    public static String debugInfo = "";

    /**
     * True after a parse error or after a page without <translation> and <y>. HttpRequester clears
     * it before parsing and reads it afterwards.
     */
    private boolean noResult;

    public static boolean networkError = false;
    private static Logger log = Logger.getLogger(XmlConnection.class.getName());

    /**
     * Set by HttpRequester's first-ask path so that its finally skips clearing Dic.connecting
     * once; the finally then resets it.
     */
    private boolean retrying = false;

    /**
     * The 30-second timer armed by requestWithTimeout; HttpRequester cancels and clears it when
     * execute finishes.
     */
    Timer timer = null;

    /**
     * Acts only while a connection is open. It decrements the active count (floored at 0), closes
     * everything and sets aborted, so the parse loop breaks on its next pass.
     */
    public final void abort() {
        if (connection != null)
            try {
                AppResources.activeRequests--;
                if (AppResources.activeRequests < 0)
                    AppResources.activeRequests = 0;
                closeStreams();
                aborted = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Always POSTs with a header length of 3, so parseXml skips the first three bytes unless the
     * response starts with '<'.
     */
    public final byte[] request(String url, byte[] body, int mode, boolean reconn) {
        return sendRequest(url, body, mode, 3);
    }

    /**
     * Delegates to Dic.setNetworkErrorMessage; both HttpRequester's final failure and the -1
     * connection type end here.
     */
    public static void onConnectionError() {
        System.out.println("start connectionErr()");
        Dic.setNetworkErrorMessage();
        System.out.println("Finish connectionErr()");
    }

    /**
     * Blocking POST with no timeout and no redirect handling. Both finally blocks clear
     * Dic.connecting, so it is false however the method exits, including through an exception
     * thrown before the inner try.
     */
    private byte[] sendRequest(String url, byte[] body, int mode, int headerLen) {
        try {
            Dic.instance.startTestConnection();
            AppResources.activeRequests++;
            byte[] bytes = null;

            String localURL = serverUrl + url;

            // The connection type is chosen as in HttpRequester: -1 returns null with networkError
            // set, 1 and 2 use hostUrl, and the other types use serverUrl.
            byte t = Dic.connectionType;
            if (t == -1) {
                networkError = true;

                return null;
            }

            if (t != 1 && t != 2) {
                String connectInfo = "connectCMWAP" + t;
            } else {
                String connectInfo = "connectCMNET" + t;
                localURL = hostUrl + url;
            }

            try {
                connection = (HttpConnection) Connector
                        .open(localURL);

                if (t == 0) {
                    connection.setRequestProperty("X-Online-Host", host);

                }
                connection.setRequestMethod("POST");

                if (body != null) {
                    outputStream = ((OutputConnection) connection)
                            .openDataOutputStream();
                    outputStream.write(body);
                }

                // Opening the input stream sends the request. parseXml then reads until the end of
                // the stream or an abort.
                inputStream = ((InputConnection) connection).openDataInputStream();
                bytes = parseXml(inputStream, null, mode, headerLen, true);

                if (aborted)
                    return null;

                AppResources.activeRequests--;
                if (AppResources.activeRequests < 0)
                    AppResources.activeRequests = 0;

                closeStreams();
            } catch (SecurityException e) {
                Dic.connectionTestEnabled = false;
                networkError = true;

                if (AppResources.display.getCurrent() instanceof UpdateForm) {
                    UpdateForm f = (UpdateForm) AppResources.display
                            .getCurrent();
                    f.showNetworkError();
                }

                return bytes;
            } catch (Exception ex) {
                closeStreams();
                Dic.resetConnectionType();
                networkError = true;

                ex.printStackTrace();

                AppResources.activeRequests--;
                if (AppResources.activeRequests < 0)
                    AppResources.activeRequests = 0;

                return null;
            } finally {
                log.debug("connectionH() 740 set connecting to be false.");
                Dic.connecting = false;
            }

            return bytes;
        } finally {
            log.debug("connectionH() 745 set connecting to be false.");
            Dic.connecting = false;
        }
    }

    /**
     * Schedules the timeout before the blocking execute. execute's finally cancels it, so the task
     * acts only when the exchange takes longer than 30 seconds.
     */
    public final byte[] requestWithTimeout(String url, byte[] body, int mode,
                                     String method, int headerLen, boolean reconn, boolean retry) {
        final HttpRequester requester = new HttpRequester(this);
        timer = new Timer();
        timer.schedule(new ConnectTimeoutTask(this, requester,
                        url, body, mode, method, headerLen, reconn, retry), 30 * 1000);

        return requester.execute(url, body, mode, method, headerLen, reconn, retry);
    }

    /**
     * Mode 1 makes parseXml copy raw bytes without parsing, and a header length of 0 keeps all of
     * them; no body is sent.
     */
    public final byte[] requestBytes(String url, byte[] body, int mode) {
        return sendRequest(url, null, 1, 0);
    }

    /**
     * Only ASCII letters, '_' and '-' qualify; digits, ':' and non-ASCII bytes cannot start a
     * name.
     */
    private static boolean isNameStartChar(int ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                || (ch == '_' || ch == '-'))
            return true;

        return false;
    }

    /**
     * Adds digits. In the name-reading states, any other byte that does not end the name is
     * skipped, so "<a:b>" opens a tag named "ab".
     */
    private static boolean isNameChar(int ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')
                || (ch >= '0' && ch <= '9') || (ch == '_' || ch == '-'))
            return true;

        return false;
    }

    private static boolean isWhitespace(int ch) {
        if (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n')
            return true;

        return false;
    }

    /**
     * parseXml always passes "UTF-8", which takes the first branch and only unescapes entities. An
     * encoding outside the three listed yields an empty string.
     */
    private String decodeText(String text, String enc, boolean isWap1) {
        if (((enc.compareTo("GB2312") == 0) || (enc.compareTo("GBK") == 0) || enc
                .compareTo("UTF-8") == 0)) {
            return unescapeXml(text);
        } else if (enc.compareTo("UTF-8") == 0) {

            String tmp = reencodeLatin1(text);
            tmp = unescapeXml(tmp);
            return tmp;
        } else {
            return "";
        }
    }

    /**
     * &amp; is replaced last so that an escaped entity stays as text: "&amp;lt;" becomes "&lt;",
     * not "<".
     */
    private String unescapeXml(String text) {
        String tmp = text;

        tmp = replaceAll(tmp, "&quot;", "\"");
        tmp = replaceAll(tmp, "&apos;", "'");
        tmp = replaceAll(tmp, "&lt;", "<");
        tmp = replaceAll(tmp, "&gt;", ">");
        tmp = replaceAll(tmp, "&amp;", "&");

        return tmp;
    }

    /**
     * Falls back to the platform default charset if UTF-8 decoding throws.
     */
    private static String decodeUtf8(byte[] buf, int off, int len) {
        String s;
        try {
            s = new String(buf, off, len, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            s = new String(buf, off, len);
        }
        return s;
    }

    /**
     * Replaces the first match, then rescans the rebuilt string from the start until no match
     * remains. Example: "a&lt;b&lt;c" with "&lt;" replaced by "<" gives "a<b<c".
     */
    private static String replaceAll(String text, String oldStr, String newStr) {
        int pos = 0;
        String subStr = "";
        String tmp = text;

        while (true) {
            pos = tmp.indexOf(oldStr);
            if (pos < 0)
                break;

            subStr = tmp.substring(0, tmp.indexOf(oldStr));
            tmp = tmp.substring(tmp.indexOf(oldStr) + oldStr.length());
            tmp = subStr + newStr + tmp;
        }

        return tmp;
    }

    /**
     * Turns each char into its ISO-8859-1 byte and decodes those bytes with the platform default
     * charset; if ISO8859_1 is unsupported, the text is returned unchanged.
     */
    private static String reencodeLatin1(String text) {
        byte bytes[] = null;
        try {
            bytes = text.getBytes("ISO8859_1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            return text;
        }

        String output = new String(bytes);
        return output;
    }

    /**
     * States: 0 before a tag, 1 after '<', 2 after '</', 3 after '/' in a start tag, 4 tag name, 5
     * between attributes, 6 and 7 closing name and its trailing space, 8 and 9 attribute name, 10
     * and 11 before and inside a quoted value, 12 and 13 '<?', 14 after '<!', 15 comment, 16
     * CDATA, 17 element text, 19 declaration. State 18 has no case, so bytes there are only
     * stored. Synchronized because the token fields are per instance.
     */
    public final synchronized byte[] parseXml(DataInputStream stream, byte[] body,
                                        int mode, int headerLen, boolean reconn) throws IOException {

        System.out.println("ParseXML ing.....................");

        boolean done = false;
        String currentTag = "";
        String lastClosedTag = "";
        String name = null;
        String attName = "";
        String attributeValue = null;
        String charEnc = "UTF-8";
        XmlElement element = new XmlElement();
        int state = 0;
        int ch = 0;
        int len = 0;
        int piDepth = 0;
        // Counts open elements. When a close brings it to 0, the parser enters state 18 and
        // interprets nothing further.
        int tagDepth = 0;
        Vector tagStack = new Vector();
        byte[] retBytes = null;
        byte[] buff = null;

        // Holds every consumed byte as a char, header included; it is used only for the marker
        // check and the debug log after the loop.
        StringBuffer page = new StringBuffer();

        while (true) {
            // With body null, one byte is read per pass and a read error propagates as
            // IOException. Otherwise the loop ends when len reaches body.length, and ch comes from
            // body[len] below.
            if (body == null) {
                ch = stream.read();
                if (ch == -1)
                    break;
            } else if (body.length <= len) {
                break;
            }

            if (aborted) {
                break;
            }

            try {
                page.append((char) ch);

                // A response that starts with '<' has no header; otherwise the first headerLen
                // bytes are only counted. Example: headerLen 3 with "abc<r>" stores '<' at
                // buff[3], which is where the final copy starts.
                if (len == 0 && ch == '<')
                    headerLen = 0;

                if (len < headerLen) {
                    len++;
                    continue;
                }

                if (body != null)
                    ch = body[len];

                // The 51200-byte buffer is created on first use, and withRoom doubles it whenever
                // len reaches its end.
                if (buff == null)
                    buff = new byte[51200];
                buff = withRoom(buff, len);

                // Outside mode 1, '\r' is stored but never reaches the parser, so CR LF line ends
                // parse as a plain LF.
                if (mode != 1 && ch == '\r') {
                    buff[len] = (byte) ch;
                    len++;
                    continue;
                }

                if (mode == 1)// .get
                    buff[len] = (byte) ch;
                else if (ch != '\r')// .post
                    buff[len] = (byte) ch;

                // Mode 1 only collects bytes; the state machine below is skipped.
                if (mode == 1) {
                    len++;
                    continue;
                }

                // Each state adds at most one byte per pass, so room for index tokenLength is
                // enough.
                tokenBuffer = withRoom(tokenBuffer, tokenLength);

                switch (state) {
                    // Text and whitespace before the first '<' are skipped.
                    case 0:
                        if (!isWhitespace(ch)) {
                            if (ch == '<') {
                                state = 1;
                                tagStack.removeAllElements();
                            }
                        }
                        break;


                    case 1:
                        // '?' opens a processing instruction only outside any element; inside one
                        // it is ignored and the state stays 1.
                        if (ch == '?') {
                            if (tagDepth == 0) {
                                state = 12;
                                piDepth = 1;
                            }
                        } else if (ch == '!') {
                            state = 14;
                        } else if (isNameStartChar(ch)) {
                            state = 4;
                            tagDepth++;
                            tokenBuffer[tokenLength++] = (byte) ch;
                        } else if (ch == '/') {
                            state = 2;
                        }

                        break;

                    case 2:
                        if (isNameStartChar(ch)) {
                            state = 6;
                            tokenBuffer[tokenLength++] = (byte) ch;
                        }

                        break;

                    case 3:
                        // Self-closing tag: start and end events are sent back to back with the
                        // attributes collected so far, and a depth of 0 then ends parsing.
                        if (ch == '>') {
                            if (listener != null)
                                listener.startElement(currentTag, element);
                            element.clear();
                            tagStack.removeElement(tagStack.lastElement());
                            tagDepth--;
                            if (tagDepth == 0)
                                state = 18;
                            else
                                state = 17;
                            if (listener != null)
                                listener.endElement(currentTag);
                        }

                        break;

                    case 4:
                        // The name ends at whitespace, '/' or '>'. Only '>' reports startElement
                        // here; the other two leave it to states 5 and 3.
                        if (isNameChar(ch)) {
                            tokenBuffer[tokenLength++] = (byte) ch;
                        } else if (isWhitespace(ch)) {
                            if (piDepth == 0) {
                                currentTag = decodeUtf8(tokenBuffer, 0,
                                        tokenLength);
                                tagStack.addElement(currentTag);
                                tokenLength = 0;
                            }
                            state = 5;
                        } else if (ch == '/') {
                            if (piDepth == 0) {
                                state = 3;
                                currentTag = new String(tokenBuffer, 0,
                                        tokenLength);
                                tagStack.addElement(currentTag);
                                tokenLength = 0;
                            }
                        } else if (ch == '>') {
                            if (piDepth == 0) {
                                currentTag = decodeUtf8(tokenBuffer, 0,
                                        tokenLength);
                                tagStack.addElement(currentTag);
                                tokenLength = 0;
                                if (listener != null)
                                    listener.startElement(currentTag, element);
                                element.clear();
                                state = 17;
                            }
                        } else if (ch == '?' && piDepth != 0) {
                            state = 13;
                        }

                        break;

                    case 5:
                        if (isNameStartChar(ch)) {
                            state = 8;
                            tokenBuffer[tokenLength++] = (byte) ch;
                        } else if (isWhitespace(ch)) {
                        } else if (ch == '/') {
                            state = 3;
                        } else if (ch == '>') {
                            state = 17;
                            if (listener != null)
                                listener.startElement(currentTag, element);
                            element.clear();
                        } else if (ch == '?') {
                            state = 13;
                        }

                        break;

                    case 6:
                        if (isNameChar(ch)) {
                            tokenBuffer[tokenLength++] = (byte) ch;
                        } else if (isWhitespace(ch)) {
                            lastClosedTag = decodeUtf8(tokenBuffer, 0, tokenLength);
                            tokenLength = 0;
                            state = 7;
                        } else if (ch == '>') {
                            lastClosedTag = decodeUtf8(tokenBuffer, 0,
                                    tokenLength);
                            tokenLength = 0;
                            if (listener != null)
                                listener.endElement(lastClosedTag);
                            // The closing name is not compared with the stack: the last pushed tag
                            // is popped whatever the name, and a depth of 0 stops parsing.
                            tagStack.removeElement(tagStack.lastElement());
                            tagDepth--;
                            if (tagDepth == 0)
                                state = 18;
                            else
                                state = 17;
                        }

                        break;

                    case 7:
                        if (isWhitespace(ch)) {
                        } else if (ch == '>') {
                            if (listener != null) {
                                listener.endElement(lastClosedTag);
                            }

                            tagStack.removeElement(tagStack.lastElement());
                            tagDepth--;
                            if (tagDepth == 0) {
                                state = 18;
                            } else {
                                state = 17;
                            }
                        }

                        break;

                    case 8:
                        if (isNameChar(ch)) {
                            tokenBuffer[tokenLength++] = (byte) ch;
                        } else if (isWhitespace(ch)) {
                            state = 9;
                        } else if (ch == '=') {
                            attName = decodeUtf8(tokenBuffer, 0, tokenLength);
                            tokenLength = 0;
                            state = 10;
                        }

                        break;

                    case 9:
                        if (ch == '=') {
                            attName = decodeUtf8(tokenBuffer, 0, tokenLength);
                            tokenLength = 0;
                            state = 10;
                        } else if (isWhitespace(ch)) {
                        }

                        break;

                    case 10:
                        // Either quote opens the value, and in state 11 either quote closes it,
                        // whichever one opened it.
                        if (ch == '\"' || ch == '\'') {
                            state = 11;
                        }

                        break;

                    case 11:
                        if (ch == '\"' || ch == '\'') {
                            XmlAttribute att = new XmlAttribute();
                            att.setName(attName);
                            attributeValue = decodeUtf8(tokenBuffer, 0, tokenLength);
                            tokenLength = 0;
                            // The value is trimmed and entity-decoded: a=" x &amp; y " becomes "x
                            // & y".
                            att.setValue(decodeText(attributeValue.trim(), charEnc, true));
                            element.addAttribute(att);
                            state = 5;
                        } else {
                            tokenBuffer[tokenLength++] = (byte) ch;
                        }

                        break;

                    case 12:
                        // The instruction is skipped up to the next '<', not up to '?>'. Example:
                        // <?xml version="1.0"?><r> resumes at "<r>" in state 1.
                        if (ch == '<') {
                            piDepth = 0;
                            state = 1;

                        }
                        break;

                    case 13:
                        // Reached from a '?' inside a start tag. Everything up to the next '>' is
                        // dropped, together with the attributes gathered so far.
                        if (ch == '>') {
                            element.clear();
                            state = 0;
                            piDepth = 0;
                        }
                        break;


                    case 14: // <! ...
                        // Classifies '<!' by its first bytes. A first byte other than '[' or '-'
                        // is a declaration (state 19), and "--" opens a comment. "[CDATA[" or
                        // "[cdata[" at seven bytes opens CDATA with a 10240-byte buffer, and
                        // anything longer stops parsing.
                        tokenBuffer[tokenLength++] = (byte) ch;

                        if (tokenLength == 1) {
                            if (ch != '[' && ch != '-') {
                                state = 19;
                                tokenLength = 0;
                            }
                        } else if (tokenLength == 2) {
                            String tokenText = decodeUtf8(tokenBuffer, 0, 2);
                            if (tokenText.equals("--")) {
                                state = 15;
                                tokenLength = 0;
                            }
                        } else if (tokenLength == 7) { // <![CDATA[ _and_
                            // <!cdata[
                            String tokenText = decodeUtf8(tokenBuffer, 0, 7);
                            if (tokenText.equals("[cdata[") || tokenText.equals("[CDATA[")) {
                                state = 16;
                                tokenBuffer = new byte[10240];
                                inCdata = true;
                                tokenLength = 0;
                            }
                        } else if (tokenLength > 7) {
                            state = 18;
                        }

                        break;

                    case 15:
                        // Comment bytes are buffered only so that "-->" can be spotted in the last
                        // three. The count restarts at 0 on reaching 1999, which keeps it inside
                        // the 2000-byte buffer.
                        scanning = true;
                        if (scanning) {
                            if (tokenLength == 1999) {
                                tokenLength = 0;
                            } else {
                                tokenBuffer[tokenLength++] = (byte) ch;
                            }
                        }

                        // tokenBuffer的长度不能超过2000
                        if (tokenLength == 1999) {
                            tokenLength = 0;
                            scanning = false;
                        }

                        if (ch == '>') {
                            String tokenText = decodeUtf8(tokenBuffer,
                                    tokenLength - 3, 3);
                            if (tokenText.equals("-->")) {
                                state = 1;
                                tokenLength = 0;
                            }
                        }
                        break;

                    case 16:
                        // While inCdata, every byte is kept. At 10239 bytes the kept text goes to
                        // characters and inCdata clears; from then on the section is buffered only
                        // from a ']' onward, to find "]]>", and is not reported.
                        if (inCdata) {
                            tokenBuffer[tokenLength++] = (byte) ch;
                        } else {
                            if (ch == ']')
                                scanning = true;

                            if (scanning) {
                                if (tokenLength == 10239) {
                                    tokenLength = 0;
                                } else {
                                    tokenBuffer[tokenLength++] = (byte) ch;
                                }
                            }

                            // tokenBuffer长度不能超过10240
                            if (tokenLength == 10239) {
                                tokenLength = 0;
                                scanning = false;
                            }
                        }

                        if (tokenLength == 10239 && inCdata) {
                            inCdata = false;

                            if (listener != null) {
                                String tokenText = decodeUtf8(tokenBuffer, 0,
                                        tokenLength);
                                tokenLength = 0;

                                tokenText = tokenText.trim();
                                if (tokenText.length() > 0) {
                                    tokenText = decodeText(tokenText, charEnc, true);
                                    listener.characters(tokenText);

                                }
                            }

                            tokenLength = 0;
                        }

                        if (ch == '>' && tokenLength > 2) {
                            String tokenText = decodeUtf8(tokenBuffer,
                                    tokenLength - 3, 3);
                            // On "]]>", the text before it is reported if inCdata is still set,
                            // and the 2000-byte token buffer is restored.
                            if (tokenText.equals("]]>")) {
                                state = 1;
                                scanning = false;

                                if (listener != null && inCdata) {
                                    tokenText = decodeUtf8(tokenBuffer, 0,
                                            tokenLength - 3);
                                    tokenLength = 0;

                                    tokenText = tokenText.trim();
                                    if (tokenText.length() > 0) {
                                        tokenText = decodeText(tokenText, charEnc, true);
                                        listener.characters(tokenText);
                                    }
                                }

                                inCdata = false;
                                tokenLength = 0;
                                tokenBuffer = new byte[2000];
                            }
                        }

                        break;

                    case 17:
                        // Text is collected until the next '<', then trimmed, unescaped and
                        // reported only if non-empty, so whitespace between tags produces no
                        // event.
                        if (ch == '<') {
                            state = 1;
                            if (listener != null) {
                                String tokenText = decodeUtf8(tokenBuffer, 0,
                                        tokenLength);
                                tokenLength = 0;

                                tokenText = tokenText.trim();
                                if (tokenText.length() > 0) {
                                    tokenText = decodeText(tokenText, charEnc, true);
                                    listener.characters(tokenText);
                                }
                            }
                        } else {
                            tokenBuffer[tokenLength++] = (byte) ch;
                        }

                        break;


                    case 19:
                        // 检查<!DOCTYPE>
                        if (ch == '>') {
                            state = 0;
                            tokenLength = 0;
                        }

                        break;
                }

                // The byte stays in buff, so the returned bytes carry markup as well as text.
                if (ch != '\r')
                    len++;
            } catch (Exception ex) {
                ex.printStackTrace();

                System.out.println(" parser error ===========>>>>>");
                noResult = true;
                break;
            }
        }

        String resultString = page.toString();

        log.debug("page:=[" + page.toString() + "]");

        // A page with neither marker counts as no result even if it parsed without error.
        int translationPos = resultString.indexOf("<translation>");
        int yPos = resultString.indexOf("<y>");
        if (translationPos < 0 && yPos < 0) {
            noResult = true;

        }else{
            log.debug("ParseXML() 557 set connecting to be false.");
        }

        if (listener != null)
            listener.endDocument();

        // Copies buff from headerLen up to len; the result is null when nothing past the header
        // was read. Example: headerLen 3 and len 10 give 7 bytes.
        if (len > headerLen) {
            retBytes = new byte[len - headerLen];
            System.arraycopy(buff, headerLen, retBytes, 0, len - headerLen);
        }

        System.out.println("End to ParseXML ....");

        return retBytes;
    }

    // the bytes, in an array of twice the room once the used part fills them (a longer answer or token)
    static byte[] withRoom(byte[] bytes, int used) {
        // Example: a full 2000-byte buffer with used 2000 becomes 4000 bytes, with the first 2000
        // copied.
        if (used < bytes.length)
            return bytes;
        byte[] larger = new byte[used * 2];
        System.arraycopy(bytes, 0, larger, 0, used);
        return larger;
    }

    /**
     * Closes input, output and then the connection, nulling each so that a later call skips it. If
     * one close throws, the exception is printed and the remaining closes are not attempted.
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Token scratch space shared by parseXml's states: 2000 bytes normally, swapped for 10240
     * bytes during CDATA.
     */
    private byte[] tokenBuffer = new byte[2000];
    private int tokenLength = 0;

    /**
     * inCdata means CDATA text is still being kept; scanning means the comment scan or the CDATA
     * scan after overflow is buffering bytes.
     */
    private boolean inCdata = false;
    private boolean scanning = false;

    static Logger getLogger() {
        return log;
    }

    /**
     * These static accessors let HttpRequester read and set this instance's private retrying and
     * noResult flags.
     */
    static boolean setRetrying(XmlConnection cls, boolean b) {
        return cls.retrying = b;

    }

    static boolean setNoResult(XmlConnection cls, boolean b) {
        return cls.noResult = b;

    }

    static boolean getNoResult(XmlConnection cls) {
        return cls.noResult;
    }

    static boolean getRetrying(XmlConnection cls) {
        return cls.retrying;
    }

    /**
     * Set by HttpRequester when it starts connecting; its error logs report the time elapsed since
     * then.
     */
    public static long requestStart;
}
