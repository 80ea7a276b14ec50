/*
 * Carries one job posting's details as plain strings. Each field has a getter and setter that
 * store and return the value unchanged, with no checks or conversion. The fields are private and
 * reached only through these accessors, so renaming a field means updating its getter and setter
 * pair together.
 */
package com.belrevik.oao8.cominfo;

/**
 * Has only the implicit no-argument constructor, so an instance starts with every field null and
 * is filled field by field.
 */
public class CompanyInfo {
	private String job_mun;
	private String job_pr;
	private String job_number;
	private String job_message;
	private String job_exp;
	private String job_salary;
	private String job_type;
	private String job_report;
	private String job_sex;
	private String job_edu;
	private String job_marriage;
	private String job_lang;
	private String job_welfare;

	public String getJob_welfare() {
		return job_welfare;
	}

	public void setJob_welfare(String job_welfare) {
		this.job_welfare = job_welfare;
	}

	/**
	 * Declared among the accessors but handled like the other fields, with the same plain getter
	 * and setter.
	 */
	private String job_age;

	public String getJob_age() {
		return job_age;
	}

	public void setJob_age(String job_age) {
		this.job_age = job_age;
	}

	public String getJob_lang() {
		return job_lang;
	}

	public void setJob_lang(String job_lang) {
		this.job_lang = job_lang;
	}

	public String getJob_marriage() {
		return job_marriage;
	}

	public void setJob_marriage(String job_marriage) {
		this.job_marriage = job_marriage;
	}

	public String getJob_edu() {
		return job_edu;
	}

	public void setJob_edu(String job_edu) {
		this.job_edu = job_edu;
	}

	public String getJob_sex() {
		return job_sex;
	}

	public void setJob_sex(String job_sex) {
		this.job_sex = job_sex;
	}

	public String getJob_report() {
		return job_report;
	}

	public void setJob_report(String job_report) {
		this.job_report = job_report;
	}

	public String getJob_type() {
		return job_type;
	}

	public void setJob_type(String job_type) {
		this.job_type = job_type;
	}

	public String getJob_salary() {
		return job_salary;
	}

	public void setJob_salary(String job_salary) {
		this.job_salary = job_salary;
	}

	public String getJob_exp() {
		return job_exp;
	}

	public void setJob_exp(String job_exp) {
		this.job_exp = job_exp;
	}

	public String getJob_message() {
		return job_message;
	}

	public void setJob_message(String job_message) {
		this.job_message = job_message;
	}

	public String getJob_number() {
		return job_number;
	}

	public void setJob_number(String job_number) {
		this.job_number = job_number;
	}

	public String getJob_pr() {
		return job_pr;
	}

	public void setJob_pr(String job_pr) {
		this.job_pr = job_pr;
	}

	public String getJob_mun() {
		return job_mun;
	}

	public void setJob_mun(String job_mun) {
		this.job_mun = job_mun;
	}

}
