/*
 * Serializable data holder for one manicure pattern: shop details, prices, counters, images,
 * descriptive text and four lists of related dictionary entries, each reached through a getter and
 * setter pair. The constructor is the only logic; it makes the string flags isNeedCode, isCollect
 * and isWished start as N, while every other field starts null. Setters store what they are given
 * without checks or copies, so the object holds exactly what callers last set. Fields under the
 * temporary-attribute comment are not marked transient, so they are serialized with the rest.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 美甲款式对象
 * 
 */
public class TabManicurePattern implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after recompiling; serialization also writes the
	 * list fields, so their element types must be serializable too or writing throws
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = -4497592203406091307L;
	/**
	 * 款式ID
	 */
	private String patternId;

	/**
	 * 美甲店ID
	 */
	private String shopId;
	
	/**
	 * 美甲店名称
	 */
	private String shopName;
	
	/**
	 * 地址
	 */
	private String shopAddress;
	/**
	 * 款式名称
	 */
	private String patternName;

	/**
	 * 类型
	 */
	private String type;

	/**
	 * 类型ID
	 */
	private String typeId;

	/**
	 *是否需要项链码Y  N
	 */
	private String isNeedCode;
	
	/**
	 * 价格
	 */
	private Float price;
	/**
	 * 原始价格
	 */
	private Float originalprice;
	/**
	 * 会员价格
	 */
	private Float memberPrice;

	/**
	 * 需要时间
	 */
	private Integer takeTime;

	/**
	 * 可保持日期
	 */
	private Integer keepday;

	/**
	 * 收藏
	 */
	private Integer collect;

	/**
	 * 订单数
	 */
	private Integer orders;

	/**
	 * 上传图片
	 */
	private String imageUrl;

	/**
	 * 第一张图片
	 */
	private String markImg;

	/**
	 * 状态 过期,正常，删除
	 */
	private String status;

	/**
	 * 优惠信息
	 */
	private String preferential;

	/**
	 * 折扣
	 */
	private Float discount;

	/**
	 * 是否心愿
	 */
	private String iswish;
	
	/**
	 * 星级
	 */
	private Float rank;
	
	/**
	 * 适合人群
	 */
	private String people;
	
	/**
	 * 效果
	 */
	private String curativeEffect;
	
	/**
	 * 款式说明
	 */
	private String description;
	
	/***
	 *上传的时间
	 */
	private Date insertTime;
	/**
	 * 适合的风格
	 */
	private String styleType;
	
	/** 适合时间
	 */
	private Integer suitTime;

	/**
	 * Setters for the list fields keep the caller's list object itself, so later changes made
	 * through either reference are seen by both.
	 */
	private List<DictLabel> labels;//款式的标签
	
	private List<DictMaterial> materials;//材料
	
	//临时属性
	private Integer commentCount;//评论数
	
	private List<DictPro> proList;//属性列表
	
	private List<DictMaterialType> styleList;//风格列表
	
	private String memberImg;//当前用户身份
	
	/**
	 * Initialized here and again in the constructor; field initializers run first, so both already
	 * hold N when the constructor body assigns the same value.
	 */
	private String isCollect = "N";
	private String isWished = "N";
	private String userId;
	private String collectId;
	
	
	/**
	 * Assigning isNeedCode here gives it N by default, unlike the other descriptive strings, which
	 * begin null; a setter may still replace any of the three flags with null or any other string.
	 */
	public TabManicurePattern() {
		super();
		this.isNeedCode = "N";
		this.isCollect = "N";
		this.isWished = "N";
	}
	public String getPatternId() {
		return patternId;
	}
	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getPatternName() {
		return patternName;
	}
	public void setPatternName(String patternName) {
		this.patternName = patternName;
	}
	public Integer getCollect() {
		return collect;
	}
	public void setCollect(Integer collect) {
		this.collect = collect;
	}
	public Integer getOrders() {
		return orders;
	}
	public void setOrders(Integer orders) {
		this.orders = orders;
	}
	/**
	 * Prices, discount and rank are boxed Float values that may be null, so unboxing getPrice() or
	 * getDiscount() into a float throws NullPointerException when unset; Float also rounds, e.g.
	 * 0.1f is stored as about 0.100000001.
	 */
	public Float getPrice() {
		return price;
	}
	public void setPrice(Float price) {
		this.price = price;
	}
	public Float getOriginalprice() {
		return originalprice;
	}
	public void setOriginalprice(Float originalprice) {
		this.originalprice = originalprice;
	}
	/**
	 * takeTime, keepday, collect and orders are boxed Integers with the same null rule; no setter
	 * checks that counts are zero or more.
	 */
	public Integer getTakeTime() {
		return takeTime;
	}
	public void setTakeTime(Integer takeTime) {
		this.takeTime = takeTime;
	}
	public Integer getKeepday() {
		return keepday;
	}
	public void setKeepday(Integer keepday) {
		this.keepday = keepday;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPreferential() {
		return preferential;
	}
	public void setPreferential(String preferential) {
		this.preferential = preferential;
	}
	public Float getDiscount() {
		return discount;
	}
	public void setDiscount(Float discount) {
		this.discount = discount;
	}
	public String getIswish() {
		return iswish;
	}
	public void setIswish(String iswish) {
		this.iswish = iswish;
	}
	public Float getRank() {
		return rank;
	}
	public void setRank(Float rank) {
		this.rank = rank;
	}
	public String getPeople() {
		return people;
	}
	public void setPeople(String people) {
		this.people = people;
	}
	public String getCurativeEffect() {
		return curativeEffect;
	}
	public void setCurativeEffect(String curativeEffect) {
		this.curativeEffect = curativeEffect;
	}
	public String getIsNeedCode() {
		return isNeedCode;
	}
	public void setIsNeedCode(String isNeedCode) {
		this.isNeedCode = isNeedCode;
	}
	/**
	 * The Date is stored and returned as the same mutable object, so changing it through a
	 * caller's reference changes this pattern's insert time.
	 */
	public Date getInsertTime() {
		return insertTime;
	}
	public void setInsertTime(Date insertTime) {
		this.insertTime = insertTime;
	}
	public String getMarkImg() {
		return markImg;
	}
	public void setMarkImg(String markImg) {
		this.markImg = markImg;
	}
	public String getStyleType() {
		return styleType;
	}
	public void setStyleType(String styleType) {
		this.styleType = styleType;
	}
	public Integer getSuitTime() {
		return suitTime;
	}
	public void setSuitTime(Integer suitTime) {
		this.suitTime = suitTime;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * The comment count's setter and getter sit apart in the class but work on the same field.
	 */
	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIsCollect() {
		return isCollect;
	}
	/**
	 * Any string is accepted, so a value other than the N default is kept as given.
	 */
	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getIsWished() {
		return isWished;
	}
	public void setIsWished(String isWished) {
		this.isWished = isWished;
	}
	public String getCollectId() {
		return collectId;
	}
	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopAddress() {
		return shopAddress;
	}
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}
	public List<DictLabel> getLabels() {
		return labels;
	}
	public void setLabels(List<DictLabel> labels) {
		this.labels = labels;
	}
	public List<DictMaterial> getMaterials() {
		return materials;
	}
	public void setMaterials(List<DictMaterial> materials) {
		this.materials = materials;
	}
	public Integer getCommentCount() {
		return commentCount;
	}
	/**
	 * The member price is held separately, and nothing here derives it from price or discount.
	 */
	public Float getMemberPrice() {
		return memberPrice;
	}
	public void setMemberPrice(Float memberPrice) {
		this.memberPrice = memberPrice;
	}
	public String getMemberImg() {
		return memberImg;
	}
	public void setMemberImg(String memberImg) {
		this.memberImg = memberImg;
	}
	public List<DictPro> getProList() {
		return proList;
	}
	public void setProList(List<DictPro> proList) {
		this.proList = proList;
	}
	/**
	 * The style list holds DictMaterialType entries, while styleType is a separate plain string;
	 * setting one does not update the other.
	 */
	public List<DictMaterialType> getStyleList() {
		return styleList;
	}
	public void setStyleList(List<DictMaterialType> styleList) {
		this.styleList = styleList;
	}
	
}
