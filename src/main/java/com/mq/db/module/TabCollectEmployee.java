/*
 * Holds a collected-employee entry as just a type string and a user id. No employee id is kept, so
 * these two strings are all it carries.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 收藏的美甲师
 */
public class TabCollectEmployee implements Serializable {

	private static final long serialVersionUID = -2434733993155493882L;

	/**
	 * 类型
	 */
	private String type;

	/**
	 * 用户ID
	 */
	private String userId;

	public TabCollectEmployee() {
		super();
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
