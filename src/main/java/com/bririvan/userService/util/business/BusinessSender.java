/*
 * Builds request messages for a remote business service and sends each one over TCP as a single
 * JSON string. Each static method fills a BusinessEntity with a code naming the operation, often a
 * method naming a sub-operation, often a mark taken from the caller's ref, and zero or more parts,
 * then serializes the whole entity with the shared gson and passes the text to TcpClient.sendMsg.
 * Parts are mostly model objects already turned into JSON, but some are raw strings such as a sort
 * order, a keyword, a coordinate or a count. No method returns anything or reads a reply here. The
 * gson instance is the only shared state, so the methods can be called in any order.
 */
package com.bririvan.userService.util.business;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bririvan.userService.util.TcpClient;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictCircle;
import com.mq.db.module.DictLabel;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.PatternsQueryModel;
import com.mq.db.module.TabAddress;
import com.mq.db.module.TabCollectBean;
import com.mq.db.module.TabCollectEmployee;
import com.mq.db.module.TabCollectPattern;
import com.mq.db.module.TabCollectShop;
import com.mq.db.module.TabDeviceToken;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabFeedback;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabOrderComment;
import com.mq.db.module.TabQr;
import com.mq.db.module.TabShop;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserCard;
import com.mq.db.module.TabUserCoupon;
import com.mq.db.module.TabUserLocation;
import com.mq.db.module.TabUserPayment;
import com.mq.db.module.TabUserSuit;
import com.mq.db.module.TabVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: the public constructor does nothing and every member is static, so
 * callers use the class name directly.
 */
public class BusinessSender {

	protected static Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	public BusinessSender() {
	}

