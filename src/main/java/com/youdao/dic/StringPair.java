/*
 * A mutable pair of strings with getters and setters. The constructor stores both values as given,
 * nulls included.
 */
package com.youdao.dic;

public final class StringPair {
	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public final String getFirst() {
		return first;
	}

	public final void setFirst(String first) {
		this.first = first;
	}

	public final String getSecond() {
		return second;
	}

	public final void setSecond(String second) {
		this.second = second;
	}

	private String first;
	private String second;
}
