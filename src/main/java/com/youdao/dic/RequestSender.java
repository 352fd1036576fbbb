/*
 * Contract for sending a command with data and receiving reply bytes.
 */
package com.youdao.dic;

public interface RequestSender {
    byte[] send(final String cmd, final byte[] data, final int mode, final boolean middle);
}
