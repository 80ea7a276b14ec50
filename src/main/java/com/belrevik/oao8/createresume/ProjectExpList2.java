package com.belrevik.oao8.createresume;

import android.content.SharedPreferences;

import com.belrevik.oao8.app.MyApplication;
import com.belrevik.oao8.resume.ProjectInfo;
import com.belrevik.oao8.util.DES2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载简历的所有项目经历，连同结果交给 ProjectExpList 的 handler，由它在主线程填入 projectExpList
 */
public class ProjectExpList2 implements Runnable {
	private ProjectExpList instance;

	public ProjectExpList2(ProjectExpList instance) {
		this.instance = instance;
	}

	@Override
	public void run() {
		try {
			MyApplication app = (MyApplication) instance.getApplication();
			HttpClient client = app.getHttpClient();
			HttpPost post = new HttpPost(app.URI + "?c=resume_list");
			SharedPreferences sp = instance.getSharedPreferences("loginstate", 0);
			List<NameValuePair> postValue = new ArrayList<NameValuePair>();
			postValue.add(new BasicNameValuePair("uid", sp.getString("uid", "0")));
			postValue.add(new BasicNameValuePair("eid", instance.getIntent().getStringExtra("eid")));
			postValue.add(new BasicNameValuePair("type", "3"));
			postValue.add(new BasicNameValuePair("safekey", DES2.encode(app.Des, app.Des)));
			postValue.add(new BasicNameValuePair("desname", sp.getString("desname", "")));
			postValue.add(new BasicNameValuePair("username", sp.getString("username", "")));
			postValue.add(new BasicNameValuePair("desword", sp.getString("desword", "")));
			post.setEntity(new UrlEncodedFormEntity(postValue, "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				instance.docBody = EntityUtils.toString(entity);
				JSONObject jsonObj = new JSONObject(instance.docBody);
				int error = Integer.parseInt(jsonObj.optString("error"));
				if (error == 1) {
					JSONArray arr = jsonObj.getJSONArray("list2");
					List<ProjectInfo> rows = new ArrayList<ProjectInfo>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						ProjectInfo info = new ProjectInfo();
						info.setId(item.optString("id"));
						info.setSdate(item.optString("sdate"));
						info.setEdate(item.optString("edate"));
						info.setName(item.optString("name"));
						info.setSys(item.optString("sys"));
						info.setTitle(item.optString("title"));
						info.setContent(item.optString("content"));
						rows.add(info);
					}
					instance.handler.sendMessage(instance.handler.obtainMessage(ProjectExpList.SUCCESS, 1, 0, rows));
				} else {
					instance.handler.sendEmptyMessage(ProjectExpList.NOTFIND);
				}
			} else {
				response.getEntity().consumeContent();
				instance.handler.sendEmptyMessage(ProjectExpList.FAIL);
			}
		} catch (Exception e) {
			instance.handler.sendEmptyMessage(ProjectExpList.FAIL);
			e.printStackTrace();
		}
	}
}
