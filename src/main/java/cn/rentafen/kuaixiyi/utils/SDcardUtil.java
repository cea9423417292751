/*
 * Reports whether external storage is ready, meaning its state equals MEDIA_MOUNTED; a read-only
 * mount returns false.
 */
package cn.rentafen.kuaixiyi.utils;

import android.os.Environment;

/**
 * 判断SDcard可用状态
 */
public class SDcardUtil {
	/**
	 * 判断SD 卡是否可用
	 */
	public static boolean isSDcardReady(){
		return  Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) ;
	}
}
