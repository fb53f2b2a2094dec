/*
 * Holds one recharge package: an id, an Integer amount, the body and subject strings used for
 * payment, and two further text fields. All fields start null.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 充值套餐
 */
public class DictPackage implements Serializable {

	private static final long serialVersionUID = -2315386116688238894L;

	/**
	 * 套餐ID
	 */
	private String packageId;

	/**
	 * 金额（元）
	 */
	private Integer amount;

	/**
	 * 支付内容
	 */
	private String body;

	/**
	 * 支付标题
	 */
	private String subject;

	/**
	 * 说明
	 */
	private String content;

	/**
	 * 附加说明
	 */
	private String extraContent;

	public DictPackage() {
		super();
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	/**
	 * Integer, so only whole units fit and a fractional amount cannot be stored. The value is null
	 * until set.
	 */
	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	/**
	 * The body and subject strings are stored exactly as given; nothing here trims them or limits
	 * their length.
	 */
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtraContent() {
		return extraContent;
	}

	public void setExtraContent(String extraContent) {
		this.extraContent = extraContent;
	}
}
