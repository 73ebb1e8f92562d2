/*
 * Serializable record of an examinee's name, ID card number and admission number, all held as
 * strings.
 */
package cn.ralvirel.yggk.controller.entity.score;

import java.io.Serializable;

public class Examinee implements Serializable{

	/**
	 * 考生信息
	 */
	public String examinee_name; 				//姓名
	public String examinee_idcard; 				//身份证号
	public String examinee_admission_number; 	//准考证号
}
