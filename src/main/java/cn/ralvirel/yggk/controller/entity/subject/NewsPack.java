/*
 * Serializable response wrapper with error text, a return code and subject news entries.
 */
package cn.ralvirel.yggk.controller.entity.subject;

import java.io.Serializable;
import java.util.List;

public class NewsPack implements Serializable{

	public String err;
	public int ret;
	public List<News> list;

}
