/*
 * Serializable query result bundling examinee information, a score record and a server error
 * object, each starting out null.
 */
package cn.ralvirel.yggk.controller.entity.score;

import cn.ralvirel.yggk.controller.exception.ServerError;

import java.io.Serializable;

public class Cjcx_Result implements Serializable {

	/**
	 * 考生信息
	 */
	public Examinee examinee;
	/**
	 * 成绩
	 */
	public Score score;
	/**
	 * 错误
	 */
	public ServerError error;
}
