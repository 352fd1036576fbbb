/*
 * Holds the outcome of a prefix search: the matched words, how many slots are filled, and whether
 * the index ran out before the array filled. Each setter returns the value it stores.
 */
package com.youdao.dic;

final class SearchResult {
	SearchResult() {
	}

	public boolean setComplete(boolean complete){
		return this.complete = complete;
	}
	public String[] setWords(String[] words) {
		return this.words = words;
	}
	public int setCount(int count){
		return this.count = count;
	}
	
	public boolean isComplete(){
		return complete;
	}
	public int getCount(){
		return count;
	}
	public String[] getWords(){
		return words;
	}
	private boolean complete;
	private int count;
	private String[] words;
}
