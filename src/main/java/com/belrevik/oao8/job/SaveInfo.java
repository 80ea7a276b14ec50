/*
 * Plain holder for one saved job, with every value a string stored and returned unchanged.
 */
package com.belrevik.oao8.job;

/**
 * 收藏的职位
 */
public class SaveInfo {

	private String com_name;
	private String job_name;
	/**
	 * job_id is text, so two ids match only if their strings are equal; "07" and "7" differ.
	 */
	private String job_id;
	private String dateTime;
	/**
	 * is_browse is an unchecked string; this class gives no meaning to its values.
	 */
	private String is_browse;

	public String getCom_name() {
		return com_name;
	}

	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}

	public String getJob_name() {
		return job_name;
	}

	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}

	public String getJob_id() {
		return job_id;
	}

	public void setJob_id(String job_id) {
		this.job_id = job_id;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getIs_browse() {
		return is_browse;
	}

	public void setIs_browse(String is_browse) {
		this.is_browse = is_browse;
	}
}
