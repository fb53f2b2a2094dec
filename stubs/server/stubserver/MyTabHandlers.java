// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.replyCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonObject;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMember;
import com.mq.db.module.TabAddress;
import com.mq.db.module.TabCollectEmployee;
import com.mq.db.module.TabCollectPattern;
import com.mq.db.module.TabCollectShop;
import com.mq.db.module.TabCoupon;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabShop;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserCard;
import com.mq.db.module.TabUserCoupon;
import com.mq.db.module.TabUserSuit;

/**
 * Request handlers of one area (the my tab: profile saves, boxes, wallet password, members, packages, addresses,
 * collections, coupons, wishes).
 */
class MyTabHandlers {

	static void register(StubServer s, Data d) {
		// CenterActivity (head image, 23) and CenterNickActivity (nickname, 391): the fields sent are stored.
		s.on("UserInfo", "updateUserInfo", req -> {
			TabUser sent = json(req, 0, TabUser.class);
			TabUser u = sent == null ? null : d.user(sent.getUserId());
			if (u == null) {
				return reply(req, "error");
			}
			if (sent.getHeadimgurl() != null) {
				u.setHeadimgurl(sent.getHeadimgurl());
			}
			if (sent.getNickname() != null) {
				u.setNickname(sent.getNickname());
			}
			return reply(req, "done");
		});
		// CenterBoxActivity (438): the user's suits, each with its pattern and the times left.
		s.on("UserInfo", "loadUserSuit", req -> {
			TabUserSuit q = json(req, 0, TabUserSuit.class);
			List<TabUserSuit> found = new ArrayList<TabUserSuit>();
			for (TabUserSuit suit : d.userSuits) {
				if (suit.getUserId().equals(q.getUserId())) {
					found.add(suit);
				}
			}
			return list(req, "UserInfodone", found);
		});
		// ConfigWalletPasswordActivity (405): sets the wallet password; a card that has one asks for it as oldPassword.
		s.on("LoadUserCard", "changePassword", req -> {
			TabUserCard sent = json(req, 0, TabUserCard.class);
			TabUser u = d.user(sent.getUserId());
			if (u == null) {
				return replyCode(req, "LoadUserCardError");
			}
			TabUserCard card = u.getCard();
			if (card == null) {
				card = d.card(u);
			} else if (card.getPassword() != null && !card.getPassword().isEmpty()
					&& !card.getPassword().equals(sent.getOldPassword())) {
				return replyCode(req, "passwordError");
			}
			card.setPassword(sent.getPassword());
			return reply(req, "done");
		});
		// CenterMemberActivity (396): jsons[0] the user's card, then the levels by memberId from 1.
		s.on("LoadMemberInfo", req -> {
			TabUser u = d.user(json(req, 0, TabUser.class).getUserId());
			if (u == null || u.getCard() == null) {
				return reply(req, "error");
			}
			List<DictMember> levels = new ArrayList<DictMember>(d.members);
			levels.sort((a, b) -> a.getMemberId() - b.getMemberId());
			return reply(req, "done", u.getCard(), levels);
		});
		// CenterWalletActivity (397): the recharge packages.
		s.on("LoadPackage", req -> reply(req, "done", d.packages));
		// CenterAddressActivity: add (394) and delete (395); the list (392) is UserAddress itself.
		s.on("UserAddress", "setAddress", req -> {
			TabAddress a = json(req, 0, TabAddress.class);
			if (a.getUserId() == null || a.getAddressContent() == null || a.getAddressContent().trim().isEmpty()) {
				return reply(req, "error");
			}
			a.setAddressId(d.newId("A"));
			d.addresses.add(a);
			return reply(req, "done");
		});
		s.on("UserAddress", "deleteAddress", req -> {
			String id = json(req, 0, TabAddress.class).getAddressId();
			d.addresses.removeIf(a -> a.getAddressId().equals(id));
			return reply(req, "done");
		});
		// CollectionActivity (358): the user's collected patterns, type 0 the nail ones, 1 the beauty ones (typeId A/B/C).
		s.on("CollectPattern", "queryCollectPatterns", req -> {
			TabCollectPattern q = json(req, 0, TabCollectPattern.class);
			List<TabManicurePattern> found = new ArrayList<TabManicurePattern>();
			for (TabCollectPattern c : d.collectPatterns) {
				TabManicurePattern p = c.getUserId().equals(q.getUserId()) ? d.pattern(c.getPatternId()) : null;
				if (p != null && "ABC".contains(p.getTypeId()) == "1".equals(q.getType())) {
					p = d.copy(p);
					p.setIsCollect("Y");
					found.add(p);
				}
			}
			return list(req, "CollectPatterndone", found);
		});
		// CollectionActivity (359): the user's collected shops.
		s.on("CollectShop", "queryCollectShops", req -> {
			TabCollectShop q = json(req, 0, TabCollectShop.class);
			List<TabShop> found = new ArrayList<TabShop>();
			for (TabCollectShop c : d.collectShops) {
				if (c.getUserId().equals(q.getUserId()) && d.shop(c.getShopId()) != null) {
					found.add(d.shop(c.getShopId()));
				}
			}
			return list(req, "CollectShopdone", found);
		});
		// CollectionActivity (360): TabCollectEmployee has no employee field, so the collected employees are the seed's
		// "collectemployee" lines (userId, employeeId); no screen collects one.
		s.on("CollectEmployee", "queryCollectEmployees", req -> {
			TabCollectEmployee q = json(req, 0, TabCollectEmployee.class);
			List<TabEmployee> found = new ArrayList<TabEmployee>();
			List<JsonObject> lines = d.raw.containsKey("collectemployee") ? d.raw.get("collectemployee")
					: new ArrayList<JsonObject>();
			for (JsonObject c : lines) {
				TabEmployee e = d.employee(c.get("employeeId").getAsString());
				if (c.get("userId").getAsString().equals(q.getUserId()) && e != null) {
					found.add(e);
				}
			}
			return list(req, "CollectEmployeedone", found);
		});
		// MineCouponActivity (346): the coupons the user can still claim (some left, not expired, not claimed yet).
		s.on("GetCoupon", req -> {
			String userId = json(req, 0, TabUser.class).getUserId();
			List<TabCoupon> found = new ArrayList<TabCoupon>();
			for (TabCoupon c : d.coupons) {
				if (c.getAmount() > 0 && c.getEndDate().after(new Date()) && userCoupon(d, userId, c.getCouponId()) == null) {
					found.add(c);
				}
			}
			return list(req, "GetCoupondone", found);
		});
		// MineCouponActivity (347): the user's unused coupons (status E).
		s.on("GetCoupon", "queryCoupon", req -> {
			String userId = json(req, 0, TabUser.class).getUserId();
			List<TabUserCoupon> found = new ArrayList<TabUserCoupon>();
			for (TabUserCoupon c : d.userCoupons) {
				if (c.getUserId().equals(userId) && "E".equals(c.getStatus())) {
					found.add(c);
				}
			}
			return list(req, "GetCoupondone", found);
		});
		// MineCouponActivity (348): claims a coupon once; it becomes the user's unused coupon with the seed's
		// couponAmount and usePrice.
		s.on("GetCoupon", "getCoupon", req -> {
			TabUserCoupon sent = json(req, 0, TabUserCoupon.class);
			int i = 0;
			while (i < d.coupons.size() && !d.coupons.get(i).getCouponId().equals(sent.getCouponId())) {
				i++;
			}
			if (i == d.coupons.size() || d.coupons.get(i).getAmount() <= 0
					|| userCoupon(d, sent.getUserId(), sent.getCouponId()) != null) {
				return reply(req, "error");
			}
			TabCoupon c = d.coupons.get(i);
			JsonObject seen = d.raw.get("coupon").get(i);
			TabUserCoupon uc = new TabUserCoupon();
			uc.setCouponId(c.getCouponId());
			uc.setUserId(sent.getUserId());
			uc.setCouponName(c.getCouponName());
			uc.setCouponDesc(c.getCouponDesc());
			uc.setCouponType(c.getCouponType());
			uc.setCouponAmount(seen.get("couponAmount").getAsDouble());
			uc.setUsePrice(seen.get("usePrice").getAsInt());
			uc.setAmount(1);
			uc.setEndDate(c.getEndDate());
			uc.setStatus("E");
			d.userCoupons.add(uc);
			c.setAmount(c.getAmount() - 1);
			return list(req, "GetCoupondone", uc);
		});
		// WishActivity (364): the user's wish orders with their patterns; delete (366).
		s.on("MakeWishOrder", "queryWishOrder", req -> {
			String userId = json(req, 0, TabOrder.class).getUserId();
			List<TabOrder> found = new ArrayList<TabOrder>();
			for (TabOrder o : d.wishes) {
				if (o.getUserId().equals(userId)) {
					o = d.copy(o);
					if (o.getPattern() == null) {
						o.setPattern(d.pattern(o.getPatternId()));
					}
					found.add(o);
				}
			}
			return list(req, "MakeWishOrderdone", found);
		});
		s.on("MakeWishOrder", "deleteWishOrder", req -> {
			TabOrder sent = json(req, 0, TabOrder.class);
			d.wishes.removeIf(o -> o.getOrderId().equals(sent.getOrderId()) && o.getUserId().equals(sent.getUserId()));
			return reply(req, "done");
		});
	}

	/** A page of the list. */
	private static BusinessEntity list(BusinessEntity req, String code, Object items) {
		return replyCode(req, code, items instanceof List ? StubServer.page(req, (List<?>) items) : items);
	}

	private static TabUserCoupon userCoupon(Data d, String userId, String couponId) {
		for (TabUserCoupon c : d.userCoupons) {
			if (c.getUserId().equals(userId) && c.getCouponId().equals(couponId)) {
				return c;
			}
		}
		return null;
	}
}
