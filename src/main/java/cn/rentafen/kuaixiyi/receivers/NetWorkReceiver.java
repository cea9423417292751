/*
 * Answers whether the device's active network is mobile data or Wi-Fi; both public checks pass a
 * ConnectivityManager type constant to isConnected, and nothing here receives broadcasts.
 */
package cn.rentafen.kuaixiyi.receivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型判断
 */
public class NetWorkReceiver {
	public static boolean isMobile(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isWifi(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	private static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network, when it is of the other type, or when it is not
		// yet connected; e.g. isMobile is false while Wi-Fi is the active network.
		return info != null && info.getType() == type && info.isConnected();
	}
}
