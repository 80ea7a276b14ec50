/*
 * Describes one job and can also fetch a single job for the shake feature. The random constructor
 * stores a 1-based index. getJobinfo then requests that index as a page of size one, so the server
 * returns only the job at that position. The reply's "list" array is parsed into JobInfo objects,
 * with the class named by a string. The other fields are plain strings filled by that parser or by
 * a caller.
 */
package com.belrevik.oao8.searchjob;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.util.DES2;
import com.belrevik.oao8.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 职位信息
 */
public class JobInfo {
	private String id;
	private String name;
	private String comName;
	private String lastUpdate;
	private String provinceId;
	private String cityId;
	private String three_cityId;
	private String number;
	// 摇一摇随机取到的序号（1 到职位总数）
	private String random;

	public JobInfo() {
	}

	public JobInfo(String random) {
		this.random = random;
	}

	/**
	 * 摇一摇：按序号取一个职位（每页 1 条，第 random 页），返回 list 中的职位
	 */
	public List<JobInfo> getJobinfo() throws Exception {
		List<JobInfo> list = null;
		HttpClient httpClient = MyApplication.getInstance().getHttpClient();
		// For example, random "5" gives "&page=5&pageSize=1", which is the fifth job.
		String url = MyApplication.getInstance().URI + "?m=job&c=show&page=" + random + "&pageSize=1";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String qian = "SAFE_KEY";
		// The same key and text are used as in JobContent's request.
		String safeKey = DES2.encode(qian, qian);
		pairs.add(new BasicNameValuePair("safekey", safeKey));
		httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		HttpResponse httpResponse = httpClient.execute(httpPost);
		// Returns null when the status is not 200. Otherwise it returns whatever jsonToList
		// produces from the "list" array.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String result = EntityUtils.toString(httpResponse.getEntity());
			// Because the class is named in a string literal, renaming or moving JobInfo means
			// updating this literal as well.
			list = Tools.jsonToList(result, "com.belrevik.oao8.searchjob.JobInfo", "list");
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getThree_cityId() {
		return three_cityId;
	}

	public void setThree_cityId(String three_cityId) {
		this.three_cityId = three_cityId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
