/*
 * Plain holder for one company in a list, filled field by field and read back unchanged.
 */
package com.belrevik.oao8.cominfo;

/**
 * 企业列表的一项：企业 uid、名称、行业 id、省 id、市 id、规模 id
 */
public class CompanyContentInfo {
	/**
	 * FamousComRunnable builds these by passing this class's full name as a string to
	 * Tools.jsonToList, so renaming or moving the class must be matched in that string.
	 */
	private String uid;
	private String name;
	/**
	 * hy, pr, provinceid and cityid use the same JSON keys that CompanyActivity turns into names
	 * through DBManager.
	 */
	private String hy;
	private String provinceid;
	private String cityid;
	private String pr;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHy() {
		return hy;
	}

	public void setHy(String hy) {
		this.hy = hy;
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

	public String getPr() {
		return pr;
	}

	public void setPr(String pr) {
		this.pr = pr;
	}

}
