package cn.ralvirel.yggk.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;

/**
 * Push settings: whether the user wants pushed news (on by default), whether push work runs, and
 * the manifest's meta-data that starting it needs.
 */
public class Utils {
	private static final String PREFS = "push_setting";
	private static final String KEY_CHECKED = "checked";

	public static boolean getCheckedState(Context context) {
		return prefs(context).getBoolean(KEY_CHECKED, true);
	}

	public static void setCheckedState(Context context, boolean checked) {
		prefs(context).edit().putBoolean(KEY_CHECKED, checked).commit();
	}

	/**
	 * 1 while push work is started, 0 otherwise.
	 */
	public static int getBind(Context context) {
		return PushManager.isPushEnabled(context) ? 1 : 0;
	}

	/**
	 * The value of the application's meta-data under name, or null where there is none.
	 */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			return metaData == null ? null : metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
