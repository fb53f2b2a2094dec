/*
 * Holds one advert as a large image string, a small image string and content text. It has no id
 * field and no behaviour beyond getters and setters.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 广告
 */
public class TabAds implements Serializable {

	private static final long serialVersionUID = -1587666985773158045L;

	/**
	 * 大图
	 */
	private String adsBimg;

	/**
	 * 小图
	 */
	private String adsSimg;

	/**
	 * 内容
	 */
	private String content;

	public TabAds() {
		super();
	}

	public String getAdsBimg() {
		return adsBimg;
	}

	public void setAdsBimg(String adsBimg) {
		this.adsBimg = adsBimg;
	}

	public String getAdsSimg() {
		return adsSimg;
	}

	public void setAdsSimg(String adsSimg) {
		this.adsSimg = adsSimg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
