/*
 * Reloads a SearchScreen off the calling thread: after a data change it polls every 200 ms until
 * the load count reaches zero, then clears pending work and reloads, showing an error on failure.
 */
package com.youdao.dic;

/**
 * 
 * 数据加载线程(装载数据)
 * 
 */
final class DataLoaderThread extends Thread {
	private final SearchScreen owner;

	DataLoaderThread(SearchScreen screen) {
		this.owner = screen;
	}

	public final void run() {
		try {
			if (this.owner.dataChanged) {
				while (SearchScreen.getLoadCount(this.owner) > 0) {
					this.owner.requested = true;
					try {
						sleep(200L);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				this.owner.requested = false;
			}
			try {
				SearchScreen.clearPending(this.owner, false);
				this.owner.reloadXml();
			} catch (Exception e) {
				this.owner.showError();
			}
		} finally {
			SearchScreen.getLog(this.owner).log("dataLoader() set connecting to be false");
			// Reset in finally so connecting ends even when reloading throws.
			Dic.connecting = false;
		}
	}


}
