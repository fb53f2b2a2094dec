// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import com.mq.db.module.BusinessEntity;
import com.mq.db.module.PatternsQueryModel;
import com.mq.db.module.TabCollectBean;
import com.mq.db.module.TabCollectPattern;
import com.mq.db.module.TabCollectShop;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabOrderComment;
import com.mq.db.module.TabPatternRank;
import com.mq.db.module.TabQr;
import com.mq.db.module.TabShop;
import com.mq.db.module.TabShopRank;
import com.mq.db.module.TabUser;

/**
 * Request handlers of one area (pattern detail, collections, wishes, QR codes, comments), and the pattern lists of a
 * shop, of the beauty services and of the rankings. Cosmetology patterns are those of typeId A (face), B (body) and
 * C (suit); a shop's status filter "D" lists its published patterns (any status but "E"), "E" the unpublished ones.
 */
class DetailHandlers {

	private static final String NEW_DONE = "QueryPatternsNewdone";

	static void register(StubServer s, Data d) {
		s.on("QueryPatternDetail", req -> detail(d, req));
		s.on("CollectPattern", req -> collectPattern(d, req));
		s.on("CollectPattern", "collectCosmetologyPattern", req -> collectPattern(d, req));
		s.on("CollectPattern", "deleteCollect", req -> deleteCollect(d, req));
		s.on("CollectShop", req -> collectShop(d, req));
		s.on("MakeWishOrder", req -> makeWish(d, req));
		s.on("ValidQrCode", req -> validQr(d, req));
		s.on("QueryPatternComment", req -> comments(d, req, true));
		s.on("QueryShopComment", req -> comments(d, req, false));

		s.on("QueryPatternsNew", "queryByShop", req -> byShop(d, req, p -> !beauty(p)));
		s.on("QueryPatternsNew", "queryCosmetologyPatternsByShop", req -> byShop(d, req, DetailHandlers::beauty));
		s.on("QueryPatternsNew", "queryShopPattern", req -> byShop(d, req, p -> true));
		// jsons: order, DictLabel (or null), [keyword]: the shops' nail patterns
		s.on("QueryPatternsNew", "queryShopPatterns",
				req -> Patterns.queryParts(d, req, NEW_DONE, p -> p.getShopId() != null && !beauty(p)));
		s.on("QueryPatternsNew", "queryRankPatterns", req -> {
			PatternsQueryModel q = StubServer.json(req, 0, PatternsQueryModel.class);
			q = q == null ? new PatternsQueryModel() : q;
			q.setOrderStr("orders desc");
			return Patterns.query(d, req, q, NEW_DONE, p -> "1".equals(p.getTypeId()) || "2".equals(p.getTypeId()));
		});
		s.on("QueryPatternsNew", "queryPatternRank", req -> {
			List<TabPatternRank> ranks = new ArrayList<TabPatternRank>(d.patternRanks);
			ranks.sort(Comparator.comparing(TabPatternRank::getRankIndex));
			return StubServer.reply(req, "done", ranks);
		});
		s.on("QueryPatternsNew", "queryFaceCosmetologyPatterns",
				req -> Patterns.query(d, req, "QueryPatternsdone", p -> "A".equals(p.getTypeId())));
		s.on("QueryPatternsNew", "queryBodyCosmetologyPatterns",
				req -> Patterns.query(d, req, "QueryPatternsdone", p -> "B".equals(p.getTypeId())));
		s.on("QueryPatternsNew", "querySuitCosmetologyPatterns",
				req -> Patterns.query(d, req, "QueryPatternsdone", p -> "C".equals(p.getTypeId())));
		s.on("QueryShopInfo", "queryShopRank", req -> shopRank(d, req));
	}

	static boolean beauty(TabManicurePattern p) {
		return "A".equals(p.getTypeId()) || "B".equals(p.getTypeId()) || "C".equals(p.getTypeId());
	}

	/**
	 * jsons[0] TabManicurePattern{patternId, userId}: the pattern with the user's collect and wish flags, and its
	 * commentCount the number of comments QueryPatternComment serves on it.
	 */
	private static BusinessEntity detail(Data d, BusinessEntity req) {
		TabManicurePattern asked = StubServer.json(req, 0, TabManicurePattern.class);
		TabManicurePattern found = asked == null ? null : d.pattern(asked.getPatternId());
		if (found == null) {
			return StubServer.reply(req, "error");
		}
		TabManicurePattern p = d.copy(found);
		String userId = asked.getUserId();
		p.setIsCollect(Patterns.collected(d, userId, p.getPatternId()) ? "Y" : "N");
		p.setIsWished(wished(d, userId, p.getPatternId()) ? "Y" : "N");
		p.setCommentCount(commentsOn(d, p.getPatternId(), true).size());
		TabUser user = userId == null ? null : d.user(userId);
		if (user != null && user.getCard() != null) {
			p.setMemberImg(user.getCard().getMemberImg());
		}
		return StubServer.reply(req, "done", p);
	}

	private static boolean wished(Data d, String userId, String patternId) {
		for (TabOrder w : d.wishes) {
			if (userId != null && userId.equals(w.getUserId()) && patternId.equals(w.getPatternId())) {
				return true;
			}
		}
		return false;
	}

	private static BusinessEntity collectPattern(Data d, BusinessEntity req) {
		TabCollectPattern c = StubServer.json(req, 0, TabCollectPattern.class);
		if (!Patterns.collected(d, c.getUserId(), c.getPatternId())) {
			d.collectPatterns.add(c);
		}
		return StubServer.reply(req, "done");
	}

