/*
 * Tries to open an HTTP connection in one mode on its own thread and reports the outcome through
 * shared state on Dic. The constructor clears the done flag for its mode, and run opens the
 * connection and wakes threads waiting on dic. The response check is skipped if Dic.connectionType
 * is already set. On HTTP 200 the thread stores its mode in Dic.connectionType under Dic's lock.
 * In every case the finally block closes the connection, sets the mode's done flag and notifies
 * both monitors.
 */
package com.youdao.dic;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

final class ConnectionThread implements Runnable {

	private final Dic dic;
	private byte mode;

	ConnectionThread(Dic dic, byte mode) {
		this(dic, mode, (byte) 0);
	}

	/**
	 * The third argument is not used. Mode 1 clears the cmnet flag, mode 0 clears the cmwap flag,
	 * and any other mode touches neither.
	 */
	private ConnectionThread(Dic dic, byte mode, byte bug) {
		this.dic = dic;
		this.mode = mode;
		if (this.mode == 1) {
			Dic.setCmnetDone(dic, false);
		} else if (this.mode == 0) {
			Dic.setCmwapDone(dic, false);
		}
	}

	public final void run() {
		Dic.getLogger().log("Start open [t=" + mode + "] connection !");
		HttpConnection connection = null;
		int responseCode;
		long time = System.currentTimeMillis();
		try {
			connection = Dic.openConnection(dic, mode);
			// Threads waiting on dic are woken as soon as the connection object exists, before any
			// response has arrived.
			synchronized (dic) {
				dic.notifyAll();
			}
			Dic.getLogger().log(
					"Host: " + connection.getHost() + ", URL: " + connection.getURL());
			Dic.getLogger().log("Start get response [t=" + mode + "]");
			// another connection has already succeeded
			if (Dic.connectionType != -1) return;
			Dic.getLogger().log("start connection " + mode + ": " + System.currentTimeMillis());
			// This call blocks until the server replies, and the two log lines around it record
			// how long that takes.
			responseCode = connection.getResponseCode();
			Dic.getLogger().log("end connection " + mode + ": " + System.currentTimeMillis());
			if (responseCode == HttpConnection.HTTP_OK) {
				Dic.getLogger().log("Get response successed [t=" + mode + "]");
				// The mode is written under the same lock that waiters use, so a woken waiter
				// reads the winning mode.
				synchronized (Dic.getLock(dic)) {
					Dic.connectionType = mode;
					Dic.getLock(dic).notifyAll();
				}
			} else {
				Dic.getLogger().log("Get response failed [t=" + mode + "]");
			}
		} catch (SecurityException e) {
			// A SecurityException still wakes dic's waiters. It also sets the global error flag
			// and, if the update form is on screen, makes it show a network error.
			synchronized (dic) {
				dic.notifyAll();
			}
			XmlHttpClient.connectionError = true;
			if (ResourceHelper.display.getCurrent() instanceof UpdateForm) {
				UpdateForm cls = (UpdateForm) (ResourceHelper.display.getCurrent());
				cls.showNetworkError();
			}
		} catch (Exception e) {
			time = System.currentTimeMillis() - time;
			Dic.getLogger().log(
					"Get an Exception [t=" + mode + "] e=" + e.toString()
							+ " cost time = " + time + ", "
							+ System.currentTimeMillis());
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Lock waiters are woken even on failure, so they can recheck connectionType and the
			// done flags instead of blocking.
			synchronized (Dic.getLock(dic)) {
				Dic.getLock(dic).notifyAll();
			}
			// The done flag is set only after the connection is closed, and dic's waiters are then
			// notified so they see it.
			if (mode == 0) {
				Dic.setCmwapDone(dic, true);
			} else if (mode == 1) {
				Dic.setCmnetDone(dic, true);
			}
			synchronized (dic) {
				dic.notifyAll();
			}
		}
	}

	/**
	 * The started thread is returned so the caller can keep track of it.
	 */
	static Thread startThread(ConnectionThread conn) {
		Thread t = new Thread(conn);
		t.start();
		return t;
	}
}
