package com.youdao.dic;

import java.util.Calendar;
import java.util.Date;

final class ClockTicker implements Runnable {
    private Calendar calendar;
    private final MainCanvas owner;

    ClockTicker(MainCanvas feed) {
        owner = feed;
        calendar = Calendar.getInstance();
    }

    public final void run() {
        while(true) 
        {
        	calendar.setTime(new Date(System.currentTimeMillis()));
	        String now = new StringBuffer().append( twoDigits(calendar.get(Calendar.HOUR_OF_DAY))).append(':').append(twoDigits(calendar.get(Calendar.MINUTE))).toString();
	        if(!now.equals( owner.clockText )) {
	            owner.clockText = now;
	            SearchScreen.notifyUpdate(true);
	        }
	
	        try {
	            Thread.sleep( 1000 );
	        } catch( InterruptedException e1 ) {
	            e1.printStackTrace();
	        }
        }
    }

    private static String twoDigits(int t) {
        if (t < 10) {
            return new StringBuffer().append('0').append(String.valueOf(t)).toString();
        }
        else {
            return String.valueOf(t);
        }
    }
}
