// Stand-in for the Baidu map SDK (com.baidu.mapapi); the renderer is not rebuilt (see BaiduMap).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
