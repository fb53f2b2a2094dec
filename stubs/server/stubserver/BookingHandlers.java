// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.replyCode;
import static stubserver.StubServer.text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonObject;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictCircle;
import com.mq.db.module.DictPayway;
import com.mq.db.module.TabAddress;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabOrderComment;
import com.mq.db.module.TabShop;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserCard;
import com.mq.db.module.TabUserCoupon;
import com.mq.db.module.TabUserSuit;
import com.mq.db.module.TimeBlock;

/**
 * Request handlers of one area (appointments: pay ways, free employees and times, placing orders).
 * <p>
 * Orders keep a technician or the shop busy from orderDate for the order's service length (its pattern's takeTime, the
 * add-ons included, as SelectPackageActivity sets it) while their status is one of {@link #BUSY}. New appointments are
 * stored as P (unpaid, paid online later) or R (submitted, waiting for the shop: paid from the wallet or paid at the
 * shop); offers to technicians (MakeRobOrder) as R too. D is a shop's refusal only (ShopAppointmentActivity, waiting on
 * the order, reads it so). A claimed coupon is unused while its status is E and becomes U when an order uses it.
 */
class BookingHandlers {

	/** Statuses of orders that hold their time: submitted (R, A), unpaid (P), confirmed (F, S); not refused (D). */
	static final String BUSY = "RAPFS";

	/** The day's slots of CheckTime: every half hour from 09:00 to 20:30. */
	static final int FIRST_SLOT = 9 * 60, LAST_SLOT = 20 * 60 + 30, SLOT = 30;

