package com.youdao.dic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs the MIDlet com.youdao.dic.Dic once per test JVM in a headless MicroEmulator,
 * with its HTTP pointed through the JVM proxy setting at the dictionary service stand-in from
 * stubs/, and gives the tests the user's means: keys on the main canvas, commands on forms, and
 * what the screens show.
 */
final class Emulator {
    /** The network error messages the screen drew (each is drawn once, then cleared). */
    static final Vector<String> shownMessages = new Vector<String>();
    /** Held while the screen paints and while a key press is handled, as one event thread would. */
    private static final Object SCREEN = new Object();
    /** URLs the MIDlet handed to platformRequest, in order. */
    static final Vector<String> platformRequests = new Vector<String>();
    /**
     * This is held as Object because the stub class is only reached by reflection. It is the
     * service's ServerSocket, which proxyTo casts back.
     */
    static Object stub;
    /** Set when the MIDlet tells the emulator that it has ended. */
    static volatile boolean destroyed;
    /**
     * Created on the first proxyTo(null) and reused for the rest of the JVM.
     */
    private static ServerSocket deadNetwork;
    private static boolean started;

    private Emulator() {
    }

    /**
     * All test classes share one MIDlet. Once it has started, further calls return at once.
     */
    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // This is newer than the MIDlet-Version 1.0.2 written below, so the update job finds an
        // update.
        stub = startStub("1.0.3");
        // The proxy is set before the MIDlet starts, so its very first request already goes to the
        // service.
        System.setProperty("http.proxyHost", "127.0.0.1");
        proxyTo(stub);

