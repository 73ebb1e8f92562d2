package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu mobile statistics service, which no registry serves: screens report
 * their resume and pause here, and nothing is sent anywhere.
 */
public class StatService {

	/**
	 * Empty; Baidu's StatService records the page visit here.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
