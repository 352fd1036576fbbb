package com.youdao.dic;

import java.util.Vector;

public final class XmlElement extends XmlConnection {
	public final int size() {
		return items.size();
	}

	public final PairItem isNameStartChar(int index) {
		if (items.size() > index) {
			return (PairItem) items.elementAt(index);
		} else {
			return null;
		}
	}

	public final void clear() {
		items.removeAllElements();
	}

	final PairItem add(PairItem item) {
		items.addElement(item);
		return item;
	}

	private Vector items;

	public XmlElement() {
		items = new Vector();
	}
}
