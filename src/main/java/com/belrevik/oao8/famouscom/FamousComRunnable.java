/*
 * Fetches one page of famous companies on a worker thread and reports back through
 * FamousCom.handler with a code. It sends NO_COMLIST for a missing or empty list; FAIL for an HTTP
 * error, unparsable data or any exception; and SUCCESS with the parsed list otherwise. It reads
 * app, pageSize and handler from FamousCom but writes nothing to it.
 */
package com.belrevik.oao8.famouscom;

import com.belrevik.oao8.cominfo.CompanyContentInfo;
import com.belrevik.oao8.util.Tools;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抓取一页名企（每页 10 条），随消息交给 FamousCom.handler，由它放进 FamousCom.cciList
 */
public class FamousComRunnable implements Runnable {

	private FamousCom instance;
	private int state;// 0->select ; 1->refresh
	private int page;
	private boolean refresh;// true 时先清空已有列表

	/**
	 * refresh decides arg1 of the SUCCESS message: 1 when it is set, 0 otherwise.
	 */
	public FamousComRunnable(FamousCom instance, int state, int page, boolean refresh) {
		this.instance = instance;
		this.state = state;
		this.page = page;
		this.refresh = refresh;
	}

	@Override
	public void run() {
		try {
			HttpClient client = instance.app.getHttpClient();
			// For example, page 2 with pageSize 10 gives URI +
			// "?m=com&c=famous&page=2&pageSize=10".
			String url = instance.app.URI + "?m=com&c=famous&page=" + page + "&pageSize=" + instance.pageSize;
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == 200) {
				String jsonStr = EntityUtils.toString(response.getEntity(), "UTF-8");
				JSONArray array = new JSONObject(jsonStr).optJSONArray("list");
				// The reply is parsed here only to test for entries, and it is parsed again by
				// Tools.jsonToList below.
				if (array == null || array.length() == 0) {
					instance.handler.sendEmptyMessage(FamousCom.NO_COMLIST);
					return;
				}
				// The class-name string must match CompanyContentInfo's package and name.
				List<CompanyContentInfo> list = Tools.jsonToList(jsonStr, "com.belrevik.oao8.cominfo.CompanyContentInfo", "list");
				// A null from jsonToList is treated as a parse failure, not as an empty page.
				if (list == null) {
					instance.handler.sendEmptyMessage(FamousCom.FAIL);
					return;
				}
				// the page goes with the message; the handler adds it to cciList on the main thread
				instance.handler.obtainMessage(FamousCom.SUCCESS, refresh ? 1 : 0, 0, list).sendToTarget();
			} else {
				// Consuming the unread body releases the connection held by the shared client
				// before FAIL is reported.
				response.getEntity().consumeContent();
				instance.handler.sendEmptyMessage(FamousCom.FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			instance.handler.sendEmptyMessage(FamousCom.FAIL);
		}
	}
}
