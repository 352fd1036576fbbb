/*
 * Holder for a lookup outcome: a word array, a count and an end-reached flag, each set and read on
 * its own.
 */
package com.youdao.dic;

final class LookupResult {

	private String[] words;

	private boolean reachedEnd;
	
	private int count;

	void setReachedEnd(final boolean reachedEnd) {
		this.reachedEnd = reachedEnd;
	}

	void setWords(final String[] words) {
		this.words = words;
	}

	void setCount(final int count) {
		this.count = count;
	}

	boolean isReachedEnd() {
		return reachedEnd;
	}


	int getCount() {
		return count;
	}


	String[] getWords() {
		return words;
	}

}
