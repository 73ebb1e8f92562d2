/*
 * Gson target for the countdown reply; ret and err carry status, type is TYPE_NORMAL or
 * TYPE_DAY_COUNT.
 */
package cn.ralvirel.yggk.controller.entity.app;

public class InfoLeftMenu {
	public static final int TYPE_NORMAL = 0; // 普通文字内容
	public static final int TYPE_DAY_COUNT = 1;// 高考天数

	public int ret;
	public String err;

	public String text;

	public String date;
	public int type;
}
