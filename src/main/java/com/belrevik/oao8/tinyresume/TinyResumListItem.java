/*
 * Holds one short resume entry: name, sex, experience, wanted job, mobile number, a production
 * text and a time value. Every value, the time included, is a plain string with a getter and
 * setter, and no conversion happens here.
 */
package com.belrevik.oao8.tinyresume;

/**
 * 微简历的一条信息
 */
public class TinyResumListItem {
	private String id;
	private String name;
	private String sex;
	private String exp;
	private String job;
	private String mobile;
	private String production;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProduction() {
		return production;
	}

	public void setProduction(String production) {
		this.production = production;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
