// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.text;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictMember;
import com.mq.db.module.DictPackage;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabOrderComment;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserCard;
import com.mq.db.module.TabUserCoupon;
import com.mq.db.module.TabUserPayment;

/**
 * Request handlers of one area (payments and the customer's orders).
 * <p>
 * A payment (RechargeCard: type "0", a top-up; PayOrder: type "1", an order) is kept in Data.payments with its status
 * here: "N" new, "O" paid (only the payment service's notice makes it so), "C" given up by the app (cancelPayment).
 * Its charge, the text the app hands to the payment SDK, carries the paymentId as "orderNo". A paid top-up credits the
 * card with the package amount and the package's "bonus" (seed field, yuan), in fen, and raises the card to the
 * package's "memberId" (seed field) when that is higher; a paid order goes from "P" to "R" (submitted to the shop), and
 * a paid suit becomes the user's box (BookingHandlers.boxBought).
 * Orders: "C" cancelled, "W" finished and to be rated, "O" rated.
 */
class PayOrderHandlers {

	static void register(StubServer s, final Data d) {
		final Map<String, String> status = new HashMap<String, String>();

		Handler charge = new Handler() {
			public BusinessEntity handle(BusinessEntity req) {
				TabUserPayment p = json(req, 0, TabUserPayment.class);
				p.setPaymentId(d.newId("PM"));
				d.payments.add(p);
				status.put(p.getPaymentId(), "N");
				JsonObject c = new JsonObject();
				c.addProperty("id", "ch_" + p.getPaymentId());
				c.addProperty("object", "charge");
				c.addProperty("orderNo", p.getPaymentId());
				c.addProperty("amount", p.getAmount());
				c.addProperty("channel", p.getChannel());
				c.addProperty("currency", "cny");
				c.addProperty("subject", p.getSubject());
				c.addProperty("body", p.getBody());
				c.addProperty("paid", false);
				return reply(req, "done", c.toString());
			}
		};
		s.on("RechargeCard", charge);
		s.on("PayOrder", charge);

		s.on("LoadPayment", "loadPaymentStatus", new Handler() {
			public BusinessEntity handle(BusinessEntity req) {
				TabUserPayment p = payment(d, json(req, 0, TabUserPayment.class).getPaymentId());
				if (p == null) {
					return reply(req, "error");
				}
				return reply(req, "done", status.get(p.getPaymentId()), p.getType());
			}
		});

		s.on("LoadPayment", "cancelPayment", new Handler() {
			public BusinessEntity handle(BusinessEntity req) {
				TabUserPayment sent = json(req, 0, TabUserPayment.class);
				TabUserPayment p = payment(d, sent.getPaymentId());
				if (p == null) {
					return reply(req, "error");
				}
				if (!"O".equals(status.get(p.getPaymentId()))) {
					status.put(p.getPaymentId(), "C");
				}
				p.setResponse(sent.getResponse());
				return reply(req, "done");
			}
		});

		// the payment service's notice of a paid charge
		s.onNotice(event -> {
			if (!"charge.succeeded".equals(event.get("type").getAsString())) {
				return;
			}
			String id = event.getAsJsonObject("data").getAsJsonObject("object").get("orderNo").getAsString();
			TabUserPayment p = payment(d, id);
			if (p == null || "O".equals(status.get(id))) {
				return;
			}
			status.put(id, "O");
			if ("0".equals(p.getType())) {
				credit(d, p);
			} else {
				TabOrder o = d.order(p.getOrderId());
				if (o != null && "P".equals(o.getStatus())) {
					o.setStatus("R");
					BookingHandlers.boxBought(d, o);
				}
			}
		});

		s.on("QueryCustomerOrders", new Handler() {
			public BusinessEntity handle(BusinessEntity req) {
				String userId = json(req, 0, TabUser.class).getUserId();
				List<String> wanted = Arrays.asList(text(req, 2).split(","));
				List<TabOrder> mine = new ArrayList<TabOrder>();
				for (TabOrder o : d.orders) {
					if (o.getUserId() != null && o.getUserId().equals(userId) && wanted.contains(o.getStatus())) {
						mine.add(o);
					}
				}
				Collections.sort(mine, new Comparator<TabOrder>() {
					public int compare(TabOrder a, TabOrder b) {
						return b.getOrderDate().compareTo(a.getOrderDate());
					}
				});
				List<TabOrder> shown = new ArrayList<TabOrder>();
				for (TabOrder o : page(req, mine)) {
					shown.add(shown(d, o));
				}
				return reply(req, "done", shown);
			}
		});

		s.on("CancelUndoneOrder", new Handler() {
			public BusinessEntity handle(BusinessEntity req) {
				TabOrder o = d.order(json(req, 0, TabOrder.class).getOrderId());
				if (o == null || Arrays.asList("W", "O", "K", "C").contains(o.getStatus())) {
					return reply(req, "error");
				}
				o.setStatus("C");
				return reply(req, "done");
			}
		});

		s.on("FinishOrder", new Handler() {
			public BusinessEntity handle(BusinessEntity req) {
				TabOrder o = d.order(json(req, 0, TabOrder.class).getOrderId());
				if (o == null || !"S".equals(o.getStatus())) {
					return reply(req, "error");
				}
				o.setStatus("W");
				o.setFinishDate(new Date());
				return reply(req, "done");
			}
		});

		s.on("CustomerCommentOrder", new Handler() {
			public BusinessEntity handle(BusinessEntity req) {
				TabOrderComment c = json(req, 0, TabOrderComment.class);
				TabOrder o = d.order(c.getOrderId());
				if (o == null || !"W".equals(o.getStatus())) {
					return reply(req, "error");
				}
				if (c.getShopId() == null) {
					c.setShopId(o.getShopId());
				}
				if (c.getPatternId() == null) {
					c.setPatternId(o.getPatternId());
				}
				c.setUser(d.person(o.getUserId()));
				c.setRank((c.getPunctual() + c.getCommunication() + c.getProfession()) / 3);
				c.setCommentDate(new Date());
				d.comments.add(c);
				o.setUserComment(c);
				o.setIscustomercomment("Y");
				o.setStatus("O");
				return reply(req, "done");
			}
		});

		s.on("UserLocation", "queryEmployeeLocation", new Handler() {
			public BusinessEntity handle(BusinessEntity req) {
				TabEmployee e = d.employee(json(req, 0, TabEmployee.class).getEmployeeId());
				if (e == null) {
					return reply(req, "error");
				}
				return reply(req, "done", e);
			}
		});
	}

