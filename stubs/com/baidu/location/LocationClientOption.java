// Stand-in for the Baidu location SDK (com.baidu.location): the options of a LocationClient. Only the
// scan span takes effect; the coordinate type and GPS switch are kept but change nothing.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;
	boolean openGps;
	String coorType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 means a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
