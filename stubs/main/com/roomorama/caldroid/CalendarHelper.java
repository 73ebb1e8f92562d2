package com.roomorama.caldroid;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for the date helper of the changed Caldroid calendar that the app was built with, which
 * no registry serves: turns a Date into a date4j day and back, in the device time zone.
 */
public class CalendarHelper {

	/** The day (year, month, day) that the date falls on. */
	public static DateTime convertDateToDateTime(Date date) {
		return DateTime.forInstant(date.getTime(), TimeZone.getDefault()).truncate(
				DateTime.Unit.DAY);
	}

	/** The start of the given day. */
	public static Date convertDateTimeToDate(DateTime dateTime) {
		return new Date(dateTime.getStartOfDay().getMilliseconds(TimeZone.getDefault()));
	}
}
