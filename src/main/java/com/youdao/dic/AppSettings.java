/*
 * Global mutable settings; on first start the app rebuilds keyFrom from its version and may
 * replace vendor.
 */
package com.youdao.dic;

public final class AppSettings {
    public static boolean debugEnabled = false;
    public static String keyFrom = "mdict.1.0.1.java";
    public static String vendor = "sampledict-jar";
    public static String translationSource = "";
}
