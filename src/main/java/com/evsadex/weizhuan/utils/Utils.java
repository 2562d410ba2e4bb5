/*
 * Checks phone numbers against a whole-string pattern: 13800000000 passes, 23800000000 fails.
 */
package com.evsadex.weizhuan.utils;

public class Utils {

	/**
	 * 手机号码：1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("1\\d{10}");
	}
}
