/*
 * Holds one skill entry of a resume. skill and ing are ids into another table and longtime is a
 * count of months as text; for example, "18" means a year and a half. NetPerform.getResumeSkill
 * fills a list of these from the reply's "skill" array.
 */
package com.belrevik.oao8.resume;

/**
 * 简历的专业技能：技能类别 skill、熟练程度 ing 为 user 表的 id，longtime 为掌握时间（月）
 */
public class ResumeSkillInfo {

	private String id;
	private String eid;
	private String skill;
	private String ing;
	private String name;
	private String longtime;

	public ResumeSkillInfo() {
	}

	/**
	 * Takes the values in the order the fields are declared: id, eid, skill, ing, name, longtime.
	 * The no-argument constructor above leaves them all null.
	 */
	public ResumeSkillInfo(String id, String eid, String skill, String ing, String name, String longtime) {
		super();
		this.id = id;
		this.eid = eid;
		this.skill = skill;
		this.ing = ing;
		this.name = name;
		this.longtime = longtime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getIng() {
		return ing;
	}

	public void setIng(String ing) {
		this.ing = ing;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLongtime() {
		return longtime;
	}

	public void setLongtime(String longtime) {
		this.longtime = longtime;
	}
}
