// Replacement server (a stand-in) for the campus API, phone-sales and QR services used by the app's tests.
package com.talnotra.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone-sales service at http://203.0.113.10/edu/...: the suit and plan catalogue, the pool of numbers,
 * registered students and their orders. Answers are plain text (TRUE/FALSE/FAIL, ids, states) or JSON lists.
 */
class Edu {
	final JsonArray suits, plans;
	/** Number → sold. */
	final Map<String, Boolean> numbers = new LinkedHashMap<>();
	/** Student id → the registered data (JDTUser's JSON) plus its "orders". */
	final Map<String, JsonObject> students = new LinkedHashMap<>();

	Edu(JsonObject seed) {
		JsonObject e = seed.getAsJsonObject("edu");
		suits = e.getAsJsonArray("suits");
		plans = e.getAsJsonArray("plans");
		for (JsonObject s : Campus.list(suits))
			Campus.def(s, "imgUrl", "http://203.0.113.10/edu/img/" + Campus.str(s, "_id") + ".png");
		e.getAsJsonArray("free").forEach(n -> numbers.put(n.getAsString(), false));
		e.getAsJsonArray("sold").forEach(n -> numbers.put(n.getAsString(), true));
	}

	JsonObject byId(JsonArray a, String id) {
		return Campus.list(a).stream().filter(o -> Campus.str(o, "_id").equals(id)).findFirst().orElse(null);
	}

	void handle(Req r, String path) throws Exception {
		String telNo = r.s("telNo");
		JsonObject student = students.get(String.valueOf(r.s("studentId")));
		switch (path) {
		case "/edu/suit/getList":
			r.json(suits);
			return;
		case "/edu/telSuit/getList":
			r.json(plans);
			return;
		case "/edu/tel/getNotSoldList": {
			JsonArray a = new JsonArray();
			numbers.forEach((n, sold) -> {
				if (!sold)
					a.add(n);
			});
			r.json(a);
			return;
		}
		case "/edu/student/add": {
			JsonObject u;
			try {
				u = JsonParser.parseString(r.s("data")).getAsJsonObject();
			} catch (Exception e) {
				u = null;
			}
			if (u == null || Campus.str(u, "name").trim().isEmpty() || Campus.str(u, "identification").trim().length() != 18) {
				r.text("FAIL");
				return;
			}
			// the same ID card registers once: a second registration updates it and keeps its id
			String id = null;
			for (Map.Entry<String, JsonObject> s : students.entrySet())
				if (Campus.str(s.getValue(), "identification").equals(Campus.str(u, "identification")))
					id = s.getKey();
			if (id == null)
				id = String.valueOf(students.size() + 1);
			u.add("orders", students.containsKey(id) ? students.get(id).get("orders") : new JsonArray());
			students.put(id, u);
			r.text(id);
			return;
		}
		case "/edu/tel/checkSold":
			r.text(Boolean.FALSE.equals(numbers.get(telNo)) ? "FALSE" : "TRUE");
			return;
		case "/edu/student/selectedPhoneSuit":
		case "/edu/student/selectedNumber": {
			boolean phone = path.endsWith("PhoneSuit");
			JsonObject suit = byId(suits, r.s("suitId")), plan = byId(plans, r.s("telSuit"));
			boolean ok = student != null && Boolean.FALSE.equals(numbers.get(telNo))
					&& (!phone || suit != null && plan != null && (r.s("color") == null || r.s("color").isEmpty()
							|| suit.getAsJsonArray("colors").contains(new com.google.gson.JsonPrimitive(r.s("color")))));
			if (ok) {
				JsonObject o = new JsonObject();
				o.addProperty("telNo", telNo);
				if (phone) {
					o.addProperty("suit", Campus.str(suit, "suitName"));
					o.addProperty("color", r.s("color"));
					o.addProperty("plan", Campus.str(plan, "_id"));
				}
				o.addProperty("time", Campus.now());
				o.addProperty("state", "待付款");
				student.getAsJsonArray("orders").add(o);
				numbers.put(telNo, true);
			}
			r.text(ok ? "TRUE" : "FALSE");
			return;
		}
		case "/edu/student/getState":
			r.text(state(student));
			return;
		default:
			r.text(404, "no such service " + path);
		}
	}

	/** The latest order's state as text; the state word comes last, after a space. */
	static String state(JsonObject student) {
		if (student == null)
			return "未找到登记信息 请先登记";
		List<JsonObject> orders = new ArrayList<>(Campus.list(student.getAsJsonArray("orders")));
		if (orders.isEmpty())
			return Campus.str(student, "name") + "已登记 尚未预约";
		JsonObject o = orders.get(orders.size() - 1);
		String what = o.has("suit") ? Campus.str(o, "suit") + "(" + Campus.str(o, "color") + ")，" + Campus.str(o, "plan") + "元套餐，" : "";
		return what + "号码" + Campus.str(o, "telNo") + " 已预约，" + Campus.str(o, "state");
	}
}
