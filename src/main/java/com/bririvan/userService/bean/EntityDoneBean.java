/*
 * Maps a business code and a mark to the fully qualified name of the class that handles that
 * reply, as filled in by DoneXmlUtil; the bean itself only stores the three strings.
 */
package com.bririvan.userService.bean;

/**
 * 回包分发配置，由DoneXmlUtil从assets/done_config.xml读出
 */
public class EntityDoneBean {

	/**
	 * 业务编码
	 */
	private String code;

	/**
	 * 标记
	 */
	private String mark;

	/**
	 * 处理回包的类（全名）
	 */
	private String className;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
