/*
 * Picks the base directory for the app's files: the external storage root when SDcardUtil reports
 * the card ready, otherwise a path under the data directory, both ending in "/".
 */
package cn.rentafen.kuaixiyi.ask;

import android.os.Environment;

import cn.rentafen.kuaixiyi.utils.SDcardUtil;

/**
 * 存储路径工具
 */
public class CommonUtil {
	public static boolean hasSDCard() {
		return SDcardUtil.isSDcardReady();
	}

	/**
	 * 根目录，以"/"结尾
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		} else {
			// With the usual "/data" data directory this gives "/data/data/".
			return Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
	}
}
