/*
 * Holds one row of the order-grab clerk list, a shop and a clerk name, which RobOrder4Adapter
 * shows.
 */
package com.bririvan.userService.bean;

/**
 * 抢单店员列表的一项
 */
public class RobOrder4Bean {

	/**
	 * 店铺
	 */
	private String shop;

	/**
	 * 店员
	 */
	private String username;

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
