/*
 * Stores one saved address of a user as three strings: its id, the address text and the owning
 * user id.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 用户地址
 */
public class TabAddress implements Serializable {

	private static final long serialVersionUID = 230393008743028668L;

	/**
	 * 地址ID
	 */
	private String addressId;

	/**
	 * 地址内容
	 */
	private String addressContent;

	/**
	 * 用户ID
	 */
	private String userId;

	public TabAddress() {
		super();
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressContent() {
		return addressContent;
	}

	public void setAddressContent(String addressContent) {
		this.addressContent = addressContent;
	}

	/**
	 * Only this id string links an address to its owner; no user object is held.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
