/*
 * DictServiceStub stands in for the dictionary web service that the MIDlet com.youdao.dic.Dic calls
 * (hosts mobile.dictservice.example, m.dictionary.example, dict.dictionary.example, translate.example,
 * reached directly or through the CMWAP gateway 10.0.0.172). That service cannot be had here, so this
 * is a small working replacement: it computes every answer from its own small word list (WORDS below),
 * in the formats the client reads, and it never forwards a request anywhere.
 *
 * The emulator's HTTP is plain java.net, pointed here with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT, so requests arrive in proxy form with an absolute URL
 * ("POST http://10.0.0.172:80//softupdate?... HTTP/1.1"). The host served is the X-Online-Host header
 * when present (the CMWAP path), else the URL's host (else the Host header); it is the host put into
 * the URLs this stub hands out. Repeated slashes in the path are one slash. GET, POST and HEAD are
 * answered alike; parameters come from the query and from a form-encoded body.
 *
 *   /                      home page (WML, links 掌上首页 / 反馈意见); the connection test (Dic.openConnection):
 *                          both routes get 200, the direct one (no X-Online-Host) a second later
 *   /feedback              feedback page (WML)
 *   /search?q=             word lookup: <y> XML read by ContentParser (keyfrom, doctype, xmlVersion,
 *                          vendor, imei are accepted and not needed)
 *   /translate?i=          word-by-word translation: <translation> XML read by ContentParser
 *   /softupdate            <version>, <url> read by UpdateForm (through ResultBuffer)
 *   /download?version=     the download page that url names
 *   /pageupdate            <version>, <url> of the home page, <url> of its image, read by UpdateChecker
 *   /mainpage?keyfrom=&imei=   the home page stored by UpdateChecker (RMS ydmdata)
 *   /homeimage-VERSION.png the image shown by the home page's <img> (RMS ydidata)
 *
 * Run:   java stubs/DictServiceStub.java PORT [softVersion [pageVersion]]
 *        softVersion (default 1.0.2, the MIDlet's own version) is what /softupdate reports;
 *        pageVersion (default 1) is what /pageupdate reports.
 * Tests: ServerSocket server = DictServiceStub.start(0, "1.0.3", "2"); ... server.close();
 *        (from a named package: Class.forName("DictServiceStub").getMethod("start", int.class).invoke(null, 0))
 * It speaks plain HTTP/1.1 on its own socket, one request a connection, so that it also takes the
 * proxy form of a URL with no path at all ("GET http://dict.dictionary.example HTTP/1.1"), which the
 * connection test sends.
 */

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class DictServiceStub {

    static final String DEFAULT_SOFT_VERSION = "1.0.2";
    static final String DEFAULT_PAGE_VERSION = "1";
    static final long DIRECT_TEST_DELAY_MS = 1000;
    /** Host of the links on the home page, as in the client's own default page (MainCanvas). */
    static final String HOME_HOST = "m.dictionary.example";
    static final String SOURCE_NAME = "DictServiceStub";
    static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
    static final String XML = "text/xml; charset=utf-8";
    static final String WML = "text/vnd.wap.wml; charset=utf-8";

    /**
     * The word list: word | phonetic | short rendering used by /translate | senses (split on '|') |
     * web senses ("key=value;value", split on '|') | examples ("sentence=translation", split on '|') | similar words.
     * Phonetics use characters the client has glyphs for (AppResources.fontCodes), and IPA ɡ (U+0261)
     * for the g sound, as the real service writes it; the client shows it as g.
     */
    static final String[][] WORDS = {
        {"hello", "hə'ləʊ", "你好", "int. 喂；你好|n. 招呼，问候", "hello=你好;喂|say hello=打招呼", "She said hello to everyone.=她向大家问好。", "hi|greeting"},
        {"world", "wə:ld", "世界", "n. 世界；地球；领域", "world=世界|the whole world=全世界", "He travelled around the world.=他周游了世界。", "earth|globe"},
        {"good", "ɡʊd", "好", "adj. 好的；优良的；擅长的|n. 好处；利益", "good=好的;良好|good luck=祝你好运", "This is a good book.=这是一本好书。", "fine|nice"},
        {"morning", "'mɔ:niŋ", "早上", "n. 早晨；上午", "morning=早晨;上午|good morning=早上好", "I run every morning.=我每天早上跑步。", "dawn|forenoon"},
        {"thank", "θæŋk", "谢谢", "vt. 感谢；致谢", "thank=感谢;谢谢|thank you=谢谢你", "I thank you for your help.=我感谢你的帮助。", "thanks"},
        {"you", "ju:", "你", "pron. 你；你们", "you=你;你们|see you=再见", "I miss you.=我想你。", "ye|yourself"},
        {"I", "ai", "我", "pron. 我", "I=我|I am=我是", "I am a student.=我是一名学生。", "me|myself"},
        {"love", "lʌv", "爱", "vt. 爱；喜欢|n. 爱；爱情", "love=爱;爱情|fall in love=相爱", "I love my family.=我爱我的家人。", "like|adore"},
        {"dictionary", "'dikʃənəri", "词典", "n. 词典；字典；辞典|n. 专业词汇表", "dictionary=词典;字典|online dictionary=在线词典|English dictionary=英语词典;英文字典", "Look it up in the dictionary.=在词典里查一下。|This dictionary has ten thousand words.=这本词典收录了一万个单词。|A good dictionary helps you learn English.=一本好词典能帮你学英语。", "lexicon|wordbook|glossary|vocabulary"},
        {"computer", "kəm'pju:tə", "电脑", "n. 计算机；电脑|n. 计算者", "computer=计算机;电脑|personal computer=个人电脑|computer science=计算机科学", "My computer is new.=我的电脑是新的。|He works on a computer all day.=他整天用电脑工作。", "PC|laptop|calculator"},
        {"phone", "fəʊn", "电话", "n. 电话；手机|v. 打电话", "phone=电话;手机|mobile phone=手机", "Please phone me tomorrow.=请明天给我打电话。", "telephone|mobile"},
        {"book", "bʊk", "书", "n. 书；书籍|vt. 预订", "book=书;书籍|book a ticket=订票", "I read a book every week.=我每周读一本书。", "volume|reserve"},
        {"water", "'wɔ:tə", "水", "n. 水|vt. 给…浇水", "water=水|drinking water=饮用水", "Drink more water.=多喝水。", "liquid"},
        {"apple", "'æpl", "苹果", "n. 苹果", "apple=苹果|apple juice=苹果汁", "An apple a day keeps the doctor away.=一天一苹果，医生远离我。", "fruit|pear"},
        {"friend", "frend", "朋友", "n. 朋友；友人", "friend=朋友|best friend=最好的朋友", "He is my friend.=他是我的朋友。", "companion|pal"},
        {"study", "'stʌdi", "学习", "v. 学习；研究|n. 学习；书房", "study=学习;研究|study abroad=留学", "We study English together.=我们一起学习英语。", "learn|research"},
        {"English", "'iŋɡliʃ", "英语", "n. 英语|adj. 英国的；英语的", "English=英语|English language=英语", "She speaks English well.=她英语说得很好。", "British"},
        {"China", "'tʃainə", "中国", "n. 中国；瓷器", "China=中国|made in China=中国制造", "I was born in China.=我出生在中国。", "porcelain"},
        {"day", "dei", "天", "n. 天；白天；日子", "day=天;日|every day=每天", "Have a nice day.=祝你一天愉快。", "daytime|date"},
        {"translate", "træns'leit", "翻译", "v. 翻译；转化", "translate=翻译|translate into=译成", "Please translate this sentence.=请翻译这个句子。", "interpret|render"},
        {"你好", "nǐ hǎo", "hello", "hello；how do you do", "你好=hello;hi|你好吗=how are you", "你好，很高兴认识你。=Hello, nice to meet you.", "您好|嗨"},
        {"谢谢", "xiè xie", "thanks", "thank you；thanks", "谢谢=thanks;thank you|非常谢谢=thanks a lot", "谢谢你的帮助。=Thank you for your help.", "感谢|多谢"},
        {"词典", "cí diǎn", "dictionary", "dictionary；lexicon", "词典=dictionary|英汉词典=English-Chinese dictionary", "这本词典很有用。=This dictionary is very useful.", "字典|辞书"},
        {"中国", "zhōng guó", "China", "China", "中国=China|中国人=Chinese", "我爱中国。=I love China.", "中华|华夏"},
        {"学习", "xué xí", "study", "study；learn", "学习=study;learn|学习英语=learn English", "我们每天学习。=We study every day.", "读书|研究"},
    };

    /** Entries by lower-case word; renderings word to word, English to Chinese and back. */
    static final Map<String, String[]> ENTRIES = new HashMap<>();
    static final Map<String, String> TO_CHINESE = new HashMap<>();
    static final Map<String, String> TO_ENGLISH = new HashMap<>();
    static int longestChinese = 1;

    static {
        for (String[] e : WORDS) {
            ENTRIES.put(e[0].toLowerCase(Locale.ROOT), e);
            if (isAsciiWordChar(e[0].charAt(0))) {
                TO_CHINESE.put(e[0].toLowerCase(Locale.ROOT), e[2]);
                TO_ENGLISH.putIfAbsent(e[2], e[0]);
            } else {
                TO_ENGLISH.put(e[0], e[2]);
            }
        }
        for (String key : TO_ENGLISH.keySet()) {
            longestChinese = Math.max(longestChinese, key.length());
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/DictServiceStub.java PORT [softVersion [pageVersion]]");
            System.exit(2);
        }
        String softVersion = args.length > 1 ? args[1] : DEFAULT_SOFT_VERSION;
        String pageVersion = args.length > 2 ? args[2] : DEFAULT_PAGE_VERSION;
        ServerSocket server = start(Integer.parseInt(args[0]), softVersion, pageVersion);
        System.out.println("DictServiceStub on 127.0.0.1:" + server.getLocalPort()
                + " (soft version " + softVersion + ", page version " + pageVersion + ")");
    }

    /** Starts a stub on 127.0.0.1:port (0 picks a free port) with the default versions. */
    public static ServerSocket start(int port) throws IOException {
        return start(port, DEFAULT_SOFT_VERSION, DEFAULT_PAGE_VERSION);
    }

    /** Answers each connection to 127.0.0.1:port (0 picks a free port) on its own thread until the socket is closed. */
    public static ServerSocket start(int port, String softVersion, String pageVersion) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, softVersion, pageVersion)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, SOURCE_NAME);
        acceptor.start();
        return server;
    }

    static void serve(Socket socket, String softVersion, String pageVersion) {
        try (Socket connection = socket) {
            handle(new Exchange(connection), softVersion, pageVersion);
        } catch (EOFException portCheck) {
            // closed before a whole request came, as a check that the port is open does
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** One request read from a connection, and the stream its answer goes to. */
    static final class Exchange {
        final String method;
        final URI uri;
        final Map<String, String> headers = new HashMap<>();
        final byte[] body;
        final OutputStream out;

        Exchange(Socket socket) throws IOException {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            String[] requestLine = readLine(in).split(" ");
            method = requestLine[0];
            uri = URI.create(requestLine[1]);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            in.readFully(body);
            out = socket.getOutputStream();
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** A header line, read as ISO-8859-1 up to CRLF. */
    static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException("connection closed in the request head");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    static void handle(Exchange exchange, String softVersion, String pageVersion) throws IOException {
        try {
            URI uri = exchange.uri;
            String host = exchange.header("X-Online-Host");
            if (host == null || host.isEmpty()) {
                host = uri.getRawAuthority() != null ? uri.getRawAuthority() : exchange.header("Host");
            }
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath().replaceAll("/+", "/");
            byte[] body = exchange.body;
            Map<String, String> p = new HashMap<>();
            addParams(p, uri.getRawQuery());
            String contentType = exchange.header("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                addParams(p, new String(body, StandardCharsets.ISO_8859_1));
            }
            System.out.println("[stub] " + exchange.method + " " + host + " " + path
                    + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));

            String base = "http://" + host;
            String keyfrom = p.getOrDefault("keyfrom", "");
            String imei = p.getOrDefault("imei", "");
            if (path.equals("/") && exchange.header("X-Online-Host") == null) {
                // the direct (CMNET) connection test: answered, but after the gateway's (CMWAP), as a
                // WAP phone sees it, so that the program settles on its CMWAP path
                sleep(DIRECT_TEST_DELAY_MS);
            }
            if (path.equals("/") || path.equals("/mainpage")) {
                reply(exchange, 200, WML, homePage(base + "/homeimage-" + pageVersion + ".png", keyfrom, imei));
            } else if (path.equals("/feedback")) {
                reply(exchange, 200, WML, "<wml><card title=\"反馈意见\"><p>" + esc(SOURCE_NAME + ": 感谢您的反馈 ("
                        + p.getOrDefault("prodtype", "") + ", " + keyfrom + ")") + "</p></card></wml>\n");
            } else if (path.equals("/search")) {
                reply(exchange, 200, XML, search(p.getOrDefault("q", "")));
            } else if (path.equals("/translate")) {
                long started = System.currentTimeMillis();
                String input = p.getOrDefault("i", "");
                String translation = translate(input);
                reply(exchange, 200, XML, XML_DECL + "<response errorCode=\"0\" elapsedTime=\""
                        + (System.currentTimeMillis() - started) + "\">\n<input>" + esc(input)
                        + "</input>\n<translation>" + esc(translation) + "</translation>\n</response>\n");
            } else if (path.equals("/softupdate")) {
                reply(exchange, 200, XML, XML_DECL + "<response>\n<version>" + esc(softVersion) + "</version>\n<url>"
                        + esc(base + "/download?version=" + enc(softVersion)) + "</url>\n</response>\n");
            } else if (path.equals("/download")) {
                reply(exchange, 200, WML, "<wml><card title=\"下载\"><p>" + esc(SOURCE_NAME + ": 示例词典 "
                        + p.getOrDefault("version", softVersion)) + "</p></card></wml>\n");
            } else if (path.equals("/pageupdate")) {
                reply(exchange, 200, XML, XML_DECL + "<response>\n<version>" + esc(pageVersion) + "</version>\n<url>"
                        + esc(base + "/mainpage?keyfrom=" + enc(keyfrom) + "&imei=" + enc(imei)) + "</url>\n<url>"
                        + esc(base + "/homeimage-" + pageVersion + ".png") + "</url>\n</response>\n");
            } else if (path.startsWith("/homeimage") && path.endsWith(".png")) {
                reply(exchange, 200, "image/png", image(path));
            } else {
                reply(exchange, 404, "text/plain; charset=utf-8", "not served by " + SOURCE_NAME + ": " + path + "\n");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain; charset=utf-8", e + "\n");
        }
    }

    /** Word lookup in the elements ContentParser renders; an unknown word gives the one-entry answer it reports as not found. */
    static String search(String query) {
        String[] e = ENTRIES.get(query.trim().toLowerCase(Locale.ROOT));
        StringBuilder x = new StringBuilder(XML_DECL).append("<y>\n<q>").append(esc(query.trim())).append("</q>\n");
        if (e == null) {
            return x.append("<br/>\n</y>\n").toString();
        }
        x.append("<r>").append(esc(e[0])).append("</r>\n<p>/").append(esc(e[1])).append("/</p>\n<ct><t>ec</t><tr>\n");
        for (String sense : e[3].split("\\|")) {
            x.append("<c>").append(esc(sense)).append("</c>\n");
        }
        x.append("</tr></ct>\n<w>\n");
        for (String web : e[4].split("\\|")) {
            String[] keyValues = web.split("=", 2);
            x.append("<k>").append(esc(keyValues[0])).append("</k><wt>");
            for (String value : keyValues[1].split(";")) {
                x.append("<v>").append(esc(value)).append("</v>");
            }
            x.append("</wt>\n");
        }
        x.append("</w>\n<s>");
        for (String sentence : e[5].split("\\|")) {
            String[] example = sentence.split("=", 2);
            x.append("<sc>").append(esc(highlight(example[0], e[0]))).append("</sc><st>").append(esc(example[1])).append("</st>");
        }
        x.append("</s>\n<similar-words>");
        for (String similar : e[6].split("\\|")) {
            x.append("<similar>").append(esc(similar)).append("</similar>");
        }
        x.append("</similar-words>\n<a href=\"").append(esc("http://" + HOME_HOST + "/search?q=" + enc(e[0]))).append("\">更多释义</a>");
        return x.append("\n<name>").append(SOURCE_NAME).append("</name>\n</y>\n").toString();
    }

    /** Marks the first occurrence of word in sentence with <b>..</b>, which ContentParser shows in red. */
    static String highlight(String sentence, String word) {
        int at = sentence.toLowerCase(Locale.ROOT).indexOf(word.toLowerCase(Locale.ROOT));
        if (at < 0) {
            return sentence;
        }
        int end = at + word.length();
        return sentence.substring(0, at) + "<b>" + sentence.substring(at, end) + "</b>" + sentence.substring(end);
    }

    /**
     * Word-by-word translation, line by line: English words become their Chinese rendering, runs of
     * Chinese are matched longest first to English words, anything unknown is kept as it is.
     * A space is put only between two ASCII words.
     */
    static String translate(String text) {
        StringBuilder out = new StringBuilder();
        String[] lines = text.split("\n", -1);
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n];
            StringBuilder result = new StringBuilder();
            int i = 0;
            while (i < line.length()) {
                char c = line.charAt(i);
                String token = null;
                String rendering = null;
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                } else if (isAsciiWordChar(c)) {
                    int j = i;
                    while (j < line.length() && (isAsciiWordChar(line.charAt(j)) || line.charAt(j) == '\'')) {
                        j++;
                    }
                    token = line.substring(i, j);
                    rendering = TO_CHINESE.getOrDefault(token.toLowerCase(Locale.ROOT), token);
                } else {
                    for (int len = Math.min(longestChinese, line.length() - i); len > 0 && token == null; len--) {
                        rendering = TO_ENGLISH.get(line.substring(i, i + len));
                        token = rendering == null ? null : line.substring(i, i + len);
                    }
                    if (token == null) {
                        token = rendering = String.valueOf(c);
                    }
                }
                if (result.length() > 0 && isAsciiWordChar(result.charAt(result.length() - 1))
                        && isAsciiWordChar(rendering.charAt(0))) {
                    result.append(' ');
                }
                result.append(rendering);
                i += token.length();
            }
            out.append(n > 0 ? "\n" : "").append(result);
        }
        return out.toString();
    }

    /** The home page as MainCanvas shows it (RichTextPage through ContentParser): image, then the two links. */
    static String homePage(String imageUrl, String keyfrom, String imei) {
        String tail = "keyfrom=" + enc(keyfrom) + "&imei=" + enc(imei);
        return "<wml><card><p align=\"center\"><br/><img src=\"" + esc(imageUrl) + "\" width=\"104\" height=\"39\"/><br/><br/>"
                + "<a href=\"" + esc("http://" + HOME_HOST + "/?" + tail) + "\">掌上首页</a><br/>"
                + "<a href=\"" + esc("http://" + HOME_HOST + "/feedback?prodtype=dict.client&" + tail) + "\">反馈意见</a>"
                + "</p></card></wml>\n";
    }

    /** A 104x39 banner PNG, its colour taken from the path (so each page version looks different). */
    static byte[] image(String path) throws IOException {
        int colour = 0x1c4b9f ^ (path.hashCode() & 0x3f3f3f);
        BufferedImage banner = new BufferedImage(104, 39, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < banner.getHeight(); y++) {
            for (int x = 0; x < banner.getWidth(); x++) {
                boolean edge = x < 2 || y < 2 || x >= banner.getWidth() - 2 || y >= banner.getHeight() - 2;
                banner.setRGB(x, y, edge ? 0xffffff : (y % 8 < 4 ? colour : colour | 0x404040));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(banner, "png", png);
        return png.toByteArray();
    }

    static void reply(Exchange exchange, int status, String contentType, String body) throws IOException {
        reply(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(Exchange exchange, int status, String contentType, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Server Error")
                + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        exchange.out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(exchange.method)) {
            exchange.out.write(body);
        }
        exchange.out.flush();
    }

    static void addParams(Map<String, String> into, String raw) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    /**
     * Undoes AppResources.urlEncode: '+' is a space and %xx are the bytes DataOutputStream.writeUTF
     * writes (UTF-8, but for NUL and characters beyond U+FFFF); other UTF-8 is taken too.
     * Characters the request line carried unencoded are its bytes (read as ISO-8859-1).
     */
    static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                bytes.write(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c < 256) {
                bytes.write(c);
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(u, 0, u.length);
            }
        }
        byte[] b = bytes.toByteArray();
        if (b.length < 65536) {
            byte[] framed = new byte[b.length + 2];
            framed[0] = (byte) (b.length >> 8);
            framed[1] = (byte) b.length;
            System.arraycopy(b, 0, framed, 2, b.length);
            try {
                return new DataInputStream(new ByteArrayInputStream(framed)).readUTF();
            } catch (IOException notModifiedUtf8) {
                // plain UTF-8 below
            }
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    static int hex(char c) {
        return Character.digit(c, 16);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** XML escapes; the client's parser knows exactly these five entities. */
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static boolean isAsciiWordChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }
}
