/*
 * Plain holder for one message-board entry, with all values strings set and returned unchanged.
 */
package com.belrevik.oao8.liuyan;

/**
 * 一条留言：id、留言人、内容、状态（"1" 已读，"0" 未读）、时间（秒）
 */
public class LiuYanAttribute {
	private String id;
	private String username;
	private String content;
	/**
	 * status is compared as text, so "1" and " 1" are different values.
	 */
	private String status;
	/**
	 * ctime is raw text. Showing it as a date means parsing it as seconds and multiplying by 1000,
	 * as PrivateLetterAdapter does with its own ctime.
	 */
	private String ctime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

}
