package cn.ralvirel.yggk.controller.util;

/**
 * 静态值表示常量
 */
public class ConstantCol {
	/**
	 * 院校
	 */
	public static final int SCHOOL_COL = 5123;
	
	/**
	 * 专业
	 */
	public static final int MAJOR_COL = 5125;
	
	/**
	 * 计划
	 */
	public static final int JH_COL = 5130;
	
	/**
	 * 广告
	 */
	public static final int AD_COL = 5126;
	
	/**
	 * 日历
	 */
	public static final int RILI_COL = 5118;
}
