package cn.ralvirel.yggk.controller.util.bitmaputil;

import android.content.Context;

public class ScreenUtil {
	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
