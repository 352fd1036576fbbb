/*
 * Gives a DataInput over a data file that is either read fully into memory through a file
 * connection or streamed from a class resource. Callers pick the mode at construction, call
 * openInput for each read pass and close when done. The static helpers decode fixed-width UTF-8
 * strings, space-padded decimal numbers and length-prefixed strings from any DataInput.
 */
package com.youdao.dic;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

class DataFile {
	public final void close() throws IOException {
		if (!inMemory)
			stream.close();
	}

	/**
	 * With readWholeFile set, filename is opened through Connector; otherwise it names a classpath
	 * resource. Any failure, checked or not, leaves the constructor through rethrow.
	 */
	public DataFile(String filename, boolean readWholeFile)
	{
		try {
			inMemory = readWholeFile;
			if (readWholeFile) {
				DictionaryLoader.getLogger().log(
						"Mobile file name = " + filename);
				FileConnection file_con = null;
				file_con = (FileConnection) Connector.open(filename);
				DataInputStream dis = null;
				int pos = 0;
				int read = 0;
				try {
					dis = file_con.openDataInputStream();
					// The size is cast to int, so the whole file must fit in one array.
					int tempLen = (int) file_con.fileSize();
					data = new byte[tempLen];
					int count = 0;
					int cacheSize = 1024;
					// read the whole file in chunks of at most cacheSize bytes
					while (true) {
						count = (cacheSize < tempLen) ? cacheSize : tempLen;
						// Ends at end of stream, or once a final short chunk has come in whole;
						// otherwise pos and the remaining length move on by the bytes read.
						if((read = dis.read(data, pos, count)) == -1 || ((count < cacheSize) && (read == count))) {
							break;
						}
						pos += read;
						tempLen -= read;
					}
				} finally {
					if (dis != null)
						dis.close();
					if (file_con != null)
						file_con.close();
				}
			} else {
				stream = DataFile.class.getResourceAsStream(filename);
			}
		} catch (Throwable ex) {
			throw DataFile.<RuntimeException>rethrow(ex);
		}
	}

	/**
	 * In memory mode each call opens a fresh stream at byte 0 of data. In stream mode each call
	 * wraps the same resource stream, so reading continues where the last pass stopped.
	 */
	public final DataInput openInput() {
		return inMemory ? (DataInput) new DataInputStream(
				new ByteArrayInputStream(data)) : (DataInput) new DataInputStream(
				stream);
	}

	public static String readFixedString(DataInput input, int size, byte[] b)
			throws IOException {
		// size must not exceed b.length; the bytes are decoded as UTF-8.
		input.readFully(b, 0, size);
		return new String(b, 0, size, "utf-8");
	}

	public static int readFixedInt(DataInput input, int size, byte[] b)
			throws IOException {
		// The text is trimmed and parsed as base 10, so "   42 " gives 42. Non-numeric text throws
		// NumberFormatException.
		String numStr = readFixedString(input, 6, b);
		return Integer.parseInt(numStr.trim(), 10);
	}

	public static String readPrefixedString(DataInput input, byte[] b)
			throws IOException {
		// The length is one unsigned byte, 0 to 255, so b must hold at least 255 bytes.
		int len = input.readUnsignedByte();
		return readFixedString(input, len, b);
	}

	// passes checked exceptions on without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private boolean inMemory;
	private InputStream stream;
	private byte[] data = null;
}
