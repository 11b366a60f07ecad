package com.dalvavex.util;

import android.util.Base64;

public class Base64ImgUtil {

	/**
	 * 图片字节转 Base64 字符串(无换行)
	 */
	public static String GetImageStr(byte[] data) {
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