	static void register(StubServer s, Data d) {
		// AppointmentActivity (402; method "" or loadSuitPayway): every pay way, its discount at most the pattern's price.
		s.on("LoadPayWay", req -> {
			TabManicurePattern q = json(req, 0, TabManicurePattern.class);
			TabManicurePattern p = q == null || q.getPatternId() == null ? null : d.pattern(q.getPatternId());
			if (p == null) {
				return reply(req, "error");
			}
			float price = p.getMemberPrice() != null ? p.getMemberPrice() : p.getPrice() == null ? 0 : p.getPrice();
			if ("loadSuitPayway".equals(req.getMethod()) || Integer.valueOf(-1).equals(p.getSuitTime())) {
				price = 0;
			}
			List<DictPayway> ways = new ArrayList<DictPayway>();
			for (DictPayway w : d.payways) {
				DictPayway c = d.copy(w);
				if (c.getDiscount() != null && c.getDiscount() > price) {
					c.setDiscount(price);
				}
				ways.add(c);
			}
			return reply(req, "done", ways);
		});
		// AppointmentActivity (382): [shop, "yyyy-MM-dd HH:mm" or "", minutes, address, styleId, patternId] -> the
		// shop's technicians, or without a shop those whose circle the address names, free for that time.
		s.on("QueryFreeEmployee", "queryFreeEmployeeATNew", req -> {
			TabShop shop = json(req, 0, TabShop.class);
			String shopId = shop == null ? null : shop.getShopId();
			Date start = parse("yyyy-MM-dd HH:mm", text(req, 1));
			int minutes = minutes(text(req, 2));
			String address = text(req, 3) == null ? "" : text(req, 3);
			List<TabEmployee> free = new ArrayList<TabEmployee>();
			for (TabEmployee e : d.employees) {
				boolean mine = empty(shopId) ? inCircleOf(e, address) : shopId.equals(e.getShopId());
				if (mine && (start == null || employeeFree(d, e.getEmployeeId(), start, minutes))) {
					free.add(d.copy(e));
				}
			}
			return reply(req, "done", free);
		});
		// AppointmentTimeActivity (no mark): [technician or order{shopId}, "yyyy-MM-dd", minutes] -> the day's slots,
		// free ("Y") when the technician, or one of the shop's technicians, is free for the whole service from then.
		s.on("CheckTime", req -> {
			Date day = parse("yyyy-MM-dd", text(req, 1));
			if (day == null) {
				return reply(req, "error");
			}
			int minutes = minutes(text(req, 2));
			TabEmployee e = "checkEmployeeTimeNew".equals(req.getMethod()) ? json(req, 0, TabEmployee.class) : null;
			TabOrder q = e == null ? json(req, 0, TabOrder.class) : null;
			Date now = new Date();
			List<TimeBlock> slots = new ArrayList<TimeBlock>();
			for (int m = FIRST_SLOT; m <= LAST_SLOT; m += SLOT) {
				Date start = new Date(day.getTime() + m * 60000L);
				boolean free = start.after(now) && (e != null ? employeeFree(d, e.getEmployeeId(), start, minutes)
						: shopFree(d, q == null ? null : q.getShopId(), start, minutes));
				TimeBlock t = new TimeBlock();
				t.setTime(String.format("%02d:%02d", m / 60, m % 60));
				t.setIsFree(free ? "Y" : "N");
				slots.add(t);
			}
			return reply(req, "done", slots);
		});
		// AppointmentSearchActivity (393), CenterAddressActivity (392): the user's addresses.
		s.on("UserAddress", req -> {
			TabUser u = json(req, 0, TabUser.class);
			List<TabAddress> found = new ArrayList<TabAddress>();
			for (TabAddress a : d.addresses) {
				if (u != null && a.getUserId() != null && a.getUserId().equals(u.getUserId())) {
					found.add(a);
				}
			}
			return reply(req, "done", found);
		});
		// CouponActivity (345): the user's unused coupons of the asked types ("1,B"), for this pattern, whose least
		// price the order's price reaches. CouponActivity reads the page, so a page always comes back.
		s.on("GetCoupon", "queryUseCouponV2", req -> {
			TabUserCoupon q = json(req, 0, TabUserCoupon.class);
			List<String> types = Arrays.asList((q.getCouponType() == null ? "" : q.getCouponType()).split(","));
			List<TabUserCoupon> found = new ArrayList<TabUserCoupon>();
			for (TabUserCoupon c : d.userCoupons) {
				if (c.getUserId() != null && c.getUserId().equals(q.getUserId()) && "E".equals(c.getStatus())
						&& types.contains(c.getCouponType())
						&& (c.getEndDate() == null || c.getEndDate().after(new Date()))
						&& (c.getUsePrice() == null || q.getUsePrice() == null || c.getUsePrice() <= q.getUsePrice())
						&& (c.getPatternId() == null || c.getPatternId().equals(q.getPatternId()))) {
					found.add(c);
				}
			}
			return reply(req, "done", page(req, found));
		});
		// ManicureContentActivity (436, paged): the comments on the technician's orders, newest first.
		s.on("QueryCommentForEmployee", req -> {
			TabEmployee e = json(req, 0, TabEmployee.class);
			List<TabOrderComment> found = new ArrayList<TabOrderComment>();
			for (TabOrderComment c : d.comments) {
				TabOrder o = c.getOrderId() == null ? null : d.order(c.getOrderId());
				if (e != null && o != null && o.getEmployeeId() != null && o.getEmployeeId().equals(e.getEmployeeId())) {
					found.add(c);
				}
			}
			Collections.sort(found, (a, b) -> b.getCommentDate().compareTo(a.getCommentDate()));
			return reply(req, "done", page(req, found));
		});
		// AppointmentActivity (439): N when the user has another order at that time, else Y.
		s.on("MakeAptOrder", "checkOrder", req -> {
			TabOrder o = json(req, 0, TabOrder.class);
			if (o.getOrderDate() != null) {
				long start = o.getOrderDate().getTime();
				long end = start + length(d, o) * 60000L;
				for (TabOrder other : d.orders) {
					if (other.getUserId() != null && other.getUserId().equals(o.getUserId()) && busyDuring(d, other, start, end)) {
						return replyCode(req, "N");
					}
				}
			}
			return replyCode(req, "Y");
		});
		// AppointmentTimeActivity (380): N when that day's free (wish) orders have reached freeOrdersPerDay, else Y.
		s.on("MakeAptOrder", "checkTime", req -> {
			TabOrder o = json(req, 0, TabOrder.class);
			if (o == null || o.getOrderDate() == null) {
				return reply(req, "error");
			}
			String day = new SimpleDateFormat("yyyy-MM-dd").format(o.getOrderDate());
			int taken = 0;
			for (TabOrder other : d.orders) {
				if ("FREE".equals(other.getRemark()) && other.getOrderDate() != null && !"C".equals(other.getStatus())
						&& day.equals(new SimpleDateFormat("yyyy-MM-dd").format(other.getOrderDate()))) {
					taken++;
				}
			}
			String quota = d.texts.get("freeOrdersPerDay");
			return replyCode(req, quota != null && taken >= Integer.parseInt(quota) ? "N" : "Y");
		});
		// AppointmentActivity (406) and AppointmentEnterActivity (no mark): the order, stored.
		s.on("MakeAptOrder", "makeAptOrderV2", req -> makeOrder(d, req));
		s.on("MakeAptOrder", "makeSuitOrder", req -> makeOrder(d, req));
		s.on("MakeAptOrder", "makeAptOrderNew", req -> makeOrder(d, req));
		// AppointmentEnterActivity (375): {"check": O (an order in service), N (a submitted one, with its orderId), Y}.
		s.on("MakeRobOrder", "checkOrder", req -> {
			TabOrder q = json(req, 0, TabOrder.class);
			JsonObject check = new JsonObject();
			check.addProperty("check", "Y");
			for (TabOrder o : d.orders) {
				if (q.getUserId() != null && q.getUserId().equals(o.getUserId()) && o.getStatus() != null) {
					if ("FS".contains(o.getStatus())) {
						check.addProperty("check", "O");
						check.remove("orderId");
						break;
					} else if ("RA".contains(o.getStatus())) {
						check.addProperty("check", "N");
						check.addProperty("orderId", o.getOrderId());
					}
				}
			}
			return reply(req, "done", check.toString());
		});
		// AppointmentEnterActivity (379): the order offered to the technicians, stored as R.
		s.on("MakeRobOrder", req -> {
			TabOrder o = json(req, 0, TabOrder.class);
			if (o == null || d.user(o.getUserId()) == null || o.getOrderDate() == null) {
				return reply(req, "error");
			}
			store(d, o, "R");
			return reply(req, "done", o);
		});
		// AppointmentSendActivity (344): the offered order's new price.
		s.on("MakeRobOrder", "addPrice", req -> {
			TabOrder q = json(req, 0, TabOrder.class);
			TabOrder o = q == null || q.getOrderId() == null ? null : d.order(q.getOrderId());
			if (o == null || !"R".equals(o.getStatus()) || q.getAmount() == null || q.getAmount() < o.getAmount()) {
				return reply(req, "error");
			}
			o.setAmount(q.getAmount());
			o.setRealPrice(q.getAmount());
			return reply(req, "done", o);
		});
	}

