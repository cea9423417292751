// Stand-in for the Baidu map SDK (com.baidu.mapapi); the renderer is not rebuilt (see BaiduMap).
// Converts between LatLng and MapView pixels with a simple linear mapping around the map status at
// the time getProjection() was called: the target sits at the view's centre and one pixel spans
// 360 / (256 * 2^zoom) degrees both ways. The two conversions are each other's inverse.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final LatLng target;
	private final double degreesPerPixel;
	private final int centerX, centerY;

	Projection(MapStatus status, int width, int height) {
		target = status.target;
		// The SDK projects latitude by Mercator, not by this linear scale.
		degreesPerPixel = 360 / (256 * Math.pow(2, status.zoom));
		centerX = width / 2;
		centerY = height / 2;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(centerX + (latLng.longitude - target.longitude) / degreesPerPixel),
				(int) Math.round(centerY - (latLng.latitude - target.latitude) / degreesPerPixel));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - (point.y - centerY) * degreesPerPixel,
				target.longitude + (point.x - centerX) * degreesPerPixel);
	}
}
