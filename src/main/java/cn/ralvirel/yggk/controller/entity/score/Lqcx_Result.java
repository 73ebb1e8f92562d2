/*
 * Serializable query result combining examinee information, an ArrayList of school items and a
 * server error object, each a public field that starts out null.
 */
package cn.ralvirel.yggk.controller.entity.score;

import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.exception.ServerError;

import java.io.Serializable;
import java.util.ArrayList;

public class Lqcx_Result implements Serializable {

	/**
	 * 考生信息
	 */
	public Examinee examinee;
	/**
	 * 院校列表
	 */
	public ArrayList<SchoolItem> school_list;
	/**
	 * 错误
	 */
	public ServerError error;
}
