// Backend stand-in (not the real backend): the in-memory store of the small server in stubs/server.
package stubserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mq.db.module.DictCircle;
import com.mq.db.module.DictLabel;
import com.mq.db.module.DictMember;
import com.mq.db.module.DictPackage;
import com.mq.db.module.DictPayway;
import com.mq.db.module.DictSubjectButton;
import com.mq.db.module.TabAddress;
import com.mq.db.module.TabAds;
import com.mq.db.module.TabCollectPattern;
import com.mq.db.module.TabCollectShop;
import com.mq.db.module.TabCoupon;
import com.mq.db.module.TabDeviceToken;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabFeedback;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabOrderComment;
import com.mq.db.module.TabPatternRank;
import com.mq.db.module.TabQr;
import com.mq.db.module.TabShop;
import com.mq.db.module.TabUser;
import com.mq.db.module.TabUserCard;
import com.mq.db.module.TabUserCoupon;
import com.mq.db.module.TabUserPayment;
import com.mq.db.module.TabUserSuit;
import com.mq.db.module.TabVersion;

/**
 * The server's data: the seed file (stubs/server/seed.jsonl, one JSON object a line, {"kind":"...", ...fields of the
 * kind's entity class}; lines starting with # are comments) and what the requests create. Each kind below is a public
 * list of entity objects, seeded lines first. Lines of a kind not listed here are kept only in {@link #raw}, which
 * holds every seed line as read, for fields that the entity class lacks (e.g. a coupon's couponAmount and usePrice,
 * read by the handler that makes a TabUserCoupon of it). Kind "text" fills {@link #texts} from its key and value.
 */
public class Data {

	private final Map<String, Class<?>> types = new HashMap<String, Class<?>>();
	private final Map<String, List<Object>> lists = new HashMap<String, List<Object>>();

	/** Every seed line as read, per kind, including "kind". */
	public final Map<String, List<JsonObject>> raw = new HashMap<String, List<JsonObject>>();

	// seeded
	public final List<DictCircle> circles = kind("circle", DictCircle.class);
	public final List<TabAds> ads = kind("ad", TabAds.class);
	public final List<DictSubjectButton> buttons = kind("button", DictSubjectButton.class);
	public final List<DictLabel> labels = kind("label", DictLabel.class);
	public final List<TabManicurePattern> patterns = kind("pattern", TabManicurePattern.class);
	public final List<TabPatternRank> patternRanks = kind("patternrank", TabPatternRank.class);
	public final List<TabShop> shops = kind("shop", TabShop.class);
	public final List<TabEmployee> employees = kind("employee", TabEmployee.class);
	public final List<DictPayway> payways = kind("payway", DictPayway.class);
	public final List<DictPackage> packages = kind("package", DictPackage.class);
	public final List<DictMember> members = kind("member", DictMember.class);
	public final List<TabCoupon> coupons = kind("coupon", TabCoupon.class);
	public final List<TabVersion> versions = kind("version", TabVersion.class);
	public final List<TabQr> qrs = kind("qr", TabQr.class);
	/** Settings and addresses by key: serviceOpen (LoadHome), news (LoadNews), ... */
	public final Map<String, String> texts = new HashMap<String, String>();

	// seeded, and made by the requests
	public final List<TabUser> users = kind("user", TabUser.class);
	public final List<TabOrderComment> comments = kind("comment", TabOrderComment.class);
	public final List<TabAddress> addresses = kind("address", TabAddress.class);
	public final List<TabOrder> orders = kind("order", TabOrder.class);
	public final List<TabOrder> wishes = kind("wish", TabOrder.class);
	/** The users' cards; a seeded user's card (TabUser.card) is listed here too, as the same object. */
	public final List<TabUserCard> cards = kind("card", TabUserCard.class);
	public final List<TabUserCoupon> userCoupons = kind("usercoupon", TabUserCoupon.class);
	public final List<TabUserSuit> userSuits = kind("usersuit", TabUserSuit.class);
	public final List<TabUserPayment> payments = kind("payment", TabUserPayment.class);
	public final List<TabCollectPattern> collectPatterns = kind("collectpattern", TabCollectPattern.class);
	public final List<TabCollectShop> collectShops = kind("collectshop", TabCollectShop.class);
	public final List<TabDeviceToken> deviceTokens = kind("devicetoken", TabDeviceToken.class);
	public final List<TabFeedback> feedback = kind("feedback", TabFeedback.class);

