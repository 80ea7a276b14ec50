/*
 * Holds one project entry of a resume: name, sys, title and content, with start and end dates.
 * NetPerform.getProjectList fills a list of these from the "project" array of the resume reply.
 * Like the other dated entries, sdate and edate stay strings, so a caller parses them before any
 * date arithmetic.
 */
package com.belrevik.oao8.resume;

/**
 * 简历的项目经历，起止日期为 unix 秒；sys 为项目环境
 */
public class ProjectInfo {

	private String id;
	private String sdate;
	private String edate;
	private String name;
	private String sys;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSys() {
		return sys;
	}

	public void setSys(String sys) {
		this.sys = sys;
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
