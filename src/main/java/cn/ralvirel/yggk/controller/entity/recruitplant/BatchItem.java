/*
 * Serializable holder for one batch name string in recruitment data.
 */
package cn.ralvirel.yggk.controller.entity.recruitplant;

import java.io.Serializable;

public class BatchItem implements Serializable {

	public String batch_name; //批次名称
}
