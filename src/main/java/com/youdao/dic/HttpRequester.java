/*
 * Runs one HTTP exchange for an XmlConnection, keeping the connection and streams in the owner's
 * fields and parsing the reply with the owner's parseXml. execute picks the URL form from
 * Dic.connectionType, follows a Location header by recursing, and retries one failure. In its
 * finally it marks itself finished, cancels the owner's timer and usually clears Dic.connecting.
 * ConnectTimeoutTask reads getFinished and calls setRetryRequested from the Timer thread while
 * execute blocks.
 */
package com.youdao.dic;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

final class HttpRequester {

    private final XmlConnection owner;

    /**
     * Set in execute's finally; once it is true the timeout task does nothing.
     */
    private boolean finished;

    /**
     * Raised by the timeout task. execute checks it once the response code arrives and then gives
     * up this attempt.
     */
    private boolean retryRequested;

    HttpRequester(final XmlConnection owner) {
        this.owner = owner;
        this.finished = false;
        this.retryRequested = false;
    }

    /**
     * Returns parseXml's kept bytes, or null on error, abort, timeout takeover or the first-ask
     * path.
     */
    public final byte[] execute(String url, byte[] body, int mode, String method, int headerLen, boolean cacheable, boolean retried) {

        Dic.instance.startTestConnection();
        AppResources.activeRequests++;
        byte[] bytes = null;

        // serverUrl ends in '/', so "//q", "/q" and "q" all become serverUrl + "q".
        String localURL = owner.serverUrl + url;

        if (url.startsWith("//")) {
            localURL = owner.serverUrl + url.substring(2);
        } else if (url.startsWith("/")) {
            localURL = owner.serverUrl + url.substring(1);
        }

        byte t = Dic.connectionType;
        if (t == -1) {
            XmlConnection.onConnectionError();
            return null;
        }

        // Types 1 and 2 use hostUrl with url as given, so the leading slash is kept.
        if (t != 1 && t != 2) {
            String connectInfo = "connectCMWAP" + t;

        } else {
            String connectInfo = "connectCMNET" + t;

            localURL = XmlConnection.hostUrl + url;
        }

        XmlConnection.debugInfo = " url \u5730\u5740 " + localURL + "\n";

        try {
            XmlConnection.getLogger().debug("Try to connect = [" + localURL + "]");
            XmlConnection.requestStart = System.currentTimeMillis();

            owner.connection = (HttpConnection) Connector.open(localURL);

            // Only type 0 adds X-Online-Host, carrying the current host.
            if (t == 0) {
                XmlConnection.getLogger().debug("Set server url = [" + XmlConnection.host + "]");
                owner.connection.setRequestProperty("X-Online-Host", XmlConnection.host);
            }

            XmlConnection.getLogger().debug("Connection type = " + t);
            owner.connection.setRequestMethod(method);

            if (method.toUpperCase().equals("POST")) {
                owner.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }

            if (body != null && method.toUpperCase().equals("POST")) {
                System.out.println("Try to open data output stream.");
                owner.outputStream = ((OutputConnection) (owner.connection)).openDataOutputStream();
                owner.outputStream.write(body);
                System.out.println("finish open data output stream.");
            }

            // getResponseCode sends the request and blocks until the status arrives, so a timeout
            // that fires during that wait is caught by the check below.
            XmlConnection.getLogger().debug("connection ok = " + (owner.connection.getResponseCode() == HttpConnection.HTTP_OK));

            if (retryRequested) {
                retryRequested = false;
                owner.closeStreams();
                return null;
            }

            // 如果HTTP返回状态是Moved Permanently或Moved Temporarily
            String location = null;
            location = owner.connection.getHeaderField("Location");
            XmlConnection.getLogger().debug("new_uri=" + location);

            if (location != null && !"".equals(location)) {
                XmlConnection.getLogger().debug("Try jumper.");
                owner.connection.close();
                XmlConnection.debugInfo = XmlConnection.debugInfo + " \u8df3\u8f6c " + location + "\n";

                AppResources.currentUrl = location;

                if (location.indexOf("http://") == 0) {
                    location = location.substring(7, location.length());
                }

                int index = location.indexOf("/");

                if (index == -1) {
                    XmlConnection.host = location;
                    index = location.length();
                    location = location + "/";
                } else {
                    XmlConnection.host = location.substring(0, index);
                }

                // serverUrl returns to its gateway value and retried is reset, so the new location
                // gets its own retry.
                owner.serverUrl = "http://10.0.0.172:80/";
                location = location.substring(index, location.length());
                return execute(location, body, mode, method, headerLen, cacheable, false);
            }

            owner.inputStream = ((InputConnection) owner.connection).openDataInputStream();
            XmlConnection.getLogger().debug("success open data input stream.");

            // First-ask path: the opened response is dropped and FirstAskThread reissues the
            // query. Setting retrying makes the finally leave Dic.connecting as it is, once.
            if (AppResources.ready && Dic.currentConnectionType() == 0) {
                XmlConnection.getLogger().debug("IS first asking.");
                AppResources.ready = false;

                new FirstAskThread(this).start();
                owner.closeStreams();

                XmlConnection.setRetrying(owner, true);

                return null;
            }

            // parseXml sets noResult when parsing fails or when neither <translation> nor <y>
            // appears. Throwing here sends that case to the catch below and so into the single
            // retry.
            XmlConnection.setNoResult(owner, false);
            bytes = owner.parseXml(owner.inputStream, null, mode, headerLen, true);

            if (XmlConnection.getNoResult(owner)) {
                XmlConnection.setNoResult(owner, true);
                // 空结果
                throw new Exception("Parse error.");
            }

            if (Dic.currentConnectionType() == 0) {
                AppResources.ready = true;
            }

            // abort() has already closed everything and decremented the count.
            if (owner.aborted) {
                owner.closeStreams();
                return null;
            }

            AppResources.activeRequests--;
            if (AppResources.activeRequests < 0) {
                AppResources.activeRequests = 0;
            }

            owner.closeStreams();

        } catch (SecurityException e) {
            Dic.connectionTestEnabled = false;
            XmlConnection.networkError = true;

            if (AppResources.display.getCurrent() instanceof UpdateForm) {
                UpdateForm f = (UpdateForm) AppResources.display.getCurrent();
                f.showNetworkError();
            }

            XmlConnection.onConnectionError();
            return bytes;
        } catch (Exception ex) {
            owner.closeStreams();
            XmlConnection.getLogger().debug("Connection error! failed " + ex.toString());
            XmlConnection.getLogger().debug("time 1:" + (System.currentTimeMillis() - XmlConnection.requestStart));
            Dic.resetConnectionType();

            if (!retried) {
                bytes = execute(url, body, mode, method, headerLen, cacheable, true);
            } else {
                XmlConnection.onConnectionError();
                bytes = null;
            }

            ex.printStackTrace();

            AppResources.activeRequests--;
            if (AppResources.activeRequests < 0) {
                AppResources.activeRequests = 0;
            }

            XmlConnection.getLogger().debug("time 2:" + (System.currentTimeMillis() - XmlConnection.requestStart));
            return bytes;
        } finally {
            XmlConnection.getLogger().debug("connectH_get() 902 :  set connecting to be false");

            if (!XmlConnection.getRetrying(owner)) {
                Dic.connecting = false;
            } else {
                XmlConnection.setRetrying(owner, false);
            }

            // Marks completion for the timeout task and cancels its timer, whichever path
            // returned.
            finished = true;
            if (owner.timer != null) {
                owner.timer.cancel();
                owner.timer = null;
            }

        }

        return bytes;
    }

    boolean getFinished() {
        return finished;
    }

    boolean setRetryRequested(final boolean retryRequested) {
        return this.retryRequested = true;
    }
}
