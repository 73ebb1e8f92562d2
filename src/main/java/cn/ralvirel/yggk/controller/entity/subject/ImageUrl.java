/*
 * Serializable wrapper around a single image address string.
 */
package cn.ralvirel.yggk.controller.entity.subject;

import java.io.Serializable;

public class ImageUrl implements Serializable{

	public String image_url;
	
}
