/*
 * Minimal section record holding an integer id and a tittle string.
 */
package cn.ralvirel.yggk.controller.entity.subject;

public class Section {

	public int id;
	public String tittle;
}
