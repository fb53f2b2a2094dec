package com.mq.db.module;

import java.io.Serializable;

/**
 * 美甲店排行
 */
public class TabShopRank implements Serializable {

	private static final long serialVersionUID = -8344002173217003078L;

	/**
	 * 美甲店名称
	 */
	private String shopName;

	public TabShopRank() {
		super();
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
}
