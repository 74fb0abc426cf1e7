// Replacement server (a stand-in) for the campus API, phone-sales and QR services used by the app's tests.
package com.talnotra.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The campus API (http://campus.example//index_api.php?act=...), the registration API on
 * reg.campus.example and the message pages on news.example, answered from seed.json plus all changes made
 * since start. JSON keys are the field names of the app's beans.
 */
class Campus {
	static final String PWD = "YOUR_API_PASSWORD";
	final JsonObject seed;
	final JsonArray users, logins, channels, groups, messages, comments, mails, files, notices, schools, ads, welcome,
			apps, activities, students;
	final List<Integer> fixed = new ArrayList<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<Integer, List<Integer>> subs = new HashMap<>(), collects = new HashMap<>();
	final Map<Integer, Set<Integer>> praises = new HashMap<>();
	/** Uploaded avatars, message images and media, by path; they win over the placeholders. */
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<Integer, byte[]> fileData = new HashMap<>();
	final SecureRandom random = new SecureRandom();

	Campus(JsonObject seed) {
		this.seed = seed;
		users = seed.getAsJsonArray("users");
		logins = seed.getAsJsonArray("logins");
		channels = seed.getAsJsonArray("channels");
		groups = seed.getAsJsonArray("groups");
		messages = seed.getAsJsonArray("messages");
		comments = seed.getAsJsonArray("comments");
		mails = seed.getAsJsonArray("mails");
		files = seed.getAsJsonArray("files");
		notices = seed.getAsJsonArray("notices");
		schools = seed.getAsJsonArray("schoolnotices");
		ads = seed.getAsJsonArray("ads");
		welcome = seed.getAsJsonArray("welcome");
		apps = seed.getAsJsonArray("apps");
		activities = seed.getAsJsonArray("activities");
		students = seed.getAsJsonArray("students");
		seed.getAsJsonArray("fixed").forEach(e -> fixed.add(e.getAsInt()));
		seed.getAsJsonObject("subscribe").entrySet().forEach(e -> subs.put(Integer.valueOf(e.getKey()), ints(e.getValue())));
		seed.getAsJsonObject("collect").entrySet().forEach(e -> collects.put(Integer.valueOf(e.getKey()), ints(e.getValue())));
		seed.getAsJsonObject("praise").entrySet().forEach(e -> praises.put(Integer.valueOf(e.getKey()), new HashSet<>(ints(e.getValue()))));
		for (JsonObject c : list(channels)) {
			def(c, "channel_image", "upload/channel/" + n(c, "channel_id") + ".png");
			def(c, "channel_introduction", str(c, "channel_name") + "的通知与动态");
		}
		for (JsonObject c : list(comments)) {
			c.addProperty("comment_username", str(user(n(c, "comment_user")), "user_name"));
			c.addProperty("comment_userimg", avatar(n(c, "comment_user")).substring(1));
			for (JsonObject rp : list(c.getAsJsonArray("reply"))) {
				rp.addProperty("reply_comment", n(c, "comment_id"));
				rp.addProperty("reply_username", str(user(n(rp, "reply_user")), "user_name"));
				rp.addProperty("reply_rusername", str(user(n(rp, "reply_ruser")), "user_name"));
			}
		}
		for (JsonObject m : list(messages)) {
			int id = n(m, "msg_id");
			fillMessage(m, "upload/news/" + id + ".jpg");
			m.addProperty("msg_comment", list(comments).stream().filter(c -> n(c, "comment_msg") == id).count());
			m.addProperty("msg_like", collects.values().stream().filter(l -> l.contains(id)).count());
			m.addProperty("msg_praise", praises.getOrDefault(id, Set.of()).size());
		}
		for (JsonObject s : list(students))
			def(s, "zp", "http://campus.example/upload/zp/" + str(s, "xh") + ".jpg");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (JsonObject a : list(activities)) {
			def(a, "activityImage", "http://news.example/upload/act/" + n(a, "activity_id") + ".jpg");
			if ("today".equals(str(a, "activity_data")))
				a.addProperty("activity_data", today);
		}
		for (JsonObject f : list(files))
			fileData.put(n(f, "file_id"), str(f, "text").getBytes(StandardCharsets.UTF_8));
	}

	void fillMessage(JsonObject m, String image) {
		JsonObject c = find(channels, "channel_id", n(m, "channel_id"));
		m.addProperty("channel_name", str(c, "channel_name"));
		m.addProperty("depart_name", str(user(n(c, "channel_user")), "depart_name"));
		def(m, "msg_image", image);
		def(m, "msg_url", "http://news.example/news/" + n(m, "msg_id") + ".html");
		for (String k : new String[] { "msg_view", "msg_like", "msg_praise", "msg_type", "msg_tjpd" })
			def(m, k, 0);
	}

	// ---- helpers ----

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		if (a != null)
			a.forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	static List<Integer> ints(JsonElement a) {
		List<Integer> l = new ArrayList<>();
		a.getAsJsonArray().forEach(e -> l.add(e.getAsInt()));
		return l;
	}

	static JsonArray arr(List<? extends JsonElement> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	static JsonObject find(JsonArray a, String key, long id) {
		for (JsonObject o : list(a))
			if (n(o, key) == id)
				return o;
		return null;
	}

	static int n(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		try {
			return e == null || e.isJsonNull() ? 0 : e.getAsInt();
		} catch (Exception ex) {
			return 0;
		}
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static void def(JsonObject o, String k, Object v) {
		if (!o.has(k))
			o.add(k, v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
	}

	static boolean has(JsonArray a, int v) {
		return a != null && a.contains(new JsonPrimitive(v));
	}

	static <T> List<T> page(List<T> l, int page, int size) {
		page = Math.max(page, 1);
		size = size < 1 ? 10 : size;
		int from = (page - 1) * size;
		return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static boolean like(String text, String key) {
		return key == null || key.isEmpty() || text.contains(key);
	}

	static JsonObject code(boolean ok) {
		JsonObject o = new JsonObject();
		o.addProperty("code", ok ? 1 : 0);
		return o;
	}

	JsonObject user(int id) {
		return find(users, "user_id", id);
	}

	JsonObject me(Req r) {
		Integer id = r.sessid == null ? null : sessions.get(r.sessid);
		return id == null ? null : user(id);
	}

	static String avatar(int uid) {
		return "/upload/3q/" + uid / 10000 + "/" + uid + ".jpg";
	}

	boolean subscribed(JsonObject me, int channel) {
		return fixed.contains(channel) || me != null && subs.getOrDefault(n(me, "user_id"), List.of()).contains(channel);
	}

	/** A channel as the Subscribe bean reads it, with type 1 when the user is subscribed. */
	JsonObject sub(JsonObject c, JsonObject me) {
		JsonObject s = new JsonObject();
		for (String k : new String[] { "channel_id", "channel_name", "channel_image", "channel_introduction", "channel_num", "indexStr" })
			s.add(k, c.get(k));
		s.addProperty("channel_url", "http://campus.example/channel/" + n(c, "channel_id"));
		s.addProperty("type", subscribed(me, n(c, "channel_id")) ? 1 : 0);
		return s;
	}

	/** A message with the user's collect and praise marks. */
	JsonObject msg(JsonObject m, JsonObject me) {
		JsonObject o = m.deepCopy();
		int id = n(m, "msg_id"), uid = n(me, "user_id");
		o.addProperty("msg_like_type", collects.getOrDefault(uid, List.of()).contains(id) ? 1 : 0);
		o.addProperty("msg_praise_type", praises.getOrDefault(id, Set.of()).contains(uid) ? 1 : 0);
		return o;
	}

	/** Messages passing the filter, newest first. */
	List<JsonObject> newest(Predicate<JsonObject> f) {
		return list(messages).stream().filter(f)
				.sorted(Comparator.comparing((JsonObject m) -> str(m, "msg_createtime")).thenComparing(m -> n(m, "msg_id")).reversed())
				.toList();
	}

	JsonArray msgs(List<JsonObject> l, Req r, JsonObject me) {
		return arr(page(l, r.i("page", 1), r.i("pagesize", 10)).stream().map(m -> msg(m, me)).toList());
	}

	JsonObject fileJson(int id) {
		JsonObject f = find(files, "file_id", id), o = new JsonObject();
		o.addProperty("file_id", id);
		o.addProperty("file_name", str(f, "file_name"));
		return o;
	}

	JsonArray fileList(JsonObject owner) {
		JsonArray a = new JsonArray();
		if (owner != null && owner.has("file_ids"))
			ints(owner.get("file_ids")).forEach(id -> a.add(fileJson(id)));
		return a;
	}

	static JsonObject without(JsonObject o, String... keys) {
		JsonObject c = o.deepCopy();
		for (String k : keys)
			c.remove(k);
		return c;
	}

	int nextId(JsonArray a, String key) {
		return list(a).stream().mapToInt(o -> n(o, key)).max().orElse(0) + 1;
	}

	/** Subgroup ids of a group id: -1 all, -2 the group named 热门, -3 the group named 推荐, else a group or one subgroup. */
	Set<Integer> groupSet(int id) {
		Set<Integer> ids = new HashSet<>();
		for (JsonObject g : list(groups)) {
			String name = str(g, "group_name");
			boolean whole = id == n(g, "group_id") || id == -2 && name.equals("热门") || id == -3 && name.equals("推荐");
			for (JsonObject s : list(g.getAsJsonArray("channels")))
				if (whole || id == n(s, "group_id"))
					ids.add(n(s, "group_id"));
		}
		return ids;
	}

	// ---- http://campus.example//index_api.php ----

	void api(Req r) throws Exception {
		JsonObject me = me(r);
		int uid = n(me, "user_id"), page = r.i("page", 1), size = r.i("pagesize", 10);
		switch (String.valueOf(r.act)) {
		case "login": {
			JsonObject u = null;
			for (JsonObject l : list(logins))
				if (str(l, "card").equals(r.s("card")) && str(l, "pwd").equals(r.s("pwd")))
					u = user(n(l, "user_id"));
			if (u == null) {
				r.json(code(false));
				return;
			}
			byte[] b = new byte[16];
			random.nextBytes(b);
			String sid = new java.math.BigInteger(1, b).toString(36);
			sessions.put(sid, n(u, "user_id"));
			r.header("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
			JsonObject o = code(true), user = u;
			o.add("userinfo", u);
			o.add("channel", arr(list(channels).stream().filter(c -> n(c, "channel_user") == n(user, "user_id")).toList()));
			o.add("subscribe", arr(list(channels).stream().filter(c -> subscribed(user, n(c, "channel_id"))).map(c -> sub(c, user)).toList()));
			r.json(o);
			return;
		}
		case "phonebook":
			r.json(me == null ? new JsonArray() : arr(page(list(users).stream()
					.filter(u -> !str(u, "user_phone").isEmpty() && like(str(u, "user_name"), r.s("name"))).toList(), page, size)));
			return;
		case "studentbasicinfo":
			r.json(me == null ? new JsonArray() : arr(page(list(users).stream()
					.filter(u -> n(u, "user_type") != 2 && like(str(u, "user_name"), r.s("xsname"))).toList(), page, size)));
			return;
		case "welcome":
			r.json(list(welcome).stream().max(Comparator.comparing(w -> n(w, "cartoon_id"))).orElse(new JsonObject()));
			return;
		case "subscribelist": {
			int g = r.i("groupid", -1);
			Set<Integer> set = groupSet(g);
			List<JsonObject> l = new ArrayList<>(list(channels).stream().filter(c -> g == -1 || set.contains(n(c, "channel_group_id"))).toList());
			if (g == -2)
				l.sort(Comparator.comparing((JsonObject c) -> n(c, "channel_num")).reversed());
			r.json(arr(page(l, page, size).stream().map(c -> sub(c, me)).toList()));
			return;
		}
		case "subscribesearch":
			r.json(arr(page(list(channels).stream().filter(c -> like(str(c, "channel_name"), r.s("name")))
					.map(c -> sub(c, me)).toList(), page, size)));
			return;
		case "unchangesubscribelist":
			r.json(arr(fixed.stream().map(id -> {
				JsonObject s = sub(find(channels, "channel_id", id), me);
				List<JsonObject> l = newest(m -> n(m, "channel_id") == id);
				s.add("lastmesg", l.isEmpty() ? new JsonObject() : msg(l.get(0), me));
				return s;
			}).toList()));
			return;
		case "subscribegroup":
			r.json(groups);
			return;
		case "subscription": {
			int id = r.i("id", 0);
			JsonObject c = find(channels, "channel_id", id);
			boolean ok = me != null && c != null && !fixed.contains(id);
			if (ok) {
				List<Integer> l = subs.computeIfAbsent(uid, k -> new ArrayList<>());
				boolean was = l.contains(id), want = r.i("type", 1) == 1;
				if (was != want) {
					if (want)
						l.add(id);
					else
						l.remove(Integer.valueOf(id));
					c.addProperty("channel_num", n(c, "channel_num") + (want ? 1 : -1));
				}
			}
			r.text(ok ? "1" : "0");
			return;
		}
		case "allsubscribe":
			r.json(msgs(newest(m -> me == null || subscribed(me, n(m, "channel_id"))), r, me));
			return;
		case "subscribeinfoone": {
			int id = r.i("subscribeinfoid", 0), type = r.i("type", 0);
			r.json(msgs(newest(m -> r.s("subscribeinfoid") != null ? n(m, "channel_id") == id : n(m, "msg_type") == type), r, me));
			return;
		}
		case "subscribeinfotwo": {
			JsonObject m = find(messages, "msg_id", r.i("subscribeinfoid", 0));
			JsonArray a = new JsonArray();
			if (m != null) {
				m.addProperty("msg_view", n(m, "msg_view") + 1);
				a.add(msg(m, me));
			}
			r.json(a);
			return;
		}
		case "getActivity": {
			String day = day(r.s("date"));
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject a : list(activities))
				if (!day.isEmpty() && (day.equals(day(str(a, "activity_data"))) || "*".equals(str(a, "activity_data")))) {
					JsonObject m = find(messages, "msg_id", n(a, "activity_messageid"));
					JsonObject o = m == null ? new JsonObject() : msg(m, me);
					a.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
					o.addProperty("activity_data", day);
					l.add(o);
				}
			r.json(arr(l));
			return;
		}
		case "getAD":
			r.json(arr(list(ads).stream().sorted(Comparator.comparing(a -> n(a, "ad_order"))).toList()));
			return;
		case "getAppInfo": {
			JsonObject a = find(apps, "msg_id", r.i("msgid", 0));
			if (a == null)
				r.text("null");
			else
				r.json(without(a, "msg_id"));
			return;
		}
		case "getComment":
			r.json(arr(page(list(comments).stream().filter(c -> n(c, "comment_msg") == r.i("msgid", 0))
					.sorted(Comparator.comparing((JsonObject c) -> n(c, "comment_id")).reversed()).toList(), page, size)));
			return;
		case "comment": {
			JsonObject m = find(messages, "msg_id", r.i("msgid", 0));
			boolean ok = me != null && m != null && r.s("text") != null && !r.s("text").trim().isEmpty();
			if (ok) {
				JsonObject c = new JsonObject();
				c.addProperty("comment_id", nextId(comments, "comment_id"));
				c.addProperty("comment_msg", n(m, "msg_id"));
				c.addProperty("comment_user", uid);
				c.addProperty("comment_username", str(me, "user_name"));
				c.addProperty("comment_text", r.s("text"));
				c.addProperty("comment_createtime", now());
				c.addProperty("comment_userimg", avatar(uid).substring(1));
				c.add("reply", new JsonArray());
				comments.add(c);
				m.addProperty("msg_comment", n(m, "msg_comment") + 1);
			}
			r.json(code(ok));
			return;
		}
		case "reply": {
			JsonObject c = find(comments, "comment_id", r.i("commentid", 0));
			boolean ok = me != null && c != null && r.s("text") != null && !r.s("text").trim().isEmpty();
			if (ok) {
				int id = list(comments).stream().flatMap(x -> list(x.getAsJsonArray("reply")).stream()).mapToInt(x -> n(x, "reply_id")).max().orElse(0) + 1;
				JsonObject rp = new JsonObject();
				rp.addProperty("reply_id", id);
				rp.addProperty("reply_user", uid);
				rp.addProperty("reply_username", str(me, "user_name"));
				rp.addProperty("reply_ruser", r.i("buser", 0));
				rp.addProperty("reply_rusername", r.s("busername") != null ? r.s("busername") : str(user(r.i("buser", 0)), "user_name"));
				rp.addProperty("reply_createtime", now());
				rp.addProperty("reply_text", r.s("text"));
				rp.addProperty("reply_comment", n(c, "comment_id"));
				c.getAsJsonArray("reply").add(rp);
			}
			r.json(code(ok));
			return;
		}
		case "getLikeMessage":
			r.json(me == null ? new JsonArray() : msgs(collects.getOrDefault(uid, List.of()).stream()
					.map(id -> find(messages, "msg_id", id)).toList(), r, me));
			return;
		case "likeMessage": {
			JsonObject m = find(messages, "msg_id", r.i("msgid", 0));
			int type = r.i("type", -1), id = n(m, "msg_id");
			boolean ok = me != null && m != null && (type == 0 || type == 1);
			if (ok) {
				List<Integer> l = collects.computeIfAbsent(uid, k -> new ArrayList<>());
				if (l.contains(id) != (type == 1)) {
					if (type == 1)
						l.add(0, id);
					else
						l.remove(Integer.valueOf(id));
					m.addProperty("msg_like", n(m, "msg_like") + (type == 1 ? 1 : -1));
				}
			}
			r.json(code(ok));
			return;
		}
		case "Praise": {
			JsonObject m = find(messages, "msg_id", r.i("msgid", 0));
			boolean ok = me != null && m != null && praises.computeIfAbsent(n(m, "msg_id"), k -> new HashSet<>()).add(uid);
			if (ok)
				m.addProperty("msg_praise", n(m, "msg_praise") + 1);
			r.json(code(ok));
			return;
		}
		case "sendMessage": {
			JsonObject c = find(channels, "channel_id", r.i("channel", 0));
			boolean ok = me != null && c != null && n(c, "channel_user") == uid && r.s("title") != null && !r.s("title").trim().isEmpty();
			if (ok) {
				int id = nextId(messages, "msg_id");
				StringBuilder content = new StringBuilder(r.s("content") == null ? "" : r.s("content"));
				for (int i = 0; r.files.containsKey("images[" + i + "]"); i++) {
					uploads.put("/upload/news/" + id + "_" + i + ".jpg", r.files.get("images[" + i + "]"));
					content.append("<p><img src=\"http://news.example/upload/news/" + id + "_" + i + ".jpg\"/></p>");
				}
				if (r.files.containsKey("media")) {
					uploads.put("/upload/media/" + id + "/" + r.names.get("media"), r.files.get("media"));
					content.append("<p><a href=\"http://news.example/upload/media/" + id + "/" + r.names.get("media") + "\">media</a></p>");
				}
				if (r.files.containsKey("img"))
					uploads.put("/upload/news/" + id + ".jpg", r.files.get("img"));
				JsonObject m = new JsonObject();
				m.addProperty("msg_id", id);
				m.addProperty("channel_id", n(c, "channel_id"));
				m.addProperty("msg_title", r.s("title"));
				m.addProperty("msg_content", content.toString());
				m.addProperty("msg_createtime", now());
				m.addProperty("msg_comment", 0);
				fillMessage(m, r.files.containsKey("img") ? "upload/news/" + id + ".jpg" : "");
				messages.add(m);
			}
			r.json(code(ok));
			return;
		}
		case "saveimg":
			if (me != null) {
				if (r.s("phone") != null)
					me.addProperty("user_phone", r.s("phone"));
				if (r.files.containsKey("img"))
					uploads.put(avatar(uid), r.files.get("img"));
			}
			r.json(code(me != null));
			return;
		case "mailinboxlist":
		case "mailoutboxlist": {
			boolean in = r.act.equals("mailinboxlist");
			r.json(me == null ? new JsonArray() : arr(page(myMails(uid, in), page, size).stream().map(m -> email(m, uid, in)).toList()));
			return;
		}
		case "mailinboxinfo":
		case "mailoutboxinfo": {
			boolean in = r.act.equals("mailinboxinfo");
			JsonObject m = mail(uid, in, r.i("mailid", 0));
			if (m == null) {
				r.text("null");
				return;
			}
			if (in && !has(m.getAsJsonArray("read"), uid))
				m.getAsJsonArray("read").add(uid);
			JsonObject o = email(m, uid, in);
			o.add("file", fileList(m));
			o.add("form", in ? arr(List.of(user(n(m, "from")))) : arr(ints(m.get("to")).stream().map(this::user).toList()));
			r.json(o);
			return;
		}
		case "delinmail":
		case "deloutmail": {
			boolean in = r.act.equals("delinmail");
			JsonObject m = mail(uid, in, r.i("mailid", 0));
			if (m != null) {
				if (in)
					m.getAsJsonArray("delin").add(uid);
				else
					m.addProperty("delout", true);
			}
			r.text(m != null ? "1" : "0");
			return;
		}
		case "createnewmail": {
			JsonArray to = new JsonArray();
			for (int i = 0; r.s("addresseeid[" + i + "]") != null; i++)
				if (user(r.i("addresseeid[" + i + "]", 0)) != null)
					to.add(r.i("addresseeid[" + i + "]", 0));
			boolean ok = me != null && to.size() > 0 && r.s("mailtitle") != null;
			if (ok) {
				JsonObject m = new JsonObject();
				m.addProperty("mail_id", nextId(mails, "mail_id"));
				m.addProperty("from", uid);
				m.add("to", to);
				m.addProperty("mail_title", r.s("mailtitle"));
				m.addProperty("mail_content", r.s("mailcontent") == null ? "" : r.s("mailcontent"));
				m.addProperty("mail_time", now());
				JsonArray ids = new JsonArray();
				for (int i = 0; r.files.containsKey("file[" + i + "]"); i++) {
					JsonObject f = new JsonObject();
					int fid = nextId(files, "file_id");
					f.addProperty("file_id", fid);
					f.addProperty("file_name", r.names.get("file[" + i + "]"));
					files.add(f);
					fileData.put(fid, r.files.get("file[" + i + "]"));
					ids.add(fid);
				}
				m.add("file_ids", ids);
				mails.add(m);
			}
			r.text(ok ? "1" : "0");
			return;
		}
		case "getfile": {
			int key = r.i("key", 0), type = r.i("type", 0);
			JsonObject in = mail(uid, true, key), owner = type == 1 ? find(notices, "notice_id", key) : type != 3 ? null : in != null ? in : mail(uid, false, key);
			r.json(fileList(owner));
			return;
		}
		case "downloadfile": {
			int id = r.i("fileid", 0);
			if (!fileData.containsKey(id)) {
				r.text(404, "no such file");
				return;
			}
			r.header("Content-Disposition", "attachment; filename*=UTF-8''"
					+ URLEncoder.encode(str(find(files, "file_id", id), "file_name"), StandardCharsets.UTF_8).replace("+", "%20"));
			r.bytes(fileData.get(id));
			return;
		}
		case "noticelist":
			r.json(arr(page(list(notices).stream().sorted(Comparator.comparing((JsonObject x) -> str(x, "notice_time")).reversed())
					.map(x -> without(x, "file_ids")).toList(), page, size)));
			return;
		case "noticeinfo": {
			JsonObject x = find(notices, "notice_id", r.i("noticeid", 0));
			if (x == null) {
				r.text("null");
				return;
			}
			JsonObject o = without(x, "file_ids");
			o.addProperty("file", StubServer.GSON.toJson(fileList(x)));
			r.json(o);
			return;
		}
		case "schoolnoticelist":
			r.json(arr(page(list(schools).stream().sorted(Comparator.comparing((JsonObject x) -> str(x, "school_time")).reversed())
					.map(x -> without(x, "file_ids")).toList(), page, size)));
			return;
		case "schoolnoticeinfo": {
			JsonObject x = find(schools, "school_id", r.i("schoolid", 0));
			JsonArray a = new JsonArray();
			if (x != null) {
				JsonObject o = without(x, "file_ids");
				o.add("files", fileList(x));
				a.add(o);
			}
			r.json(a);
			return;
		}
		case "CheckUpDate":
			r.text(n(seed, "version") > r.i("version", Integer.MAX_VALUE) ? "true" : "false");
			return;
		default:
			r.text(404, "unknown act " + r.act);
		}
	}

	/** The user's inbox (mails to them, not deleted by them) or outbox (mails from them, not deleted), newest first. */
	List<JsonObject> myMails(int uid, boolean inbox) {
		return list(mails).stream().filter(m -> {
			if (!m.has("read"))
				m.add("read", new JsonArray());
			if (!m.has("delin"))
				m.add("delin", new JsonArray());
			return inbox ? has(m.getAsJsonArray("to"), uid) && !has(m.getAsJsonArray("delin"), uid)
					: n(m, "from") == uid && !(m.has("delout") && m.get("delout").getAsBoolean());
		}).sorted(Comparator.comparing((JsonObject m) -> str(m, "mail_time")).reversed()).toList();
	}

	JsonObject mail(int uid, boolean inbox, int id) {
		return myMails(uid, inbox).stream().filter(x -> n(x, "mail_id") == id).findFirst().orElse(null);
	}

	JsonObject email(JsonObject m, int uid, boolean inbox) {
		JsonObject o = new JsonObject(), from = user(n(m, "from"));
		o.addProperty("mail_id", n(m, "mail_id"));
		o.addProperty("mail_title", str(m, "mail_title"));
		o.addProperty("mail_content", str(m, "mail_content"));
		o.addProperty("mail_time", str(m, "mail_time"));
		o.addProperty("mail_sendername", str(from, "user_name"));
		o.addProperty("user_id", n(from, "user_id"));
		o.addProperty("inbox_state", !inbox || has(m.getAsJsonArray("read"), uid));
		return o;
	}

	/** A date as yyyy-MM-dd, from "2015-9-1", "2015-09-01" or "20150901"; "" when there is none. */
	static String day(String s) {
		Matcher m = Pattern.compile("(\\d{4})\\D?(\\d{1,2})\\D?(\\d{1,2})").matcher(s == null ? "" : s);
		return m.find() ? String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : "";
	}

	/** The page msg_url names: the message itself; each visit counts as a view. */
	void page(Req r, int id) throws Exception {
		JsonObject m = find(messages, "msg_id", id);
		if (m == null) {
			r.text(404, "no such message");
			return;
		}
		m.addProperty("msg_view", n(m, "msg_view") + 1);
		r.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(m, "msg_title") + "</title></head><body><h3>"
				+ str(m, "msg_title") + "</h3><p>" + str(m, "channel_name") + " " + str(m, "msg_createtime") + "</p>"
				+ (str(m, "msg_image").isEmpty() ? "" : "<img src=\"http://news.example/" + str(m, "msg_image") + "\"/>")
				+ str(m, "msg_content") + "</body></html>");
	}

	// ---- https://reg.campus.example/2015/api.php and /2014/api.php ----

	/** The reg record of an app user: the one whose ID-card number is the user's login number. */
	JsonObject studentOf(int uid) {
		String num = str(user(uid), "num");
		return list(students).stream().filter(s -> !num.isEmpty() && num.equals(str(s, "sfzh"))).findFirst().orElse(null);
	}

	JsonObject byXh(String xh) {
		return list(students).stream().filter(s -> str(s, "xh").equals(xh)).findFirst().orElse(null);
	}

	void reg(Req r, String path) throws Exception {
		if (!PWD.equals(r.s("pwd"))) {
			r.text(403, "wrong api password");
			return;
		}
		if (path.startsWith("/2014/")) {
			JsonObject s = studentOf(r.i("id", 0));
			s = s != null ? s : byXh(r.s("id"));
			boolean ok = s != null && !"1".equals(str(s, "isReport"));
			if (ok)
				s.addProperty("isReport", "1");
			r.text(ok ? "1" : "0");
			return;
		}
		JsonObject staff = user(r.i("uid", 0));
		boolean may = staff != null && (n(staff, "user_type") == 2 || "1".equals(str(staff, "yxsq")));
		List<JsonObject> all = list(students);
		all.sort(Comparator.comparing(s -> str(s, "xh")));
		switch (String.valueOf(r.act)) {
		case "bdtj": {
			JsonObject o = new JsonObject();
			long ybd = all.stream().filter(s -> "1".equals(str(s, "isReport"))).count();
			o.addProperty("ybd", may ? String.valueOf(ybd) : "");
			o.addProperty("wbd", may ? String.valueOf(all.size() - ybd) : "");
			r.json(o);
			return;
		}
		case "ybd":
			r.json(arr(may ? page(all.stream().filter(s -> "1".equals(str(s, "isReport"))).toList(), r.i("page", 1), 5) : List.of()));
			return;
		case "cxxx": {
			String k = r.s("keyword") == null ? "" : r.s("keyword").trim();
			r.json(arr(may && !k.isEmpty() ? page(all.stream().filter(s -> (str(s, "xm") + "|" + str(s, "xh") + "|" + str(s, "sfzh") + "|" + str(s, "tzsbh")).contains(k))
					.toList(), r.i("page", 1), 5) : List.of()));
			return;
		}
		case "update": {
			JsonObject s = byXh(r.s("id"));
			if (!may || s == null || !str(s, "tzsbh").equals(r.s("tzsbh")))
				r.text("-1");
			else if ("1".equals(str(s, "isReport")))
				r.text("0");
			else {
				s.addProperty("isReport", "1");
				r.text("1");
			}
			return;
		}
		case "xsxx": {
			JsonObject s = may ? studentOf(r.i("id", 0)) : null;
			s = s != null || !may ? s : byXh(r.s("id"));
			if (s == null)
				r.text("null");
			else
				r.json(s);
			return;
		}
		case "grxx": {
			JsonObject s = studentOf(r.i("id", 0));
			if (s == null)
				r.text("null");
			else
				r.json(s);
			return;
		}
		default:
			r.text(404, "unknown act " + r.act);
		}
	}
}
