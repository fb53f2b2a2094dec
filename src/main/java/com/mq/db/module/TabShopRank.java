/*
 * Carries one entry of a shop ranking: the shop's name and picture plus the image of its place
 * marker, as plain serializable fields with getters and setters.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 美甲店排行
 */
public class TabShopRank implements Serializable {

	/**
	 * Fixed serialization identifier; changing it breaks reading entries serialized earlier.
	 */
	private static final long serialVersionUID = -8344002173217003078L;

	/**
	 * 美甲店名称
	 */
	private String shopName;

	/**
	 * 美甲店图片
	 */
	private String shopImg;

	/**
	 * 名次图标
	 */
	private String labelImg;

	public TabShopRank() {
		super();
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopImg() {
		return shopImg;
	}

	public void setShopImg(String shopImg) {
		this.shopImg = shopImg;
	}

	public String getLabelImg() {
		return labelImg;
	}

	public void setLabelImg(String labelImg) {
		this.labelImg = labelImg;
	}
}
