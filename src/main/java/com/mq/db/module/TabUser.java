/*
 * Carries one user's account record: ids, login name, nickname, password, avatar, status and
 * device number, plus the membership card and role list attached to it. Fields are plain state
 * behind getter and setter pairs, with no checks.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.List;

/**
 * 用户
 */
public class TabUser implements Serializable {

	/**
	 * Changing this value makes users serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -924087363366191938L;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 用户名（手机号）
	 */
	private String username;

	/**
	 * 昵称
	 */
	private String nickname;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 头像
	 */
	private String headimgurl;

	/**
	 * 状态
	 */
	private String status;

	/**
	 * 设备号
	 */
	private String imei;

	/**
	 * 会员卡
	 */
	private TabUserCard card;

	/**
	 * 角色
	 */
	private List<TabRole> roles;

	public TabUser() {
		super();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public TabUserCard getCard() {
		return card;
	}

	public void setCard(TabUserCard card) {
		this.card = card;
	}

	public List<TabRole> getRoles() {
		return roles;
	}

	/**
	 * Serializing a user also writes card and roles, so TabRole and the list implementation must
	 * be Serializable; the list is stored by reference, not copied.
	 */
	public void setRoles(List<TabRole> roles) {
		this.roles = roles;
	}
}
