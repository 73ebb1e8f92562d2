package cn.ralvirel.yggk.controller.entity.recruitplant;

import java.io.Serializable;

/**
 * Every field is a String, including recruit_num and tuition, so parse them before any arithmetic
 * or numeric sort.
 */
public class MajorDetail implements Serializable{

	/**
	 * 招生计划详细信息
	 */
	public String school_id;						//学校编号
	public String school_name;						//学校名称
	public String major_code;						//专业编号
	public String major_name;						//专业名称
	public String learn_time;						//学制年限
	public String major_address;					//办学地点
	public String tuition;							//学费
	public String art_result;						//艺术统考成绩
	public String foreign_language;					//外国语言
	public String remark;							//备注
	public String recruit_num;						//计划人数
	public String recruit_section;					//招生类型
	public String requirement;						//学历要求
	public String qualifications;					//招生资格
}
