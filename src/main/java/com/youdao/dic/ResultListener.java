/*
 * Callbacks for parse events: element start with its attributes, element end, text and end of
 * document.
 */
package com.youdao.dic;

public interface ResultListener {
	public void startElement(String tag, XmlElement attrs);

	public void endElement(String tag);

	public void characters(String text);

	public void endDocument();
}
