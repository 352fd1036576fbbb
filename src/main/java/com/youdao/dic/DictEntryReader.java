/*
 * Reads one UTF-8 record by number from a dictionary data file streamed from a resource. The
 * records are stored back to back, each after a two-byte length.
 */
package com.youdao.dic;

import java.io.DataInput;
import java.io.IOException;

public final class DictEntryReader extends DataFile {
	public DictEntryReader(String prefix, int dictIndex, int version) {
		super(DictionaryLoader.buildPath(prefix, dictIndex, version, false), false);
	}

	public final String readString(int id) throws IOException {
		final DataInput input = openInput();
		byte[] localBuf = new byte[1024];
		String result = null;
		// Earlier records are skipped by their lengths, so the cost grows with id. For example, id
		// 2 skips records 0 and 1 and then reads record 2.
		for (int i = 0; i <= id; i++) {
			final int len = input.readShort();
			if (i == id) {
				if (len > localBuf.length)
					localBuf = new byte[len];
				input.readFully(localBuf, 0, len);
				result = new String(localBuf, 0, len, "utf-8");
			} else {
				input.skipBytes(len);
			}
		}
		return result;
	}
}
