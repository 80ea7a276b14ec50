// Stand-in for the Baidu location SDK, written for this project. It draws nothing and reports a position from a setting.
package com.baidu.location;

/** Kept only; the stand-in's fix does not depend on these. */
public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
