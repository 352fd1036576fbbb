/*
 * Timer task that, 30 seconds after XmlConnection.requestWithTimeout starts a request, takes over
 * from an HttpRequester that has not finished. It flags the old requester so it gives up once its
 * response code arrives, sets Dic.connectionType to -1, and reruns the same arguments through a
 * fresh requester.
 */
package com.youdao.dic;

import java.util.TimerTask;

final class ConnectTimeoutTask extends TimerTask {

    private final XmlConnection owner;
    private final HttpRequester requester;
    private final String url;
    private final byte[] body;
    private final int mode;
    private final String method;
    private final int headerLen;
    private final boolean cacheable;
    private final boolean retried;

    ConnectTimeoutTask(final XmlConnection owner,
            final HttpRequester requester,
            final String url,
            final byte[] body,
            final int mode,
            final String method,
            final int headerLen,
            final boolean cacheable,
            final boolean retried) {

        this.owner = owner;
        this.requester = requester;
        this.url = url;
        this.body = body;
        this.mode = mode;
        this.method = method;
        this.headerLen = headerLen;
        this.cacheable = cacheable;
        this.retried = retried;

    }

    /**
     * Runs on the Timer thread. The retry's execute reads Dic.connectionType, and while it is
     * still -1 it reports a connection error and returns null.
     */
    public final void run() {
        if (!requester.getFinished()) {
            requester.setRetryRequested(true);
            Dic.connectionType = -1;

            final HttpRequester retry = new HttpRequester(owner);
            retry.execute(url, body, mode, method, headerLen, cacheable, retried);

        }
    }
}
