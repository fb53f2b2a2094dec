/*
 * Carries one coupon a user holds: ids tying it to a user and a pattern, name, text and type, its
 * money value, count, order price at use, expiry date and status. All fields are plain state
 * behind getters and setters.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户的优惠券
 */
public class TabUserCoupon implements Serializable {

	/**
	 * Changing this identifier breaks deserializing coupons serialized earlier.
	 */
	private static final long serialVersionUID = 4397093298085308675L;

	/**
	 * 优惠券ID
	 */
	private String couponId;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 款式ID
	 */
	private String patternId;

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
	 * 优惠金额
	 */
	private Double couponAmount;

	/**
	 * 数量
	 */
	private Integer amount;

	/**
	 * 使用时的订单价格
	 */
	private Integer usePrice;

	/**
	 * 截止日期
	 */
	private Date endDate;

	/**
	 * 状态
	 */
	private String status;

	public TabUserCoupon() {
		super();
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPatternId() {
		return patternId;
	}

	public void setPatternId(String patternId) {
		this.patternId = patternId;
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
	 * The money value is a Double, while usePrice is an Integer and amount a count; keep these
	 * units apart when combining them, and expect binary rounding on the Double.
	 */
	public Double getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(Double couponAmount) {
		this.couponAmount = couponAmount;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Integer getUsePrice() {
		return usePrice;
	}

	public void setUsePrice(Integer usePrice) {
		this.usePrice = usePrice;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Stores the given Date object itself; Date is mutable, so changing it afterwards moves this
	 * coupon's expiry too, and the same holds for the object getEndDate returns.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
