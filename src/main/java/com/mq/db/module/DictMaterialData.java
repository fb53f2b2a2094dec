/*
 * Groups material types under one name, carrying only the name and the list. Both start null, and
 * the setters store them without checks.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.List;

/**
 * 材料分组
 */
public class DictMaterialData implements Serializable {

	private static final long serialVersionUID = 8776224380516357848L;

	/**
	 * 分组名称
	 */
	private String name;

	/**
	 * 材料类型列表
	 */
	private List<DictMaterialType> types;

	public DictMaterialData() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DictMaterialType> getTypes() {
		return types;
	}

	public void setTypes(List<DictMaterialType> types) {
		this.types = types;
	}
}
