package com.youdao.dic;

public final class XmlAttribute extends XmlHttpClient {
    private StringPair pair = new StringPair("", "");

    public final void unescapeXml(String key) {
        this.pair.setKey(key);
    }

    public final void reencodeLatin1(String value) {
        this.pair.setValue(value);
    }

    public final String getKey() {
        return this.pair.getKey();
    }

    public final String getValue() {
        return this.pair.getValue();
    }
}
