/*
 * Creates tagged loggers that share one static writer, one lock and two switches. log prefixes
 * each message with its tag, then writes and flushes it under the shared lock so lines from
 * different threads stay whole.
 */
package com.youdao.dic;

import java.io.IOException;
import java.io.OutputStreamWriter;

public final class Logger {
	private Logger() {
		tag = null;
	}

	public static Logger getLogger(String tag) {
		Logger l = new Logger();
		l.tag = tag;
		return l;
	}

	/**
	 * Returns at once while enabled is false and writes nothing while no writer is set. Write
	 * errors are printed and swallowed.
	 */
	public final void log(String msg) {
		if (!enabled)
			return;
		synchronized (lock) {
			try {
				if (outStreamWriter != null) {
					outStreamWriter.write("[info][" + tag + "] " + msg + "\n");
					outStreamWriter.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Writes msg only while debugEnabled is set. */
	public final void debug(String msg) {
		if (debugEnabled)
			log(msg);
	}

	private String tag;

	public static boolean enabled = true;
	public static boolean debugEnabled = true;
	private static OutputStreamWriter outStreamWriter = null;
	private static boolean inited = false;
	private static Object lock = new Object();
}
