/*
 * Links a user to a collected style through three strings: the pattern id, a type and the user id.
 * There are no nested objects, and all three fields start null.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 收藏的款式
 */
public class TabCollectPattern implements Serializable {

	private static final long serialVersionUID = -5752321829001948258L;

	/**
	 * 款式ID
	 */
	private String patternId;

	/**
	 * 类型
	 */
	private String type;

	/**
	 * 用户ID
	 */
	private String userId;

	public TabCollectPattern() {
		super();
	}

	public String getPatternId() {
		return patternId;
	}

	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
