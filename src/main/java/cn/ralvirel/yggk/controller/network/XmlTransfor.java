/*
 * Rewrites the five XML special characters in outgoing text as "#"-prefixed tokens and turns those
 * tokens back into characters.
 */
package cn.ralvirel.yggk.controller.network;

/**
 * 此工具类是解析上传的xml时，处理特殊字符用的
 */

public class XmlTransfor {

	/**
	 * Null gives null, and text with none of the five characters is returned unchanged; "a<b&c"
	 * becomes "a#lt;b#amp;c".
	 */
	public static String transfor(String dangerous) {

		String output = null;

		if (dangerous == null) {

			return output;
		}

		if (dangerous.indexOf("&") != -1 || dangerous.indexOf("\"") != -1
				|| dangerous.indexOf("'") != -1 || dangerous.indexOf("<") != -1
				|| dangerous.indexOf(">") != -1) {

			output = dangerous.replaceAll("&", "#amp;");
			output = output.replaceAll("\"", "#quot;");
			output = output.replaceAll("'", "#apos;");
			output = output.replaceAll("<", "#lt;");
			output = output.replaceAll(">", "#gt;");

			return output;

		} else {
			return dangerous;
		}

	}

	/**
	 * Replaces every token without a prior check, so "a#lt;b" gives "a<b".
	 */
	public static String transback(String dangerous) {

		String output = null;

		if (dangerous == null) {

			return output;
		}

		output = dangerous.replaceAll("#amp;", "&");
		output = output.replaceAll("#quot;", "\"");
		output = output.replaceAll("#apos;", "'");
		output = output.replaceAll("#lt;", "<");
		output = output.replaceAll("#gt;", ">");

		return output;

	}

}
