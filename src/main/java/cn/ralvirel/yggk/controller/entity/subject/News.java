/*
 * Serializable subject news entry with display fields, flags, a second link address and a list of
 * image addresses.
 */
package cn.ralvirel.yggk.controller.entity.subject;

import java.io.Serializable;
import java.util.List;

public class News implements Serializable{
		
	
		public static final int TYPE_WITH_SUMMARY = 0;
		public static final int TYPE_WITH_PIC = 1;
		/**
		 * Here images is 2 and title-only is 3, the reverse of the news package's News constants,
		 * so codes must be read per package.
		 */
		public static final int TYPE_IMAGES = 2;
		public static final int TYPE_TITLE_ONLY = 3;
		public static final int TYPE_VIDEO = 4;


		public int id;
		public int type;
		public String date;
		public String author;
		public String title;
		public String link_url;
		public String summary;
		public int is_comment;
		public String link_url2;
		public int is_hot;
		public int is_top;
		
		public List<ImageUrl> imglist;

}
