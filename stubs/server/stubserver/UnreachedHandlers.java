// Backend stand-in (not the real backend): part of the small server in stubs/server that the app talks to in tests and runs.
package stubserver;

import static stubserver.StubServer.gson;
import static stubserver.StubServer.json;
import static stubserver.StubServer.page;
import static stubserver.StubServer.reply;
import static stubserver.StubServer.replyCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;
import com.mq.db.module.DictCircle;
import com.mq.db.module.DictMaterial;
import com.mq.db.module.DictMaterialData;
import com.mq.db.module.DictMaterialType;
import com.mq.db.module.TabEmployee;
import com.mq.db.module.TabManicurePattern;
import com.mq.db.module.TabOrder;
import com.mq.db.module.TabRole;
import com.mq.db.module.TabUser;

/**
 * Request handlers of one area (requests of screens that nothing starts): the shop's registration (the circle of the
 * located city), its employees, an employee's works and served orders, and a pattern's material.
 */
class UnreachedHandlers {

	static void register(StubServer s, Data d) {
		// RegisterDActivity: jsons [province, city]; the open city circle of that name, else a bare "error".
		s.on("ValidCircle", req -> {
			DictCircle city = json(req, 1, DictCircle.class);
			for (DictCircle c : d.circles) {
				if (Integer.valueOf(2).equals(c.getCircleType()) && !"Y".equals(c.getCircleStatus())
						&& city != null && strip(c.getCircleName()).equals(strip(city.getCircleName()))) {
					return reply(req, "done", c);
				}
			}
			return replyCode(req, "error");
		});
		// ManicureDivision1Activity: edits the employee with employeeId, or adds one to the shop (a new technician
		// user unless the phone already has one).
		s.on("UpdateEmployeeInfo", req -> {
			TabEmployee in = json(req, 0, TabEmployee.class);
			TabEmployee e;
			if (in.getEmployeeId() != null) {
				e = d.employee(in.getEmployeeId());
				if (e == null) {
					return reply(req, "error");
				}
			} else {
				TabUser u = null;
				for (TabUser known : d.users) {
					if (known.getUsername().equals(in.getUser().getUsername())) {
						u = known;
					}
				}
				if (u == null) {
					u = new TabUser();
					u.setUserId(d.newId("U"));
					u.setStatus("O");
					TabRole role = new TabRole();
					role.setRoleId("3");
					role.setRoleName("美甲师");
					role.setStatus("O");
					u.setRoles(new ArrayList<TabRole>(Collections.singletonList(role)));
					d.users.add(u);
				}
				e = new TabEmployee();
				e.setEmployeeId(d.newId("E"));
				e.setUserId(u.getUserId());
				e.setShopId(in.getShopId());
				e.setUser(new TabUser());
				e.getUser().setUserId(u.getUserId());
				e.setPunctual(0f);
				e.setCommunication(0f);
				e.setProfession(0f);
				e.setOrderAmount(0);
				e.setCircles(new ArrayList<DictCircle>());
				d.employees.add(e);
			}
			e.setDescription(in.getDescription());
			TabUser u = d.user(e.getUser().getUserId());
			for (TabUser target : new TabUser[] { e.getUser(), u }) {
				if (target != null) {
					target.setUsername(in.getUser().getUsername());
					target.setNickname(in.getUser().getNickname());
					target.setHeadimgurl(in.getUser().getHeadimgurl());
				}
			}
			return reply(req, "done", e);
		});
		// ManicureDivisionBusinessActivity: the patterns of the orders the employee served, paged.
		s.on("QueryManicuristPattern", req -> {
			List<TabManicurePattern> works = new ArrayList<TabManicurePattern>();
			for (TabOrder o : served(d, json(req, 0, TabEmployee.class).getEmployeeId())) {
				TabManicurePattern p = d.pattern(o.getPatternId());
				if (p != null && !works.contains(p)) {
					works.add(p);
				}
			}
			return reply(req, "done", page(req, works));
		});
		// ManicureDivisionBusinessActivity: the orders the employee served, newest first, paged, with their customer
		// and pattern.
		s.on("QueryEmployeeOrders", req -> {
			List<TabOrder> out = new ArrayList<TabOrder>();
			for (TabOrder o : page(req, served(d, json(req, 0, TabEmployee.class).getEmployeeId()))) {
				TabOrder c = d.copy(o);
				if (c.getUser() == null) {
					c.setUser(d.person(c.getUserId()));
				}
				if (c.getPattern() == null && d.pattern(c.getPatternId()) != null) {
					c.setPattern(d.pattern(c.getPatternId()));
				}
				out.add(c);
			}
			return reply(req, "done", out);
		});
		// BoutiqueAddEditDetailActivity: the material's accessory types grouped by their name, as one JSON array part.
		s.on("LoadMaterialType", "loadDIYPatternMaterial", req -> {
			DictMaterial asked = json(req, 0, DictMaterial.class);
			DictMaterial m = asked == null ? null : material(d, asked.getMaterialId());
			Map<String, DictMaterialData> groups = new LinkedHashMap<String, DictMaterialData>();
			for (DictMaterialType t : m == null || m.getTypes() == null ? new ArrayList<DictMaterialType>()
					: d.copy(m).getTypes()) {
				if (!groups.containsKey(t.getTypeName())) {
					DictMaterialData g = new DictMaterialData();
					g.setName(t.getTypeName());
					g.setTypes(new ArrayList<DictMaterialType>());
					groups.put(t.getTypeName(), g);
				}
				t.setSelected(false);
				groups.get(t.getTypeName()).getTypes().add(t);
			}
			return reply(req, "done", gson.toJson(new ArrayList<DictMaterialData>(groups.values())));
		});
		// BusinessSender.setMaterial (BoutiqueAddDetailItemActivity waits for mark 14): jsons [pattern or null,
		// material, types]; saves the material into its pattern, answering [pattern, material].
		s.on("UpdatePatternInfo", req -> {
			TabManicurePattern ref = json(req, 0, TabManicurePattern.class);
			DictMaterial in = json(req, 1, DictMaterial.class);
			List<DictMaterialType> types = gson.fromJson(StubServer.text(req, 2),
					new TypeToken<List<DictMaterialType>>() {
					}.getType());
			DictMaterial m = material(d, in.getMaterialId());
			TabManicurePattern p = m != null ? owner(d, m) : ref == null ? null : d.pattern(ref.getPatternId());
			if (p == null) {
				return reply(req, "error");
			}
			if (m == null) {
				m = new DictMaterial();
				m.setMaterialId(d.newId("M"));
				m.setPatternId(p.getPatternId());
				if (p.getMaterials() == null) {
					p.setMaterials(new ArrayList<DictMaterial>());
				}
				p.getMaterials().add(m);
			}
			m.setMaterialName(in.getMaterialName());
			m.setColor(in.getColor());
			m.setPrice(in.getPrice());
			m.setOrginPrice(in.getOrginPrice());
			m.setTakeTime(in.getTakeTime());
			m.setKeepDay(in.getKeepDay());
			if (types != null) {
				m.setTypes(types);
			}
			return reply(req, "done", p, m);
		});
		// BusinessSender.deleteMaterial (mark 16): removes the material from its pattern.
		s.on("UpdatePatternInfo", "deleteMaterial", req -> {
			DictMaterial m = material(d, json(req, 0, DictMaterial.class).getMaterialId());
			if (m == null) {
				return reply(req, "error");
			}
			owner(d, m).getMaterials().remove(m);
			return reply(req, "done");
		});
	}

