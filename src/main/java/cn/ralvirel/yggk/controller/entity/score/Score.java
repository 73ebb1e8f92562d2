package cn.ralvirel.yggk.controller.entity.score;

import java.io.Serializable;

/**
 * All marks are strings. zongfen is stored as given, not summed from the others.
 */
public class Score implements Serializable{

	/**
	 * 成绩
	 */
	public String shuxue;							//数学
	public String yingyu;							//英语
	public String yuwen;							//语文
	public String zongfen;							//总分
	public String zonghe;							//综合
}
