// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.replyCode;
import static stubserver.StubServer.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictCircle;
import com.mq.db.module.DictLabel;
import com.mq.db.module.TabCollectShop;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabOrderComment;
import com.mq.db.module.TabShop;

/**
 * Request handlers of one area (shop lists and shop detail): the shop lists of AroundActivity, BouManicureActivity and
 * RankActivity, the shop head of the shop pages and ShopManagerActivity, the brand patterns, the shop profile
 * (FillRegistInfo, SetShopCircle, also used by the shop registration) and the order status, detail and cancel that
 * every waiting and order screen asks for. Brand shops are the shops of type "3"; lists hold the open shops (status O).
 */
class ShopHandlers {

	static void register(StubServer s, Data d) {
		// The shop head (no method): jsons[0] = TabShop{shopId, userId}; the shop with its circles, its city
		// (dictCircle), whether the user has collected it, and how many comments QueryShopComment serves on it.
		s.on("QueryShopInfo", req -> {
			TabShop q = json(req, 0, TabShop.class);
			TabShop shop = q == null || q.getShopId() == null ? null : d.shop(q.getShopId());
			if (shop == null) {
				return reply(req, "error");
			}
			TabShop head = d.copy(shop);
			head.setIsCollect(collected(d, q.getUserId(), shop.getShopId()) ? "Y" : "N");
			head.setDictCircle(city(d, shop.getCircleId()));
			head.setCommentCount(DetailHandlers.commentsOn(d, shop.getShopId(), false).size());
			return reply(req, "done", head);
		});
		// Lists: jsons = [order ("", "order_amount desc", "level desc"), keyword] (both may be absent).
		s.on("QueryShopInfo", "queryShops", req -> shops(d, req, false));
		s.on("QueryShopInfo", "queryBandShops", req -> shops(d, req, true));
		// Nearby: jsons = [longitude, latitude]; nearest first, each with its distance in metres.
		s.on("QueryShopInfo", "queryNearByShops", req -> nearBy(d, req, false));
		s.on("QueryShopInfo", "queryBandNearByShops", req -> nearBy(d, req, true));
		// AroundActivity: jsons = [order, DictLabel or "null", keyword?]; the patterns of the brand shops.
		s.on("QueryPatternsNew", "queryBandPatterns", req -> Patterns.queryParts(d, req, "QueryPatternsNewdone", p -> {
			TabShop shop = p.getShopId() == null ? null : d.shop(p.getShopId());
			return shop != null && "3".equals(shop.getTypeId());
		}));
		// The shop profile: a TabShop without a known shopId is the shop of its owner (userId), else a new shop; the
		// fields that were sent replace the shop's. The reply is the whole shop.
		s.on("FillRegistInfo", req -> {
			TabShop sent = json(req, 0, TabShop.class);
			TabShop shop = sent.getShopId() == null ? null : d.shop(sent.getShopId());
			for (TabShop owned : d.shops) {
				if (shop == null && sent.getUserId() != null && !sent.getUserId().isEmpty()
						&& sent.getUserId().equals(owned.getUserId())) {
					shop = owned;
				}
			}
			if (shop == null) {
				shop = d.copy(sent);
				shop.setShopId(d.newId("S"));
				shop.setLevel(0f);
				shop.setOrderAmount(0);
				shop.setCommentCount(0);
				shop.setCircles(new ArrayList<DictCircle>());
				d.shops.add(shop);
			} else {
				shop = update(d, shop, sent);
			}
			return reply(req, "done", shop);
		});
		// jsons = [JSON array of the chosen service circles, TabShop{shopId}]: they become the shop's circles.
		s.on("SetShopCircle", req -> {
			List<DictCircle> chosen = StubServer.gson.fromJson(text(req, 0), new TypeToken<List<DictCircle>>() {
			}.getType());
			TabShop q = json(req, 1, TabShop.class);
			TabShop shop = q == null || q.getShopId() == null ? null : d.shop(q.getShopId());
			if (shop == null || chosen == null) {
				return reply(req, "error");
			}
			List<DictCircle> circles = new ArrayList<DictCircle>();
			for (DictCircle c : chosen) {
				DictCircle known = circle(d, c.getCircleId());
				circles.add(known == null ? c : known);
			}
			shop.setCircles(circles);
			return reply(req, "done");
		});
		// jsons[0] = TabOrder{orderId}: the order as stored (the screens read its status).
		s.on("QueryOrderStatus", req -> {
			TabOrder order = order(d, req);
			return order == null ? reply(req, "error") : reply(req, "done", order);
		});
		// jsons[0] = TabOrder{orderId}: the order with its pattern, customer, employee (and the employee's user),
		// shop and comments.
		s.on("QueryOrderDetail", req -> {
			TabOrder order = order(d, req);
			return order == null ? reply(req, "error") : reply(req, "done", detail(d, order));
		});
		// jsons[0] = TabOrder{orderId}: the order is withdrawn, unless the shop or the technician took it meanwhile
		// (confirmed or later: Robbed).
		s.on("CancelAssignOrder", req -> {
			TabOrder order = order(d, req);
			if (order == null) {
				return reply(req, "error");
			}
			if (Arrays.asList("F", "S", "W", "O", "K").contains(order.getStatus())) {
				return replyCode(req, "Robbed");
			}
			d.orders.remove(order);
			return reply(req, "done");
		});
	}

