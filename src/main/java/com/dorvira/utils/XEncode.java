/*
 * Encodes text as Base64 of its UTF-8 bytes; NO_WRAP keeps the output on a single line with no
 * newlines.
 */
package com.dorvira.utils;

import android.util.Base64;

/**
 * log_data的编码：UTF-8字节的Base64，服务器端还原
 */
public class XEncode {
	public static String Encode(String str) throws Exception {
		return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