	static TabUserPayment payment(Data d, String paymentId) {
		for (TabUserPayment p : d.payments) {
			if (p.getPaymentId().equals(paymentId)) {
				return p;
			}
		}
		return null;
	}

	/** Credits a paid top-up to the user's card (made when the user has none) and raises its member level. */
	static void credit(Data d, TabUserPayment p) {
		TabUser u = d.user(p.getUserId());
		TabUserCard card = d.card(u);
		for (int i = 0; i < d.packages.size(); i++) {
			DictPackage pkg = d.packages.get(i);
			if (!pkg.getPackageId().equals(p.getPackageId())) {
				continue;
			}
			JsonObject seen = d.raw.get("package").get(i);
			int bonus = seen.has("bonus") ? seen.get("bonus").getAsInt() : 0;
			card.setBalance(card.getBalance().add(BigDecimal.valueOf((pkg.getAmount() + bonus) * 100)));
			if (seen.has("memberId") && seen.get("memberId").getAsInt() > card.getMemberId()) {
				for (DictMember m : d.members) {
					if (m.getMemberId() == seen.get("memberId").getAsInt()) {
						card.setMemberId(m.getMemberId());
						card.setMemberImg(m.getMemberImg());
					}
				}
			}
		}
	}

	/** An unpaid order's pay time runs out at its service time: isOverDate Y from then (to be deleted), else N. */
	static void overDate(TabOrder o) {
		o.setIsOverDate("P".equals(o.getStatus()) && o.getOrderDate() != null && o.getOrderDate().before(new Date())
				? "Y" : "N");
	}

	/** An order as the lists show it: with its user, pattern and coupon, and whether its pay time is over. */
	static TabOrder shown(Data d, TabOrder o) {
		TabOrder c = d.copy(o);
		overDate(c);
		if (c.getUser() == null) {
			c.setUser(d.person(o.getUserId()));
		}
		if (c.getPattern() == null) {
			c.setPattern(d.pattern(o.getPatternId()));
		}
		if (c.getCoupon() == null && o.getCouponId() != null) {
			for (TabUserCoupon uc : d.userCoupons) {
				if (o.getCouponId().equals(uc.getCouponId()) && o.getUserId().equals(uc.getUserId())) {
					c.setCoupon(uc);
				}
			}
		}
		return c;
	}
}
