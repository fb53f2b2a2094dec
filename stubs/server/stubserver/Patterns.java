// Backend stand-in (not the real backend): the pattern query that every QueryPatternsNew method shares.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.PatternsQueryModel;
import com.mq.db.module.TabCollectPattern;
import com.mq.db.module.TabManicurePattern;

/**
 * Filters the seed patterns by the method's own rule and the request's PatternsQueryModel (label, "-1" for the
 * free patterns; keyword; a price range "0-100" as orderStr), sorts by orderStr ("orders desc", "price asc|desc"),
 * pages by page/pageSize and marks the patterns the asking user has collected.
 */
final class Patterns {

	private Patterns() {
	}

	static BusinessEntity query(Data d, BusinessEntity req, String replyCode, Predicate<TabManicurePattern> rule) {
		PatternsQueryModel q = StubServer.json(req, 0, PatternsQueryModel.class);
		return query(d, req, q == null ? new PatternsQueryModel() : q, replyCode, rule);
	}

	/** For the methods that send the order text, the label and the keyword as parts of their own. */
	static BusinessEntity queryParts(Data d, BusinessEntity req, String replyCode, Predicate<TabManicurePattern> rule) {
		PatternsQueryModel q = new PatternsQueryModel();
		q.setOrderStr(StubServer.text(req, 0));
		DictLabel label = StubServer.json(req, 1, DictLabel.class);
		q.setLabelId(label == null ? null : label.getLabelId());
		q.setKeyword(StubServer.text(req, 2));
		return query(d, req, q, replyCode, rule);
	}

	/** For the methods that send the query otherwise: q stands for the request's parts (mark, page, pageSize kept). */
	static BusinessEntity query(Data d, BusinessEntity req, PatternsQueryModel q, String replyCode,
			Predicate<TabManicurePattern> rule) {
		List<TabManicurePattern> found = new ArrayList<TabManicurePattern>();
		for (TabManicurePattern p : d.patterns) {
			if (rule.test(p) && matches(p, q)) {
				found.add(d.copy(p));
			}
		}
		String order = q.getOrderStr() == null ? "" : q.getOrderStr();
		if (order.startsWith("orders")) {
			found.sort(Comparator.comparing((TabManicurePattern p) -> num(p.getOrders())).reversed());
		} else if (order.equals("price asc")) {
			found.sort(Comparator.comparing((TabManicurePattern p) -> num(p.getPrice())));
		} else if (order.equals("price desc")) {
			found.sort(Comparator.comparing((TabManicurePattern p) -> num(p.getPrice())).reversed());
		}
		List<TabManicurePattern> page = StubServer.page(req, found);
		for (TabManicurePattern p : page) {
			p.setIsCollect(collected(d, q.getUserId(), p.getPatternId()) ? "Y" : "N");
		}
		return StubServer.replyCode(req, replyCode, page.toArray());
	}

	private static boolean matches(TabManicurePattern p, PatternsQueryModel q) {
		if ("-1".equals(q.getLabelId())) {
			if (num(p.getPrice()) != 0 && !"Y".equals(p.getIswish())) {
				return false;
			}
		} else if (q.getLabelId() != null && !hasLabel(p, q.getLabelId())) {
			return false;
		}
		if (q.getKeyword() != null && !q.getKeyword().isEmpty() && !contains(p.getPatternName(), q.getKeyword())
				&& !contains(p.getDescription(), q.getKeyword()) && !contains(p.getShopName(), q.getKeyword())) {
			return false;
		}
		String order = q.getOrderStr();
		if (order != null && order.matches("\\d+-\\d+")) {
			String[] range = order.split("-");
			float price = num(p.getPrice());
			return price >= Float.parseFloat(range[0]) && price <= Float.parseFloat(range[1]);
		}
		return true;
	}

	private static boolean hasLabel(TabManicurePattern p, String labelId) {
		if (p.getLabels() != null) {
			for (DictLabel l : p.getLabels()) {
				if (labelId.equals(l.getLabelId())) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean collected(Data d, String userId, String patternId) {
		for (TabCollectPattern c : d.collectPatterns) {
			if (userId != null && userId.equals(c.getUserId()) && patternId.equals(c.getPatternId())) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(String s, String part) {
		return s != null && s.contains(part);
	}

	static float num(Number n) {
		return n == null ? 0 : n.floatValue();
	}
}
