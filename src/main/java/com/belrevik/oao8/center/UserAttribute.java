/*
 * Holds the account summary for the personal centre. Every value, including the ones named as
 * dates and numbers, is kept as a String exactly as set. Each field has a plain getter and setter
 * and nothing is computed or checked, so an unset field reads back as null.
 */
package com.belrevik.oao8.center;

/**
 * 个人中心的账户信息
 */
public class UserAttribute {
	private String username;
	/**
	 * login_date and reg_date are text, so ordering or reformatting them needs parsing by the
	 * caller.
	 */
	private String login_date;
	private String email;
	private String mobile;
	private String login_ip;
	private String reg_ip;
	/**
	 * login_hits, down_num, sq_jobnum, fav_jobnum and resume_num are strings too. Arithmetic on
	 * them needs Integer.parseInt or similar, which throws on empty or non-numeric text.
	 */
	private String login_hits;
	private String down_num;
	private String sq_jobnum;
	private String fav_jobnum;
	private String resume_num;
	/**
	 * status is passed through unchecked; this class gives no meaning to any of its values.
	 */
	private String status;
	private String reg_date;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLogin_date() {
		return login_date;
	}

	public void setLogin_date(String login_date) {
		this.login_date = login_date;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLogin_ip() {
		return login_ip;
	}

	public void setLogin_ip(String login_ip) {
		this.login_ip = login_ip;
	}

	public String getReg_ip() {
		return reg_ip;
	}

	public void setReg_ip(String reg_ip) {
		this.reg_ip = reg_ip;
	}

	public String getLogin_hits() {
		return login_hits;
	}

	public void setLogin_hits(String login_hits) {
		this.login_hits = login_hits;
	}

	public String getDown_num() {
		return down_num;
	}

	public void setDown_num(String down_num) {
		this.down_num = down_num;
	}

	public String getSq_jobnum() {
		return sq_jobnum;
	}

	public void setSq_jobnum(String sq_jobnum) {
		this.sq_jobnum = sq_jobnum;
	}

	public String getFav_jobnum() {
		return fav_jobnum;
	}

	public void setFav_jobnum(String fav_jobnum) {
		this.fav_jobnum = fav_jobnum;
	}

	public String getResume_num() {
		return resume_num;
	}

	public void setResume_num(String resume_num) {
		this.resume_num = resume_num;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReg_date() {
		return reg_date;
	}

	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}
}
