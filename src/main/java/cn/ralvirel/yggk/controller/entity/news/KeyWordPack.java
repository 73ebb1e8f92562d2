/*
 * Response wrapper with error text, a return code and a keyword list.
 */
package cn.ralvirel.yggk.controller.entity.news;

import java.util.List;

public class KeyWordPack {

	public String err;
	public int ret;
	public List<KeyWord> list;
}
