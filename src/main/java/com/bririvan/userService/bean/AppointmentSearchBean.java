/*
 * Carries one address-search hit for appointments, a name and an address, as plain strings with
 * unchecked getters and setters.
 */
package com.bririvan.userService.bean;

/**
 * 预约地址搜索的一条结果
 */
public class AppointmentSearchBean {

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 地址
	 */
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
