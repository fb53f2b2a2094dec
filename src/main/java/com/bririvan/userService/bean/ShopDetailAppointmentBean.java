/*
 * Holds one appointment style of a shop as plain strings: name, price, how many people have had
 * it, image path and style ID. Each value is read and written through its own getter and setter,
 * with no checks or conversion.
 */
package com.bririvan.userService.bean;

/**
 * 店铺预约款式列表的一项
 */
public class ShopDetailAppointmentBean {

	/**
	 * 名称（款式名）
	 */
	private String shopName;

	/**
	 * 价格
	 */
	private String price;

	/**
	 * 做过的人数
	 */
	private String num;

	/**
	 * 图片路径
	 */
	private String imgPath;

	/**
	 * 款式ID
	 */
	private String patternId;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Returns the count as the stored string, unparsed, and null until setNum is called.
	 */
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getPatternId() {
		return patternId;
	}

	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}
}
