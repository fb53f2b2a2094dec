/*
 * Describes one payment method by type, name, description, icon and a Float discount, each null
 * until set.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 支付方式
 */
public class DictPayway implements Serializable {

	private static final long serialVersionUID = 3950384432319009485L;

	/**
	 * 支付类型
	 */
	private String type;

	/**
	 * 折扣
	 */
	private Float discount;

	/**
	 * 图标
	 */
	private String labelImg;

	/**
	 * 说明
	 */
	private String paywayDesc;

	/**
	 * 名称
	 */
	private String paywayName;

	public DictPayway() {
		super();
	}

	/**
	 * The type is a free string, and this class does not restrict which values appear.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Nothing here checks the discount's range or whether it is a ratio or an amount. Unboxing a
	 * null value throws NullPointerException.
	 */
	public Float getDiscount() {
		return discount;
	}

	public void setDiscount(Float discount) {
		this.discount = discount;
	}

	public String getLabelImg() {
		return labelImg;
	}

	public void setLabelImg(String labelImg) {
		this.labelImg = labelImg;
	}

	public String getPaywayDesc() {
		return paywayDesc;
	}

	public void setPaywayDesc(String paywayDesc) {
		this.paywayDesc = paywayDesc;
	}

	public String getPaywayName() {
		return paywayName;
	}

	public void setPaywayName(String paywayName) {
		this.paywayName = paywayName;
	}
}
