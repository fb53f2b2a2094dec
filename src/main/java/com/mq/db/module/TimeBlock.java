/*
 * Carries one bookable time slot: its time label and a free flag, both as text.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 预约时间段
 */
public class TimeBlock implements Serializable {

	private static final long serialVersionUID = -6289182783964672520L;

	/**
	 * 时间
	 */
	private String time;

	/**
	 * 是否空闲 Y N
	 */
	private String isFree;

	public TimeBlock() {
		super();
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsFree() {
		return isFree;
	}

	/**
	 * The flag is a String, so test it with equals, not ==.
	 */
	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}
}
