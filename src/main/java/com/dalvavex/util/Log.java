package com.dalvavex.util;

public class Log {
	private static final String TAG = "dalvavex";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}
}
