/*
 * Serializable section record with id, name, address, type and sort value.
 */
package cn.ralvirel.yggk.controller.entity.news;

import java.io.Serializable;

public class Section implements Serializable{

	public int id;
	public String name;
	public String url;
	public int type;
	public int sort;
}
