/*
 * Carries one nail shop's record: identity and owner ids, name, type, circle, status, contact and
 * image fields, position, ratings, counts and the circles it belongs to. It has no logic; each
 * private field is read and written only through its own getter and setter pair, so a caller sees
 * exactly what was last set. Every field starts null, boxed numbers included.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.List;

/**
 * 美甲店
 */
public class TabShop implements Serializable {

	/**
	 * Fixed identifier for Java serialization; changing it makes shops serialized earlier fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 8915203475349549222L;

	/**
	 * 美甲店ID
	 */
	private String shopId;

	/**
	 * 店主用户ID
	 */
	private String userId;

	/**
	 * 名称
	 */
	private String shopName;

	/**
	 * 类型
	 */
	private String typeId;

	/**
	 * 圈子ID
	 */
	private String circleId;

	/**
	 * 状态
	 */
	private String status;

	/**
	 * 地址
	 */
	private String address;

	/**
	 * 简介
	 */
	private String description;

	/**
	 * 电话
	 */
	private String phone;

	/**
	 * 图片
	 */
	private String imageUrl;

	/**
	 * 证件图片
	 */
	private String papersUrl;

	/**
	 * 是否收藏 Y N
	 */
	private String isCollect;

	/**
	 * 纬度
	 */
	private String latitude;

	/**
	 * 经度
	 */
	private String longitude;

	/**
	 * 星级
	 */
	private Float level;

	/**
	 * 距离（米）
	 */
	private Integer distance;

	/**
	 * 订单数
	 */
	private Integer orderAmount;

	/**
	 * 评论数
	 */
	private Integer commentCount;

	/**
	 * 准时
	 */
	private Float punctual;

	/**
	 * 沟通
	 */
	private Float communication;

	/**
	 * 专业
	 */
	private Float profession;

	/**
	 * 所属圈子
	 */
	private List<DictCircle> circles;

	/**
	 * 圈子
	 */
	private DictCircle dictCircle;

	/**
	 * Leaves every field null, so callers must set what they later read; the Float and Integer
	 * getters then return null, and unboxing them throws NullPointerException.
	 */
	public TabShop() {
		super();
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPapersUrl() {
		return papersUrl;
	}

	public void setPapersUrl(String papersUrl) {
		this.papersUrl = papersUrl;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	/**
	 * Coordinates are kept as text, so any distance or map code must parse them and handle null or
	 * malformed values itself.
	 */
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * level, punctual, communication and profession are Float; ratings computed from them may
	 * differ by rounding, so compare them with a tolerance rather than equals.
	 */
	public Float getLevel() {
		return level;
	}

	public void setLevel(Float level) {
		this.level = level;
	}

	/**
	 * Set from outside and never computed here from latitude and longitude, so it stays null until
	 * a caller fills it.
	 */
	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public Integer getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Integer orderAmount) {
		this.orderAmount = orderAmount;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public Float getPunctual() {
		return punctual;
	}

	public void setPunctual(Float punctual) {
		this.punctual = punctual;
	}

	public Float getCommunication() {
		return communication;
	}

	public void setCommunication(Float communication) {
		this.communication = communication;
	}

	public Float getProfession() {
		return profession;
	}

	public void setProfession(Float profession) {
		this.profession = profession;
	}

	public List<DictCircle> getCircles() {
		return circles;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * getCircles; serializing a shop also writes this list and dictCircle, so their types must be
	 * Serializable or writing throws NotSerializableException.
	 */
	public void setCircles(List<DictCircle> circles) {
		this.circles = circles;
	}

	public DictCircle getDictCircle() {
		return dictCircle;
	}

	public void setDictCircle(DictCircle dictCircle) {
		this.dictCircle = dictCircle;
	}
}
