/*
 * Source of response bytes for a URL and its request content; XmlConnection implements it.
 */
package com.youdao.dic;

public interface DataSource {
    public byte[] request(String url, byte[] content, int method, boolean turn);
}
