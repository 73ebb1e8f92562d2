/*
 * Response wrapper with error text, a return code and slide entries.
 */
package cn.ralvirel.yggk.controller.entity.news;

import java.util.List;

public class SlidePack {

	public String err;
	public int ret;
	public List<Slide> list;
}
