/*
 * Serializable news entry with display fields, integer flags, and type constants describing how an
 * entry is laid out.
 */
package cn.ralvirel.yggk.controller.entity.news;

import java.io.Serializable;

public class News implements Serializable{
	
	public static final int TYPE_WITH_SUMMARY = 0;
	public static final int TYPE_WITH_PIC = 1;
	public static final int TYPE_TITLE_ONLY = 2;
	public static final int TYPE_IMAGES = 3;
	public static final int TYPE_VIDEO = 4;

	public int id;
	/**
	 * The TYPE_ constants give the codes 0 to 4; in this package picture is 1 and title-only is 2,
	 * unlike the subject package's News.
	 */
	public int type;
	public String date;
	public String author;
	public String title;
	public String link_url;
	public String image_url;
	public String summary;
	public int is_comment;

	public int is_hot;

	public int is_top;

	public int is_red;
}
