/*
 * Holds one short recruitment post: title, company, contact person, phone, head count, address,
 * requirements and post time, all as strings. The getters for companyname and linkman use
 * camel-case names while the fields keep the lowercase spellings, and only the field names line up
 * with the JSON keys.
 */
package com.belrevik.oao8.tinyrecruit;

/**
 * 一句话招聘（微招聘）的一条信息，字段名与服务器返回的 JSON 键相同（Gson 解析）
 */
public class TinyRecruitListItem {
	private String id;
	private String title;
	private String companyname;
	private String linkman;
	private String phone;
	private String mans;
	private String address;
	private String require;
	// 发布时间（秒），列表按它显示日期，不能为 null
	private String ctime = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCompanyName() {
		return companyname;
	}

	public void setCompanyName(String companyName) {
		this.companyname = companyName;
	}

	public String getLinkMan() {
		return linkman;
	}

	public void setLinkMan(String linkMan) {
		this.linkman = linkMan;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMans() {
		return mans;
	}

	public void setMans(String mans) {
		this.mans = mans;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRequire() {
		return require;
	}

	public void setRequire(String require) {
		this.require = require;
	}

	public String getCtime() {
		// Returns "" in place of null, so callers get a non-null string even after setCtime(null)
		// or an explicit null during parsing.
		return ctime == null ? "" : ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
