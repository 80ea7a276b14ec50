/*
 * Holds one free-form "other" entry of a resume, a title and content with its own id plus eid and
 * uid. NetPerform.getOtherList builds a list of these from the reply's "other" array.
 */
package com.belrevik.oao8.resume;

/**
 * 简历的其他信息
 */
public class OtherInfo {

	private String id;
	private String eid;
	private String uid;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
