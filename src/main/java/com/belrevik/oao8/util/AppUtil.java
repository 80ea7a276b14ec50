/*
 * Fetches a URL's text through HttpUtil.getRequest, turning any exception, including a non-200
 * status, into null.
 */
package com.belrevik.oao8.util;

import com.belrevik.oao8.app.MyApplication;

public class AppUtil {

	/** GET 地址，失败返回 null */
	public static String getStringFormServer(String url, MyApplication app) {
		try {
			return HttpUtil.getRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
