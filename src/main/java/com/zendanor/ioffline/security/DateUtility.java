/*
 * Date helpers that parse formatted strings or Unix seconds into Date, classify an expiry time
 * against a current time, and count whole days between two calendars.
 */
package com.zendanor.ioffline.security;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

 public class DateUtility {
	
	/**
	 * Pattern is day-month-two-digit-year, hour:minute, then time zone, separated by pipes.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
	private static final String TAG = DateUtility.class.getSimpleName();
	public static final int NEW=-1;
	public static final int EXPIRED=0;
	public static final int EXPIRED_TODAY=1;
	public static final int NEARLY_EXPIRE=3;
	public static final int NOT_EXPIRED=4;
	
	public static Date formateDate(String date) throws ParseException{
		// The string is parsed twice, once for the log line and once for the returned Date.
		Log.d ( TAG, "formateDate:: value is " + sdf.parse(date) );
		return sdf.parse(date);
	}
	
	public static Date formatRetailDate(String UnixDate) throws ParseException{
		// Seconds are scaled to milliseconds, e.g. "1000" gives a Date 1,000,000 ms after the
		// epoch; non-numeric input throws NumberFormatException.
		return new Date(Long.parseLong(UnixDate) * 1000);
	}
	
	
	
	/**
	 * A null argument yields NOT_EXPIRED, and equal instants yield NEARLY_EXPIRE. When expire is
	 * earlier, a gap under three whole days yields NEARLY_EXPIRE, e.g. 50 hours becomes 2 days.
	 * NEW and EXPIRED_TODAY are not returned here.
	 */
	public static final Integer findExpired(Date expire, Date currentDate) throws ParseException {
		if (null != expire && null != currentDate) {
			Calendar expireTime = Calendar.getInstance();
			expireTime.setTime(expire);

			Calendar currentMSC = Calendar.getInstance();
			currentMSC.setTime(currentDate);
			if (expireTime.after(currentMSC)) {
				return EXPIRED;
			} else if (expireTime.before(currentMSC)) {
				if (daysBetweenDates(expireTime, currentMSC) < 3) {
					return NEARLY_EXPIRE;
				}
				return NOT_EXPIRED;
			} else {
				return NEARLY_EXPIRE;
			}

		}
		return NOT_EXPIRED;
	}
		
	
	
	/**
	 * Truncating division drops partial days: a 71-hour gap gives 2, and the result is negative
	 * when from is later than todate.
	 */
	public static Long daysBetweenDates(Calendar from,Calendar todate){
		long diffInMs=todate.getTimeInMillis()-from.getTimeInMillis();

		long diffInSec=diffInMs/1000;
		long diffInMin=diffInMs/(60 * 1000);
		long diffInHour=diffInMs/(60*60 * 1000);
		long diffInDays=diffInMs/(24*60*60 * 1000);
		return diffInDays	;
		
	}
	
}