	private static BusinessEntity shops(Data d, BusinessEntity req, boolean band) {
		String order = text(req, 0) == null ? "" : text(req, 0);
		String keyword = text(req, 1);
		List<TabShop> found = new ArrayList<TabShop>();
		for (TabShop shop : d.shops) {
			if (open(shop, band) && (keyword == null || keyword.isEmpty() || contains(shop.getShopName(), keyword)
					|| contains(shop.getAddress(), keyword))) {
				TabShop copy = d.copy(shop);
				copy.setDistance(0);
				found.add(copy);
			}
		}
		if (order.startsWith("order_amount")) {
			found.sort(Comparator.comparing((TabShop t) -> Patterns.num(t.getOrderAmount())).reversed());
		} else if (order.startsWith("level")) {
			found.sort(Comparator.comparing((TabShop t) -> Patterns.num(t.getLevel())).reversed());
		}
		return reply(req, "done", page(req, found));
	}

	private static BusinessEntity nearBy(Data d, BusinessEntity req, boolean band) {
		double lng = Double.parseDouble(text(req, 0));
		double lat = Double.parseDouble(text(req, 1));
		List<TabShop> found = new ArrayList<TabShop>();
		for (TabShop shop : d.shops) {
			if (open(shop, band) && shop.getLatitude() != null && shop.getLongitude() != null) {
				TabShop copy = d.copy(shop);
				copy.setDistance((int) Math.round(metres(lat, lng, Double.parseDouble(shop.getLatitude()),
						Double.parseDouble(shop.getLongitude()))));
				found.add(copy);
			}
		}
		found.sort(Comparator.comparing(TabShop::getDistance));
		return reply(req, "done", page(req, found));
	}

	private static boolean open(TabShop shop, boolean band) {
		return "O".equals(shop.getStatus()) && (!band || "3".equals(shop.getTypeId()));
	}

	private static boolean contains(String s, String part) {
		return s != null && s.contains(part);
	}

	/** The great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static boolean collected(Data d, String userId, String shopId) {
		for (TabCollectShop c : d.collectShops) {
			if (userId != null && userId.equals(c.getUserId()) && shopId.equals(c.getShopId())) {
				return true;
			}
		}
		return false;
	}

	private static DictCircle circle(Data d, String circleId) {
		for (DictCircle c : d.circles) {
			if (c.getCircleId().equals(circleId)) {
				return c;
			}
		}
		return null;
	}

	/** The city (circle type 2) of a circle: the circle itself or its parent. */
	private static DictCircle city(Data d, String circleId) {
		DictCircle c = circle(d, circleId);
		if (c != null && Integer.valueOf(3).equals(c.getCircleType())) {
			c = circle(d, c.getCircleParentId());
		}
		return c;
	}

	/** The shop with the fields that were sent (gson leaves out the null ones) put over its own. */
	private static TabShop update(Data d, TabShop shop, TabShop sent) {
		JsonObject merged = StubServer.gson.toJsonTree(shop).getAsJsonObject();
		for (Map.Entry<String, JsonElement> field : StubServer.gson.toJsonTree(sent).getAsJsonObject().entrySet()) {
			merged.add(field.getKey(), field.getValue());
		}
		TabShop updated = StubServer.gson.fromJson(merged, TabShop.class);
		d.shops.set(d.shops.indexOf(shop), updated);
		return updated;
	}

	private static TabOrder order(Data d, BusinessEntity req) {
		TabOrder q = json(req, 0, TabOrder.class);
		return q == null || q.getOrderId() == null ? null : d.order(q.getOrderId());
	}

	private static TabOrder detail(Data d, TabOrder order) {
		TabOrder o = d.copy(order);
		PayOrderHandlers.overDate(o);
		if (o.getPattern() == null && o.getPatternId() != null) {
			o.setPattern(d.pattern(o.getPatternId()));
		}
		if (o.getUser() == null) {
			o.setUser(d.person(o.getUserId()));
		}
		TabEmployee e = o.getEmployeeId() == null ? null : d.employee(o.getEmployeeId());
		if (e != null) {
			e = d.copy(e);
			if (e.getUser() == null) {
				e.setUser(d.person(e.getUserId()));
			}
			o.setEmployee(e);
		}
		if (o.getShop() == null && o.getShopId() != null) {
			o.setShop(d.shop(o.getShopId()));
		}
		for (TabOrderComment c : d.comments) {
			if (order.getOrderId().equals(c.getOrderId()) && c.getUser() != null) {
				if (c.getUser().getUserId().equals(order.getUserId())) {
					o.setUserComment(c);
				} else if (e != null && c.getUser().getUserId().equals(e.getUserId())) {
					o.setEmployeeComment(c);
				}
			}
		}
		return o;
	}
}
