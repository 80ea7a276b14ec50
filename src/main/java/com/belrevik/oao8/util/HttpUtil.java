/*
 * Offers a blocking GET through the application's shared HttpClient, returning the body as UTF-8
 * text. Also offers an asynchronous POST through one static loopj client that every caller shares.
 */
package com.belrevik.oao8.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import com.belrevik.oao8.app.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 向服务器取数据：GET 取回文本，或用 loopj 异步 POST
 */
public class HttpUtil {

	private static AsyncHttpClient asyncClient = new AsyncHttpClient();
	private String url;

	public HttpUtil(String url) {
		this.url = url;
	}

	/** GET 本对象的地址，返回 UTF-8 文本 */
	public String pullData() throws Exception {
		return getRequest(url);
	}

	/** GET 地址，状态码不是 200 时抛出异常 */
	public static String getRequest(String url) throws Exception {
		// The body is read before the status is checked, so on a non-200 reply it is consumed and
		// then dropped when the exception is thrown.
		HttpResponse response = MyApplication.getInstance().getHttpClient().execute(new HttpGet(url));
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
		}
		return result;
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// Returns at once; the handler receives the outcome later.
		asyncClient.post(url, params, handler);
	}
}
