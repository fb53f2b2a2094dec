/*
 * Holds one order list entry: id, user name, price, discount, order time, finish status and image
 * path. Every one is a String behind a plain getter and setter with no validation, so each reads
 * null until it is set.
 */
package com.bririvan.userService.bean;

/**
 * 订单列表的一项
 */
public class OrderBean {

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 用户名
	 */
	private String username;

	/**
	 * 订单价格
	 */
	private String orderPrice;

	/**
	 * 优惠
	 */
	private String orderPreferential;

	/**
	 * 下单时间
	 */
	private String orderTime;

	/**
	 * 完成状态
	 */
	private String finishStatu;

	/**
	 * 图片路径
	 */
	private String imgPath;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Price and discount are text, so any arithmetic on them needs parsing by the caller.
	 */
	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	public String getOrderPreferential() {
		return orderPreferential;
	}

	public void setOrderPreferential(String orderPreferential) {
		this.orderPreferential = orderPreferential;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	/**
	 * The finish status is free text here; the values it may take are set by whoever fills the
	 * bean.
	 */
	public String getFinishStatu() {
		return finishStatu;
	}

	public void setFinishStatu(String finishStatu) {
		this.finishStatu = finishStatu;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
