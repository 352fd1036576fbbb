/*
 * Checks the text helpers that requests depend on: URL encoding, the folder part of an address,
 * and splitting at a delimiter or at line breaks.
 */
package com.youdao.dic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text rules the requests rest on: URL encoding, URL and text splitting. */
public class AppResourcesTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start();
    }

    @Test
    public void urlEncodingKeepsLettersAndDigitsAndEncodesUtf8Bytes() {
        assertEquals("good+day2", AppResources.urlEncode("good day2"));
        // Letters and digits stay, a space becomes +, and other characters become % with two
        // lowercase hex digits.
        assertEquals("default%2d17%3f", AppResources.urlEncode("default-17?"));
        assertEquals("%e4%bd%a0%e5%a5%bd%c3%a9", AppResources.urlEncode("你好é"));
    }

    @Test
    public void hostUrlIsTheFolderOfTheAddress() {
        assertEquals("http://dict.example/m/", AppResources.hostUrl("http://dict.example/m/search?q=a/b"));
        assertEquals("http://dict.example/", AppResources.hostUrl("dict.example/index.wml"));
        assertEquals("http://dict.example:8080/m/", AppResources.hostUrl("http://dict.example:8080/m/page"));
    }

    @Test
    public void textIsSplitAtTheDelimiterAndAtLineBreaks() {
        assertArrayEquals(new String[] {"#98", "#650", ""}, AppResources.split("#98;#650;;", ';'));
        // An empty line is skipped, and the result keeps one slot per line, so the last slot stays
        // null.
        assertArrayEquals(new String[] {"a", "b", null}, AppResources.splitLines("a\n\nb"));
    }
}
