/*
 * Response wrapper carrying an error string, a return code and album entries.
 */
package cn.ralvirel.yggk.controller.entity.news;

import java.util.List;

public class AlbumPack {

	public String err;
	public int ret;
	public List<Album> list;
}
