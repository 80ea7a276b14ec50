/*
 * Builds the paged list URL for short recruitment posts from the application's base URI.
 */
package com.belrevik.oao8.tinyrecruit;

import android.content.Context;

import com.belrevik.oao8.app.MyApplication;

/**
 * 微招聘列表的请求地址
 */
public class TinyRecruitListParams {
	MyApplication app;

	public TinyRecruitListParams(Context context) {
		app = (MyApplication) context.getApplicationContext();
	}

	/** 第 page 页的列表地址 */
	public String getUrl(int page) {
		// For example, page 2 gives URI + "?m=once&c=index&page=2".
		return app.URI + "?m=once&c=index&page=" + page;
	}
}
