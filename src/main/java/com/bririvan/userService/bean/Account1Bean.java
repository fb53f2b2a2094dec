/*
 * Holds one bill row for display: picture path, shop, technician, customer, time and amount. All
 * six are strings behind plain getters and setters with no checks, so any field reads null until
 * it is set.
 */
package com.bririvan.userService.bean;

/**
 * 账单列表的一行
 */
public class Account1Bean {

	/**
	 * 图片
	 */
	private String picPath;

	/**
	 * 店铺
	 */
	private String shop;

	/**
	 * 美甲师
	 */
	private String name;

	/**
	 * 顾客
	 */
	private String customer;

	/**
	 * 时间
	 */
	private String dateTime;

	/**
	 * 金额
	 */
	private String price;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * The amount is a String, so it is shown as given and must be parsed before any arithmetic.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
