/*
 * Carries search filters for styles: a keyword, a label id, an ordering string and a user id. All
 * are optional strings that stay null until set.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 款式查询条件
 */
public class PatternsQueryModel implements Serializable {

	private static final long serialVersionUID = 4459915678033072984L;

	/**
	 * 关键字
	 */
	private String keyword;

	/**
	 * 标签ID
	 */
	private String labelId;

	/**
	 * 排序方式
	 */
	private String orderStr;

	/**
	 * 用户ID
	 */
	private String userId;

	public PatternsQueryModel() {
		super();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	/**
	 * orderStr passes through as plain text. Nothing here limits it to known values, so whichever
	 * code reads it decides what it means.
	 */
	public String getOrderStr() {
		return orderStr;
	}

	public void setOrderStr(String orderStr) {
		this.orderStr = orderStr;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
