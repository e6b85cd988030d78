/*
 * Builds a string of randomLength decimal digits, each from 0 to 9 and leading zeros kept; 4 gives
 * a string like "0371", and zero or less gives "".
 */
package com.fenberen.fchelper.utils;

import java.util.Random;

/**
 * 乱数生成器的工具类
 * 
 */
public class IMRandomUtils {

	/**
	 * 实现乱数的生成
	 * 
	 * @param randomLength
	 *            生成的随机数的个数
	 * @return 返回生成的随机数的字符串
	 */
	public static String getRandom(int randomLength) {
		StringBuffer stringBuffer = new StringBuffer();
		Random random = new Random();
		for (int i = 0; i < randomLength; ++i) {
			stringBuffer.append(random.nextInt(10));
		}
		return stringBuffer.toString();
	}
}
