/*
 * Fetches a URL with HttpUtil.getRequest and parses the reply as a JSON object. It either returns
 * that object or copies twenty string fields from it into a new ResumePersonInfo.
 */
package com.belrevik.oao8.util;

import org.json.JSONObject;

import com.belrevik.oao8.resume.ResumePersonInfo;

/**
 * GET 一个地址，把服务器返回的 JSON 转成对象
 */
public class JsonTools {

	/**
	 * GET 地址，回复是一个 JSON 对象，键名与 ResumePersonInfo 的字段名相同
	 */
	public static ResumePersonInfo getResumePersonInfo(String url) throws Exception {
		// Network errors, non-200 statuses and replies that are not a JSON object all propagate to
		// the caller as exceptions.
		JSONObject object = getJSONObjectFromURL(url);
		ResumePersonInfo info = new ResumePersonInfo();
		// optString returns an empty string for a missing key, so an absent field becomes ""
		// rather than null and never makes the call fail.
		info.setTitle(object.optString("title"));
		info.setDoc(object.optString("doc"));
		info.setSex(object.optString("sex"));
		info.setExp(object.optString("exp"));
		info.setName(object.optString("name"));
		info.setBirthday(object.optString("birthday"));
		info.setDomicile(object.optString("domicile"));
		info.setAddress(object.optString("address"));
		info.setEdu(object.optString("edu"));
		info.setDescription(object.optString("description"));
		info.setHy(object.optString("hy"));
		info.setType(object.optString("type"));
		info.setSalary(object.optString("salary"));
		info.setReport(object.optString("report"));
		info.setJob_classid(object.optString("job_classid"));
		info.setProvinceid(object.optString("provinceid"));
		info.setCityid(object.optString("cityid"));
		info.setThree_cityid(object.optString("three_cityid"));
		info.setTelphone(object.optString("telphone"));
		info.setEmail(object.optString("email"));
		return info;
	}

	/**
	 * GET 地址，把回复解析成 JSONObject
	 */
	public static JSONObject getJSONObjectFromURL(String url) throws Exception {
		return new JSONObject(HttpUtil.getRequest(url));
	}
}
