/*
 * Holds one row of the browse list as plain strings copied from the JSON reply, with getters and
 * setters only.
 */
package com.belrevik.oao8.center;

public class BrowseAttribute {
	/**
	 * Identifies the row itself and is sent when deleting it; jobid is the value passed on to open
	 * the job.
	 */
	private String id;

	private String jobname;

	private String com_name;

	private String datetime;

	private String com_id;

	private String jobid;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public String getCom_name() {
		return com_name;
	}

	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getCom_id() {
		return com_id;
	}

	public void setCom_id(String com_id) {
		this.com_id = com_id;
	}

	public String getJobid() {
		return jobid;
	}

	public void setJobid(String jobid) {
		this.jobid = jobid;
	}
	
}
