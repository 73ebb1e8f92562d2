package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for the listener of the changed Caldroid calendar that the app was built with, which no
 * registry serves: CaldroidFragment calls it on a tap, a long tap, a month change and once its view
 * is built. Only onSelectDate must be written; the others do nothing unless overridden.
 */
public abstract class CaldroidListener {

	public abstract void onSelectDate(Date date, View view);

	public void onLongClickDate(Date date, View view) {
	}

	public void onChangeMonth(int month, int year) {
	}

	public void onCaldroidViewCreated() {
	}
}
