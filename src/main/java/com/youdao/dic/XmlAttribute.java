/*
 * Name/value attribute kept in one StringPair that starts as two empty strings; the name is its
 * first part and the value its second.
 */
package com.youdao.dic;

public final class XmlAttribute extends XmlHttpClient {
    private StringPair pair = new StringPair("", "");

    public final void setName(String key) {
        this.pair.setFirst(key);
    }

    public final void setValue(String value) {
        this.pair.setSecond(value);
    }

    public final String getName() {
        return this.pair.getFirst();
    }

    public final String getValue() {
        return this.pair.getSecond();
    }
}
