/*
 * Runs an endless loop, meant for its own thread, that formats the current hour and minute as
 * "HH:MM" once a second. When the text differs from the owner's clockText, it stores the new text
 * there and calls DictResultPage.notifyWaiters(true), so this happens once per minute change
 * rather than every second.
 */
package com.youdao.dic;

import java.util.Calendar;
import java.util.Date;

/**
 * Trivial Runnable that updates the clock text of the owner once a second
 * and requests a repaint when it changes.
 */
final class ClockTicker implements Runnable {
	private final MainCanvas owner;	
	
	private java.util.Calendar calendar;
	
	ClockTicker(MainCanvas owner) {
		this.owner = owner;
		calendar = java.util.Calendar.getInstance();
	}

	public final void run() {
		for (;;) {
			calendar.setTime(new Date(
					System.currentTimeMillis()));
			String newDate = new StringBuffer().append(twoDigit(calendar.get(
					Calendar.HOUR_OF_DAY))).append(':').append(twoDigit(calendar
							.get(Calendar.MINUTE))).toString();
			if (!newDate.equals(
					owner.clockText)) {
				owner.clockText = newDate;
				DictResultPage.notifyWaiters(true);
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Pads values below 10 with a leading zero, so hour 9 and minute 5 give "09:05"; values from
	 * 10 up are returned unchanged.
	 */
	private static String twoDigit(int time) {
		if (time < 10) {
			return new StringBuffer().append('0').append(String.valueOf(time)).toString();
		} else {
			return String.valueOf(time);
		}
	}
}
