/*
 * Wraps a single code string that is null until set, with no other fields or behaviour.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 二维码
 */
public class TabQr implements Serializable {

	private static final long serialVersionUID = -3151880198772199927L;

	/**
	 * 编号
	 */
	private String code;

	public TabQr() {
		super();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
