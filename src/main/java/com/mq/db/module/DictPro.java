/*
 * Holds one product entry for a style as just an image string and a link string. Both are null
 * until set, and the class has no other behaviour.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 款式属性（产品）
 */
public class DictPro implements Serializable {

	private static final long serialVersionUID = -8413097179633841318L;

	/**
	 * 图片
	 */
	private String proImg;

	/**
	 * 链接
	 */
	private String proUrl;

	public DictPro() {
		super();
	}

	public String getProImg() {
		return proImg;
	}

	public void setProImg(String proImg) {
		this.proImg = proImg;
	}

	public String getProUrl() {
		return proUrl;
	}

	public void setProUrl(String proUrl) {
		this.proUrl = proUrl;
	}
}
