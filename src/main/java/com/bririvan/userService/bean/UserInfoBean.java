/*
 * Keeps the logged-in user as one shared TabUser in a lazily created instance; getTabUser returns
 * null until setTabUser is called.
 */
package com.bririvan.userService.bean;

import com.mq.db.module.TabUser;

/**
 * 当前登录用户
 */
public class UserInfoBean {

	private static UserInfoBean userInfoBean;

	/**
	 * 用户
	 */
	private TabUser tabUser;

	public static UserInfoBean getInstance() {
		if (userInfoBean == null) {
			userInfoBean = new UserInfoBean();
		}
		return userInfoBean;
	}

	public TabUser getTabUser() {
		return tabUser;
	}

	public void setTabUser(TabUser tabUser) {
		this.tabUser = tabUser;
	}
}
