/*
 * Keeps an element's attributes in order in a Vector. attribute returns null for an index past the
 * end, and addAttribute returns the item it stored.
 */
package com.youdao.dic;

import java.util.Vector;

public final class XmlElement extends XmlConnection {
	public final int attributeCount() {
		return items.size();
	}

	public final XmlAttribute attribute(int index) {
		if (items.size() > index) {
			return (XmlAttribute) items.elementAt(index);
		} else {
			return null;
		}
	}

	public final void clear() {
		items.removeAllElements();
	}

	final XmlAttribute addAttribute(XmlAttribute item) {
		items.addElement(item);
		return item;
	}

	private Vector items;

	public XmlElement() {
		items = new Vector();
	}
}
