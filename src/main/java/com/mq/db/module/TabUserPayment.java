/*
 * Carries one payment record: its id, the paying user, the order or package it pays for, its kind,
 * channel and client, the amount, a subject and body, and the stored result text. It is plain
 * serializable state; nothing here ties type to which of orderId or packageId is set.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 用户支付
 */
public class TabUserPayment implements Serializable {

	/**
	 * Keep this fixed so payments serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 6825651463066934213L;

	/**
	 * 支付ID
	 */
	private String paymentId;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 充值套餐ID
	 */
	private String packageId;

	/**
	 * 类型 0充值 1订单
	 */
	private String type;

	/**
	 * 支付渠道
	 */
	private String channel;

	/**
	 * 客户端
	 */
	private String app;

	/**
	 * 金额（分）
	 */
	private Integer amount;

	/**
	 * 标题
	 */
	private String subject;

	/**
	 * 内容
	 */
	private String body;

	/**
	 * 支付结果
	 */
	private String response;

	public TabUserPayment() {
		super();
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public Integer getAmount() {
		return amount;
	}

	/**
	 * Whole minor units per the field note, so 1999 stands for 19.99; Integer caps this at
	 * 2,147,483,647, and a value left null throws on unboxing.
	 */
	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
