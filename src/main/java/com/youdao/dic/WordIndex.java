/*
 * Loads a word index resource into a fixed 12288-byte buffer. After a leading int word count, the
 * words sit back to back in order, each as one length byte followed by its UTF-8 bytes. indexOf
 * finds a word's position by exact match. search finds the first word with a given prefix and
 * collects the adjacent words that keep it. readFirstWords decodes the leading entries. All three
 * walk the buffer from its start.
 */
package com.youdao.dic;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class WordIndex {
	/**
	 * Read errors surface as IOException. Input beyond the buffer's 12288 bytes after the count is
	 * not read.
	 */
	public WordIndex(String filePrefix, int id, int ver) throws IOException {
		String file = DictionaryLoader.buildPath(filePrefix, id, ver, true);

		data = new byte[12288];

		long startTime = System.currentTimeMillis();
		InputStream inputFile = getClass().getResourceAsStream(file);

		try {
			DataInputStream inputStream = new DataInputStream(inputFile);
			wordCount = inputStream.readInt();

			// The count was read through inputStream, which wraps inputFile, so reading from
			// inputFile goes on right after the four count bytes.
			dataLength = inputFile.read(data, 0, data.length);
			// a stream may hand over fewer bytes than it holds: read on to its end
			int read;
			while (dataLength > 0 && dataLength < data.length
					&& (read = inputFile.read(data, dataLength, data.length - dataLength)) > 0) {
				dataLength += read;
			}
		} finally {
			inputFile.close();
		}

		long endTime = System.currentTimeMillis();

		DictionaryLoader.getLogger().log(
				"Open index file cost time = " + (endTime - startTime));
	}

	public final int indexOf(final String word) throws UnsupportedEncodingException {
		int index = -1;
		int pos = 0;
		final byte[] srcBuf = word.getBytes("utf-8");
		for (int i = 0; i < wordCount; i++) {
			// Each entry is one length byte followed by its bytes; "cat" takes 4 bytes, so the
			// next entry starts at pos + 4.
			final int len = data[pos];
			// Only entries with the same byte length are compared byte by byte. The result is the
			// zero-based entry number, or -1.
			if (len == srcBuf.length) {
				boolean ok = true;
				for (int j = 0; j < len; j++) {
					if (data[pos + 1 + j] != srcBuf[j]) {
						ok = false;
						break;
					}
				}
				if (ok) {
					index = i;
					break;
				}
			}
			pos += len + 1;
		}
		return index;
	}

	public final SearchResult search(final String word, int size) throws UnsupportedEncodingException {
		final byte[] srcBuf = word.getBytes("utf-8");
		int pos = 0;
		int index = -1;
		for (int i = 0; i < wordCount; i++) {
			final int len = data[pos];
			// Takes the first entry whose bytes begin with the prefix. The loop breaks before pos
			// moves on, so pos still points at that entry for the collecting loop.
			if (len >= srcBuf.length) {
				boolean ok = true;
				for (int j = 0; j < srcBuf.length; j++) {
					if (data[pos + 1 + j] != srcBuf[j]) {
						ok = false;
						break;
					}
				}
				if (ok) {
					index = i;
					break;
				}
			}
			pos += len + 1;
		}
		if (index == -1)
			return null;
		int cnt = 0;
		final String[] result = new String[size];
		// Collects up to size entries starting at the first match. After the first, an entry must
		// be strictly longer than the prefix and begin with it, so the first entry that fails ends
		// the run.
		for (; cnt < size && pos < dataLength; cnt++) {
			final int len = data[pos];
			if (cnt != 0) {
				if (len <= srcBuf.length)
					break;
				boolean ok = true;
				for (int j = 0; j < srcBuf.length; j++) {
					if (data[pos + j + 1] != srcBuf[j]) {
						ok = false;
						break;
					}
				}
				if (!ok)
					break;
			}
			result[cnt] = new String(data, pos + 1, len, "utf-8");
			pos += len + 1;
		}
		SearchResult res = new SearchResult();
		// complete is true only when the walk reached the end of the data with slots still free,
		// for example 3 matches left with size 10. A stop on a mismatch leaves it false.
		res.setComplete(pos >= dataLength && cnt < size);
		res.setWords(result);
		res.setCount(cnt);
		return res;
	}
	
	/**
	 * Decodes the first size entries in order, so size should not exceed the word count.
	 */
	public final String[] readFirstWords(int size) throws UnsupportedEncodingException {
		long startTime = System.currentTimeMillis();
		final String[] result = new String[size];
		int pos = 0;
		for (int i = 0; i < size; i++) {
			final int len = data[pos];
			String word = new String(data, pos + 1, len, "utf-8");
			result[i] = word;
			pos += len + 1;
		}
		long endTime = System.currentTimeMillis();
		DictionaryLoader.getLogger().log(
				"Get first words cost time = " + (endTime - startTime));
		return result;
	}

	private byte[] data;
	private int dataLength;
	private int wordCount;
}
