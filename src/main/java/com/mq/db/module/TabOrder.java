/*
 * Represents one order, holding two kinds of data side by side. The first is plain id strings for
 * the user, shop, employee, pattern, material, style and coupon. The second is optional nested
 * objects for those same parties, alongside status, payment and review flags, amounts and three
 * dates. The setters store values as given, so nothing here keeps an id equal to the id inside the
 * matching nested object or checks that the Y/N and 1/0 flags hold only those values. Every field
 * starts null.
 */
package com.mq.db.module;

import java.io.Serializable;
import java.util.Date;

/**
 * 订单
 */
public class TabOrder implements Serializable {

	/**
	 * Fixed serial id. If it changes, order objects serialised under the old value fail to
	 * deserialise with InvalidClassException.
	 */
	private static final long serialVersionUID = -9059529198558363471L;

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 用户ID
	 */
	private String userId;

	/**
	 * 美甲店ID
	 */
	private String shopId;

	/**
	 * 美甲师ID
	 */
	private String employeeId;

	/**
	 * 款式ID
	 */
	private String patternId;

	/**
	 * 材料ID
	 */
	private String materialid;

	/**
	 * 风格ID
	 */
	private String styleId;

	/**
	 * 订单类型
	 */
	private String type;

	/**
	 * 验证码
	 */
	private String code;

	/**
	 * 备注
	 */
	private String remark;

	/**
	 * 状态
	 */
	private String status;

	/**
	 * 是否自带颜色 Y N
	 */
	private String color;

	/**
	 * 是否排队 1 0
	 */
	private String rank;

	/**
	 * 支付方式
	 */
	private String payment;

	/**
	 * 优惠券ID
	 */
	private String couponId;

	/**
	 * 附加信息
	 */
	private String extra;

	/**
	 * 支付密码
	 */
	private String password;

	/**
	 * 地址
	 */
	private String address;

	/**
	 * 是否过期 Y N
	 */
	private String isOverDate;

	/**
	 * 用户是否已评价 Y N
	 */
	private String iscustomercomment;

	/**
	 * 美甲师是否已评价 Y N
	 */
	private String isemployeecommnet;

	/**
	 * 金额
	 */
	private Float amount;

	/**
	 * 应付价格
	 */
	private Float realPrice;

	/**
	 * 预约时间
	 */
	private Date orderDate;

	/**
	 * 完成时间
	 */
	private Date finishDate;

	/**
	 * 下单时间
	 */
	private Date sendDate;

	/**
	 * 款式
	 */
	private TabManicurePattern pattern;

	/**
	 * 材料
	 */
	private DictMaterial material;

	/**
	 * 用户
	 */
	private TabUser user;

	/**
	 * 美甲师
	 */
	private TabEmployee employee;

	/**
	 * 美甲店
	 */
	private TabShop shop;

	/**
	 * 使用的优惠券
	 */
	private TabUserCoupon coupon;

	/**
	 * 用户的评价
	 */
	private TabOrderComment userComment;

	/**
	 * 美甲师的评价
	 */
	private TabOrderComment employeeComment;

	public TabOrder() {
		super();
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getPatternId() {
		return patternId;
	}

	public void setPatternId(String patternId) {
		this.patternId = patternId;
	}

	/**
	 * This accessor is spelled materialid with a lower-case i, unlike the other id accessors. Code
	 * that maps properties by name must use this exact spelling.
	 */
	public String getMaterialid() {
		return materialid;
	}

	public void setMaterialid(String materialid) {
		this.materialid = materialid;
	}

	public String getStyleId() {
		return styleId;
	}

	public void setStyleId(String styleId) {
		this.styleId = styleId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The status is a free string. The class defines no allowed values or transitions, so callers
	 * decide which states exist.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	/**
	 * rank here is the queue flag as a string and is separate from any employee rank; compare it
	 * with equals.
	 */
	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * The password is stored and returned as the plain string given; this class applies no
	 * transformation to it.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsOverDate() {
		return isOverDate;
	}

	public void setIsOverDate(String isOverDate) {
		this.isOverDate = isOverDate;
	}

	public String getIscustomercomment() {
		return iscustomercomment;
	}

	public void setIscustomercomment(String iscustomercomment) {
		this.iscustomercomment = iscustomercomment;
	}

	/**
	 * The getter and setter names mirror the field spelling isemployeecommnet, so a rename must
	 * change all three together.
	 */
	public String getIsemployeecommnet() {
		return isemployeecommnet;
	}

	public void setIsemployeecommnet(String isemployeecommnet) {
		this.isemployeecommnet = isemployeecommnet;
	}

	/**
	 * amount and realPrice are boxed Floats and either may be null. Unboxing a null one throws
	 * NullPointerException.
	 */
	public Float getAmount() {
		return amount;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
	}

	/**
	 * Stored independently of amount; nothing here derives it from amount, the coupon or the
	 * payment method.
	 */
	public Float getRealPrice() {
		return realPrice;
	}

	public void setRealPrice(Float realPrice) {
		this.realPrice = realPrice;
	}

	/**
	 * Returns the stored Date itself, so mutating it changes this order's appointment time. The
	 * same is true of finishDate and sendDate.
	 */
	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public Date getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(Date finishDate) {
		this.finishDate = finishDate;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	/**
	 * The nested pattern is held by reference. It may be null even when patternId is set, and the
	 * reverse can also happen.
	 */
	public TabManicurePattern getPattern() {
		return pattern;
	}

	public void setPattern(TabManicurePattern pattern) {
		this.pattern = pattern;
	}

	public DictMaterial getMaterial() {
		return material;
	}

	public void setMaterial(DictMaterial material) {
		this.material = material;
	}

	public TabUser getUser() {
		return user;
	}

	public void setUser(TabUser user) {
		this.user = user;
	}

	public TabEmployee getEmployee() {
		return employee;
	}

	public void setEmployee(TabEmployee employee) {
		this.employee = employee;
	}

	public TabShop getShop() {
		return shop;
	}

	public void setShop(TabShop shop) {
		this.shop = shop;
	}

	public TabUserCoupon getCoupon() {
		return coupon;
	}

	public void setCoupon(TabUserCoupon coupon) {
		this.coupon = coupon;
	}

	/**
	 * Both comment slots share one type. Which party wrote each is known only from which setter
	 * filled it, since TabOrderComment itself has no role field.
	 */
	public TabOrderComment getUserComment() {
		return userComment;
	}

	public void setUserComment(TabOrderComment userComment) {
		this.userComment = userComment;
	}

	public TabOrderComment getEmployeeComment() {
		return employeeComment;
	}

	public void setEmployeeComment(TabOrderComment employeeComment) {
		this.employeeComment = employeeComment;
	}
}
