/*
 * Holds one business definition read by XmlUtil: a code, a handler class name, a JSON count and a
 * logging flag.
 */
package com.bririvan.userService.bean;

/**
 * 业务定义，由XmlUtil从配置文件读出
 */
public class BusinessDefineBean {

	/**
	 * 业务编码
	 */
	private String code;

	/**
	 * 处理类
	 */
	private String className;

	/**
	 * json个数
	 */
	private Integer jsonNum;

	/**
	 * 是否记录日志
	 */
	private Boolean log;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * The count and the flag are boxed, so they are null until set, and unboxing a null throws
	 * NullPointerException.
	 */
	public Integer getJsonNum() {
		return jsonNum;
	}

	public void setJsonNum(Integer jsonNum) {
		this.jsonNum = jsonNum;
	}

	public Boolean getLog() {
		return log;
	}

	public void setLog(Boolean log) {
		this.log = log;
	}
}
