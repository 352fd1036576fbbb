/*
 * An XmlConnection whose one-argument constructor sets the listener that receives parse events.
 */
package com.youdao.dic;

public final class HttpTransfer extends XmlConnection {
	public HttpTransfer(ResultListener res) {
		listener = res;
	}

	public HttpTransfer() {
		super();
	}
}
