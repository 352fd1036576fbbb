/*
 * An XmlConnection that holds a name/value pair. The setters and getters forward to one
 * StringPair, which starts as two empty strings.
 */
package com.youdao.dic;

public final class PairItem extends XmlConnection {
	public final void setName(String first) {
		pair.setFirst(first);
	}

	public final void setValue(String second) {
		pair.setSecond(second);
	}

	public final String getFirst() {
		return pair.getFirst();
	}

	public final String getSecond() {
		return pair.getSecond();
	}

	private StringPair pair = new StringPair("", "");
}
