/*
 * Probes one connection type on its own thread. It opens an HTTP connection through Dic and asks
 * for the response code only while no type has been chosen. The first type to get HTTP 200 is
 * stored in Dic.connectionType. The constructor clears the per-type done flag and finally sets it
 * again, and waiters on the owner and on Dic's lock are woken along the way.
 */
package com.youdao.dic;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

final class ConnectionTask implements Runnable {

	private ConnectionTask(Dic dic, byte kind, byte ignored) {
		owner = dic;
		type = kind;
		if (type == 1) {
			Dic.setCmwapDone(dic, false);
		} else if (type == 0) {
			Dic.setCmnetDone(dic, false);
		}
	}

	public final void run() {
		long startTime;
		Dic.getLogger().log((new StringBuffer()).append("Start open [t=").append(type).append("] connection !").toString());
		HttpConnection con = null;
		startTime = System.currentTimeMillis();

		try {
			con = Dic.openConnection(owner, type);

			// Wakes threads waiting on the owner as soon as the connection object exists, before
			// any response has been read.
			synchronized (owner) {
				owner.notifyAll();
			}
			Dic.getLogger().log((new StringBuffer()).append(
							"Host: ").append(con.getHost()).append(", URL: ")
							.append(con.getURL()).toString());

			Dic.getLogger()
					.log((new StringBuffer()).append("Start get response [t=")
							.append(type).append("]").toString());
			// only probe while no connection type has been chosen yet
			if (Dic.connectionType == -1) {
				Dic.getLogger().log((new StringBuffer()).append("start connection ").append(type).append(": ").append(System.currentTimeMillis()).toString());
				int rc = con.getResponseCode();
				Dic.getLogger().log((new StringBuffer()).append("end connection ").append(type).append(": ").append(System.currentTimeMillis()).toString());
				if (rc == HttpConnection.HTTP_OK) {

					Dic.getLogger()
							.log((new StringBuffer())
									.append("Get response successed [t=")
									.append(type).append("]").toString());

					// Checked again under the lock so that when both types succeed, only the first
					// thread to get here sets the connection type.
					synchronized (Dic.getLock(owner)) {
						if (Dic.connectionType == -1)
							Dic.connectionType = type;
						Dic.getLock(owner).notifyAll();
					}

				} else {
					Dic.getLogger()
							.log((new StringBuffer())
									.append("Get response failed [t=")
									.append(type).append("]").toString());

				}
			}
		} catch (SecurityException e) {
			synchronized (owner) {
				owner.notifyAll();
			}
			// A SecurityException turns off further connection testing and flags a network error,
			// which is shown only if an UpdateForm is the current screen.
			Dic.connectionTestEnabled = false;
			XmlConnection.networkError = true;

			if (AppResources.display.getCurrent() instanceof UpdateForm) {
				UpdateForm f = ((UpdateForm) (AppResources.display
						.getCurrent()));
				f.showNetworkError();
			}
		} catch (Exception e) {
			long elapsed = (System.currentTimeMillis() - startTime);
			Dic.getLogger().log((new StringBuffer()).append("Get an Exception [t=").append(type).append("] e=").append(e.toString()).append(" cost time = ").append(elapsed).append(", ").append(System.currentTimeMillis()).toString());

		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs on every outcome, so both sets of waiters are woken and the done flag is set
			// even after an exception.
			synchronized (Dic.getLock(owner)) {
				Dic.getLock(owner).notifyAll();
			}
			if(type == 0) {
				Dic.setCmnetDone(owner, true);
			}else if(type == 1) {
				Dic.setCmwapDone(owner, true);
			}
			synchronized (owner) {
				owner.notifyAll();
			}
		}

	}

	ConnectionTask(Dic dic, byte kind) {
		this(dic, kind, (byte) 0);
	}
	private final Dic owner;
	private byte type;
	/**
	 * Starts the task on a new thread and returns that thread to the caller.
	 */
	static Thread startThread(ConnectionTask task) {
		Thread t = new Thread(task);
		t.start();
		return t;
	}
}
