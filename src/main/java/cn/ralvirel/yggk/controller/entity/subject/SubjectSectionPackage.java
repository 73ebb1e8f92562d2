/*
 * Response wrapper with error text, a return code and subject sections.
 */
package cn.ralvirel.yggk.controller.entity.subject;

import java.util.List;

public class SubjectSectionPackage {

	public String err;
	public int ret;
	public List<SubjectSection> list;
}
