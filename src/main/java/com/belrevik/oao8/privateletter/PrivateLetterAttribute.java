/*
 * Holds one private letter as 18 string fields set one at a time. Only seven of them have getters,
 * and PrivateLetterAdapter reads four of those: title, nickname, content and ctime.
 */
package com.belrevik.oao8.privateletter;

/**
 * 一条私信
 */
public class PrivateLetterAttribute {
	/**
	 * Values are stored as given; a setter called with null makes the matching getter return null.
	 */
	private String content;
	private String address;
	private String company_name;
	private String company_id;
	private String es_name;
	private String es_id;
	private String type;
	private String jobname;
	private String id;
	private String uid;
	private String cuid;
	private String username;
	private String title;
	/**
	 * ctime must be whole seconds in decimal text, because the adapter multiplies it by 1000 after
	 * Long.parseLong; anything else leaves that row's time unset.
	 */
	private String ctime;
	private String status;
	/**
	 * name and nickname are separate fields, and the adapter shows nickname, not name.
	 */
	private String name;
	private String job_whnj;
	/**
	 * The adapter HTML-escapes nickname and content before display, so markup characters in them
	 * show as plain text.
	 */
	private String nickname;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public void setEs_name(String es_name) {
		this.es_name = es_name;
	}

	public void setEs_id(String es_id) {
		this.es_id = es_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setJob_whnj(String job_whnj) {
		this.job_whnj = job_whnj;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