        File jad = File.createTempFile("dic", ".jad");
        jad.deleteOnExit();
        Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        // The update tests rely on MIDlet-Version 1.0.2 here. A service reporting 1.0.3 yields an
        // update, and one reporting 1.0.2 yields none.
        w.write("MIDlet-1: Dic, /logo.png, com.youdao.dic.Dic\nMIDlet-Name: YoudaoDict\nMIDlet-Vendor: Youdao\n"
                + "MIDlet-Version: 1.0.2\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n"
                + "dicturi: /j2medict\nvendor: sampledict-jar\n");
        w.close();

        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent() {
                // Noting the message under SCREEN before the paint runs means a message that the
                // paint draws and then clears is still recorded.
                public void repaintRequest(int x, int y, int width, int height) {
                    synchronized (SCREEN) {
                        noteMessage();
                        super.repaintRequest(x, y, width, height);
                    }
                }
            };
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return Dic.class.getResourceAsStream(name);
            }

            // In MIDP, false means the MIDlet need not exit for the request, so it keeps running
            // and the tests can go on.
            public boolean platformRequest(String url) {
                platformRequests.addElement(url);
                return false;
            }
        };
        Common emulator = new Common(context) {
            public void notifyDestroyed(MIDletContext midlet) {
                destroyed = true;
                super.notifyDestroyed(midlet);
            }
        };
        // The in-memory record store starts empty in every JVM. The system class loader makes the
        // MIDlet's classes the ones the tests see, so Dic, AppResources and the screens can be
        // read and driven directly.
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320",
                "--propertiesjad", jad.getPath(), "com.youdao.dic.Dic")),
                new DeviceEntry("Resizable device", null, "org/microemu/device/resizable/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        // Startup counts as finished once the main screen is current and the home page has rows
        // beyond row 0.
        waitFor("the main screen", new Callable<Boolean>() {
            public Boolean call() {
                return Dic.instance != null && Dic.instance.dictionary != null && current() == Dic.mainScreen
                        && AppResources.resultView.items.size() > 1;
            }
        });
    }

    /** Starts a dictionary service stand-in that reports softVersion as the newest MIDlet version. */
    static Object startStub(String softVersion) throws Exception {
        // The stub lives in the default package, which a class in a named package cannot import,
        // so it is loaded by name.
        return Class.forName("DictServiceStub").getMethod("start", int.class, String.class, String.class)
                .invoke(null, 0, softVersion, "2");
    }

    /**
     * Points the emulator's HTTP at the given stub, or, when stub is null, at a network that takes each
     * connection and drops it unanswered. (A closed proxy port would not do: java.net then connects
     * directly, to the addresses in the code.)
     */
    static synchronized void proxyTo(Object stub) throws Exception {
        // A null stub means the dead network, which is a service with no keys.
        if (stub == null && deadNetwork == null) {
            deadNetwork = answering();
        }
        // Both the stub and the dead network are ServerSockets.
        System.setProperty("http.proxyPort", String.valueOf(((ServerSocket) (stub == null ? deadNetwork : stub)).getLocalPort()));
    }

    /**
     * A service to point the emulator's HTTP at (proxyTo): each request whose request line holds one of the
     * keys gets the HTTP response after that key; any other request is dropped unanswered.
     */
    static ServerSocket answering(final String... keysAndResponses) throws IOException {
        // Port 0 takes any free port, and binding to loopback keeps the service local to the test.
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread answers = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        InputStream in = socket.getInputStream();
                        StringBuffer head = new StringBuffer();
                        // The headers are read one byte at a time up to the blank line, or until
                        // the stream ends (c is -1). The request body is never read.
                        for (int c = 0; c >= 0 && head.indexOf("\r\n\r\n") < 0; ) {
                            c = in.read();
                            head.append((char) c);
                        }
                        // When no CRLF arrived, Math.max makes the request line empty rather than
                        // throwing.
                        String requestLine = head.substring(0, Math.max(0, head.indexOf("\r\n")));
                        // Keys are tried in order and the first match wins, so a catch-all key
                        // like " " must come last.
                        for (int i = 0; i < keysAndResponses.length; i += 2) {
                            if (requestLine.indexOf(keysAndResponses[i]) >= 0) {
                                OutputStream out = socket.getOutputStream();
                                out.write(keysAndResponses[i + 1].getBytes("UTF-8"));
                                out.flush();
                                break;
                            }
                        }
                        // Closing the socket with nothing written is how a request gets dropped
                        // unanswered.
                        socket.close();
                    }
                } catch (IOException closed) {
                    // the test has closed the service, or the test JVM ends
                }
            }
        };
        // Daemon, so the accept loop never keeps the test JVM alive.
        answers.setDaemon(true);
        answers.start();
        return server;
    }

    /** An HTTP 200 response carrying body. */
    static String ok(String body) throws IOException {
        // Content-Length counts UTF-8 bytes, not characters, because bodies can hold Chinese text.
        return "HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: "
                + body.getBytes("UTF-8").length + "\r\nConnection: close\r\n\r\n" + body;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The limit is 20 seconds, polled every 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static Displayable current() {
        return AppResources.display == null ? null : AppResources.display.getCurrent();
    }

    static void waitForScreen(final Class<?> type) throws Exception {
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(current());
            }
        });
    }

    /** A key press on the main canvas, as the device sends it, once the MIDlet takes keys again. */
    static void press(int keyCode) throws Exception {
        // The wait keeps a key press from landing while a request is still running.
        waitFor("the end of the running request", new Callable<Boolean>() {
            public Boolean call() {
                return !Dic.connecting;
            }
        });
        synchronized (SCREEN) { // a paint already under way must not draw and clear a message unseen
            Dic.mainScreen.keyPressed(keyCode);
        }
    }

    static void pressGame(int gameAction) throws Exception {
        press(Dic.mainScreen.getKeyCode(gameAction));
    }

    /** The text the page shows, row after row. */
    static String text(RichTextPage page) {
        StringBuffer all = new StringBuffer();
        // Vector methods lock the Vector itself, so holding that lock stops the MIDlet's thread
        // from adding rows mid-read.
        synchronized (page.items) {
            // Row 0 is skipped. Within a row the fields come in groups of five, and the text is
            // the third field of each group.
            for (int i = 1; i < page.items.size(); i++) {
                String[] row = (String[]) page.items.elementAt(i);
                for (int m = 2; m < row.length; m += 5) {
                    all.append(row[m]);
                }
                all.append('\n');
            }
        }
        return all.toString();
    }

    /** Waits until the page has finished loading and shows the given text. */
    static void waitForText(final DictResultPage page, final String expected) throws Exception {
        waitFor("\"" + expected + "\" on the page", new Callable<Boolean>() {
            public Boolean call() {
                // reset() clears busy when the parse begins; parsing stays set until every row is in
                return !page.busy && !page.parsing && !Dic.connecting && text(page).indexOf(expected) >= 0;
            }
        });
    }

    private static void noteMessage() {
        // The MIDlet's thread may clear the field at any time, so it is read once.
        String message = Dic.networkErrorMessage;
        if (message != null) {
            shownMessages.addElement(message);
        }
    }

    /** Waits until the screen has shown message, or is about to. */
    static void waitForMessage(final String message) throws Exception {
        waitFor(message, new Callable<Boolean>() {
            public Boolean call() {
                // Either the message has already been drawn, or it is still set and will be drawn
                // by the next paint.
                return shownMessages.contains(message) || message.equals(Dic.networkErrorMessage);
            }
        });
    }

    /** Draws the main canvas now, as the screen does after a change. */
    static void paint() {
        noteMessage();
        // The paint goes to an off-screen image. Nothing is displayed, but the paint's effects,
        // such as clearing a drawn message, still happen.
        Image screen = Image.createImage(Dic.mainScreen.getWidth(), Dic.mainScreen.getHeight());
        Dic.mainScreen.paint(screen.getGraphics());
    }

    /** Picks the command labelled label on the current screen, as its soft key does. */
    static void command(final String label) throws Exception {
        final Displayable screen = current();
        // Displayable does not make these methods public, so they are called through reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen)) {
            if (label.equals(((Command) c).getLabel())) {
                ((CommandListener) listener.invoke(screen)).commandAction((Command) c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Whether the current screen offers the command labelled label. */
    static boolean hasCommand(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(current())) {
            if (label.equals(((Command) c).getLabel())) {
                return true;
            }
        }
        return false;
    }
}
