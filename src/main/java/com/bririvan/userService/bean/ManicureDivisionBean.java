/*
 * Holds one favourite nail technician for display: name, head image, order count, good-review
 * count and star rating, each behind a plain getter and setter.
 */
package com.bririvan.userService.bean;

/**
 * 收藏的美甲师
 */
public class ManicureDivisionBean {

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 头像
	 */
	private String headImg;

	/**
	 * 接单次数
	 */
	private String french;

	/**
	 * 好评数
	 */
	private String evaluation;

	/**
	 * 星级
	 */
	private float star;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getFrench() {
		return french;
	}

	public void setFrench(String french) {
		this.french = french;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	/**
	 * The star rating is a primitive float, so it reads 0 until set, while the String fields read
	 * null.
	 */
	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}
}
