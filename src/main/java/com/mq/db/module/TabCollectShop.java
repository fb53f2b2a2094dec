/*
 * Links a user to a collected shop through three strings: the shop id, a type and the user id.
 * Each starts null, and the setters store values without checks.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 收藏的美甲店
 */
public class TabCollectShop implements Serializable {

	private static final long serialVersionUID = 3521082276287649255L;

	/**
	 * 美甲店ID
	 */
	private String shopId;

	/**
	 * 类型
	 */
	private String type;

	/**
	 * 用户ID
	 */
	private String userId;

	public TabCollectShop() {
		super();
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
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
