/*
 * Builds a query string from a parameter map, joining key=value pairs with ampersands in the map's
 * iteration order.
 */
package com.belrevik.oao8.util;

import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;

public class CancerConditionUtil {

	/** 把参数拼成 k=v&k=v，值经 URL 编码 */
	public static String urlHEAD(Context context, Map<String, String> params, String className, String uidKey) {
		StringBuffer sb = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Only values are URL-encoded and keys go in as given, so {q: "a b"} yields q=a+b.
				// If one value fails to encode, for example a null, the exception ends the loop
				// and the pairs built so far are returned.
				sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
