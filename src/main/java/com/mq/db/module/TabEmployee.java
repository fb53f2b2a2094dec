/*
 * Describes one employee: ids linking to a user and a shop, a description, coordinates stored as
 * strings, three Float scores, a rank string, a Float level, an order count, and nested user,
 * circle-list and credit objects. The ids and the nested objects are set separately, so nothing
 * here keeps userId equal to the id inside user. Every field starts null.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.List;

/**
 * 美甲师
 */
public class TabEmployee implements Serializable {

	private static final long serialVersionUID = -7957424497439341602L;

	/**
	 * 美甲师ID
	 */
	private String employeeId;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 美甲店ID
	 */
	private String shopId;

	/**
	 * 用户信息
	 */
	private TabUser user;

	/**
	 * 简介
	 */
	private String description;

	/**
	 * 纬度
	 */
	private String latitude;

	/**
	 * 经度
	 */
	private String longitude;

	/**
	 * 准时
	 */
	private Float punctual;

	/**
	 * 沟通
	 */
	private Float communication;

	/**
	 * 专业
	 */
	private Float profession;

	/**
	 * 排名
	 */
	private String rank;

	/**
	 * 星级
	 */
	private Float level;

	/**
	 * 订单数
	 */
	private Integer orderAmount;

	/**
	 * 所属圈子
	 */
	private List<DictCircle> circles;

	/**
	 * 信用
	 */
	private TabEmployeeCredit credit;

	public TabEmployee() {
		super();
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public TabUser getUser() {
		return user;
	}

	public void setUser(TabUser user) {
		this.user = user;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Latitude and longitude are strings, so any distance calculation must parse them first. A
	 * malformed or null value only causes trouble at that point.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * The scores are boxed Floats and may be null. Unboxing one before it is set throws
	 * NullPointerException.
	 */
	public Float getPunctual() {
		return punctual;
	}

	public void setPunctual(Float punctual) {
		this.punctual = punctual;
	}

	public Float getCommunication() {
		return communication;
	}

	public void setCommunication(Float communication) {
		this.communication = communication;
	}

	public Float getProfession() {
		return profession;
	}

	public void setProfession(Float profession) {
		this.profession = profession;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public Float getLevel() {
		return level;
	}

	public void setLevel(Float level) {
		this.level = level;
	}

	/**
	 * This orderAmount is separate from the one inside credit, and nothing here keeps the two in
	 * step.
	 */
	public Integer getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Integer orderAmount) {
		this.orderAmount = orderAmount;
	}

	/**
	 * Returns the stored list itself, so adding or removing circles through it changes this
	 * employee. setCircles likewise keeps the caller's list rather than a copy.
	 */
	public List<DictCircle> getCircles() {
		return circles;
	}

	public void setCircles(List<DictCircle> circles) {
		this.circles = circles;
	}

	public TabEmployeeCredit getCredit() {
		return credit;
	}

	public void setCredit(TabEmployeeCredit credit) {
		this.credit = credit;
	}
}
