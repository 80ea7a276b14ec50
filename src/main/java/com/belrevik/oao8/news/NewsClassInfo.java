/*
 * Immutable pair of a news category id and name, set once in the constructor.
 */
package com.belrevik.oao8.news;

/**
 * 资讯分类
 */
public class NewsClassInfo {
	private int id;
	private String name;

	public NewsClassInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
