/*
 * Response wrapper with error text, a return code and section entries.
 */
package cn.ralvirel.yggk.controller.entity.news;

import java.util.List;

public class SectionPack {

	public String err;
	public int ret;
	public List<Section> list;
}
