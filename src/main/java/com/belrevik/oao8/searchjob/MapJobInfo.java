/*
 * Holds a named place with an address and an owner uid for showing on a map. x and y are kept as
 * strings, so a caller parses them to double before building a map coordinate.
 */
package com.belrevik.oao8.searchjob;

/**
 * 地图上的学校（公司）信息：x 为经度，y 为纬度
 */
public class MapJobInfo {
	private String uid;
	private String name;
	private String address;
	private String x;
	private String y;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}
}
