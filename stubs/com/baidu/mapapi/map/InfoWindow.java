// Stand-in for the Baidu map SDK (com.baidu.mapapi); the renderer is not rebuilt (see BaiduMap).
// A view shown on the map at a point; BaiduMap.showInfoWindow keeps it as the shown one.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final View view;
	private final LatLng position;
	private final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
		this.listener = listener;
	}

	public View getView() {
		return view;
	}

	public LatLng getPosition() {
		return position;
	}

	/** The listener a click on the window would call. */
	public OnInfoWindowClickListener getListener() {
		return listener;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
