package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK framework, which no registry serves: sharing goes through Android's
 * own share sheet (see OnekeyShare), so there is nothing to set up.
 */
public class ShareSDK {

	/**
	 * Empty in this stub; ShareSDK's initSDK sets up the SDK before any sharing.
	 */
	public static void initSDK(Context context) {
	}
}
