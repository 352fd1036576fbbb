package com.youdao.dic;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Serves a data file either read fully into memory through a FileConnection or as a class resource
 * stream.
 */
class FileSource {
    private boolean inMemory;

    private InputStream stream;

    private byte[] data = null;

    /**
     * When caching, the array is sized from fileSize, so the file must fit in an int and in
     * memory.
     */
    public FileSource(final String fileName, final boolean preferToCache)
            throws IOException {
        inMemory = preferToCache;

        if (preferToCache) {
            Logger log = DictionaryLoader.getLogger();

            log.log("Mobile file name = " + fileName);
            FileConnection file = (FileConnection) Connector.open(fileName);
            DataInputStream is = null;
            try {
                is = file.openDataInputStream();

                int remainings = (int) file.fileSize();

                data = new byte[remainings];

                int chunkSize = 1024;
                int offset = 0;
                // Reads in 1024-byte chunks. A short last chunk ends the loop once fully read, and
                // end of stream ends it early. For example, 2500 bytes read as 1024, 1024, then
                // 452. A multiple of 1024 ends on a zero-length read.
                for (;;) {
                    if (remainings < chunkSize) {
                        chunkSize = remainings;

                    }
                    int bytesRead = is.read(data, offset, chunkSize);
                    if (bytesRead == -1) {
                        break;
                    }
                    if ((chunkSize < 1024) && (bytesRead == chunkSize)) {
                        break;
                    }
                    offset += bytesRead;
                    remainings -= bytesRead;
                }
            } finally {
                if (is != null) {
                    is.close();
                }
                if (file != null) {
                    file.close();
                }
            }
        } else {
            stream = FileSource.class.getResourceAsStream(fileName);
        }

    }

    /**
     * Close the resource stream; cached data needs no closing.
     *
     * @throws IOException thrown if the stream can not be closed
     */
    public final void close() throws IOException {
        if (!inMemory) {
            stream.close();
        }
    }

    /**
     * Cached data gives a fresh stream from offset 0 on every call. A resource stream is shared,
     * so each call continues where the previous read stopped.
     */
    public final DataInput openInput() {
        if (inMemory) {
            return new DataInputStream(new ByteArrayInputStream(data));
        } else {
            return new DataInputStream(stream);
        }
    }

    /**
     * read a fixed-length string from an input stream, the string will be
     * decoded in utf-8 format.
     *
     * @param input the input stream
     * @param len the string length
     * @param buffer the buffer to be saved temporarily
     * @return the string
     * @throws IOException thrown if the input stream can not be read
     */
    public static String readFixedString(final DataInput input, final int len,
            final byte[] buffer) throws IOException {
        input.readFully(buffer, 0, len);
        return new String(buffer, 0, len, "utf-8");
    }

    /**
     * Read a fixed-length integer from a number field in the input stream.
     * The field is always read as six bytes.
     *
     * @param input the input stream
     * @param len the field length (not used)
     * @param buffer the buffer to be saved temporarily
     * @return the integer number
     * @throws IOException thrown if the input fails
     */
    public static int readNumericField(final DataInput input, final int len,
            final byte[] buffer) throws IOException {
        // Always reads six bytes whatever len is, and trims before parsing. Non-numeric text
        // throws NumberFormatException.
        String s = readFixedString(input, 6, buffer);
        return Integer.parseInt(s.trim(), 10);
    }

    /**
     * Read a string by a byte head that indicates the string length.
     *
     * @param input the input data
     * @param buffer the buffer to be saved temporarily
     * @return the read string
     * @throws IOException thrown if exceptions occur in the input streams
     */
    public static String readPrefixedString(final DataInput input,
            final byte[] buffer) throws IOException {
        // The length is one unsigned byte, so at most 255 bytes, and buffer must hold that many.
        int len = input.readUnsignedByte();
        return readFixedString(input, len, buffer);
    }

}
