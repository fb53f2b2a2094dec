/*
 * Carries one membership card: card number, owner id, phone, the payment password with its
 * previous value, membership level and its image, and the balance, as serializable fields with
 * plain accessors.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 会员卡
 */
public class TabUserCard implements Serializable {

	/**
	 * Fixed identifier for Java serialization; keep it unchanged so cards serialized earlier stay
	 * readable.
	 */
	private static final long serialVersionUID = -5483092921064360621L;

	/**
	 * 卡号
	 */
	private String cardId;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 手机号
	 */
	private String phone;

	/**
	 * 支付密码
	 */
	private String password;

	/**
	 * 原支付密码
	 */
	private String oldPassword;

	/**
	 * 会员等级ID
	 */
	private Integer memberId;

	/**
	 * 会员等级图片
	 */
	private String memberImg;

	/**
	 * 余额
	 */
	private BigDecimal balance;

	public TabUserCard() {
		super();
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	/**
	 * Kept beside password, which lets one object carry both values; nothing here checks one
	 * against the other.
	 */
	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public String getMemberImg() {
		return memberImg;
	}

	public void setMemberImg(String memberImg) {
		this.memberImg = memberImg;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	/**
	 * BigDecimal keeps the balance exact; compare amounts with compareTo, since equals also weighs
	 * scale and finds 1.0 and 1.00 different.
	 */
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
}
