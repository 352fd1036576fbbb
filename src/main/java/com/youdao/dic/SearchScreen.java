/*
 * Fetches online lookup results and fills the inherited image and text rows of the canvas. load
 * stores the URL, or post data that switches to parse-only mode 2, clears flags, cancels a running
 * connection and starts a loader thread. reloadXml guards a fetch with the parsing flag and calls
 * startConnection, which parses the post data or completes the URL and starts an XmlHttpClient
 * GET; applyData then builds the rows. Setting pending makes the current result be dropped once.
 * notifyUpdate and waitForUpdate share a static dirty flag and lock, so a waiting thread repaints
 * only after something marked the screen dirty and then sleeps until the next notifyUpdate.
 */
package com.youdao.dic;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * 查词屏幕(查询页面)
 */
public class SearchScreen extends BaseCanvas {
	/*WEB服务器地址*/
	private String host = "";
	/*文档URL中的路径*/
	private String basePath = "";
	/*搜索提示*/
	String inputPrompt = "请输入中英文单词或短语";
	/*当前查询进程在WEB服务器的连接数*/
	private int loadCount = 0;
	/*是否允许联网加载数据*/
	private boolean reloadAllowed = true;
	/*联网搜索模式*/
	protected int mode = 0;
	protected int[] indexes = new int[11];
	/*联网加载查询结果的信号, true时查询中*/
	protected boolean loading;
	/**
	 * Highest row index of the current result; -1 after clearFlags means no rows, and applyData
	 * then builds nothing.
	 */
	protected int maxIndex;
	/*过程是否已被暂停*/
	protected boolean paused;
	private byte[] cachedBytes;
	/*查询的URL*/
	protected String url;
	protected String[] focusStr;
	protected boolean hasLinks;
	protected boolean linkMode = true;
	boolean acceptingData = true;
	boolean layoutReady;
	boolean exiting;
	boolean stopped;
	boolean ready;
	/*httpclient的对象*/
	protected XmlHttpClient connection;
	/**
	 * Data for mode 2, handed straight to the parser instead of a network request.
	 */
	protected byte[] postData;
	/*请求方式,默认是GET*/
	private String method = "GET";
	/*解析信号*/
	boolean parsing = false;
	/*为true时跳过本次联网结果的处理*/
	private boolean pending = false;
	private Logger log = Logger.getLogger(SearchScreen.class.getName());
	/*错误信息*/
	protected String errorMessage = null;
	/*处理中的标识*/
	private boolean handling = false;
	/*需要重画的标识*/
	private static boolean dirty = true;
	/*重画等待用的锁*/
	private static Object lock = new Object();

	/**
	 * 
	 * 开启装载线程
	 * 
	 */
	public final void startLoader() {
		DataLoaderThread l = new DataLoaderThread(this);
		l.start();
	}

	public final void setPending(boolean pending) {
		this.pending = pending;
	}

	/**
	 * 
	 * Is the state 'pending'
	 * 
	 * @return
	 */
	public final boolean getPending() {
		return this.pending;
	}

	/**
	 * 
	 * 重置标识和数据
	 * 
	 */
	protected final void resetState() {
		clearFlags();
		resetData();
	}

	/**
	 * 
	 * 清除标识
	 * 
	 */
	private void clearFlags() {
		this.requested = false;
		this.maxIndex = -1;
		this.paused = false;
	}

	/**
	 * 
	 * 重置基类数据
	 * 
	 */
	protected final void resetData() {
		selectedFlag = 0;
		images = null;
		texts = null;
		hasLinks = false;
		new Vector();
		linkBounds = null;
		linkBounds = new int[8];
		scrollable = false;
		reset();
		clearPending();
	}

	/**
	 * 
	 * 从WEB服务器拉取数据
	 * 
	 */
	final void reloadXml() {
		// Re-entry guard: a call made while another is running returns at once; the finally below
		// clears the flag even when the fetch throws.
		if (this.parsing) { // 解析中就退出
			return;
		}
		this.parsing = true;

		try {
			// finished stays true for the length of a fetch; each early return puts it back to
			// false.
			this.finished = true;
			// 允许联网查询
			if (!this.reloadAllowed || this.requested) {
				this.requested = false;
				this.finished = false;
				return;
			}
			if (!this.dataChanged || this.requested) {
				this.requested = false;
				this.finished = false;
				return;
			}
			this.log.log("loadXml: Reload Data.");
			// loadCount is raised for the span of the connection and lowered in the finally, so
			// load sees a positive count only while one runs and cancels it.
			this.loadCount++;
			this.connection.aborted = false;
			this.loading = true;
			try {
				this.startConnection();
			} finally {
				this.log.log("Finish net connect.");
				this.loadCount--;
			}
			System.gc();
			this.log.log("Start do xml.");
			this.log.log(new StringBuffer().append("time 3:")
					.append(System.currentTimeMillis() - XmlHttpClient.requestStartTime)
					.toString());
			// A pending flag set during the fetch discards this result once and is cleared instead
			// of applying it.
			if (this.pending) {
				this.pending = false;
			} else {
				this.applyData();
			}
		} catch (Exception e) {
			// Any exception from the fetch or from applying its result ends in showError.
			this.showError();
		} finally {
			this.parsing = false;
		}
	}

