package com.youdao.dic;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DictHeader {
    private String[] keys;
    private String[] values;
    private int keyCount;
    private int valueCount;
    private int wordTotal; /// 总词条数

    private int phraseTotal; /// 总短语数

    public DictHeader() {


        try {
            final InputStream inputStream = DictHeader.class.getResourceAsStream("/j2medict/dict.conf");
            final DataInputStream dataInput = new DataInputStream(inputStream);
            this.readHeader(dataInput);
        } catch (IOException e) {

            Dic.showError("HeaderFile error :\n" + e.toString());
        }
    }

    private void readHeader(final DataInput input) throws IOException {
        byte[] buffer = new byte[256];

        // fixed-width header fields that are read and skipped
        FileSource.readFixedString(input, 24, buffer);

        FileSource.readFixedString(input, 12, buffer);

        FileSource.readNumericField(input, 6, buffer);

        phraseTotal = FileSource.readNumericField(input, 6, buffer); /// 总短语数

        wordTotal = FileSource.readNumericField(input, 6, buffer);  // 总词条数

        FileSource.readFixedString(input, 12, buffer);

        FileSource.readFixedString(input, 8, buffer);

        FileSource.readFixedString(input, 32, buffer);

        keyCount = input.readInt();  //key的数目

        valueCount = input.readInt();  //value的数目

        keys = new String[keyCount];
        values = new String[valueCount];

        for (int i = 0; i < keyCount; ++i) {
            keys[i] = FileSource.readPrefixedString(input, buffer);
        }

        for (int i = 0; i < valueCount; ++i) {
            values[i] = FileSource.readPrefixedString(input, buffer);
        }
    }

    public final int indexOf(final int cat, final String name) {
        if (cat == 0) {
            return Util.indexOf(values, name);
        } else {
            return Util.indexOf(keys, name);
        }
    }

    public final boolean hasIndex(final int cat, final int index) {
        if (cat == 0) {
            return values.length > index;
        } else {
            return keys.length > index;
        }
    }

}
