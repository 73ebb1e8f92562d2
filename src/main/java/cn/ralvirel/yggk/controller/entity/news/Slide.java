/*
 * Serializable slide record: id, title, image address, sort value and link address.
 */
package cn.ralvirel.yggk.controller.entity.news;

import java.io.Serializable;

public class Slide implements Serializable{

	public int id;
	public String title;
	public String image_url;
	public int sort;
	public String link_url;
}
