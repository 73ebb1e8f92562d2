/*
 * Serializable subject section record with a title and an integer id.
 */
package cn.ralvirel.yggk.controller.entity.subject;

import java.io.Serializable;

public class SubjectSection implements Serializable {

	public String title;
	public int id;
	
}
