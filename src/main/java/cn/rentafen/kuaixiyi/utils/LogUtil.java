/*
 * Writes msg at info level under the given tag through android.util.Log.
 */
package cn.rentafen.kuaixiyi.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
	public static void myLog(String tag, String msg) {
		Log.i(tag, msg);
	}
}
