/*
 * Runs the network lookup behind a dictionary result page and hands its results to a repaint loop.
 * requestUrl records the target, resets flags, aborts any request still in flight and starts a
 * DataLoadThread. That thread calls loadXmlData, which resolves the URL and sends the request
 * through the XmlConnection, or parses a supplied body directly. parseResult then builds the image
 * and label arrays and fills the images from a record store or the default logo. The static dirty
 * flag and lock are shared with update, which repaints when dirty and then blocks until
 * notifyWaiters wakes it.
 */
package com.youdao.dic;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class DictResultPage
        extends DictBasePage
{

    /**
     * Each call starts a new thread, so several can be alive at once; loadXmlData being
     * synchronized on the page makes their loads run one at a time.
     */
    public final void startLoading() {
        DataLoadThread loader = new DataLoadThread(this);
        loader.start();
    }

    protected final void resetState() {
        clearFlags();
        resetData();
    }

    private void clearFlags() {
        this.loading = false;
        // -1 is the "no images" marker that parseResult tests before building its arrays.
        this.lastImageIndex = -1;
        this.ready = false;
    }

    protected final void resetData() {
        this.actionFlag = 0;
        this.images = null;
        this.labels = null;
        this.focused = false;
        new Vector();
        this.hitBounds = null;
        // hitBounds is reallocated as eight ints rather than left null.
        this.hitBounds = new int[8];
        this.scrollBarVisible = false;
        reset();
        resetScroll();
    }

    /**
     * Sets busy on entry; each early return clears busy and loading again, so a refused load
     * leaves the page idle.
     */
    final synchronized void loadXmlData() {
        this.busy = true;
        if ((!this.reloadAllowed) || (this.loading)) {
            this.loading = false;
            this.busy = false;
            return;
        }
        if ((!this.hasData) || (this.loading)) {
            this.loading = false;
            this.busy = false;
            return;
        }
        this.log.log("loadXml: Reload Data.");
        // Counts requests in flight; DataLoadThread polls this and requestUrl aborts the connector
        // while it is above zero.
        this.pendingRequests += 1;
        this.connector.aborted = false;
        this.connecting = true;
        try {
            connect();
        } finally {
            this.log.log("Finish net connect.");
        }
        this.pendingRequests -= 1;
        System.gc();
        this.log.log("Start do xml.");
        this.log.log("time 3:" + (System.currentTimeMillis() - XmlConnection.requestStart));
        // Parsing happens on the loader thread, still holding the page lock.
        parseResult();
    }

    private void connect()
    {
        this.log.log("start connection by type.");
        ContentParser parser = new ContentParser(this);
        this.connecting = true;
        // Mode 2 means requestUrl supplied a body, so the bytes are parsed locally with no network
        // request. A parse error moves the page to ERROR. The mode becomes -1 so the next request
        // goes to the network.
        if (this.requestMode == 2) {
            try {
                this.connector.parseXml(null, this.bodyBytes, 0, 0, true);
            } catch (Exception e) {
                e.printStackTrace();
                this.log.log("Set state to be error. after ParseXML()");
                this.state = ERROR;
            }
            this.requestMode = -1;
            return;
        }
        this.baseUrl = AppResources.hostUrl(AppResources.currentUrl);
        if (!this.url.startsWith("http://")) {
            if (this.url.startsWith("/")) {
                if (!this.serverHost.startsWith("http://")) {
                    this.serverHost = ("http://" + this.serverHost);
                }
                this.url = (this.serverHost + this.url);
            } else {
                this.url = (this.baseUrl + this.url);
            }
        }
        String[] urlParts = splitURL(this.url);
        // splitURL returns null only for an empty URL; then no request is made.
        if (urlParts == null) {
            return;
        }
        // A URL with its own host replaces the remembered host, while a hostless one borrows it,
        // so later relative links resolve against the last host used.
        if (!"".equals(urlParts[0])) {
            this.serverHost = urlParts[0];
        } else {
            urlParts[0] = this.serverHost;
        }
        this.connector.serverUrl = "http://10.0.0.172:80/";
        XmlConnection.host = urlParts[0];
        XmlConnection.hostUrl = ("http://" + XmlConnection.host);
        this.connecting = true;
        if (this.httpMethod.equals("POST")) {
            this.connector.requestWithTimeout(("/" + urlParts[1]), null, 0, "GET", 0, false, false);
            this.postData = null;
            this.httpMethod = "GET";
        } else {
            this.connector.requestWithTimeout(("/" + urlParts[1]), null, 0, "GET", 0, false, false);
        }
    }

    // Splits a URL into { host, path }; returns null for a null or empty URL.
    private static String[] splitURL(String address) {
        if ((address == null) || "".equals(address)) {
            return null;
        }
        String[] parts = new String[2];
        parts[1] = "";
        if (address.toLowerCase().startsWith("http://")) {
            String rest = address.substring(7, address.length());
            parts[0] = rest;
            int slash = rest.indexOf("/");
            if (slash > 0) {
                parts[0] = rest.substring(0, slash);
                parts[1] = rest.substring(slash);
            }
        } else {
            parts[0] = "";
            parts[1] = address;
        }
        return parts;
    }

    private synchronized void parseResult() {
        // Any value other than -1 means images were found. Arrays of lastImageIndex + 1 slots are
        // built, and each label takes the matching imageUrls entry, or "" past the vector's end.
        // For example, index 2 with two URLs gives url0, url1, "".
        if (this.lastImageIndex != -1) {
            this.hasData = true;
            this.images = new Image[this.lastImageIndex + 1];
            this.labels = new String[this.lastImageIndex + 1];
            for (int i = 0; i < this.lastImageIndex + 1; i++) {
                if (i < this.imageUrls.size()) {
                    this.labels[i] = ((String) this.imageUrls.elementAt(i));
                } else {
                    this.labels[i] = "";
                }
            }
            this.imageUrls = null;
            notifyWaiters(true);
        }
        // Returns to row 1 when the current row plus the rows that fit on screen, less one,
        // exceeds itemCount. For example, row 5 with content height 200, offset 20 and row height
        // 30 gives 5 + 6 - 1 = 10, which resets if itemCount is 9.
        if (this.currentRow + (AppResources.contentHeight - this.offsetY) / this.rowHeight - 1 > this.itemCount) {
            this.currentRow = 1;
        }
        this.busy = false;
        // An ERROR set during connect is kept; any other state becomes NORMAL.
        if (this.state != ERROR) {
            this.state = NORMAL;
        }
        // Every image slot gets the same picture: record 1 when the store has records, else the
        // default logo. Any failure opening the store or decoding the bytes falls back to the logo
        // too.
        if ((AppResources.visible) && (this.lastImageIndex != -1)) {
            try {
                RecordStore store = RecordStore.openRecordStore("ydidata", true);
                Image image = null;
                byte[] record = store.getNumRecords() > 0 ? store.getRecord(1) : null;
                if (store != null) {
                    store.closeRecordStore();
                }
                if (record == null) {
                    image = AppResources.logo;
                } else {
                    image = Image.createImage(record, 0, record.length);
                }
                for (int i = 0; i < this.images.length; i++) {
                    this.images[i] = image;
                }
                layoutImages();
            } catch (Exception e) {
                for (int i = 0; i < this.images.length; i++) {
                    this.images[i] = AppResources.logo;
                }
                layoutImages();
            }
        }
        // Wakes the update loop so the new result is painted.
        notifyWaiters(true);
    }

    protected final void showLink() {
        // With no link selected in link mode, onReady runs and a repaint is requested.
        if ((this.linkMode) && (this.selectedLink < 0)) {
            onReady();
            notifyWaiters(true);
            return;
        }
        // Only actionFlag 1 acts; selectedLink is 1-based into links, and a bad index shows the
        // error page instead.
        if (this.actionFlag == 1) {
            if (this.busy) {
                this.loading = true;
            }
            this.focused = false;
            try {
                this.focusedLink = ((String[]) this.links.elementAt(this.selectedLink - 1));
            } catch (Exception e) {
                showError();
                return;
            }
            if (this.linkMode) {
                // A link starting with "local" starts a new network lookup of the view's hint
                // text. Any other link goes to the platform, or shows a network error message when
                // connection testing is off or the platform rejects the link.
                if (this.focusedLink[0].startsWith("local")) {
                    this.log.log("Start showlink. focusStr[0]:" + this.focusedLink[0]);
                    Dic.connecting = true;
                    requestUrl("http://dict.youdao.com/search?keyfrom=" + AppSettings.keyFrom + "&q="
                            + AppResources.urlEncode(AppResources.resultView.hintText)
                            + "&doctype=xml&xmlVersion=" + "m1.0"
                            + "&vendor=" + AppSettings.vendor + "&imei=" +
                            AppResources.urlEncode(AppResources.imei), null, false);
                } else {
                    try {
                        if (Dic.connectionTestEnabled) {
                            Dic.instance.platformRequest(this.focusedLink[0]);
                        } else {
                            Dic.setNetworkErrorMessage();
                        }
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                        Dic.setNetworkErrorMessage();
                    }
                }
            }
        }
    }


    /**
     * Called by showLink when no link is selected; empty here.
     */
    public void onReady()
    {
    }


    public final void requestUrl(String reqUrl, byte[] data, boolean isRepaint) {
        System.out.println(reqUrl);
        if (AppResources.ready) {
            AppResources.query = reqUrl;
        }
        AppResources.currentUrl = reqUrl;
        // A non-null body switches the next load to local parsing, mode 2, and marks the lookup as
        // local.
        if (data != null) {
            this.bodyBytes = data;
            this.requestMode = 2;
            AppResources.localLookup = true;
        } else {
            AppResources.localLookup = false;
        }
        this.url = reqUrl;
        this.loading = true;
        this.focusedLink = null;
        this.busy = true;
        // clearFlags resets loading to false so loadXmlData will accept the load; hasData is then
        // set so that it proceeds.
        clearFlags();
        this.hasData = true;
        // An in-flight request is aborted and loading raised again; DataLoadThread then waits for
        // the count to reach zero before loading the new URL.
        if ((this.pendingRequests > 0) && (this.connector != null)) {
            this.connector.abort();
            this.loading = true;
        }


        startLoading();
        if (isRepaint) {
            notifyWaiters(true);
        }
    }


    protected int requestMode = 0;
    protected int[] pageIndexes = new int[11];
    protected boolean connecting;
    /**
     * Highest image index in the last result, or -1 for none.
     */
    protected int lastImageIndex;
    protected boolean ready;
    private byte[] postData;
    protected String url;
    protected XmlConnection connector;
    private int pendingRequests = 0;
    private boolean reloadAllowed = true;
    protected byte[] bodyBytes;
    protected String[] focusedLink;
    protected boolean focused;
    protected boolean linkMode = true;
    boolean active = true;
    boolean closed;
    boolean stopped;
    boolean parsing;
    boolean pending;
    private String httpMethod = "GET";
    private String serverHost = "";
    private String baseUrl = "";
    String hintText = "请输入中英文单词或短语";
    private Logger log = Logger.getLogger(DictResultPage.class.getName());
    /**
     * Shared by all pages: set by notifyWaiters and cleared by update after a repaint.
     */
    private static boolean dirty = true;

    private static Object lock = new Object();

    public static void notifyWaiters(boolean repaint) {
        // Set before taking the lock, so a waiter woken here sees it.
        dirty = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Stopped or closed pages return at once. Otherwise pending keys are handled and the screen is
     * repainted when dirty and not paused. The call then blocks until the next notifyWaiters.
     */
    public final void update() {
        synchronized (lock) {
            if ((this.stopped) || (this.closed)) {
                return;
            }
            if ((dirty) && (!Dic.paused)) {
                handlePendingKeys();
                dirty = false;
                Dic.mainScreen.repaint();
            }
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives DataLoadThread access to the private log and request count.
     */
    static Logger getLog(DictResultPage resultPage) {
        return resultPage.log;
    }

    static int getPendingRequests(DictResultPage resultPage) {
        return resultPage.pendingRequests;
    }
}
