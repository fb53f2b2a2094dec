/*
 * Records one order review with its ids, text, four Float ratings, a Date and the reviewing user
 * object. Nothing here combines the three sub-scores into rank; each is set on its own.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 订单评价
 */
public class TabOrderComment implements Serializable {

	private static final long serialVersionUID = -7151805153815795422L;

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 款式ID
	 */
	private String patternId;

	/**
	 * 美甲店ID
	 */
	private String shopId;

	/**
	 * 评价内容
	 */
	private String content;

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
	 * 星级
	 */
	private Float rank;

	/**
	 * 评价时间
	 */
	private Date commentDate;

	/**
	 * 评价人
	 */
	private TabUser user;

	public TabOrderComment() {
		super();
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPatternId() {
		return patternId;
	}

	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The scores are boxed Floats with no range check. Null means not set, and unboxing null
	 * throws NullPointerException.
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

	/**
	 * rank is a Float here, while TabEmployee keeps rank as a string, so values cannot pass
	 * between the two without conversion.
	 */
	public Float getRank() {
		return rank;
	}

	public void setRank(Float rank) {
		this.rank = rank;
	}

	/**
	 * Returns the stored Date itself, so any change to it alters this comment's time.
	 */
	public Date getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(Date commentDate) {
		this.commentDate = commentDate;
	}

	public TabUser getUser() {
		return user;
	}

	public void setUser(TabUser user) {
		this.user = user;
	}
}
