/*
 * Plain holder pairing one province code string with its display name.
 */
package cn.ralvirel.yggk.controller.entity.gxxx;

public class ProvinceItem {

	/**
	 * 0 字符串型省份编码
	 * 1 省份名称
	 */
	public String province_id;
	public String province_name;
}
