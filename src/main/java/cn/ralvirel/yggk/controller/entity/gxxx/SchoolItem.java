/*
 * Serializable pair of a school's name and its string identifier.
 */
package cn.ralvirel.yggk.controller.entity.gxxx;

import java.io.Serializable;

public class SchoolItem implements Serializable {

	public String school_name;
	public String school_id;
}
