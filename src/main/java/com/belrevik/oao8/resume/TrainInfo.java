/*
 * Holds one training entry of a resume, including the certificate obtained. Instances come either
 * from NetPerform.getTrainList, which reads the reply's "training" array, or from the
 * seven-argument constructor.
 */
package com.belrevik.oao8.resume;

/**
 * 简历的培训经历：name 为培训机构（服务器的 organs），title 为培训方向（course），cert 为所获证书；
 * 起止日期为 unix 秒
 */
public class TrainInfo {

	private String id;
	private String sdate;
	private String edate;
	private String name;
	private String title;
	private String cert;
	private String content;

	public TrainInfo() {
	}

	/**
	 * The arguments run id, sdate, edate, organs, course, cert, content. Passing them in field
	 * order instead, with name before title, still lands correctly only because organs and course
	 * sit in the name and title positions.
	 */
	public TrainInfo(String id, String sdate, String edate, String organs,
			String course, String cert, String content) {
		super();
		this.id = id;
		this.sdate = sdate;
		this.edate = edate;
		this.name = organs;
		this.title = course;
		this.cert = cert;
		this.content = content;
	}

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

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
