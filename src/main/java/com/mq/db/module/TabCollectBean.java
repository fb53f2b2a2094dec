/*
 * Records one favourite as the collected object's id, a state string and the user id.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 收藏（心愿）
 */
public class TabCollectBean implements Serializable {

	private static final long serialVersionUID = 7212573353548051899L;

	/**
	 * 收藏对象ID
	 */
	private String entityId;

	/**
	 * 状态 0取消 1收藏
	 */
	private String state;

	/**
	 * 用户ID
	 */
	private String userId;

	public TabCollectBean() {
		super();
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * The state is a string, not a boolean or a number, so compare it with equals against the
	 * codes in its field note.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
