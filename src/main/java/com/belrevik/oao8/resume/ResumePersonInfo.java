/*
 * Holds the personal details and job preferences of one resume, all as strings.
 * NetPerform.getResumePersonInfo builds one from the "info" object of a resume reply, copying each
 * value with optString, so a key missing from the reply becomes an empty string rather than null.
 * The id-valued fields hold raw ids, so showing them as text needs a lookup elsewhere, the way
 * JobContent passes ids to DBManager.query.
 */
package com.belrevik.oao8.resume;

/**
 * 简历的个人信息与求职意向；hy、job_classid、provinceid、cityid、three_cityid、salary、type、report 等为各表的 id
 */
public class ResumePersonInfo {

	private String title;
	/**
	 * doc goes with the "docbody" value, which NetPerform puts on ResumeContent instead of in this
	 * object.
	 */
	private String doc;
	private String sex;
	private String exp;
	private String name;
	private String birthday;
	private String domicile;
	private String address;
	private String edu;
	private String description;
	private String hy;
	private String type;
	private String salary;
	private String report;
	private String job_classid;
	private String provinceid;
	private String cityid;
	private String three_cityid;
	/**
	 * The field and the key NetPerform reads share the spelling "telphone", so renaming one means
	 * renaming the other.
	 */
	private String telphone;
	private String email;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDoc() {
		return doc;
	}

	public void setDoc(String doc) {
		this.doc = doc;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDomicile() {
		return domicile;
	}

	public void setDomicile(String domicile) {
		this.domicile = domicile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEdu() {
		return edu;
	}

	public void setEdu(String edu) {
		this.edu = edu;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHy() {
		return hy;
	}

	public void setHy(String hy) {
		this.hy = hy;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSalary() {
		return salary;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getJob_classid() {
		return job_classid;
	}

	public void setJob_classid(String job_classid) {
		this.job_classid = job_classid;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getThree_cityid() {
		return three_cityid;
	}

	public void setThree_cityid(String three_cityid) {
		this.three_cityid = three_cityid;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
