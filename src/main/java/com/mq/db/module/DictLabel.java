/*
 * Holds one style label as three strings (id, name and type), and its text form is the name alone.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 款式标签
 */
public class DictLabel implements Serializable {

	private static final long serialVersionUID = 960091400043073781L;

	/**
	 * 标签ID
	 */
	private String labelId;

	/**
	 * 标签名称
	 */
	private String labelName;

	/**
	 * 标签类型
	 */
	private String labelType;

	public DictLabel() {
		super();
	}

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getLabelType() {
		return labelType;
	}

	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}

	/**
	 * 列表与下拉框显示标签名称
	 */
	@Override
	public String toString() {
		// Returns null rather than an empty string while labelName is unset. The id and type play
		// no part in the text shown.
		return labelName;
	}
}
