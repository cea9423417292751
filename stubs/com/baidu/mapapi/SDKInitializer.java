// Stand-in for the Baidu map SDK (com.baidu.mapapi); the renderer is not rebuilt (see BaiduMap).
// Nothing needs setting up, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
