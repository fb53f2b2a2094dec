// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictLabel;
import com.mq.db.module.DictSubjectButton;

/**
 * Request handlers of one area (pattern lists, labels, subject buttons, ranks).
 */
class BrowseHandlers {

	static void register(StubServer s, Data d) {
		// jsons[0]: the service type as raw text ("0" nail .. "3" shops); the buttons of that subject in tab order
		s.on("LoadSubjectButton", req -> {
			List<DictSubjectButton> found = new ArrayList<DictSubjectButton>();
			for (DictSubjectButton b : d.buttons) {
				if (String.valueOf(b.getSubjectId()).equals(StubServer.text(req, 0))) {
					found.add(b);
				}
			}
			found.sort(Comparator.comparing(DictSubjectButton::getCol));
			return StubServer.reply(req, "done", found);
		});
		// labelType 1: nail labels, 2: cosmetology labels
		s.on("LoadLabel", req -> labels(d, req, "1"));
		s.on("LoadLabel", "loadCosmetologyLabel", req -> labels(d, req, "2"));

		// the subject buttons' queries, by the patterns' typeId (see the seed's button lines); no method: nails
		s.on("QueryPatternsNew", req -> patterns(d, req, "1"));
		s.on("QueryPatternsNew", "querySuitPatterns", req -> patterns(d, req, "2"));
		s.on("QueryPatternsNew", "queryCarePatterns", req -> patterns(d, req, "5"));
		s.on("QueryPatternsNew", "queryEyelashesPatterns", req -> patterns(d, req, "4"));
		s.on("QueryPatternsNew", "queryFacePatterns", req -> patterns(d, req, "A"));
		s.on("QueryPatternsNew", "queryBodyPatterns", req -> patterns(d, req, "B"));
		s.on("QueryPatternsNew", "queryCosmetologySuitPatterns", req -> patterns(d, req, "C"));
		s.on("QueryPatternsNew", "queryMakeupPatterns", req -> patterns(d, req, "3"));
		// BoutiqueBodyActivity: the order text and, when one is chosen, the label; the beauty patterns
		s.on("QueryPatternsNew", "queryCosmetologyPatterns",
				req -> Patterns.queryParts(d, req, "QueryPatternsNewdone", DetailHandlers::beauty));
	}

	private static BusinessEntity labels(Data d, BusinessEntity req, String type) {
		DictLabel asked = StubServer.json(req, 0, DictLabel.class);
		if (asked != null && asked.getLabelType() != null) {
			type = asked.getLabelType();
		}
		List<DictLabel> found = new ArrayList<DictLabel>();
		for (DictLabel l : d.labels) {
			if (type.equals(l.getLabelType())) {
				found.add(l);
			}
		}
		return StubServer.reply(req, "done", found);
	}

	private static BusinessEntity patterns(Data d, BusinessEntity req, String typeId) {
		return Patterns.query(d, req, "QueryPatternsNewdone", p -> typeId.equals(p.getTypeId()));
	}
}
