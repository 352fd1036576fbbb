/*
 * Looks words up in a local dictionary kept as numbered index and data files for each word type: a
 * word whose first character is below 0x80 is type 1, any other is type 0. header.lookup picks the
 * file number, the index file gives suggestions or an entry position, and the data file gives the
 * definition text. Suggestions can run across consecutive files: while a file's result reports
 * complete, the next file is asked for the slots still free.
 */
package com.youdao.dic;

import java.io.IOException;

/**
 * 本地词库：dict.conf 给出每个索引文件的首词，索引文件给出词条位置，词条文件给出释义。
 * 类型 0 为中文词汇，1 为英文词汇。
 */
public final class DictionaryLoader {
	public DictionaryLoader(String prefix) throws IOException {
		this.prefix = prefix;
		header = new DictHeader();
	}

	/**
	 * Prefix d, id 3, version 2 and an index file give d/2_3.idx.
	 */
	static String buildPath(String prefix, int id, int version, boolean isIndex) {
		return prefix + "/" + version + "_" + id + (isIndex ? ".idx" : ".dic");
	}

	static Logger getLogger() {
		return log;
	}

	// 首词不大于 word 的最后一个文件
	static int findIndex(String[] firstWords, String word) {
		int i = 0;
		while (i + 1 < firstWords.length && firstWords[i + 1].compareTo(word) <= 0)
			i++;
		return i;
	}

	private static int getType(String word) {
		// An empty word throws StringIndexOutOfBoundsException here.
		return word.charAt(0) < 0x80 ? 1 : 0;
	}

	private SearchResult search(int type, int id, String word, int size) throws IOException {
		return header.hasEntry(type, id) ? new WordIndex(prefix, id, type).search(word, size) : null;
	}

	public final String[] fetchSuggestions(String word, int size) throws IOException {
		int type = getType(word);
		int id = header.lookup(type, word);
		// Slots that no file filled stay null in the returned array.
		String[] words = new String[size];
		int count = 0;
		SearchResult res = search(type, id, word, size);
		if (res == null) // 前缀比下一个文件的首词小时，匹配从下一个文件开始
			res = search(type, ++id, word, size);
		while (res != null) {
			System.arraycopy(res.getWords(), 0, words, count, res.getCount());
			count += res.getCount();
			res = res.isComplete() ? search(type, ++id, word, size - count) : null;
		}
		return words;
	}

	public final String fetchDefinition(String word) throws IOException {
		int type = getType(word);
		int id = header.lookup(type, word);
		int pos = new WordIndex(prefix, id, type).indexOf(word);
		if (pos == -1)
			return null;
		DictEntryReader reader = new DictEntryReader(prefix, id, type);
		try {
			return reader.readString(pos);
		} finally {
			reader.close();
		}
	}

	public final int getEnglishWordCount() {
		return DictHeader.getIndexSize(header);
	}

	public final int getChineseWordCount() {
		return DictHeader.getRecordCount(header);
	}

	private final String prefix;
	private final DictHeader header;
	private static final Logger log = Logger.getLogger(DictionaryLoader.class.getName());
}
