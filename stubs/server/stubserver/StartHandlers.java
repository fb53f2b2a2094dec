// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.replyCode;

import java.util.ArrayList;
import java.util.List;

import com.mq.db.module.BusinessEntity;
import com.mq.db.module.DictCircle;
import com.mq.db.module.TabDeviceToken;
import com.mq.db.module.TabVersion;

/**
 * Request handlers of the start and home screens: WelcomeActivity (version check, push token) and MainActivity
 * (open services, ads, cities).
 */
class StartHandlers {

	static void register(StubServer s, Data d) {
		// WelcomeActivity: newest / update / force, all with mark 381; update and force carry the server's version.
		s.on("CheckVersion", req -> {
			TabVersion app = json(req, 0, TabVersion.class);
			if (app == null || app.getVersion() == null) {
				return reply(req, "error");
			}
			if (compare(d.version.getVersion(), app.getVersion()) <= 0) {
				return replyCode(req, "newest");
			}
			return replyCode(req, d.force ? "force" : "update", d.version);
		});
		// WelcomeActivity sends the push token (with the user's id once logged in); no screen reads the reply.
		s.on("DeviceToken", req -> {
			TabDeviceToken t = json(req, 0, TabDeviceToken.class);
			removeToken(d, t);
			d.deviceTokens.add(t);
			return reply(req, "done");
		});
		s.on("DeviceToken", "unRegist", req -> {
			removeToken(d, json(req, 0, TabDeviceToken.class));
			return reply(req, "done");
		});
		// MainActivity: jsons[0] is the raw list of open service codes, e.g. 0,1,2,3.
		s.on("LoadHome", req -> reply(req, "done", d.texts.get("serviceOpen")));
		// MainActivity (no mark) and MainBodyActivity (349) check LoadHomeAdsDone.
		s.on("LoadHomeAds", req -> replyCode(req, "LoadHomeAdsDone", d.ads));
		// The circles of the asked type (2: cities) and parent, each with the address of its server.
		s.on("LoadCircle", req -> {
			DictCircle q = json(req, 0, DictCircle.class);
			List<DictCircle> found = new ArrayList<DictCircle>();
			for (DictCircle c : d.circles) {
				if ("Y".equals(c.getCircleStatus())
						|| q != null && q.getCircleType() != null && !q.getCircleType().equals(c.getCircleType())
						|| q != null && q.getCircleParentId() != null
								&& !q.getCircleParentId().equals(c.getCircleParentId())) {
					continue;
				}
				found.add(c);
			}
			return reply(req, "done", found);
		});
	}

	private static void removeToken(Data d, TabDeviceToken t) {
		for (int i = d.deviceTokens.size() - 1; i >= 0; i--) {
			if (d.deviceTokens.get(i).getToken().equals(t.getToken())) {
				d.deviceTokens.remove(i);
			}
		}
	}

	/** Compares dotted version numbers part by part ("1.10" is after "1.9"). */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
