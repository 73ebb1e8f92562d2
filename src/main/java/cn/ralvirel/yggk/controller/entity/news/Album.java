/*
 * Serializable record of one album image: id, image address and description.
 */
package cn.ralvirel.yggk.controller.entity.news;

import java.io.Serializable;

public class Album implements Serializable{
	
	public int id;
	public String image_url;
	public String description;

}