	/** The orders served by the employee (TabOrder.employeeId or its employee), newest first. */
	private static List<TabOrder> served(Data d, String employeeId) {
		List<TabOrder> list = new ArrayList<TabOrder>();
		for (TabOrder o : d.orders) {
			String id = o.getEmployeeId() != null ? o.getEmployeeId()
					: o.getEmployee() == null ? null : o.getEmployee().getEmployeeId();
			if (id != null && id.equals(employeeId)) {
				list.add(o);
			}
		}
		Collections.sort(list, new Comparator<TabOrder>() {
			@Override
			public int compare(TabOrder a, TabOrder b) {
				if (a.getOrderDate() == null || b.getOrderDate() == null) {
					return a.getOrderDate() == null ? (b.getOrderDate() == null ? 0 : 1) : -1;
				}
				return b.getOrderDate().compareTo(a.getOrderDate());
			}
		});
		return list;
	}

	private static DictMaterial material(Data d, String materialId) {
		for (TabManicurePattern p : d.patterns) {
			for (DictMaterial m : p.getMaterials() == null ? new ArrayList<DictMaterial>() : p.getMaterials()) {
				if (m.getMaterialId().equals(materialId)) {
					return m;
				}
			}
		}
		return null;
	}

	/** The pattern that holds the material. */
	private static TabManicurePattern owner(Data d, DictMaterial m) {
		for (TabManicurePattern p : d.patterns) {
			if (p.getMaterials() != null && p.getMaterials().contains(m)) {
				return p;
			}
		}
		return null;
	}

	private static String strip(String city) {
		city = city == null ? "" : city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}
}
