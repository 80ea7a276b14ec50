/*
 * Plain holder for one job consultation, with every value a string stored as set.
 */
package com.belrevik.oao8.consult;

/**
 * 一条求职咨询：咨询人、内容、回复、时间（秒）、id、职位名称
 */
public class ConsultAttribute {
	private String name;
	private String content;
	private String reply;
	private String datetime;
	private String id;
	private String job_name;

	/**
	 * The asker's name is written with setName but read with getUsername; there is no getName.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/** 咨询人的用户名，即 name */
	public String getUsername() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	/**
	 * datetime is returned as raw text. Turning it into a date means parsing it, which throws on
	 * empty or non-numeric text.
	 */
	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJob_name() {
		return job_name;
	}

	public void setJob_name(String job_name) {
		this.job_name = job_name;
	}

}