	/** TabCollectBean{userId, state "0" pattern, "1" shop, "2" technician (a seed "collectemployee" line), entityId}. */
	private static BusinessEntity deleteCollect(Data d, BusinessEntity req) {
		TabCollectBean b = StubServer.json(req, 0, TabCollectBean.class);
		if ("1".equals(b.getState())) {
			d.collectShops.removeIf(c -> b.getUserId().equals(c.getUserId()) && b.getEntityId().equals(c.getShopId()));
		} else if ("0".equals(b.getState())) {
			d.collectPatterns.removeIf(c -> b.getUserId().equals(c.getUserId())
					&& b.getEntityId().equals(c.getPatternId()));
		} else if ("2".equals(b.getState()) && d.raw.containsKey("collectemployee")) {
			d.raw.get("collectemployee").removeIf(c -> b.getUserId().equals(c.get("userId").getAsString())
					&& b.getEntityId().equals(c.get("employeeId").getAsString()));
		}
		return StubServer.reply(req, "done");
	}

	private static BusinessEntity collectShop(Data d, BusinessEntity req) {
		TabCollectShop c = StubServer.json(req, 0, TabCollectShop.class);
		for (TabCollectShop had : d.collectShops) {
			if (had.getUserId().equals(c.getUserId()) && had.getShopId().equals(c.getShopId())) {
				return StubServer.reply(req, "done");
			}
		}
		d.collectShops.add(c);
		return StubServer.reply(req, "done");
	}

	/** TabOrder{userId, patternId, materialid}: kept as a wish with its pattern, shop and the date it was made. */
	private static BusinessEntity makeWish(Data d, BusinessEntity req) {
		TabOrder w = StubServer.json(req, 0, TabOrder.class);
		TabManicurePattern p = d.pattern(w.getPatternId());
		if (p == null) {
			return StubServer.reply(req, "error");
		}
		if (!wished(d, w.getUserId(), w.getPatternId())) {
			w.setOrderId(d.newId("W"));
			w.setPattern(d.copy(p));
			w.setShopId(p.getShopId());
			w.setType(p.getType());
			w.setSendDate(new Date());
			d.wishes.add(w);
		}
		return StubServer.reply(req, "done");
	}

	/** A seeded code is good once: using it takes it off the list. */
	private static BusinessEntity validQr(Data d, BusinessEntity req) {
		TabQr q = StubServer.json(req, 0, TabQr.class);
		for (Iterator<TabQr> it = d.qrs.iterator(); it.hasNext();) {
			if (q != null && it.next().getCode().equals(q.getCode())) {
				it.remove();
				return StubServer.reply(req, "done");
			}
		}
		return StubServer.reply(req, "error");
	}

	/**
	 * The comments on the pattern (or shop) of jsons[0], newest first, paged: a comment is on the pattern (shop) it
	 * names, or else on that of its order.
	 */
	private static BusinessEntity comments(Data d, BusinessEntity req, boolean byPattern) {
		TabOrderComment asked = StubServer.json(req, 0, TabOrderComment.class);
		String id = byPattern ? asked.getPatternId() : asked.getShopId();
		List<TabOrderComment> found = commentsOn(d, id, byPattern);
		found.sort(Comparator.comparing(TabOrderComment::getCommentDate).reversed());
		return StubServer.reply(req, "done", StubServer.page(req, found));
	}

	/** The comments on the pattern (or shop): those it is named in, or else its order's; commentCount is their number. */
	static List<TabOrderComment> commentsOn(Data d, String id, boolean byPattern) {
		List<TabOrderComment> found = new ArrayList<TabOrderComment>();
		for (TabOrderComment c : d.comments) {
			String on = byPattern ? c.getPatternId() : c.getShopId();
			TabOrder order = on == null && c.getOrderId() != null ? d.order(c.getOrderId()) : null;
			if (order != null) {
				on = byPattern ? order.getPatternId() : order.getShopId();
			}
			if (id != null && id.equals(on)) {
				found.add(c);
			}
		}
		return found;
	}

	/** jsons: TabShop{shopId[, userId]}, order, status ("", "D" published, "E" unpublished; absent: all). */
	private static BusinessEntity byShop(Data d, BusinessEntity req, Predicate<TabManicurePattern> kind) {
		TabShop shop = StubServer.json(req, 0, TabShop.class);
		String status = StubServer.text(req, 2) == null ? "" : StubServer.text(req, 2);
		PatternsQueryModel q = new PatternsQueryModel();
		q.setOrderStr(StubServer.text(req, 1));
		q.setUserId(shop.getUserId());
		return Patterns.query(d, req, q, NEW_DONE, p -> shop.getShopId().equals(p.getShopId()) && kind.test(p)
				&& (status.isEmpty() || status.equals("E") == "E".equals(p.getStatus())));
	}

	/** The three shops with the most orders, as TabShopRank with the shop's image and the place's badge. */
	private static BusinessEntity shopRank(Data d, BusinessEntity req) {
		List<TabShop> shops = new ArrayList<TabShop>(d.shops);
		shops.sort(Comparator.comparing((TabShop s) -> Patterns.num(s.getOrderAmount())).reversed());
		List<TabShopRank> ranks = new ArrayList<TabShopRank>();
		for (int i = 0; i < shops.size() && i < 3; i++) {
			TabShopRank r = new TabShopRank();
			r.setShopName(shops.get(i).getShopName());
			r.setShopImg(shops.get(i).getImageUrl());
			r.setLabelImg("rank/no" + (i + 1) + ".png");
			ranks.add(r);
		}
		return StubServer.reply(req, "done", ranks);
	}
}
