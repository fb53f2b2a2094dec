/*
 * Carries one app release record: version text, update notes, download address, type and client
 * type, with plain accessors.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 版本
 */
public class TabVersion implements Serializable {

	/**
	 * Fixed serialization identifier.
	 */
	private static final long serialVersionUID = 1507516017824468564L;

	/**
	 * 版本号
	 */
	private String version;

	/**
	 * 更新说明
	 */
	private String content;

	/**
	 * 下载地址
	 */
	private String updateUrl;

	/**
	 * 类型
	 */
	private String type;

	/**
	 * 客户端类型
	 */
	private String appType;

	public TabVersion() {
		super();
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Version is text, so ordering releases needs parsing: as Strings, "1.10" sorts before "1.9"
	 * because '1' precedes '9'.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}
}
