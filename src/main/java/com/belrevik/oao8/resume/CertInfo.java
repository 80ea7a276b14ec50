/*
 * Holds one certificate entry of a resume as string fields. NetPerform.getCertList builds a list
 * of these from the "cert" array of a resume reply. To get a java.util.Date from sdate or edate,
 * multiply the seconds by 1000; for example "60" gives 60000 ms.
 */
package com.belrevik.oao8.resume;

/**
 * 简历的所获证书：name 证书名称，title 颁发单位，起止日期为 unix 秒
 */
public class CertInfo {

	private String id;
	private String sdate;
	private String edate;
	private String name;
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
