package com.youdao.dic;

/**
 * 
 * 数据加载线程(装载数据)
 * 
 */
final class DataLoaderThread extends Thread {
	private final y owner;

	DataLoaderThread(y screen) {
		this.owner = screen;
	}

	public final void run() {
		try {
			if (this.owner.dataChanged) {
				while (y.getLoadCount(this.owner) > 0) {
					this.owner.requested = true;
					try {
						sleep(200L);
					} catch (InterruptedException localInterruptedException) {
						localInterruptedException.printStackTrace();
					}
				}
				this.owner.requested = false;
			}
			try {
				y.clearPending(this.owner, false);
				this.owner.reloadXml();
			} catch (Exception localException) {
				this.owner.handleError();
			}
		} finally {
			y.getLog(this.owner).log("dataLoader() set connecting to be false");
			Dic.linkOpening = false;
		}
	}


}
