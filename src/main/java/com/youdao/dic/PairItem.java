package com.youdao.dic;

public final class PairItem extends XmlConnection {
	public final void unescapeXml(String first) {
		pair.setFirst(first);
	}

	public final void reencodeLatin1(String second) {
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
