/*
 * Holds one job application as plain string fields with getter and setter pairs. The fields cover
 * the company id and name, the job id and name, the applicant uid, the time, an id and the
 * is_browse value. Every value, ids and the time included, is kept as a String, so a caller
 * converts it when it needs a number or a date.
 */
package com.belrevik.oao8.record;

/**
 * 申请的职位
 */
public class AskInfo {

	private String com_id;
	private String com_name;
	private String dateTime;
	private String id;
	private String is_browse;
	private String job_id;
	private String job_name;
	private String uid;

	public String getCom_id() {
		return com_id;
	}

	public void setCom_id(String com_id) {
		this.com_id = com_id;
	}

	public String getCom_name() {
		return com_name;
	}

	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_browse() {
		return is_browse;
	}

	public void setIs_browse(String is_browse) {
		this.is_browse = is_browse;
	}

	public String getJob_id() {
		return job_id;
	}

	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	public String getJob_name() {
		return job_name;
	}

	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
