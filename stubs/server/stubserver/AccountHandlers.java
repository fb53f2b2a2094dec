// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import static stubserver.StubServer.json;
import static stubserver.StubServer.reply;

import java.util.ArrayList;
import java.util.List;

import com.mq.db.module.TabFeedback;
import com.mq.db.module.TabRole;
import com.mq.db.module.TabUser;

/**
 * Request handlers of one area (login and registration, user info).
 */
class AccountHandlers {

	static void register(StubServer s, Data d) {
		// RegisterActivity: the phone number logs in as its user, or becomes a new customer (role 2, status O) with a card.
		s.on("Regist", req -> {
			TabUser q = json(req, 0, TabUser.class);
			if (q == null || q.getUsername() == null || q.getUsername().isEmpty()) {
				return reply(req, "error");
			}
			for (TabUser u : d.users) {
				if (q.getUsername().equals(u.getUsername())) {
					return reply(req, "done", u);
				}
			}
			TabUser u = new TabUser();
			u.setUserId(d.newId("U"));
			u.setUsername(q.getUsername());
			u.setStatus(q.getStatus() == null ? "O" : q.getStatus());
			u.setHeadimgurl(q.getHeadimgurl());
			TabRole role = new TabRole();
			role.setRoleId("2");
			role.setRoleName("顾客");
			role.setStatus("O");
			List<TabRole> roles = new ArrayList<TabRole>();
			roles.add(role);
			u.setRoles(roles);
			d.card(u);
			d.users.add(u);
			return reply(req, "done", u);
		});
		// The user with the card (balance in cents, wallet password, member image): marks 22, 400, 403, 404, 416.
		s.on("UserInfo", req -> {
			TabUser q = json(req, 0, TabUser.class);
			TabUser u = q == null || q.getUserId() == null ? null : d.user(q.getUserId());
			return u == null ? reply(req, "error") : reply(req, "done", u);
		});
		// FeedbackActivity: stored as sent.
		s.on("SendFeedback", req -> {
			TabFeedback f = json(req, 0, TabFeedback.class);
			if (f == null || f.getContent() == null) {
				return reply(req, "error");
			}
			d.feedback.add(f);
			return reply(req, "done");
		});
		// InformationActivity (isInfo 1): jsons[0] is the raw address of the price list page.
		s.on("LoadNews", req -> reply(req, "done", d.texts.get("news")));
	}
}
