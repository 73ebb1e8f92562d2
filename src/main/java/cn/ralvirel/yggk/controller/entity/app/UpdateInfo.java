/*
 * Gson target for the version check reply; being Serializable, it can travel in an Intent or
 * Bundle.
 */
package cn.ralvirel.yggk.controller.entity.app;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
	public int ret;
	public String err;
	/** 更新地址 */
	public String url;
	public int isupdate;
	public int forceupdate;
	/** 版本日志说明 */
	public String msglog;
}