	/**
	 * Stores the order. From the wallet (payment 2) the card's password must match (else passwordError) and its balance
	 * (fen) cover the amount, which is debited; a suit session (makeSuitOrder) takes one of the user's times of the
	 * suit; a coupon must be the user's and unused, and is then used.
	 */
	private static BusinessEntity makeOrder(Data d, BusinessEntity req) {
		TabOrder o = json(req, 0, TabOrder.class);
		TabUser u = o == null ? null : d.user(o.getUserId());
		if (u == null || o.getOrderDate() == null || o.getAmount() == null || o.getAmount() < 0) {
			return reply(req, "error");
		}
		TabUserCard card = u.getCard();
		BigDecimal fen = BigDecimal.valueOf(o.getAmount()).multiply(BigDecimal.valueOf(100)).setScale(0,
				RoundingMode.HALF_UP);
		if ("2".equals(o.getPayment())) {
			if (card == null || empty(card.getPassword()) || !card.getPassword().equals(o.getPassword())) {
				return replyCode(req, "passwordError");
			}
			if (card.getBalance() == null || card.getBalance().compareTo(fen) < 0) {
				return reply(req, "error");
			}
		}
		TabUserSuit suit = null;
		if ("makeSuitOrder".equals(req.getMethod())) {
			for (TabUserSuit us : d.userSuits) {
				if (u.getUserId().equals(us.getUserId()) && us.getPattern() != null && us.getLeaveTime() != null
						&& us.getLeaveTime() > 0 && us.getPattern().getPatternId().equals(o.getPatternId())) {
					suit = us;
				}
			}
			if (suit == null) {
				return reply(req, "error");
			}
		}
		TabUserCoupon coupon = null;
		if (!empty(o.getCouponId())) {
			for (TabUserCoupon c : d.userCoupons) {
				if (o.getCouponId().equals(c.getCouponId()) && u.getUserId().equals(c.getUserId()) && "E".equals(c.getStatus())) {
					coupon = c;
				}
			}
			if (coupon == null) {
				return reply(req, "error");
			}
		}
		if ("2".equals(o.getPayment())) {
			card.setBalance(card.getBalance().subtract(fen));
		}
		if (suit != null) {
			suit.setLeaveTime(suit.getLeaveTime() - 1);
		}
		if (coupon != null) {
			coupon.setStatus("U");
			o.setCoupon(d.copy(coupon));
		}
		// paid online later: P until paid; otherwise submitted at once, waiting for the shop as a paid one (R)
		store(d, o, "1".equals(o.getPayment()) ? "P" : "R");
		if (suit == null && "R".equals(o.getStatus())) {
			boxBought(d, o);
		}
		return reply(req, "done", o);
	}

