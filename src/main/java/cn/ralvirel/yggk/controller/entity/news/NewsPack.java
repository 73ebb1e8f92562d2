/*
 * Response wrapper with error text, a return code and news entries.
 */
package cn.ralvirel.yggk.controller.entity.news;

import java.util.List;

public class NewsPack {

	public String err;
	public int ret;
	public List<News> list;
}
