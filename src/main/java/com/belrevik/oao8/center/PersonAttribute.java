/*
 * Holds one person's profile as plain strings. Each is set and read without parsing or checking,
 * so a field that was never set, or was set to null, reads back as null.
 */
package com.belrevik.oao8.center;

/**
 * 个人资料
 */
public class PersonAttribute {
	/**
	 * Only the text as set is stored here; this class does nothing to build or load anything from
	 * it.
	 */
	private String resume_photo;
	private String uid;
	private String name;
	private String sex;
	/**
	 * birthday is text, not a date, so comparing or sorting by it needs the caller to parse it
	 * first.
	 */
	private String birthday;
	private String living;
	private String telPhone;
	private String email;
	private String edu;
	private String domicile;
	private String workExp;
	private String address;
	private String description;

	public String getResume_photo() {
		return resume_photo;
	}

	public void setResume_photo(String resume_photo) {
		this.resume_photo = resume_photo;
	}

	/**
	 * uid and description can be set but have no getters in this class, so callers cannot read
	 * them back from it.
	 */
	public void setUid(String uid) {
		this.uid = uid;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLiving() {
		return living;
	}

	public void setLiving(String living) {
		this.living = living;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEdu() {
		return edu;
	}

	public void setEdu(String edu) {
		this.edu = edu;
	}

	public String getDomicile() {
		return domicile;
	}

	public void setDomicile(String domicile) {
		this.domicile = domicile;
	}

	public String getWorkExp() {
		return workExp;
	}

	public void setWorkExp(String workExp) {
		this.workExp = workExp;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
