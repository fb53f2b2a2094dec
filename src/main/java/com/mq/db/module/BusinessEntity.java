/*
 * Wraps one request or reply as a code, a method, a mark, a page and page size, and a list of JSON
 * strings with one object each. Every field starts null. addJson creates the list on first use, so
 * callers can append to a fresh entity without setting the list first.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务报文：客户端与服务器之间往来的统一包装
 */
public class BusinessEntity implements Serializable {

	private static final long serialVersionUID = -5767744254776289861L;

	/**
	 * 业务编号
	 */
	private String code;

	/**
	 * 调用的方法
	 */
	private String method;

	/**
	 * 请求标记，回复时原样带回
	 */
	private String mark;

	/**
	 * 页码
	 */
	private Integer page;

	/**
	 * 每页条数
	 */
	private Integer pageSize;

	/**
	 * 业务数据，每项是一个对象的JSON
	 */
	private List<String> jsons;

	public BusinessEntity() {
		super();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<String> getJsons() {
		return jsons;
	}

	public void setJsons(List<String> jsons) {
		this.jsons = jsons;
	}

	/**
	 * 追加一条业务数据
	 */
	public void addJson(String json) {
		// The list is created only here, so the first addJson works on a new entity. After
		// setJsons, items go into the caller's own list, which must then accept add.
		if (jsons == null) {
			jsons = new ArrayList<String>();
		}
		jsons.add(json);
	}
}
