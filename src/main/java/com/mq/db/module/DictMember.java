/*
 * Holds one member level as an Integer id, a label, a description and an image string, all null
 * until set.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 会员等级
 */
public class DictMember implements Serializable {

	private static final long serialVersionUID = 6977302042272321090L;

	/**
	 * 会员等级ID
	 */
	private Integer memberId;

	/**
	 * 等级名称
	 */
	private String label;

	/**
	 * 等级说明
	 */
	private String memberDesc;

	/**
	 * 等级图片
	 */
	private String memberImg;

	public DictMember() {
		super();
	}

	/**
	 * The id is an Integer, not an int, so an unset id comes back null. Comparing two ids with ==
	 * checks identity rather than value, so use equals.
	 */
	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMemberDesc() {
		return memberDesc;
	}

	public void setMemberDesc(String memberDesc) {
		this.memberDesc = memberDesc;
	}

	public String getMemberImg() {
		return memberImg;
	}

	public void setMemberImg(String memberImg) {
		this.memberImg = memberImg;
	}
}