	/**
	 * An order for a suit (its pattern's suitTime above 0), once paid or placed with a pay way that needs no payment,
	 * gives the user a box of suitTime sessions; its pattern has suitTime -1, which books a session (makeSuitOrder).
	 */
	static void boxBought(Data d, TabOrder o) {
		TabManicurePattern stored = o.getPatternId() == null ? null : d.pattern(o.getPatternId());
		TabManicurePattern p = o.getPattern() != null ? o.getPattern() : stored;
		if (stored == null || p.getSuitTime() == null || p.getSuitTime() <= 0) {
			return;
		}
		TabUserSuit box = new TabUserSuit();
		box.setUserId(o.getUserId());
		box.setPattern(d.copy(stored));
		box.getPattern().setSuitTime(-1);
		box.setLeaveTime(p.getSuitTime());
		d.userSuits.add(box);
	}

	/** Gives the order its id, status, price to pay, and the user (without card and password), shop and technician. */
	private static void store(Data d, TabOrder o, String status) {
		o.setOrderId(d.newId("O"));
		o.setStatus(status);
		o.setRealPrice(o.getAmount());
		o.setPassword(null);
		o.setUser(d.person(o.getUserId()));
		if (!empty(o.getShopId()) && d.shop(o.getShopId()) != null) {
			o.setShop(d.shop(o.getShopId()));
		}
		if (!empty(o.getEmployeeId()) && d.employee(o.getEmployeeId()) != null) {
			o.setEmployee(d.copy(d.employee(o.getEmployeeId())));
		}
		d.orders.add(o);
	}

	/** The order's service length in minutes: its pattern's takeTime, else the stored pattern's, else an hour. */
	static int length(Data d, TabOrder o) {
		if (o.getPattern() != null && o.getPattern().getTakeTime() != null) {
			return o.getPattern().getTakeTime();
		}
		TabManicurePattern p = o.getPatternId() == null ? null : d.pattern(o.getPatternId());
		return p != null && p.getTakeTime() != null ? p.getTakeTime() : 60;
	}

	static boolean busyDuring(Data d, TabOrder o, long start, long end) {
		if (o.getStatus() == null || !BUSY.contains(o.getStatus()) || o.getOrderDate() == null) {
			return false;
		}
		long from = o.getOrderDate().getTime();
		return from < end && start < from + length(d, o) * 60000L;
	}

	static boolean employeeFree(Data d, String employeeId, Date start, int minutes) {
		long end = start.getTime() + minutes * 60000L;
		for (TabOrder o : d.orders) {
			if (employeeId != null && employeeId.equals(o.getEmployeeId()) && busyDuring(d, o, start.getTime(), end)) {
				return false;
			}
		}
		return true;
	}

	/** More of the shop's technicians (all, without a shop) are free then than the shop has orders without one. */
	static boolean shopFree(Data d, String shopId, Date start, int minutes) {
		int free = 0;
		for (TabEmployee e : d.employees) {
			if ((empty(shopId) || shopId.equals(e.getShopId())) && employeeFree(d, e.getEmployeeId(), start, minutes)) {
				free++;
			}
		}
		long end = start.getTime() + minutes * 60000L;
		for (TabOrder o : d.orders) {
			if (empty(o.getEmployeeId()) && (empty(shopId) || shopId.equals(o.getShopId()))
					&& busyDuring(d, o, start.getTime(), end)) {
				free--;
			}
		}
		return free > 0;
	}

	private static boolean inCircleOf(TabEmployee e, String address) {
		if (e.getCircles() != null) {
			for (DictCircle c : e.getCircles()) {
				if (c.getCircleName() != null && address.contains(c.getCircleName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static int minutes(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 60;
		}
	}

	private static Date parse(String format, String s) {
		try {
			return empty(s) ? null : new SimpleDateFormat(format).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