	public final String getErrorMessage() {
		return this.errorMessage;
	}

	public final void setErrorMessage(String message) {
		this.errorMessage = message;
	}


	/**
	 * 
	 * 连接WEB服务器拉取数据
	 * 
	 */
	private void startConnection() {
		this.log.log("start connection by type.");
		new XmlResultHandler(this);
		
		this.loading = true;
		
		if (this.pending) {
			this.pending = false;
			return;
		} else if (this.mode == 2) { //仅仅解析
			try {
				this.connection.parseResponse(null, this.postData, 0, 0, true);
			} catch (Exception ex) {
				ex.printStackTrace();
				this.log.log("Set state to be error. after ParseXML()");
				this.state = 9;
			}
			this.mode = -1;

			return;
		} else { // 拼装URL,开始从网络拉取数据,作一些异常的处理
			this.basePath = ResourceHelper.baseUrl(ResourceHelper.statusText);
			if (!this.url.startsWith("http://")) {
				if (this.url.startsWith("/")) {
					if (!this.host.startsWith("http://")) {
						this.host = new StringBuffer().append("http://").append(this.host)
								.toString();
					}
					this.url = new StringBuffer().append(this.host).append(this.url).toString();
				} else {
					this.url = new StringBuffer().append(this.basePath).append(this.url).toString();
				}
			}
			String[] domainAndFile = resolveDomainAndFile(this.url);
			if (domainAndFile == null) {
				return;
			}
			// A URL with no domain reuses the stored host, and a found domain replaces it for
			// later relative URLs.
			if (!"".equals(domainAndFile[0])) {
				this.host = domainAndFile[0];
			} else {
				domainAndFile[0] = this.host;
			}
			this.connection.baseUrl = "http://10.0.0.172:80/";
			this.connection.host = domainAndFile[0];
			this.connection.hostUrl = new StringBuffer().append("http://")
					.append(this.connection.host).toString();
			this.loading = true;
			// Both branches send a GET for the file part; the POST branch then also drops
			// cachedBytes and resets method to GET.
			if (this.method.equals("POST")) {
				if (!this.connection.startConnection(
						new StringBuffer().append("/").append(domainAndFile[1]).toString(), null,
						0, "GET", 0, false, false, this)) {
					// When the connection fails to start, a pending flag is consumed instead of
					// setting the error message.
					if (this.pending) {
						this.pending = false;
					} else {
						this.errorMessage = "网络无法使用，或者解析数据有误";
					}
				}
				this.cachedBytes = null;
				this.method = "GET";
			} else {
				if (!this.connection.startConnection(
						new StringBuffer().append("/").append(domainAndFile[1]).toString(), null,
						0, "GET", 0, false, false, this)) {
					if (this.pending) {
						this.pending = false;
					} else {
						this.errorMessage = "网络无法使用，或者解析数据有误";
					}
				}
			}
			return;
		}
	}

	/**
	 * 
	 * 把URL拆分为域名和文件路径, URL为空时返回null
	 * 
	 */
	private static String[] resolveDomainAndFile(String url) {
		// A null or empty URL gives null, and startConnection then returns without connecting.
		if (url == null || "".equals(url)) {
			return null;
		}
		String[] parts = new String[2];
		parts[1] = "";
		if (url.toLowerCase().startsWith("http://")) {
			String rest = url.substring(7, url.length());
			parts[0] = rest;
			int slash;
			if ((slash = rest.indexOf("/")) > 0) {
				parts[0] = rest.substring(0, slash);
				parts[1] = rest.substring(slash);
			}
		} else {
			parts[0] = "";
			parts[1] = url;
		}
		return parts;
	}

	/**
	 * 
	 * 把结果填充
	 * 
	 */
	private synchronized void applyData() {
		// maxIndex + 1 rows are built; texts come from imageUrls and are padded with empty
		// strings, so maxIndex 2 with one URL gives {url0, "", ""}. imageUrls is dropped
		// afterwards.
		if (this.maxIndex != -1) {
			this.dataChanged = true;
			this.images = new Image[this.maxIndex + 1];
			this.texts = new String[this.maxIndex + 1];
			for (int i = 0; i < this.maxIndex + 1; i++) {
				if (i < this.imageUrls.size()) {
					this.texts[i] = ((String) this.imageUrls.elementAt(i));
				} else {
					this.texts[i] = "";
				}
			}
			this.imageUrls = null;
			notifyUpdate(true);
		}
		// If topRow plus the rows scrolled past, less one, goes beyond rowCount, the view returns
		// to row 1.
		if (this.topRow
				+ (ResourceHelper.scrollOffset - this.topOffset) / this.rowHeight - 1 > this.rowCount) {
			this.topRow = 1;
		}

		this.finished = false;
		// The error state 9 set during parsing survives; any other state becomes 1.
		if (this.state != 9) {
			this.state = 1;
		}

		// Every row shares one image: record 1 of the ydidata store, which is created when
		// missing, or the logo when the store is empty; any exception, such as record data that
		// cannot be decoded, gives every row the logo.
		if ((ResourceHelper.ready) && (this.maxIndex != -1)) {
			try {
				RecordStore rs = RecordStore.openRecordStore("ydidata", true);
				byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
				if (rs != null) {
					rs.closeRecordStore();
				}
				Image img;
				if (data == null) {
					img = ResourceHelper.logo;
				} else {
					img = Image.createImage(data, 0, data.length);
				}
				for (int i = 0; i < this.images.length; i++) {
					this.images[i] = img;
				}
				refresh();
			} catch (Exception e) {
				for (int i = 0; i < this.images.length; i++) {
					this.images[i] = ResourceHelper.logo;
				}
				refresh();
			}
		}
		notifyUpdate(true);
	}

