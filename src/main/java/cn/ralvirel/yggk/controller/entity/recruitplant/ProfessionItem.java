/*
 * Serializable pair of a batch name and a recruit section string.
 */
package cn.ralvirel.yggk.controller.entity.recruitplant;

import java.io.Serializable;

public class ProfessionItem implements Serializable {

	/**
	 * 各批次专业招生
	 */
	public String batch_name;//批次名称
	public String recruit_section;//专业名称
}
