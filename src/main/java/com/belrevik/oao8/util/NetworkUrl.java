/*
 * Builds endpoint URLs by appending fixed query strings to the application's URI field, which is
 * read once when this class first loads.
 */
package com.belrevik.oao8.util;

import com.belrevik.oao8.app.MyApplication;

/**
 * 服务器接口地址
 */
public class NetworkUrl {
	private static final String URI = MyApplication.getInstance().URI;
	public static final String JOB_CITY = URI + "?m=public&c=citylist";
	public static final String JOB_COMPANYSCALE = URI + "?m=public&c=comscale";
	public static final String REQUESTJOBS = URI + "?a=requestjobs";
}
