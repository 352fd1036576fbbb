/*
 * Runs the app lifecycle. The first start reads app properties and loads or creates a stored
 * device id and cached connection type from a record store. It then shows a splash screen, then
 * the main canvas, and opens the dictionary. Later starts only restore the screen saved at pause.
 * Connection probing starts two ConnectionTask threads, one per connection type, waits on this
 * object, then polls the shared connectionType for about 15 seconds and saves any type found as
 * record 1. State is shared through statics so other classes can reach it.
 */
package com.youdao.dic;

import java.io.IOException;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Dic extends MIDlet {
    /**
     * Device property keys, tried in order; the first non-null value becomes the base of the
     * generated device id.
     */
    private String[] imeiKeys = new String[]{"IMEI", "com.nokia.mid.imei", "phone.IMEI", "com.siemens.IMEI", "com.sonyericsson.imei"};
    public static MainCanvas mainScreen = null;
    public static Dic instance;
    /**
     * Set after the first setup, so later startApp calls, for example after a pause, only restore
     * a screen.
     */
    private static boolean initialized = false;
    public static boolean paused = false;
    private static Logger logger;
    /**
     * Guards reads and resets of connectionType; getLock hands it to other classes.
     */
    private Object lock = new Object();
    /**
     * -1 means unknown; 0 and 1 are the two probed types. It is stored as the single byte of
     * record 1.
     */
    public static byte connectionType = -1;
    public static boolean connectionTestEnabled = true;
    /**
     * Set through setCmnetDone and setCmwapDone; the polling loop in startTestConnection stops
     * once both flags are true.
     */
    private boolean cmnetDone = false;
    private boolean cmwapDone = false;
    public DictionaryLoader dictionary;
    public static String version = null;
    private static String defaultVersion = "1.0.2";
    public static String networkErrorMessage;
    public static boolean connecting = false;
    private static int startCount = 0;
    /**
     * Screen captured in pauseApp and put back by the next startApp.
     */
    private Displayable previousScreen = null;

    public Dic() {
        // The static helpers such as resetConnectionType and currentConnectionType go through
        // instance, so it must be set before any of them run.
        instance = this;
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        logger.log("APP Paused.");
        this.previousScreen = AppResources.display.getCurrent();
        paused = true;
    }

    /**
     * Record 1 holds the connection type byte and record 2 holds the UTF-8 device id. A freshly
     * generated id is saved, so the same id is read back on later runs.
     */
    private void loadStorage() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("youdao_dict_storage", true);
            if (rs == null) {
                return;
            }
            boolean isImeiLoaded = false;
            int numRecords = rs.getNumRecords();
            byte[] record;
            // Record ids start at 1, so a store with one record holds only the type.
            if (numRecords > 0) {
                record = rs.getRecord(1);
                connectionType = record[0];
                logger.log(new StringBuffer().append("Get connection type = [").append(connectionType).append("]").toString());
            }
            if (numRecords > 1) {
                record = rs.getRecord(2);
                AppResources.imei = new String(record, "utf-8");
                // A stored id counts only if it contains the '-' added when it was generated;
                // otherwise a new one is generated below.
                if (AppResources.imei.indexOf('-') >= 0) {
                    isImeiLoaded = true;
                    logger.log(new StringBuffer().append("Load imei = [").append(AppResources.imei).append("]").toString());
                }
            }
            if (!isImeiLoaded) {
                // Use the first IMEI property the device provides
                int i = 0;
                while (i < this.imeiKeys.length) {
                    AppResources.imei = System.getProperty(this.imeiKeys[i]);
                    if (AppResources.imei == null) {
                        i++;
                    } else {
                        break;
                    }
                }
                if (AppResources.imei == null) {
                    AppResources.imei = "default";
                }

                // The current time is appended to make the id distinct, e.g. no device property
                // gives "default-123456789".
                AppResources.imei = new StringBuffer().append(AppResources.imei).append("-").append(System.currentTimeMillis()).toString();
                byte data[] = AppResources.imei.getBytes("utf-8");
                logger.log(new StringBuffer().append("Generated imei = [").append(AppResources.imei).append("]").toString());
                // With only the type record present, the id becomes record 2. With an empty store,
                // a -1 type placeholder goes in first so the id still lands at record 2.
                if (rs.getNumRecords() == 1) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    byte[] emptyType = new byte[]{-1};
                    rs.addRecord(emptyType, 0, 1);
                    rs.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception e) {
            // Any failure leaves AppResources.imei as far as it got, and startup carries on.
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception closeError) {
                    logger.log(new StringBuffer().append("Open record error : ").append(closeError.toString()).toString());
                }
            }
        }
    }

    private int getConnectionType() {
        synchronized (this.lock) {
            int i = connectionType;
            return i;
        }
    }

    public static void resetConnectionType() {
        synchronized (instance.lock) {
            connectionType = (byte) -1;
        }
    }

    public static int currentConnectionType() {
        return instance.getConnectionType();
    }

    /**
     * Probes only when probing is enabled and no type is known yet. It blocks the calling thread
     * until probing finishes, then saves the result.
     */
    public final void startTestConnection() {
        System.out.println(new StringBuffer().append("In startTestConnection: ").append(new Date(System.currentTimeMillis())).toString());
        System.gc();
        if (connectionTestEnabled && connectionType == (byte) -1) {
            Thread cmwapT = null;
            Thread cmnetT = null;
            long beginT = System.currentTimeMillis();
            try {
                synchronized (this) {
                    // Both threads get this object, and wait() releases its monitor. This thread
                    // then stays parked here until something calls notify on this object.
                    cmwapT = ConnectionTask.startThread(new ConnectionTask(this, (byte) 0));
                    cmnetT = ConnectionTask.startThread(new ConnectionTask(this, (byte) 1));
                    wait();
                }
                logger.log(new StringBuffer().append("ADD BY XIAOMING -- Start waiting....").append(System.currentTimeMillis()).toString());
                // Polls at most 150 times at 100 ms, about 15 seconds. It stops early once a type
                // is set or both done flags are true.
                for (int i = 0; i < 150; i++) {
                    if (connectionType != (byte) -1) {
                        logger.log(new StringBuffer().append("ADD BY XIAOMING -- Success! ").append(System.currentTimeMillis()).toString());
                        // Once a type is known, both threads are interrupted and cleared so the
                        // finally block skips them.
                        cmwapT.interrupt();
                        cmwapT = null;
                        cmnetT.interrupt();
                        cmnetT = null;
                        break;
                    } else if (this.cmwapDone && this.cmnetDone) {
                        break;
                    } else {
                        Thread.sleep(100);
                    }
                }
                logger.log("Finish waiting....");
                if (connectionType != (byte) -1) {
                    logger.log("CMWAP connected.");
                } else {
                    if (cmwapT != null && cmwapT.isAlive()) {
                        logger.log("Try to interrupt cmwap open thread.");
                        cmwapT.interrupt();
                        logger.log("Finish interrupt cmwap open thread.");
                    }
                    logger.log("Finish wait cmnet.");
                    if (connectionType == (byte) 1) {
                        logger.log("CMNET connected.");
                    }
                }
            } catch (Exception ex) {
                logger.log(new StringBuffer().append("Get an exception.").append(ex.toString()).toString());
            } finally {
                // Threads still alive after a timeout or an exception are interrupted here.
                if (cmwapT != null && cmwapT.isAlive()) {
                    logger.log("Try to interrupt cmwap open thread.");
                    cmwapT.interrupt();
                    logger.log("Finish interrupt cmwap open thread.");
                }
                if (cmnetT != null && cmnetT.isAlive()) {
                    logger.log("Try to interrupt cmnet open thread.");
                    cmnetT.interrupt();
                    logger.log("Finish interrupt cmnet open thread.");
                }
                logger.log(new StringBuffer().append("startTestConnection total cost time = ").append(System.currentTimeMillis() - beginT).toString());
                // A found type is written as record 1, added to an empty store or overwriting the
                // existing record, which matches what loadStorage reads.
                if (connectionType != (byte) -1) {
                    RecordStore rs = null;
                    try {
                        rs = RecordStore.openRecordStore("youdao_dict_storage", true);
                        byte data[];
                        if (rs.getNumRecords() == 0) {
                            data = new byte[1];
                            data[0] = connectionType;
                            rs.addRecord(data, 0, 1);
                        } else {
                            data = new byte[1];
                            data[0] = connectionType;
                            rs.setRecord(1, data, 0, data.length);
                        }
                    } catch (Exception e) {
                        // saving the connection type is best effort
                    } finally {
                        if (rs != null) {
                            try {
                                rs.closeRecordStore();
                            } catch (Exception closeError) {
                                logger.log(new StringBuffer().append("Open record error : ").append(closeError.toString()).toString());
                            }
                        }
                    }
                } else {
                    logger.log("Generating network connection failed.");
                }
            }
        }
    }

    public static void setNetworkErrorMessage() {
        networkErrorMessage = "网络无法使用，或者解析数据有误";
    }

    /**
     * startCount counts every call, and the "time N" log lines mark how far setup got on that
     * call.
     */
    protected void startApp() {
        try {
            startCount++;
            paused = false;
            if (!initialized) {
                String property = getAppProperty("MIDlet-Vendor");
                if (property != null && property.equalsIgnoreCase("oppo")) {
                }
                Logger.debugEnabled = false;
                logger = Logger.getLogger(getClass().getName());
                logger.log(new StringBuffer().append("The ").append(startCount).append(" time 1").toString());
                // The optional dicturi property replaces the directory later passed to
                // DictionaryLoader.
                property = getAppProperty("dicturi");
                if (property != null) {
                    AppResources.localDir = property;
                }
                version = getAppProperty("MIDlet-Version");
                System.out.println(new StringBuffer().append("Get version=").append(version).toString());
                if (version == null) {
                    version = defaultVersion;
                }
                // The key is built from the version, e.g. version 1.0.2 gives "mdict.1.0.2.java".
                AppSettings.keyFrom = new StringBuffer().append("mdict.").append(version).append(".java").toString();
                System.out.println(new StringBuffer().append("Keyfrom=").append(AppSettings.keyFrom).toString());
                logger.log(new StringBuffer().append("The ").append(startCount).append(" time 2").toString());
                property = getAppProperty("vendor");
                if (property != null) {
                    AppSettings.vendor = property;
                }
                // loadStorage runs before the Display is fetched, so its errors only reach the log
                // and the stack trace.
                loadStorage();
                AppResources.display = Display.getDisplay(this);
                SplashCanvas splash = new SplashCanvas();
                AppResources.display.setCurrent(splash);
                logger.log(new StringBuffer().append("The ").append(startCount).append(" time 3").toString());
                mainScreen = new MainCanvas();
                mainScreen.restart();
                AppResources.display.setCurrent(mainScreen);
                logger.log(new StringBuffer().append("The ").append(startCount).append(" time 4").toString());
                // initialized is set before the dictionary loads, so a load failure is not retried
                // on a later start; it only shows an alert.
                initialized = true;
                try {
                    this.dictionary = new DictionaryLoader(AppResources.localDir);
                } catch (IOException ex) {
                    logger.log(new StringBuffer().append("Load dict error.").append(ex.toString()).toString());
                    showAlert(new StringBuffer().append("Load dict error.").append(ex.toString()).toString());
                    ex.printStackTrace();
                }
            } else {
                logger.log(new StringBuffer().append("The ").append(startCount).append(" time 5").toString());
                // Falls back to the main canvas when nothing was saved, or when the pause happened
                // while the splash was showing.
                if (this.previousScreen == null || ((this.previousScreen instanceof SplashCanvas) && mainScreen != null)) {
                    AppResources.display.setCurrent(mainScreen);
                } else {
                    AppResources.display.setCurrent(this.previousScreen);
                }
            }
            System.gc();
        } catch (Exception e) {
            // Any setup failure is reported to the user through a short alert.
            showAlert(new StringBuffer().append("startApp error \n ").append(e.toString()).toString());
        }
    }

    /**
     * Errors from destroyApp are swallowed so notifyDestroyed is always reached.
     */
    public final void exitApp() {
        try {
            destroyApp(true);
        } catch (Exception e) {
        }
        notifyDestroyed();
    }

    public static void showAlert(String message) {
        // The alert lasts 2000 ms and replaces whatever screen is current.
        Alert alertUserAction = new Alert("真遗憾!", message, null, AlertType.INFO);
        alertUserAction.setTimeout(2000);
        AppResources.display.setCurrent(alertUserAction);
    }

    /**
     * Lets probe tasks report that they finished; each setter returns the value it stored.
     */
    static boolean setCmwapDone(Dic dic, boolean done) {
        dic.cmwapDone = done;
        return done;
    }

    static boolean setCmnetDone(Dic dic, boolean done) {
        dic.cmnetDone = done;
        return done;
    }

    static Logger getLogger() {
        return logger;
    }

    /**
     * Type 0 opens a fixed address and names the target host in the X-Online-Host header. Types 1
     * and 2 open the host directly with GET, and any other type returns null.
     */
    static HttpConnection openConnection(Dic dic, int type) throws IOException {
        HttpConnection conn = null;
        if (type == 0) {
            conn = (HttpConnection) Connector.open("http://10.0.0.172/", Connector.READ_WRITE, true);
            conn.setRequestProperty("X-Online-Host", "m.dictionary.example");
        } else if (type == 1 || type == 2) {
            conn = (HttpConnection) Connector.open("http://dict.dictionary.example");
            conn.setRequestMethod("GET");
        }
        return conn;
    }

    /**
     * Lets other classes synchronize on the same lock that guards connectionType.
     */
    static Object getLock(Dic dic) {
        return dic.lock;
    }
}
