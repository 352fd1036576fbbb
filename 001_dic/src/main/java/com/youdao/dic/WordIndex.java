package com.youdao.dic;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class WordIndex {
    private int wordCount;

    private byte[] indexData;

    private int dataLength;

    public WordIndex(final String prefix, final int id, final int serial)
            throws IOException {
        String fileName = Util.buildPath(prefix, id, serial, true);


        indexData = new byte[12 * 1024];

        long time = System.currentTimeMillis();

        InputStream inputStream = getClass().getResourceAsStream(fileName);
        try {
            DataInputStream dataInput = new DataInputStream(inputStream);
            this.wordCount = dataInput.readInt();
            this.dataLength = inputStream.read(indexData, 0, 12 * 1024);
        } finally {
            inputStream.close();
        }


        Logger log = Util.getLogger();
        log.info("Open index file cost time = "
                + (System.currentTimeMillis() - time));
    }

    public final String[] readFirstWords(final int counts) throws UnsupportedEncodingException {
        long time = System.currentTimeMillis();
        String[] r = new String[counts];
        int offset = 0;
        for (int i = 0; i < counts; ++i) {
            int len = indexData[offset];
            r[i] = new String(indexData, offset + 1, len, "utf-8");
            offset += 1 + len;
        }
        Logger log = Util.getLogger();
        log.info("Get first words cost time = "
                + (System.currentTimeMillis() - time));
        return r;
    }

    public final int findWordIndex(final String word) throws UnsupportedEncodingException {
        int foundIndex = -1;
        int offset = 0;
        byte[] str = word.getBytes("utf-8");

        for (int i = 0; i < wordCount; ++i) {
            boolean ok = true;
            int len = indexData[offset];

            if (len != str.length) {
                ok = false;
            } else {
                for (int j = 0; j < len; ++j) {
                    if (indexData[offset + 1 + j] != str[j]) {
                        ok = false;
                        break;
                    }
                }
            }
            if (ok) {
                foundIndex = i;
                break;
            }
            offset += 1 + len;
        }
        return foundIndex;
    }

    public final LookupResult lookupWords(final String word, final int counts) throws UnsupportedEncodingException {
        int foundIndex = -1;
        int offset = 0;
        /*
        * 获取字符串转化出的byte[]
        */
        byte[] str = word.getBytes("utf-8");
        for (int i = 0; i < wordCount; ++i) {

            boolean ok = true;
            // 取得各单词的首字符串长度
            int len = indexData[offset];

            if (len < str.length) {
                ok = false;
            } else {
                for (int j = 0; j < str.length; ++j) {

                    if (indexData[offset + 1 + j] != str[j]) {
                        ok = false;
                        break;
                    }
                }
            }
            if (ok) {
                foundIndex = i;
                break;
            }
            /*
            * offset后移len+1的位置
            */
            offset += 1 + len;
        }

        if (foundIndex == -1) {
            return null;
        }


        String[] result = new String[counts];
        int i;
        int len;
        for (i = 0; i < counts && offset < dataLength; ++i, offset += 1 + len) {
            len = indexData[offset];
            if ((i != 0) && (len <= str.length)) {
                break;
            }

            if ((i != 0)) {
                boolean hasSome = true;
                for (int j = 0; j < str.length; ++j) {
                    if (indexData[j + offset + 1] != str[j]) {
                        hasSome = false;
                        break;
                    }
                }
                if (!hasSome) {
                    break;
                }
            }
            result[i] = new String(indexData, offset + 1, len, "utf-8");

        }
        LookupResult r = new LookupResult();
        r.setReachedEnd((offset >= dataLength) && (i < counts));
        r.setWords(result);
        r.setCount(i);
        return r;
    }

}