	/**
	 * Sends a registration with the user name, a fixed status "O" and a fixed default head image
	 * path, whatever the caller passes. No mark is set, unlike most methods below.
	 */
	public static void Regist(String userName) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("Regist");
		bEntity.setMethod("registCustomer");
		TabUser tabUser = new TabUser();
		tabUser.setUsername(userName);
		tabUser.setStatus("O");
		tabUser.setHeadimgurl("headImg/default.jpg");
		// Only the three fields set above (plus any primitive fields of TabUser) reach the JSON,
		// because gson drops null fields.
		String userJson = gson.toJson(tabUser);
		bEntity.addJson(userJson);
		// The model was turned into a JSON string first and stored as a part. When the entity is
		// serialized here, that part travels as an escaped string value inside the outer JSON, not
		// as a nested object.
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * 加载首页信息
	 * 
	 * @param mark
	 */
	public static void loadHome(String mark) {
		// Carries only a code and a mark and no parts, so the receiver gets nothing to filter on.
		// loadPackage and loadADS follow the same shape.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("LoadHome");
		bEntity.setMark(mark);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * 加载升级包版本号
	 * 
	 * @param mark
	 */
	public static void loadPackage(String mark) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("LoadPackage");
		bEntity.setMark(mark);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * The caller picks the method. The pattern part holds just the pattern id, so every other
	 * TabManicurePattern field is left out of the JSON.
	 */
	public static void loadPayWay(String patternId, String method, String mark) {
		BusinessEntity bEntity = new BusinessEntity();
		TabManicurePattern tmp = new TabManicurePattern();
		tmp.setPatternId(patternId);
		bEntity.setCode("LoadPayWay");
		bEntity.setMethod(method);
		bEntity.addJson(gson.toJson(tmp));
		bEntity.setMark(mark);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 查看升级包列表 ****/
	public static void loadUserSuit(TabUserSuit UserSuit, String ref) {
		// Shares the code "UserInfo" with loadUserInfo and updateUserInfo. The method string is
		// the only thing that tells these three requests apart.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("UserInfo");
		bEntity.setMethod("loadUserSuit");
		bEntity.addJson(gson.toJson(UserSuit));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 取消订单（支付） ****/
	public static void cancelPayment(TabUserPayment TabUserPayment, String ref) {
		// cancelPayment and loadPaymentStatus send the same code and the same kind of part. They
		// differ only in the method value.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("LoadPayment");
		bEntity.setMethod("cancelPayment");
		bEntity.addJson(gson.toJson(TabUserPayment));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 查询订单状态 ****/
	public static void loadPaymentStatus(TabUserPayment TabUserPayment, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("LoadPayment");
		bEntity.setMethod("loadPaymentStatus");
		bEntity.addJson(gson.toJson(TabUserPayment));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 加载会员信息 ****/
	public static void loadMemberInfo(TabUser tabUser, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("LoadMemberInfo");
		bEntity.addJson(gson.toJson(tabUser));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 加载消息列表 ****/
	public static void loadNews(String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("LoadNews");
		// This part is a fixed plain-text string, not JSON built from a model. It is the one part
		// in this request.
		bEntity.addJson("LoadNews...");
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 查询二维码 ****/
	public static void validQrCode(TabQr qr, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("ValidQrCode");
		bEntity.addJson(gson.toJson(qr));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	
	/**** 查询技师位置 ****/
	public static void queryEmployeeLocation(TabEmployee tabEmployee, String ref){
		// Uses the same code, "UserLocation", as userLocation below. This request adds the method
		// "queryEmployeeLocation" and sends an employee, while userLocation sends a
		// TabUserLocation with no method.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("UserLocation");
		bEntity.setMethod("queryEmployeeLocation");
		bEntity.addJson(gson.toJson(tabEmployee));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}
	
	/**** 用户地理位置信息 ****/
	public static void userLocation(TabUserLocation tabUserLocation, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("UserLocation");
		bEntity.addJson(gson.toJson(tabUserLocation));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 删除地址 ****/
	public static void deleteAddress(TabAddress bean, String ref) {
		// The "UserAddress" code covers three requests. deleteAddress and setAddress set a method
		// and send a TabAddress. userAddress sends a TabUser with no method. The mark is set
		// before the part here, but that order has no effect on the message.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("UserAddress");
		bEntity.setMethod("deleteAddress");
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(bean));
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 设置默认地址\添加地址 ****/
	public static void setAddress(TabAddress bean, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("UserAddress");
		bEntity.setMethod("setAddress");
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(bean));
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 用户已填地址 ****/
	public static void userAddress(TabUser tabUser, String ref) {
		// With no method set, the request is told apart from the two address changes above only by
		// carrying a user instead of an address.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("UserAddress");
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(tabUser));
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 通过ShopId查询评论 ****/
	public static void queryShopComment(TabOrderComment tabOrderComment, String ref, int page, int pageSize) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryShopComment");
		bEntity.addJson(gson.toJson(tabOrderComment));
		bEntity.setMark(ref);
		// page and pageSize are copied as given, with no range check. Zero or negative values go
		// out unchanged, and so on for every paged request in this class.
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 通过款式为ItemId的订单查询评论 ****/
	public static void queryPatternComment(TabOrderComment tabOrderComment, String ref, int page, int pageSize) {
		// Same shape as queryShopComment, with only the code changed. Which comments match depends
		// on the fields the caller fills in on the TabOrderComment.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternComment");
		bEntity.addJson(gson.toJson(tabOrderComment));
		bEntity.setMark(ref);
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}
	
	/**** 美容师收藏、取消收藏 ****/
	public static void collectCosmetologyEmployee(TabCollectEmployee tabCollectEmployee, String ref) {
		// Three requests share the code "CollectEmployee": this one with the method
		// "collectCosmetologyEmployee", collectEmployee with no method, and queryCollectEmployees
		// with its own method. The "CollectPattern" and "CollectShop" groups below follow the same
		// split.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CollectEmployee");
		bEntity.addJson(gson.toJson(tabCollectEmployee));
		bEntity.setMark(ref);
		bEntity.setMethod("collectCosmetologyEmployee");
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 技师收藏、取消收藏 ****/
	public static void collectEmployee(TabCollectEmployee tabCollectEmployee, String ref) {
		// Leaves the method unset, so this is the default "CollectEmployee" request. The
		// cosmetology variant above differs only by its method string.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CollectEmployee");
		bEntity.addJson(gson.toJson(tabCollectEmployee));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 门店收藏、取消收藏 ****/
	public static void collectShop(TabCollectShop collect, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CollectShop");
		bEntity.addJson(gson.toJson(collect));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 收藏的美容师查询 ****/
	public static void queryCollectEmployees(TabCollectEmployee collect, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CollectEmployee");
		bEntity.addJson(gson.toJson(collect));
		bEntity.setMark(ref);
		bEntity.setMethod("queryCollectEmployees");
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 收藏的门店查询 ****/
	public static void queryCollectShops(TabCollectShop collect, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CollectShop");
		bEntity.addJson(gson.toJson(collect));
		bEntity.setMark(ref);
		bEntity.setMethod("queryCollectShops");
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** Wishmaker删除预约订单 ****/
	public static void deleteWishOrder(TabOrder order, String ref) {
		// "MakeWishOrder" is shared by delete, make and query. Creating an order is the request
		// with no method; deleteWishOrder and queryWishOrder add their own method names.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("MakeWishOrder");
		bEntity.addJson(gson.toJson(order));
		bEntity.setMark(ref);
		bEntity.setMethod("deleteWishOrder");
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** Wishmaker预约生成 ****/
	public static void makeWishOrder(TabOrder order, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("MakeWishOrder");
		bEntity.addJson(gson.toJson(order));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 查询预约订单 ****/
	public static void queryWishOrder(TabOrder order, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("MakeWishOrder");
		bEntity.addJson(gson.toJson(order));
		bEntity.setMark(ref);
		bEntity.setMethod("queryWishOrder");
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 款式删除取消收藏 ****/
	public static void deleteCollect(TabCollectBean collectBean, String ref) {
		// Sends a TabCollectBean under the "CollectPattern" code. The other requests with this
		// code send a TabCollectPattern.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CollectPattern");
		bEntity.addJson(gson.toJson(collectBean));
		bEntity.setMark(ref);
		bEntity.setMethod("deleteCollect");
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 收藏的款式查询 ****/
	public static void queryCollectPatterns(TabCollectPattern collect, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CollectPattern");
		bEntity.addJson(gson.toJson(collect));
		bEntity.setMark(ref);
		bEntity.setMethod("queryCollectPatterns");
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 美容服务商品收藏、取消收藏 ****/
	public static void collectCosmetologyPattern(TabCollectPattern collect, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CollectPattern");
		bEntity.addJson(gson.toJson(collect));
		bEntity.setMark(ref);
		bEntity.setMethod("collectCosmetologyPattern");
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}
	
	/**** 款式收藏、取消收藏 ****/
	public static void collectPattern(TabCollectPattern collect, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CollectPattern");
		bEntity.addJson(gson.toJson(collect));
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void unRegistDeviceToken(TabDeviceToken tabDeviceToken) {
		// Has no mark, so any reply to it cannot be matched through a caller ref as the other
		// requests can.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("DeviceToken");
		bEntity.setMethod("unRegist");
		String TabDeviceTokenJson = gson.toJson(tabDeviceToken);
		bEntity.addJson(TabDeviceTokenJson);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/** 抢单的时候加价需要给接收到推送的员工发通知 */
	public static void makeRobOrderOrder(TabOrder bean, String ref) {
		// Shares the code "MakeRobOrder" with makeRobOrder below, but always sets the method
		// "addPrice". The whole order is serialized, so the price change travels in whatever
		// fields the caller set on it.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("MakeRobOrder");
		bEntity.setMethod("addPrice");
		String beanJson = gson.toJson(bean);
		bEntity.addJson(beanJson);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void checkVersion(TabVersion version, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CheckVersion");
		String versionJson = gson.toJson(version);
		bEntity.addJson(versionJson);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 取消指派订单 ****/
	public static void cancelAssignOrder(TabOrder order, String ref) {
		// Sends the whole order under its own code, with no method. Any field the caller leaves
		// null is dropped by gson.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CancelAssignOrder");
		String orderJson = gson.toJson(order);
		bEntity.addJson(orderJson);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** Wishmaker查询订单状态 ****/
	public static void queryOrderStatus(TabOrder order, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryOrderStatus");
		String orderJson = gson.toJson(order);
		bEntity.addJson(orderJson);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void makeAptOrder(TabOrder order) {
		// Always uses the method "makeAptOrderNew" and sets no mark. checkOrder,
		// makeAptOrderCheckTime and makeAptOrderV2 reuse the same code with other methods.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("MakeAptOrder");
		bEntity.setMethod("makeAptOrderNew");
		String orderJson = gson.toJson(order);
		bEntity.addJson(orderJson);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 检查订单 ****/
	public static void checkOrder(TabOrder order, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("MakeAptOrder");
		bEntity.setMethod("checkOrder");
		bEntity.setMark(ref);
		String orderJson = gson.toJson(order);
		bEntity.addJson(orderJson);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 检查预约订单时间 ****/
	public static void makeAptOrderCheckTime(TabOrder order, String ref) {
		// Same as checkOrder except for the method "checkTime". The time to check must already be
		// set on the order, because no separate date part is added.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("MakeAptOrder");
		bEntity.setMethod("checkTime");
		bEntity.setMark(ref);
		String orderJson = gson.toJson(order);
		bEntity.addJson(orderJson);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * Sent under the code "LoadUserCard". The card object carries whatever the caller put in it,
	 * and it is serialized in full with no change here.
	 */
	public static void changePassword(TabUserCard userCard, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("LoadUserCard");
		bEntity.setMethod("changePassword");
		bEntity.setMark(ref);
		String userCardJson = gson.toJson(userCard);
		bEntity.addJson(userCardJson);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/** 创建预约订单，选择技师 */
	public static void makeAptOrderV2(TabOrder order, String method, String ref) {
		// The caller supplies the method. A null method leaves it unset, which makes the request
		// look like the "MakeAptOrder" request with no method.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("MakeAptOrder");
		bEntity.setMethod(method);
		bEntity.setMark(ref);
		String json = gson.toJson(order);
		bEntity.addJson(json);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/** 生成或查询抢单 */
	public static void makeRobOrder(TabOrder order, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("MakeRobOrder");
		// Only when ref is exactly "375" is the method set to "checkOrder". Any other ref,
		// including null, sends "MakeRobOrder" with no method. The literal is on the left of
		// equals, so a null ref cannot throw here.
		if ("375".equals(ref)) {
			bEntity.setMethod("checkOrder");
		}
		bEntity.setMark(ref);
		String orderJson = gson.toJson(order);
		bEntity.addJson(orderJson);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * Builds the feedback model here from two strings, so only userId and content can appear in
	 * the part. A null content is simply left out of the JSON. No mark is set.
	 */
	public static void sendFeedback(String userId, String content) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("SendFeedback");
		TabFeedback tabFeedback = new TabFeedback();
		tabFeedback.setUserId(userId);
		tabFeedback.setContent(content);
		String tabFeedbackJson = gson.toJson(tabFeedback);
		bEntity.addJson(tabFeedbackJson);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * Sends the employee under the code "QueryCommentForEmployee", paged. queryEmployeeComment
	 * below reaches the comments through a different code and method.
	 */
	public static void queryCommentForEmployee(TabEmployee tabEmployee, String ref, int page, int pageSize) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryCommentForEmployee");
		bEntity.addJson(gson.toJson(tabEmployee));
		bEntity.setMark(ref);
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void queryEmployeeComment(TabEmployee tabEmployee, String ref, int page, int pageSize) {
		BusinessEntity bEntity = new BusinessEntity();
		// Reuses the code "QueryPatternComment" from queryPatternComment. The method
		// "queryEmployeeComment" and the employee part are what set this request apart.
		bEntity.setCode("QueryPatternComment");
		bEntity.setMethod("queryEmployeeComment");
		bEntity.addJson(gson.toJson(tabEmployee));
		bEntity.setMark(ref);
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void loadUserInfo(String userId, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("UserInfo");
		bEntity.setMark(ref);
		// The part is a new TabUser holding only the id, so the request carries nothing else about
		// the user.
		TabUser tabUser = new TabUser();
		tabUser.setUserId(userId);
		bEntity.addJson(gson.toJson(tabUser));
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 订单支付 ****/
	public static void payOrder(TabUserPayment tabUserPayment, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("PayOrder");
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(tabUserPayment));
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}
	
	/**** 充值卡充值 ****/
	public static void rechargeCard(TabUserPayment tabUserPayment, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("RechargeCard");
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(tabUserPayment));
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void updateUserInfo(TabUser tabUser, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("UserInfo");
		bEntity.setMark(ref);
		bEntity.setMethod("updateUserInfo");
		bEntity.addJson(gson.toJson(tabUser));
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * A null city throws NullPointerException at the split below. That happens outside the try, so
	 * it reaches the caller.
	 */
	public static void validCircle(String city) {
		BusinessEntity bEntity = new BusinessEntity();
		// Splits on single spaces and only looks at the first two pieces. For "A B C" the request
		// carries circle names "A" and "B", and "C" is dropped. For a leading space, " X" splits
		// to "" and "X", so the first name sent is empty.
		String[] cities = city.split(" ");
		if (cities.length > 1) {
			DictCircle circle = new DictCircle();
			circle.setCircleName(city.split(" ")[0]);
			bEntity.setCode("ValidCircle");
			bEntity.addJson(gson.toJson(circle));
			// Reusing the same circle object is possible only because its first JSON string was
			// made before this setter runs. Moving this call above the first addJson would send
			// the second name twice.
			circle.setCircleName(city.split(" ")[1]);
			bEntity.addJson(gson.toJson(circle));
		} else {
			// With one word, for example "A", the same name is sent as both parts. The receiver
			// therefore always gets two circle parts, whichever branch runs.
			DictCircle circle = new DictCircle();
			circle.setCircleName(city);
			bEntity = new BusinessEntity();
			bEntity.setCode("ValidCircle");
			bEntity.addJson(gson.toJson(circle));
			circle.setCircleName(city);
			bEntity.addJson(gson.toJson(circle));
		}
		// Any exception from serializing or sending is printed and swallowed, so the caller cannot
		// tell a failed send from a good one. Other methods call sendMsg with no try, so it
		// declares no checked exception and only unchecked ones reach this catch.
		try {
			TcpClient.sendMsg(gson.toJson(bEntity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadCircle(DictCircle circle, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("LoadCircle");
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(circle));
		try {
			TcpClient.sendMsg(gson.toJson(bEntity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void FillRegistInfo(TabShop shop, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("FillRegistInfo");
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(shop));
		try {
			TcpClient.sendMsg(gson.toJson(bEntity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list of circles is serialized as one JSON array and forms the first part. The shop
	 * follows as the second part, so the order of these two calls fixes which is which.
	 */
	public static void setShopCircle(List<DictCircle> circles, TabShop shop, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("SetShopCircle");
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(circles));
		bEntity.addJson(gson.toJson(shop));
		try {
			TcpClient.sendMsg(gson.toJson(bEntity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**** 加载广告 ****/
	public static void loadADS(String mark) {
		// Carries only a code, the fixed method "loadCustomerAds" and a mark, with no parts.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("LoadHomeAds");
		bEntity.setMethod("loadCustomerAds");
		bEntity.setMark(mark);
		try {
			TcpClient.sendMsg(gson.toJson(bEntity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void queryRankPatterns(String userId, String ref, int page, int pageSize) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		bEntity.setMethod("queryRankPatterns");
		PatternsQueryModel pqm = new PatternsQueryModel();
		// When userId is null the field is never set, so it is missing from the part rather than
		// sent as null.
		if (userId != null) {
			pqm.setUserId(userId);
		}
		bEntity.addJson(gson.toJson(pqm));
		bEntity.setMark(ref);
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void queryPatternRank(String userId, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		PatternsQueryModel pqm = new PatternsQueryModel();
		if (userId != null) {
			pqm.setUserId(userId);
		}
		bEntity.addJson(gson.toJson(pqm));
		bEntity.setMethod("queryPatternRank");
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void queryBouManicurePatterns(String order, DictLabel label, String keyword, int page, int pageSize,
			String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		bEntity.setMethod("queryShopPatterns");
		// The sort order goes in as a raw string and not as JSON. It is always the first part, and
		// the label JSON is always the second.
		bEntity.addJson(order);
		bEntity.addJson(gson.toJson(label));
		// The keyword becomes a third part only when it is non-null and non-empty. "red" gives the
		// parts order, label, "red". "" or null gives just order and label.
		if (keyword != null && !"".equals(keyword)) {
			bEntity.addJson(keyword);
		}
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void queryAroundPatterns(String order, DictLabel label, String keyword, int page, int pageSize,
			String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		// Identical to queryBouManicurePatterns except for the method, "queryBandPatterns" instead
		// of "queryShopPatterns".
		bEntity.setMethod("queryBandPatterns");
		bEntity.addJson(order);
		bEntity.addJson(gson.toJson(label));
		if (keyword != null && !"".equals(keyword)) {
			bEntity.addJson(keyword);
		}
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 查询门店排行头信息 ****/
	public static void queryRankDetailHead(String shopId, String userId, String mark) {
		// Sends exactly the same message as queryShopDetailHead below: the same code, a shop with
		// shopId and userId, and the same mark.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryShopInfo");
		TabShop tabShop = new TabShop();
		tabShop.setShopId(shopId);
		tabShop.setUserId(userId);
		bEntity.addJson(gson.toJson(tabShop));
		bEntity.setMark(mark);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 查询门店头信息 ****/
	public static void queryShopDetailHead(String shopId, String userId, String mark) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryShopInfo");
		TabShop tabShop = new TabShop();
		tabShop.setShopId(shopId);
		tabShop.setUserId(userId);
		bEntity.addJson(gson.toJson(tabShop));
		bEntity.setMark(mark);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 查询门店排行详情产品列表 ****/
	public static void queryRankDetailPatterns(String shopId, String order, int page, int pageSize, String ref) {
		// Uses the same method as queryShopDetailPatterns, but its shop part carries no userId.
		// The parts are the shop JSON first, then the raw order string.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		bEntity.setMethod("queryShopPattern");
		TabShop tabShop = new TabShop();
		tabShop.setShopId(shopId);
		bEntity.addJson(gson.toJson(tabShop));
		bEntity.addJson(order);
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 查询门店详情产品列表 ****/
	public static void queryShopDetailPatterns(String shopId, String userId, String order, int page, int pageSize,
			String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		bEntity.setMethod("queryShopPattern");
		TabShop tabShop = new TabShop();
		tabShop.setShopId(shopId);
		tabShop.setUserId(userId);
		bEntity.addJson(gson.toJson(tabShop));
		bEntity.addJson(order);
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 美睫款式查询 ****/
	public static void queryEyelashesPatterns(String userId, String ref) {
		// queryEyelashesPatterns and queryCarePatterns build the same PatternsQueryModel with only
		// an optional userId. They differ only in the method they set.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		PatternsQueryModel pqm = new PatternsQueryModel();
		if (userId != null) {
			pqm.setUserId(userId);
		}
		bEntity.addJson(gson.toJson(pqm));
		bEntity.setMethod("queryEyelashesPatterns");
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 查询保养款式 ****/
	public static void queryCarePatterns(String userId, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		PatternsQueryModel pqm = new PatternsQueryModel();
		if (userId != null) {
			pqm.setUserId(userId);
		}
		bEntity.addJson(gson.toJson(pqm));
		bEntity.setMethod("queryCarePatterns");
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 查询美容服务款式 ****/
	public static void queryCosmetologyPatterns(String order, DictLabel label, String keyword, String userId, int bodyType, int page,
			int pageSize, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		PatternsQueryModel pqm = new PatternsQueryModel();
		// Each filter is copied into the query model only when present, and absent ones are left
		// out of the JSON. Here the whole query is one JSON part, unlike the older methods that
		// add order and keyword as separate raw strings.
		if (order != null) {
			pqm.setOrderStr(order);
		}
		// The label id is used only when both the label and its id are non-null. A label with a
		// null id adds no filter, and no NullPointerException is thrown.
		if (label != null && label.getLabelId() != null) {
			pqm.setLabelId(label.getLabelId());
		}
		if (keyword != null) {
			pqm.setKeyword(keyword);
		}
		if (userId != null) {
			pqm.setUserId(userId);
		}
		bEntity.addJson(gson.toJson(pqm));
		// bodyType 1 picks face, 2 picks body and 3 picks suit. Any other value, such as 0, leaves
		// the method unset, so the request goes out the way queryPatternsNew sends it.
		if (bodyType == 1) {
			bEntity.setMethod("queryFaceCosmetologyPatterns");
		} else if (bodyType == 2) {
			bEntity.setMethod("queryBodyCosmetologyPatterns");
		}else if(bodyType == 3){
			bEntity.setMethod("querySuitCosmetologyPatterns");
		}
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}
	
	/**
	 * The same query without a user id, so no userId is set on the query part.
	 */
	public static void queryCosmetologyPatterns(String order, DictLabel label, String keyword, int bodyType, int page,
			int pageSize, String ref) {
		// bodyType still picks the method exactly as in the full overload, because it is passed on
		// unchanged.
		queryCosmetologyPatterns(order, label, keyword, null, bodyType, page, pageSize, ref);
	}
	
	/**** 查询商品列表 ****/
	public static void queryPatternsNew(String order, DictLabel label, String keyword, String userId, int page,
			int pageSize, String ref) {
		// Builds the same query model as queryCosmetologyPatterns but never sets a method. It is
		// the plain "QueryPatternsNew" request.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		PatternsQueryModel pqm = new PatternsQueryModel();
		if (order != null) {
			pqm.setOrderStr(order);
		}
		if (label != null && label.getLabelId() != null) {
			pqm.setLabelId(label.getLabelId());
		}
		if (keyword != null) {
			pqm.setKeyword(keyword);
		}
		if (userId != null) {
			pqm.setUserId(userId);
		}
		bEntity.addJson(gson.toJson(pqm));
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}
	
	/**** 查询商品列表 :搜索跳转页**/
	public static void queryPatternsNewSearch(String order, DictLabel label, String keyword, String userId, String method, int page,
			int pageSize, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		PatternsQueryModel pqm = new PatternsQueryModel();
		if (order != null) {
			pqm.setOrderStr(order);
		}
		if (label != null && label.getLabelId() != null) {
			pqm.setLabelId(label.getLabelId());
		}
		if (keyword != null) {
			pqm.setKeyword(keyword);
		}
		if (userId != null) {
			pqm.setUserId(userId);
		}
		bEntity.addJson(gson.toJson(pqm));
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		// The method comes from the caller and is set last. Where it is set among the other calls
		// makes no difference, because nothing is sent until the sendMsg below.
		bEntity.setMethod(method);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 加载顶部横条3个按钮 ****/
	public static void loadSubjectButton(String button, String mark) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("LoadSubjectButton");
		// The button value is passed as a raw string part with no JSON wrapping.
		bEntity.addJson(button);
		bEntity.setMark(mark);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * Has no parts: only the code, the method "queryShopRank" and the mark.
	 */
	public static void queryShopRank(String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryShopInfo");
		bEntity.setMethod("queryShopRank");
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void queryShops(String ref, int page, int pageSize) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryShopInfo");
		bEntity.setMethod("queryShops");
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void queryBandNearByShops(String lon, String lat, int page, int pageSize, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryShopInfo");
		bEntity.setMethod("queryBandNearByShops");
		// Longitude goes first and latitude second, both as raw strings. Swapping these two calls
		// would swap the coordinates the receiver sees.
		bEntity.addJson(lon);
		bEntity.addJson(lat);
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * Same parts as queryBandNearByShops, but with the method "queryNearByShops".
	 */
	public static void queryAroundLonLatShop(String lon, String lat, int page, int pageSize, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryShopInfo");
		bEntity.setMethod("queryNearByShops");
		bEntity.addJson(lon);
		bEntity.addJson(lat);
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void queryBouManicureShop(String order, String keyword, int page, int pageSize, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryShopInfo");
		bEntity.setMethod("queryShops");
		// The order string is always the first part. The keyword follows only when it is non-null
		// and non-empty, as in the pattern queries above.
		bEntity.addJson(order);
		if (keyword != null && !"".equals(keyword)) {
			bEntity.addJson(keyword);
		}
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	public static void queryAroundShop(String order, String keyword, int page, int pageSize, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryShopInfo");
		// Identical to queryBouManicureShop except for the method "queryBandShops".
		bEntity.setMethod("queryBandShops");
		bEntity.addJson(order);
		if (keyword != null && !"".equals(keyword)) {
			bEntity.addJson(keyword);
		}
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}
	/**
	 * Parts go out in a fixed order: the shop with only its id, then the raw order string, then
	 * the raw status string. Setting the method between the addJson calls does not change that
	 * order.
	 */
	public static void queryPatternByShop(String shopId, String order, String status, int page, int pageSize, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		TabShop tabShop = new TabShop();
		tabShop.setShopId(shopId);
		bEntity.addJson(gson.toJson(tabShop));
		bEntity.setMethod("queryByShop");
		bEntity.addJson(order);
		bEntity.addJson(status);
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * A separate overload from the PatternsQueryModel versions: order is a raw first part, and the
	 * label JSON follows only when the label is not null.
	 */
	public static void queryCosmetologyPatterns(String order,DictLabel label, int page, int pageSize, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		bEntity.setMethod("queryCosmetologyPatterns");
		bEntity.addJson(order);
		if(label != null){
			bEntity.addJson(gson.toJson(label));
		}
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}
	
	/**
	 * Sends the same three parts as queryPatternByShop, in the same order, with the method
	 * "queryCosmetologyPatternsByShop".
	 */
	public static void queryCosmetologyPatternByShop(String shopId, String order, String status, int page, int pageSize, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternsNew");
		bEntity.setMethod("queryCosmetologyPatternsByShop");
		TabShop tabShop = new TabShop();
		tabShop.setShopId(shopId);
		bEntity.addJson(gson.toJson(tabShop));
		bEntity.addJson(order);
		bEntity.addJson(status);
		bEntity.setPage(page);
		bEntity.setPageSize(pageSize);
		bEntity.setMark(ref);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}
	
	/**
	 * The pattern part carries only patternId and userId.
	 */
	public static void queryDiyPatternDetail(String patternId, String userId, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryPatternDetail");
		bEntity.setMethod("queryDetailNew");
		bEntity.setMark(ref);
		TabManicurePattern pattern = new TabManicurePattern();
		pattern.setPatternId(patternId);
		pattern.setUserId(userId);
		bEntity.addJson(gson.toJson(pattern));
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * The mark is fixed as "10" instead of coming from a caller ref. The pattern part holds only
	 * its id.
	 */
	public static void deletePattern(String patternId) {
		TabManicurePattern bean = new TabManicurePattern();
		bean.setPatternId(patternId);
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("UpdatePatternInfo");
		bEntity.setMethod("deletePattern");
		bEntity.setMark("10");
		String beanJson = gson.toJson(bean);
		bEntity.addJson(beanJson);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**
	 * The label list is always the first part, as a JSON array. The pattern follows only when it
	 * is not null, so a null pattern sends a single part.
	 */
	public static void setPatternLabel(String method, List<DictLabel> list, TabManicurePattern pattern, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("UpdatePatternInfo");
		bEntity.setMethod(method);
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(list));
		if (pattern != null) {
			bEntity.addJson(gson.toJson(pattern));
		}
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	// 查询美甲师信息
	public static void queryEmployeeInfo(TabEmployee tabEmployee, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity = new BusinessEntity();
		bEntity.setCode("QueryEmployeeInfo");
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(tabEmployee));
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 加载美容标签 ****/
	public static void loadCosmetologyLabel(DictLabel label, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity = new BusinessEntity();
		// The label part is added only when a label is given. With null, the request carries only
		// the code, the method and the mark.
		bEntity.setCode("LoadLabel");
		bEntity.setMethod("loadCosmetologyLabel");
		bEntity.setMark(ref);
		if (label != null) {
			bEntity.addJson(gson.toJson(label));
		}
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}
	/** 查询标签 **/
	public static void loadLabel(DictLabel label, String ref) {
		BusinessEntity bEntity = new BusinessEntity();
		bEntity = new BusinessEntity();
		bEntity.setCode("LoadLabel");
		bEntity.setMark(ref);
		if (label != null) {
			bEntity.addJson(gson.toJson(label));
		}
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 更新后做数据校验(查询技师剩余服务时间) ****/
	public static void checkEmployeeTime(TabEmployee tabEmployee, String takeDate, Integer time) {
		// No mark is set. The parts are the employee JSON, then the date string as given, then the
		// time.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CheckTime");
		bEntity.setMethod("checkEmployeeTimeNew");
		String tabEmployeeJson = gson.toJson(tabEmployee);
		bEntity.addJson(tabEmployeeJson);
		bEntity.addJson(takeDate);
		// The number is turned into text by string concatenation. For example 90 becomes "90", and
		// a null Integer becomes the four letters "null" rather than throwing.
		bEntity.addJson("" + time);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	/**** 更新后做数据校验(查询技师剩余服务时间) ****/
	public static void checkTime(TabOrder bean, String date, Integer count) {
		// Same layout as checkEmployeeTime, but with an order as the first part, the method
		// "checkTimeNew" and the count as the third part, turned into text the same way.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("CheckTime");
		bEntity.setMethod("checkTimeNew");
		String beanJson = gson.toJson(bean);
		bEntity.addJson(beanJson);
		bEntity.addJson(date);
		bEntity.addJson("" + count);
		String bEntityJson = gson.toJson(bEntity);
		TcpClient.sendMsg(bEntityJson);
	}

	 public static void loadMaterial(String materialId){
	 BusinessEntity entity = new BusinessEntity();
	 entity.setCode("LoadMaterialType");
	 entity.setMethod("loadDIYPatternMaterial");
	 // The material part is added only for a non-null, non-empty id. Otherwise the request has no
	 // parts at all.
	 if(materialId!=null&&materialId.length()>0){
	 DictMaterial dm = new DictMaterial();
	 dm.setMaterialId(materialId);
	 entity.addJson(gson.toJson(dm));
	 }
	 TcpClient.sendMsg(gson.toJson(entity));
	 }

	 public static void setMaterial(String method,String patternId,String materialId,Integer price,Integer originPrice,Integer takeTime,Integer keepDay, String color,String materialName, ArrayList<DictMaterialType> types,String ref){
	 BusinessEntity entity = new BusinessEntity();
	 entity.setCode("UpdatePatternInfo");
	 entity.setMethod(method);
	 entity.setMark(ref);
	 if(patternId!=null){
	 TabManicurePattern tmp = new TabManicurePattern();
	 tmp.setPatternId(patternId);
	 entity.addJson(gson.toJson(tmp));
	 }else{
	 // Passes null in place of the pattern part, so the material and the types list keep the same
	 // positions they have when a pattern id is given.
	 entity.addJson(null);
	 }
	 // Both branches build the material the same way; only the id differs. Null Integer values
	 // such as price or keepDay are left out of the material JSON.
	 if(materialId!=null){
	 DictMaterial material = new DictMaterial();
	 material.setMaterialId(materialId);
	 material.setColor(color);
	 material.setMaterialName(materialName);
	 material.setPrice(price);
	 material.setOrginPrice(originPrice);
	 material.setTakeTime(takeTime);
	 material.setKeepDay(keepDay);
	 entity.addJson(gson.toJson(material));
	 }else{
	 DictMaterial material = new DictMaterial();
	 material.setMaterialId(null);
	 material.setColor(color);
	 material.setMaterialName(materialName);
	 material.setPrice(price);
	 material.setOrginPrice(originPrice);
	 material.setTakeTime(takeTime);
	 material.setKeepDay(keepDay);
	 entity.addJson(gson.toJson(material));
	 }
	 // The types list always goes last as one JSON array. A null list is turned into the text
	 // "null" by gson.
	 entity.addJson(gson.toJson(types));
	 TcpClient.sendMsg(gson.toJson(entity));
	 }

	 public static void deleteMaterial(String materialId, String ref){
	 BusinessEntity entity = new BusinessEntity();
	 entity.setCode("UpdatePatternInfo");
	 entity.setMethod("deleteMaterial");
	 entity.setMark(ref);
	 DictMaterial material = new DictMaterial();
	 material.setMaterialId(materialId);
	 entity.addJson(gson.toJson(material));
	 TcpClient.sendMsg(gson.toJson(entity));
	 }

	/** 更新查询门店所有技师完成时间 */
	public static void queryFreeEmployeeATNew(TabShop tabShop, String orderDate, String takeTime, String address,
			String styleId, String patternId, String ref) {
		// Six parts in a fixed order: the shop JSON, then orderDate, takeTime, address, styleId
		// and patternId, each as a raw string.
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("QueryFreeEmployee");
		entity.setMethod("queryFreeEmployeeATNew");
		entity.addJson(gson.toJson(tabShop));
		entity.addJson(orderDate);
		entity.addJson(takeTime);
		entity.addJson(address);
		entity.addJson(styleId);
		entity.addJson(patternId);
		entity.setMark(ref);
		TcpClient.sendMsg(gson.toJson(entity));
	}

	/** 更新技师信息 */
	public static void updateEmployeeInfo(TabEmployee employee, TabUser user, String ref) {
		// Only the employee is serialized into the request; no other object is added as a part.
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("UpdateEmployeeInfo");
		entity.addJson(gson.toJson(employee));
		entity.setMark(ref);
		TcpClient.sendMsg(gson.toJson(entity));
	}

	/** 查询美甲师订单 */
	public static void queryOrderByEmployee(TabEmployee employee, int page, int pageSize, String ref) {
		// queryOrderByEmployee and queryPatternsByEmployee send the same employee part and paging,
		// and differ only in their code.
		BusinessEntity orderEntity = new BusinessEntity();
		orderEntity.setCode("QueryEmployeeOrders");
		orderEntity.setMark(ref);
		orderEntity.addJson(gson.toJson(employee));
		orderEntity.setPage(page);
		orderEntity.setPageSize(pageSize);
		TcpClient.sendMsg(gson.toJson(orderEntity));
	}

	/**** 查询技师的精品款式 ****/
	public static void queryPatternsByEmployee(TabEmployee employee, int page, int pageSize, String ref) {
		BusinessEntity boutiqueEntity = new BusinessEntity();
		boutiqueEntity.setCode("QueryManicuristPattern");
		boutiqueEntity.setMark(ref);
		boutiqueEntity.addJson(gson.toJson(employee));
		boutiqueEntity.setPage(page);
		boutiqueEntity.setPageSize(pageSize);
		TcpClient.sendMsg(gson.toJson(boutiqueEntity));
	}

	/** 分页加载客户订单 */
	public static void queryCustomerOrders(TabUser user, String order, String status, int page, int pageSize) {
		// No mark is set. The parts are the user JSON, then the raw order string, then the raw
		// status string.
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("QueryCustomerOrders");
		entity.addJson(gson.toJson(user));
		entity.addJson(order);
		entity.addJson(status);
		entity.setPage(page);
		entity.setPageSize(pageSize);
		TcpClient.sendMsg(gson.toJson(entity));
	}

	/** 查询门店订单 */
	public static void queryOrderByShop(String shopId, String order, String status, int page, int pageSize, String ref) {
		// The shop part carries only the id, followed by the raw order and status strings, the
		// same layout as queryPatternByShop.
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("queryShopOrders");
		TabShop shop = new TabShop();
		shop.setShopId(shopId);
		entity.addJson(gson.toJson(shop));
		entity.addJson(order);
		entity.addJson(status);
		entity.setPage(page);
		entity.setPageSize(pageSize);
		entity.setMark(ref);
		TcpClient.sendMsg(gson.toJson(entity));
	}

	/** 领取优惠券 */
	public static void getGetCoupon(TabUserCoupon cp, String ref) {
		// The four coupon requests share the code "GetCoupon". getGetCoupon uses "getCoupon",
		// getUnusedCoupon uses "queryCoupon", getCoupon uses "queryUseCouponV2", and
		// getUnclaimedCoupon sets no method.
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("GetCoupon");
		entity.setMethod("getCoupon");
		entity.addJson(gson.toJson(cp));
		entity.setMark(ref);
		TcpClient.sendMsg(gson.toJson(entity));
	}

	/** 查询优惠券 */
	public static void getUnusedCoupon(TabUser user, String ref) {
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("GetCoupon");
		entity.setMethod("queryCoupon");
		entity.addJson(gson.toJson(user));
		entity.setMark(ref);
		TcpClient.sendMsg(gson.toJson(entity));
	}

	/** 未领取优惠券 */
	public static void getUnclaimedCoupon(TabUser user, String ref) {
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("GetCoupon");
		entity.addJson(gson.toJson(user));
		entity.setMark(ref);
		TcpClient.sendMsg(gson.toJson(entity));
	}

	/** 你有多少优惠券可以用 */
	public static void getCoupon(TabUserCoupon cp, String ref) {
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("GetCoupon");
		entity.setMethod("queryUseCouponV2");
		entity.addJson(gson.toJson(cp));
		entity.setMark(ref);
		TcpClient.sendMsg(gson.toJson(entity));
	}

	/** 客户评论订单 */
	public static void customerCommentOrder(TabOrderComment comment) {
		// customerCommentOrder and finishOrder set no mark. Each sends its single object as the
		// only part.
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("CustomerCommentOrder");
		entity.addJson(gson.toJson(comment));
		TcpClient.sendMsg(gson.toJson(entity));
	}

	/** 完成订单 */
	public static void finishOrder(TabOrder order) {
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("FinishOrder");
		entity.addJson(gson.toJson(order));
		TcpClient.sendMsg(gson.toJson(entity));
	}

	public static void queryOrderDetail(String orderId, String ref) {
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("QueryOrderDetail");
		// The order part holds only the id, so the lookup is by id alone.
		TabOrder order = new TabOrder();
		order.setOrderId(orderId);
		entity.addJson(gson.toJson(order));
		entity.setMark(ref);
		TcpClient.sendMsg(gson.toJson(entity));
	}

	public static void cancelOrder(String orderId, String shopId, String employeeId, String ref) {
		BusinessEntity entity = new BusinessEntity();
		entity.setCode("CancelUndoneOrder");
		// The order part holds exactly the three ids passed in. A null shopId or employeeId is
		// left out of the JSON instead of being sent as null.
		TabOrder order = new TabOrder();
		order.setOrderId(orderId);
		order.setShopId(shopId);
		order.setEmployeeId(employeeId);
		entity.addJson(gson.toJson(order));
		entity.setMark(ref);
		TcpClient.sendMsg(gson.toJson(entity));
	}

	/**** 查询门店信息 ****/
	public static void queryShopInfo(String shopId, String ref) {
		// Same code as queryShopDetailHead, but the shop part has no userId, and a failed send is
		// printed instead of being thrown.
		BusinessEntity bEntity = new BusinessEntity();
		bEntity.setCode("QueryShopInfo");
		TabShop tabShop = new TabShop();
		tabShop.setShopId(shopId);
		bEntity.setMark(ref);
		bEntity.addJson(gson.toJson(tabShop));
		try {
			TcpClient.sendMsg(gson.toJson(bEntity));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
