package cn.ralvirel.yggk.controller.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验：15位或18位，出生日期真实，18位的校验码符合GB 11643（末位x不分大小写）。
 */
public class IDCardValidator {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * @return 合法时为null，否则为错误信息
	 */
	public static String IDCardValidate(String idCard) {
		String id = idCard.trim().toUpperCase();
		if (id.length() != 15 && id.length() != 18) {
			return "身份证号码长度应该为15位或18位";
		}
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		if (!body.matches("\\d+")) {
			return "身份证号码除最后一位外都应为数字";
		}
		String birthday = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
		if (!isBirthday(birthday)) {
			return "身份证出生日期无效";
		}
		if (id.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * WEIGHTS[i];
			}
			if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
				return "身份证校验码错误，不是合法的身份证号码";
			}
		}
		return null;
	}

	private static boolean isBirthday(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			return yyyyMMdd.compareTo("1900") > 0 && !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
