/*
 * Plain holder for a login or registration reply: the user's id and name, a numeric user type and
 * an error code, each with a getter and a setter.
 */
package com.belrevik.oao8.util;

/**
 * 登录、注册的返回结果
 */
public class LoginRegInfo {
	private String uid;
	private String userName;
	private int userType;
	private int error;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
}
