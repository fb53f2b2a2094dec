/*
 * Carries one user's package: the user id, the manicure pattern it covers and how many sets
 * remain.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 用户的套餐
 */
public class TabUserSuit implements Serializable {

	private static final long serialVersionUID = -1312495897122724076L;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 款式
	 */
	private TabManicurePattern pattern;

	/**
	 * 剩余套数
	 */
	private Integer leaveTime;

	public TabUserSuit() {
		super();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public TabManicurePattern getPattern() {
		return pattern;
	}

	/**
	 * Serializing a suit writes the whole pattern object too, so TabManicurePattern must be
	 * Serializable.
	 */
	public void setPattern(TabManicurePattern pattern) {
		this.pattern = pattern;
	}

	public Integer getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(Integer leaveTime) {
		this.leaveTime = leaveTime;
	}
}
