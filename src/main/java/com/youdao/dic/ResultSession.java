/*
 * Collects only the character data of a parsed response into a Vector and ignores element
 * structure. It passes itself to a ListenerPanel, which serves as both its RequestSender and its
 * XmlHttpClient. fetchResponse clears earlier results before sending.
 */
package com.youdao.dic;

import java.util.Vector;

public class ResultSession implements XmlHandler {
	RequestSender connector = null;
	Vector results = null;

	public ResultSession() {
		connector = new ListenerPanel(this);
		results = new Vector();
	}

	public XmlHttpClient getContext() {
		return (XmlHttpClient) connector;
	}

	public byte[] fetchResponse(String request, boolean lineFeedEscaped) {
		if (results != null) {
			results.removeAllElements();
		}
		return connector.send(request, null, 0, true);
	}

	public void startElement(String name, XmlElement atts) {
	}

	public void endElement(String name) {
	}

	public void characters(String ch) {
		results.addElement(ch);
	}

	public void endDocument() {
	}

	public Vector getResults() {
		return results;
	}
}
