package com.roomorama.caldroid;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the event entry of the changed Caldroid calendar that the app was built with, which
 * no registry serves: one event with its id, title, article URL, top flag and time in milliseconds.
 */
public class CalendarEvent {
	private final int id;
	private final String title;
	private final String url;
	private final int top;
	private final long time;

	public CalendarEvent(int id, String title, String url, int top, long time) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.top = top;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public String getTile() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getTop() {
		return top;
	}

	public long getTime() {
		return time;
	}

	/**
	 * The event's time as the device shows it, for example 2026-06-07 09:00.
	 */
	public String getDisplayTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
	}
}
