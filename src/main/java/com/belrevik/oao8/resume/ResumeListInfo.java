/*
 * Holds one resume as it appears in a resume list, for example the rows of ResumeSelectAdapter.
 */
package com.belrevik.oao8.resume;

/**
 * 简历列表中的一份简历
 */
public class ResumeListInfo {
	private String id;
	private String def_job;
	private String name;
	private String lastUpdate;
	private String hits;
	private String open;

	public String getId() {
		return id;
	}

	/**
	 * Stores an int id in its decimal text form; for example, 42 becomes "42". Both setters feed
	 * the same String field, so getId always returns text.
	 */
	public void setId(int id) {
		this.id = String.valueOf(id);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDef_job() {
		return def_job;
	}

	public void setDef_job(String def_job) {
		this.def_job = def_job;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getHits() {
		return hits;
	}

	public void setHits(String hits) {
		this.hits = hits;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}
}
