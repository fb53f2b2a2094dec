/*
 * Describes one role by id, name and status, all plain strings that start null.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 角色
 */
public class TabRole implements Serializable {

	private static final long serialVersionUID = -2291575165639351426L;

	/**
	 * 角色ID
	 */
	private String roleId;

	/**
	 * 角色名称
	 */
	private String roleName;

	/**
	 * 状态
	 */
	private String status;

	public TabRole() {
		super();
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * The status is a free string. This class defines no allowed values, so what each value means
	 * is decided outside it.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
