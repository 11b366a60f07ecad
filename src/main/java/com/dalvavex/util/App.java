package com.dalvavex.util;

public class App {

	/**
	 * 退出应用：结束本进程
	 */
	public static void ExitApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
