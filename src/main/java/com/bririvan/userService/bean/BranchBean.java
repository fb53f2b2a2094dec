/*
 * Holds one branch shop name for a list, with a plain getter and setter.
 */
package com.bririvan.userService.bean;

/**
 * 分店列表的一项
 */
public class BranchBean {

	/**
	 * 分店名称
	 */
	private String shop;

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}
}
