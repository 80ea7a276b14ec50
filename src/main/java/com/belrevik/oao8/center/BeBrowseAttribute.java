/*
 * Holds one record of a résumé being viewed, as strings set one at a time; BeBrowseAdapter reads
 * com_name, jb_title and lookdate from it.
 */
package com.belrevik.oao8.center;

/**
 * 简历被浏览记录
 */
public class BeBrowseAttribute {
	/**
	 * Values are stored as given, with no parsing, so lookdate appears in the list as exactly the
	 * text that was set.
	 */
	private String jb_title;
	private String lookdate;
	/**
	 * deltype and els_num have setters only, so this class gives no way to read them back.
	 */
	private String deltype;
	private String els_num;
	private String id;
	private String com_name;
	private String com_id;

	public String getJb_title() {
		return jb_title;
	}

	public void setJb_title(String jb_title) {
		this.jb_title = jb_title;
	}

	public String getLookdate() {
		return lookdate;
	}

	public void setLookdate(String lookdate) {
		this.lookdate = lookdate;
	}

	public void setDeltype(String deltype) {
		this.deltype = deltype;
	}

	public void setEls_num(String els_num) {
		this.els_num = els_num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCom_name() {
		return com_name;
	}

	public void setCom_name(String com_name) {
		this.com_name = com_name;
	}

	public String getCom_id() {
		return com_id;
	}

	public void setCom_id(String com_id) {
		this.com_id = com_id;
	}
}
