package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the Baidu push service, which no registry serves: it receives no pushes and only
 * keeps whether push work has been started, so the app can ask it.
 */
public class PushManager {
	private static boolean working;

	public static void startWork(Context context, int loginType, String apiKey) {
		// Only sets a flag; Baidu's startWork binds to its push service.
		working = true;
	}

	public static void stopWork(Context context) {
		working = false;
	}

	public static boolean isPushEnabled(Context context) {
		return working;
	}
}
