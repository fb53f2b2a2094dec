/*
 * Describes one coupon by its id, name, description, type, an Integer amount and an end date.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 优惠券
 */
public class TabCoupon implements Serializable {

	private static final long serialVersionUID = -5550157599407100269L;

	/**
	 * 优惠券ID
	 */
	private String couponId;

	/**
	 * 名称
	 */
	private String couponName;

	/**
	 * 说明
	 */
	private String couponDesc;

	/**
	 * 类型
	 */
	private String couponType;

	/**
	 * 数量
	 */
	private Integer amount;

	/**
	 * 截止日期
	 */
	private Date endDate;

	public TabCoupon() {
		super();
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	/**
	 * The amount may be null when unset; unboxing it then throws NullPointerException.
	 */
	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	/**
	 * Returns the stored Date itself, not a copy, so calling setTime on it alters this coupon's
	 * end date too. The same holds for the Date passed to setEndDate.
	 */
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
