/*
 * Calls the message-board endpoints through HttpUtil.getRequest with a URL built by the caller.
 * One method reads the list into LiuYanAttribute objects; the other returns the server's short
 * text reply.
 */
package com.belrevik.oao8.liuyan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.belrevik.oao8.util.HttpUtil;

/**
 * 留言接口：取留言列表，发布留言
 */
public class GetList {

	/**
	 * 服务器返回 {"list":[{"id","username","content","status","ctime"},...]}。
	 * 结果的第一项即留言列表；取不到（网络或格式错误）时结果为空。
	 */
	public List<List<LiuYanAttribute>> getLyList(String url) {
		// The outer list gets its single entry only after the whole array has been read. A failure
		// anywhere therefore returns an empty outer list, never a partly read one, so callers need
		// to check its size before get(0).
		List<List<LiuYanAttribute>> listList = new ArrayList<List<LiuYanAttribute>>();
		try {
			// getJSONArray throws when "list" is missing or is not an array, and that lands in the
			// catch.
			JSONArray array = new JSONObject(HttpUtil.getRequest(url)).getJSONArray("list");
			List<LiuYanAttribute> list = new ArrayList<LiuYanAttribute>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				LiuYanAttribute lya = new LiuYanAttribute();
				// optString gives "" for a missing field, so an entry without id or ctime still
				// becomes an object.
				lya.setId(json.optString("id"));
				lya.setUsername(json.optString("username"));
				lya.setContent(json.optString("content"));
				lya.setStatus(json.optString("status"));
				lya.setCtime(json.optString("ctime"));
				list.add(lya);
			}
			listList.add(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listList;
	}

	/**
	 * 服务器返回文本 success（成功）、error（失败）或 ncomplete（信息不完整）；取不到时为 error
	 */
	public String getOther(String url) {
		try {
			// trim strips surrounding whitespace and line breaks, so the reply can be compared
			// with the exact words.
			return HttpUtil.getRequest(url).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}
}
