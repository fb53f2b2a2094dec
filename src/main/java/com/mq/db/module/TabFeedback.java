/*
 * Carries one piece of feedback as its text and the id of the user who sent it. Both are plain
 * strings with no length or null checks here.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 意见反馈
 */
public class TabFeedback implements Serializable {

	private static final long serialVersionUID = -2642963165420239218L;

	/**
	 * 内容
	 */
	private String content;

	/**
	 * 用户ID
	 */
	private String userId;

	public TabFeedback() {
		super();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
