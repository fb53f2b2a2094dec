/*
 * Ties a push token to a user by recording the device type, the token string, a further type
 * string and the user id.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 推送设备令牌
 */
public class TabDeviceToken implements Serializable {

	private static final long serialVersionUID = 4872599704372333983L;

	/**
	 * 设备类型
	 */
	private String deviceType;

	/**
	 * 令牌
	 */
	private String token;

	/**
	 * 类型
	 */
	private String type;

	/**
	 * 用户ID
	 */
	private String userId;

	public TabDeviceToken() {
		super();
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * The token is kept verbatim as a string; nothing here checks its format or length.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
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
