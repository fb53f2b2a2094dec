/*
 * Serializable data holder for one circle record, with eight private fields exposed through plain
 * getter and setter pairs that store and return values unchanged.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 圈子，保存如美甲 美睫等类型
 *
 */
public class DictCircle implements Serializable{

    /**
     * Fixed so that serialized instances stay readable after recompiling; changing it makes
     * reading older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -5811278397861816004L;
    /**
     * 圈子ID
     */
    private String circleId;

    /**
     * 父节点ID
     */
    private String circleParentId;

    /**
     * 圈子名称
     */
	private String circleName;
	
	/**
	 * 圈子类型
	 */
	private Integer circleType;
	
	/**
	 * 状态，N正常 Y删除
	 */
	private String circleStatus;
	
	/**
	 * 短信验证码用户名
	 */
	private String prefix;
	
	/**
	 * 请求地址
	 */
	private String ip;
	
	/**
	 * 请求端口
	 */
	private String port;

	/**
	 * No accessor validates or defaults its value, so every field stays null until a setter is
	 * called.
	 */
	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getCircleParentId() {
		return circleParentId;
	}

	public void setCircleParentId(String circleParentId) {
		this.circleParentId = circleParentId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public Integer getCircleType() {
		return circleType;
	}

	public void setCircleType(Integer circleType) {
		this.circleType = circleType;
	}

	public String getCircleStatus() {
		return circleStatus;
	}

	public void setCircleStatus(String circleStatus) {
		this.circleStatus = circleStatus;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	/**
	 * The port is kept as a String, so nothing here checks that it is numeric or in range.
	 */
	public void setPort(String port) {
		this.port = port;
	}
}
