/*
 * Plain holder for the latest version's download link, display name and code.
 */
package com.belrevik.oao8.more;

/**
 * 服务器上最新版本的信息
 */
public class UpdateInfo {

	private String url;
	/**
	 * versionName is a double, so a name like 1.10 is stored and shown as 1.1.
	 */
	private double versionName;
	/**
	 * UpdateManager compares this with the installed app's versionCode.
	 */
	private int versionCode;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getVersionName() {
		return versionName;
	}

	public void setVersionName(double versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
