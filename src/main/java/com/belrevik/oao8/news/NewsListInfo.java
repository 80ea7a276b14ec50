/*
 * Holds one news-list item: id, title, keyword, s_thumb and addtime are set once by the
 * constructor and never changed afterwards, as the class has no setters.
 */
package com.belrevik.oao8.news;

/**
 * 资讯列表的一项
 */
public class NewsListInfo {
	private int id;
	private String title;
	private String keyword;
	private String s_thumb;
	private String addtime;

	public NewsListInfo(int id, String title, String keyword, String s_thumb, String addtime) {
		this.id = id;
		this.title = title;
		this.keyword = keyword;
		this.s_thumb = s_thumb;
		this.addtime = addtime;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getS_thumb() {
		return s_thumb;
	}

}
