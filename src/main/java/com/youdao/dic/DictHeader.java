/*
 * Loads the dictionary configuration resource at construction and keeps its record count, its
 * index size and two string tables, words and phrases. readHeader walks a fixed layout:
 * fixed-width UTF-8 fields that are mostly read only to advance, six-byte numeric fields, then two
 * int counts, each followed in turn by that many length-prefixed strings. lookup and hasEntry use
 * the phrase table when index is 0 and the word table for any other index.
 */
package com.youdao.dic;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DictHeader {
	public DictHeader() {
		try {
			InputStream file = DictHeader.class.getResourceAsStream("/j2medict/dict.conf");
			DataInput di = new DataInputStream(file);
			readHeader(di);
			file.close();
		} catch (IOException e) {
			Dic.showAlert("HeaderFile error :\n" + e.toString());
		}
	}

	private void readHeader(DataInput input) throws IOException {
		// 256 bytes covers the widest field, since a prefixed length is at most 255.
		final byte[] b = new byte[256];
		final int nameLength = 24;
		final int width = 6;
		// The read order must match the file layout exactly, because skipped fields are read only
		// to move the input forward.
		DataFile.readFixedString(input, nameLength, b);
		DataFile.readFixedString(input, nameLength / 2, b);
		DataFile.readFixedInt(input, width, b);
		recordCount = DataFile.readFixedInt(input, width, b);
		indexSize = DataFile.readFixedInt(input, width, b);
		DataFile.readFixedString(input, nameLength / 2, b);
		DataFile.readFixedString(input, 8, b);
		DataFile.readFixedString(input, 32, b);
		wordCount = input.readInt();
		phraseCount = input.readInt();
		words = new String[wordCount];
		phrases = new String[phraseCount];
		for (int i = 0; i < wordCount; i++) {
			words[i] = DataFile.readPrefixedString(input, b);
		}
		for (int i = 0; i < phraseCount; i++) {
			phrases[i] = DataFile.readPrefixedString(input, b);
		}
	}

	public final int lookup(int index, String str) {
		if (index == 0)
			return DictionaryLoader.findIndex(phrases, str);
		else
			return DictionaryLoader.findIndex(words, str);
	}

	/**
	 * True when id is below the chosen table's length; for example, id 3 with 4 phrases gives
	 * true.
	 */
	public final boolean hasEntry(int index, int id) {
		if (index == 0) {
			if (phrases.length > id)
				return true;
			else
				return false;
		} else {
			if (words.length > id)
				return true;
			else
				return false;
		}
	}

	static int getIndexSize(DictHeader header) {
		return header.indexSize;
	}

	static int getRecordCount(DictHeader header) {
		return header.recordCount;
	}

	private int indexSize;
	private int recordCount;
	private int wordCount;
	private int phraseCount;
	private String[] words;
	private String[] phrases;
}
