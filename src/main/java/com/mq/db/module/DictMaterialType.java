/*
 * Carries one material type option: id, name, description, image, a Float price, an Integer take
 * time and count, a selection flag and a string flag. Only selected is a primitive, so it starts
 * false while every other field starts null.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 材料类型
 */
public class DictMaterialType implements Serializable {

	private static final long serialVersionUID = 4373457329883530044L;

	/**
	 * 类型ID
	 */
	private String typeId;

	/**
	 * 类型名称，如款式 加固 卸甲 护理
	 */
	private String typeName;

	/**
	 * 类型说明
	 */
	private String typeDesc;

	/**
	 * 图片
	 */
	private String imgUrl;

	/**
	 * 价格
	 */
	private Float typePrice;

	/**
	 * 需要时间
	 */
	private Integer takeTime;

	/**
	 * 数量
	 */
	private Integer count;

	/**
	 * 是否选中
	 */
	private boolean selected;

	/**
	 * 是否按个数计 Y N
	 */
	private String isnum;

	public DictMaterialType() {
		super();
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Returns a boxed Float that is null until set. Unboxing it into a float at that point throws
	 * NullPointerException.
	 */
	public Float getTypePrice() {
		return typePrice;
	}

	public void setTypePrice(Float typePrice) {
		this.typePrice = typePrice;
	}

	public Integer getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(Integer takeTime) {
		this.takeTime = takeTime;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	/**
	 * This is a primitive boolean, so unlike the other getters it never returns null; a fresh
	 * object reads false.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getIsnum() {
		return isnum;
	}

	public void setIsnum(String isnum) {
		this.isnum = isnum;
	}
}
