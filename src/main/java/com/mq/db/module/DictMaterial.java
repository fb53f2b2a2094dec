/*
 * Describes one material package by its names, color, content, keep days, two Integer prices, a
 * take time, the pattern it belongs to and its list of material types. Every field starts null,
 * and the class supports a shallow clone.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.List;

/**
 * 材料（套餐）
 */
public class DictMaterial implements Serializable, Cloneable {

	/**
	 * Fixed serial id. Changing it stops objects serialised under the old value from being read
	 * back.
	 */
	private static final long serialVersionUID = -3869525486179945698L;

	/**
	 * 材料ID
	 */
	private String materialId;

	/**
	 * 材料名称
	 */
	private String materialName;

	/**
	 * 颜色
	 */
	private String color;

	/**
	 * 内容
	 */
	private String content;

	/**
	 * 可保持天数
	 */
	private Integer keepDay;

	/**
	 * 原价
	 */
	private Integer orginPrice;

	/**
	 * 价格
	 */
	private Integer price;

	/**
	 * 需要时间
	 */
	private Integer takeTime;

	/**
	 * 款式ID
	 */
	private String patternId;

	/**
	 * 材料类型列表
	 */
	private List<DictMaterialType> types;

	public DictMaterial() {
		super();
	}

	public String getMaterialId() {
		return materialId;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getKeepDay() {
		return keepDay;
	}

	public void setKeepDay(Integer keepDay) {
		this.keepDay = keepDay;
	}

	public Integer getOrginPrice() {
		return orginPrice;
	}

	public void setOrginPrice(Integer orginPrice) {
		this.orginPrice = orginPrice;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public Integer getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(Integer takeTime) {
		this.takeTime = takeTime;
	}

	public String getPatternId() {
		return patternId;
	}

	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}

	public List<DictMaterialType> getTypes() {
		return types;
	}

	public void setTypes(List<DictMaterialType> types) {
		this.types = types;
	}

	/**
	 * Object.clone copies each field as it is. Strings and boxed numbers cannot change, but the
	 * types list and the DictMaterialType objects in it stay shared between original and copy.
	 * Give the copy a new list through setTypes before editing it, or both objects will see the
	 * change.
	 */
	@Override
	public DictMaterial clone() throws CloneNotSupportedException {
		return (DictMaterial) super.clone();
	}
}