	/**
	 * 
	 * 打开被选择的链接(发起访问连接请求)
	 * 
	 */
	protected final void openSelectedLink() {
		// handling blocks a second open while one runs, and Dic.connecting blocks it while a
		// request is in flight; each exit path below clears handling.
		if ((handling) || (Dic.connecting)) { // 限制重复操作
			return;
		}
		handling = true;
		// 无选中的链接
		if ((linkMode) && (this.focusIndex < 0)) {
			onIdle();
			notifyUpdate(true);
			handling = false;
			return;
		}

		if (this.selectedFlag == 1) {
			// 加载中则标记为已请求
			if (this.finished) {
				this.requested = true;
			}

			this.hasLinks = false;
			try {
				// altRows is indexed from focusIndex - 1; an index out of range or a row that is
				// not a String[] ends in showError.
				this.focusStr = ((String[]) this.altRows.elementAt(this.focusIndex - 1));
			} catch (Exception ex) {
				showError();
				handling = false;
				return;
			}
			if (linkMode) {
				// A link starting with local starts a new online search for the search box text,
				// with the query and device id URL-encoded; Dic.connecting is set first so further
				// opens are refused. Other links go to the platform, and a
				// ConnectionNotFoundException is only printed.
				if (this.focusStr[0].startsWith("local")) {
					this.log.log(new StringBuffer().append("Start showlink. focusStr[0]:")
							.append(this.focusStr[0]).toString());
					Dic.connecting = true;
					load(new StringBuffer().append("http://dict.example/search?keyfrom=")
									.append(AppSettings.keyFrom).append("&q=")
									.append(ResourceHelper.urlEncode(ResourceHelper.searchBox.inputPrompt))
									.append("&doctype=xml&xmlVersion=").append("m1.0")
									.append("&vendor=").append(AppSettings.vendor).append("&imei=")
									.append(ResourceHelper.urlEncode(ResourceHelper.imei))
									.toString(), null, false);
				} else {
					try {
						((MIDlet) Dic.instance).platformRequest(this.focusStr[0]);
					} catch (ConnectionNotFoundException cnfe) {
						cnfe.printStackTrace();
					}
				}
			}
		}
		handling = false;
	}

	/**
	 * 
	 * load() from web
	 * 
	 */
	public final void load(String url, byte[] postData, boolean reload) {
		System.out.println(url);
		ResourceHelper.statusText = url;
		// Post data switches the next fetch to parse-only mode 2 and sets localMode; without it
		// localMode is cleared and mode is left as it was.
		if (postData != null) {
			this.postData = postData;
			this.mode = 2;
			this.localMode = true;
		} else {
			this.localMode = false;
		}
		this.url = url;
		this.requested = true;
		this.finished = true;
		
		this.focusStr = null;
		clearFlags();
		this.dataChanged = true;
		// A fetch still counted in loadCount is cancelled, and requested is set again after the
		// cancel.
		if (this.loadCount > 0 && this.connection != null) {
			this.connection.cancel();
			this.requested = true;
		}
		// Each call starts a new loader thread.
		startLoader();
		if (reload) {
			notifyUpdate(true);
		}
	}

	public static void notifyUpdate(boolean repaint) {
		// Marks the screen dirty and wakes every thread waiting in waitForUpdate.
		dirty = true;
		System.gc();
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public final void waitForUpdate() {
		synchronized (lock) {
			// Once ready or exiting is set, returns at once without waiting.
			if (ready || exiting) {
				return;
			}
			// Keys are handled and a repaint requested only when dirty and the app is not paused;
			// the thread then waits on the lock, which wait releases, until the next notifyUpdate.
			if ((dirty) && (!Dic.paused)) {
				handleKeys();
				dirty = false;
				((Canvas) Dic.mainScreen).repaint();
			}
			try {
				lock.wait();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	public void onIdle() {
	}

	static int getLoadCount(SearchScreen screen) {
		return screen.loadCount;
	}

	static boolean clearPending(SearchScreen screen, boolean flag) {
		// Clears the pending flag and returns false.
		return screen.pending = false;
	}

	static Logger getLog(SearchScreen screen) {
		return screen.log;
	}

}
