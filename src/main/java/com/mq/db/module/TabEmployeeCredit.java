/*
 * Holds an employee's credit summary: good, middle and bad review counts, an order count and a
 * Float credit score.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 美甲师信用
 */
public class TabEmployeeCredit implements Serializable {

	private static final long serialVersionUID = -8436887818186880842L;

	/**
	 * 好评数
	 */
	private Integer ggood;

	/**
	 * 中评数
	 */
	private Integer gmiddle;

	/**
	 * 差评数
	 */
	private Integer gbad;

	/**
	 * 订单数
	 */
	private Integer orderAmount;

	/**
	 * 信用星级
	 */
	private Float credit;

	public TabEmployeeCredit() {
		super();
	}

	/**
	 * Each count is its own Integer field. Nothing here derives the credit score from them or
	 * checks that the three review counts add up to orderAmount, so every value must be set
	 * separately.
	 */
	public Integer getGgood() {
		return ggood;
	}

	public void setGgood(Integer ggood) {
		this.ggood = ggood;
	}

	public Integer getGmiddle() {
		return gmiddle;
	}

	public void setGmiddle(Integer gmiddle) {
		this.gmiddle = gmiddle;
	}

	public Integer getGbad() {
		return gbad;
	}

	public void setGbad(Integer gbad) {
		this.gbad = gbad;
	}

	public Integer getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Integer orderAmount) {
		this.orderAmount = orderAmount;
	}

	public Float getCredit() {
		return credit;
	}

	public void setCredit(Float credit) {
		this.credit = credit;
	}
}