	/** The customer app's current version (the seed's version line of type U, app type A); tests may change it. */
	public TabVersion version;
	/** Whether updating to {@link #version} is forced (the version line's "force"). */
	public boolean force;

	private final AtomicInteger seq = new AtomicInteger(100000);

	public Data() {
		try {
			load();
		} catch (IOException e) {
			throw new IllegalStateException("stub server: cannot read seed.jsonl", e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> kind(String kind, Class<T> type) {
		List<T> list = new ArrayList<T>();
		types.put(kind, type);
		lists.put(kind, (List<Object>) list);
		return list;
	}

	private void load() throws IOException {
		InputStream in = Data.class.getResourceAsStream("/seed.jsonl");
		if (in == null) {
			in = new FileInputStream("stubs/server/seed.jsonl");
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			JsonObject o = JsonParser.parseString(line).getAsJsonObject();
			String kind = o.get("kind").getAsString();
			if (!raw.containsKey(kind)) {
				raw.put(kind, new ArrayList<JsonObject>());
			}
			raw.get(kind).add(o);
			if (kind.equals("text")) {
				texts.put(o.get("key").getAsString(), o.get("value").getAsString());
			} else if (types.containsKey(kind)) {
				lists.get(kind).add(StubServer.gson.fromJson(o, types.get(kind)));
			}
		}
		reader.close();
		for (TabUser u : users) {
			if (u.getCard() != null) {
				cards.add(u.getCard());
			}
		}
		for (int i = 0; i < versions.size(); i++) {
			TabVersion v = versions.get(i);
			if (version == null || "U".equals(v.getType()) && "A".equals(v.getAppType())) {
				version = v;
				JsonObject seen = raw.get("version").get(i);
				force = seen.has("force") && seen.get("force").getAsBoolean();
			}
		}
	}

	/** Gives every circle without an address of its own this server's address, as the app reconnects to it. */
	void serverAt(String ip, int port) {
		for (DictCircle c : circles) {
			if (c.getIp() == null || c.getIp().isEmpty()) {
				c.setIp(ip);
				c.setPort(String.valueOf(port));
			}
		}
	}

	/** A new id: the prefix and a number that no other newId call gives. */
	public String newId(String prefix) {
		return prefix + seq.incrementAndGet();
	}

	/** A deep copy (through JSON), e.g. to set one user's flags on a pattern in a reply. */
	@SuppressWarnings("unchecked")
	public <T> T copy(T o) {
		return (T) StubServer.gson.fromJson(StubServer.gson.toJson(o), o.getClass());
	}

	public TabUser user(String userId) {
		for (TabUser u : users) {
			if (u.getUserId().equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/** The user as others see them (in orders and comments): a copy without card and password; null if unknown. */
	public TabUser person(String userId) {
		TabUser u = userId == null ? null : user(userId);
		if (u == null) {
			return null;
		}
		u = copy(u);
		u.setCard(null);
		u.setPassword(null);
		return u;
	}

	public TabManicurePattern pattern(String patternId) {
		for (TabManicurePattern p : patterns) {
			if (p.getPatternId().equals(patternId)) {
				return p;
			}
		}
		return null;
	}

	public TabShop shop(String shopId) {
		for (TabShop s : shops) {
			if (s.getShopId().equals(shopId)) {
				return s;
			}
		}
		return null;
	}

	public TabEmployee employee(String employeeId) {
		for (TabEmployee e : employees) {
			if (e.getEmployeeId().equals(employeeId)) {
				return e;
			}
		}
		return null;
	}

	public TabOrder order(String orderId) {
		for (TabOrder o : orders) {
			if (o.getOrderId().equals(orderId)) {
				return o;
			}
		}
		return null;
	}

	/** The user's card; a user without one gets a new empty card of the first member level. */
	public TabUserCard card(TabUser u) {
		if (u.getCard() == null) {
			TabUserCard card = new TabUserCard();
			card.setCardId(newId("K"));
			card.setUserId(u.getUserId());
			card.setPhone(u.getUsername());
			card.setMemberId(members.get(0).getMemberId());
			card.setMemberImg(members.get(0).getMemberImg());
			card.setBalance(BigDecimal.ZERO);
			u.setCard(card);
			cards.add(card);
		}
		return u.getCard();
	}
}
