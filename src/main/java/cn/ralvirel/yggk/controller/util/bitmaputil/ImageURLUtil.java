package cn.ralvirel.yggk.controller.util.bitmaputil;

public class ImageURLUtil {
	/**
	 * 获得文件的名字，这里是根据url解析获得，要特定url格式，文件名重复时会导致问题
	 * 
	 * @param url
	 *            网络链接
	 * @return 文件名
	 */
	public static String getName(String url) {
		String[] name = url.split("//");
		name = name[1].split("/");
		return name[name.length - 1];
	}
}
