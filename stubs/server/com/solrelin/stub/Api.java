// Stand-in for the app's server (test code, not part of the app): the in-memory state, seeded from
// seed.json, and every API action the app sends (https://qingke.example/<action>.api?accesstoken=..).
// Each answer is computed from the state and the request; changes stay for later calls.
package com.solrelin.stub;

import java.text.SimpleDateFormat;
import java.util.*;

/** The stand-in server's state and its API actions. All access is synchronized on this object. */
final class Api {
	static final String BASE = "https://qingke.example/";
	final Map<String, Object> cfg;
	final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
	final Map<String, Long> tokens = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<Long, byte[]> files = new HashMap<>();
	final List<Map<String, Object>> crons, uploads, comments, codes, posts, notices, flows = new ArrayList<>(), moneylogs = new ArrayList<>(),
			orders = new ArrayList<>(), reports = new ArrayList<>(), scorelogs = new ArrayList<>(), integrallogs = new ArrayList<>();
	final List<Object> prizes, discover, categories, paytypes, cities;
	final Map<String, Object> ads, paycnf;
	final Set<String> follows = new LinkedHashSet<>(), wallDone = new HashSet<>();
	final Random rnd = new Random();
	long nextId = 100000;

	@SuppressWarnings("unchecked")
	Api(Map<String, Object> seed) {
		cfg = m(seed.get("config"));
		long now = now();
		for (String k : new String[] {"crons", "uploads", "comments", "codes", "posts", "notices"})
			for (Object o : li(seed.get(k))) {
				Map<String, Object> e = m(o);
				e.put("addtime", now - L(e.remove("daysago")) * 86400 - L(e.remove("hoursago")) * 3600);
			}
		for (Object o : li(seed.get("users"))) {
			Map<String, Object> u = m(o);
			u.putIfAbsent("addtime", now);
			users.put(L(u.get("uid")), u);
		}
		crons = (List<Map<String, Object>>) seed.get("crons");
		uploads = (List<Map<String, Object>>) seed.get("uploads");
		comments = (List<Map<String, Object>>) seed.get("comments");
		codes = (List<Map<String, Object>>) seed.get("codes");
		posts = (List<Map<String, Object>>) seed.get("posts");
		notices = (List<Map<String, Object>>) seed.get("notices");
		for (Map<String, Object> c : codes) {
			c.put("date", date(L(c.get("addtime"))));
			flow(L(c.get("uid")), c, "", prize(I(c.get("level"))));
		}
		for (Object o : li(seed.get("follows"))) follows.add(L(li(o).get(0)) + "#" + L(li(o).get(1)));
		prizes = li(seed.get("prizes"));
		discover = li(seed.get("discover"));
		categories = li(seed.get("categories"));
		paytypes = li(seed.get("paytypes"));
		cities = li(seed.get("cities"));
		ads = m(seed.get("ads"));
		paycnf = m(seed.get("paycnf"));
	}

	// ------------------------------------------------------------------ helpers

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000));
	}

	static Map<String, Object> M(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
		return r;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> m(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> li(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	static String S(Object o) {
		return o == null ? "" : o.toString();
	}

	static long L(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try { return (long) Double.parseDouble(S(o).trim()); } catch (Exception e) { return 0; }
	}

	static int I(Object o) {
		return (int) L(o);
	}

	static double D(Object o) {
		if (o instanceof Number) return ((Number) o).doubleValue();
		try { return Double.parseDouble(S(o).trim()); } catch (Exception e) { return 0; }
	}

	static double r2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static Map<String, Object> ok(String msg, Object data) {
		return M("error", 0, "message", msg, "data", data);
	}

	static Map<String, Object> err(int code, String msg) {
		return M("error", code, "message", msg, "data", null);
	}

	/** One page of a list: the reply with data and pager{count,pagecount}. */
	static Map<String, Object> page(List<?> all, Map<String, String> p, int size) {
		int pg = Math.max(1, I(p.get("page")));
		size = p.containsKey("pagesize") ? Math.max(1, I(p.get("pagesize"))) : size;
		int pc = Math.max(1, (all.size() + size - 1) / size);
		List<Object> d = new ArrayList<>(all.subList(Math.min(all.size(), (pg - 1) * size), Math.min(all.size(), pg * size)));
		Map<String, Object> r = ok("", d);
		r.put("pager", M("count", all.size(), "pagecount", pc, "page", pg));
		return r;
	}

	static Map<String, Object> find(List<Map<String, Object>> l, Object id) {
		for (Map<String, Object> e : l) if (L(e.get("_id")) == L(id) && L(id) != 0) return e;
		return null;
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l) {
		List<Map<String, Object>> r = new ArrayList<>(l);
		r.sort((a, b) -> Long.compare(L(b.get("addtime")) * 100000 + L(b.get("_id")), L(a.get("addtime")) * 100000 + L(a.get("_id"))));
		return r;
	}

	static boolean has(Map<String, Object> e, String k, long uid) {
		for (Object o : li(e.get(k))) if (L(o) == uid) return true;
		return false;
	}

	/** Adds uid to the list under k, or takes it away; true when it is in the list afterwards. */
	static boolean toggle(Map<String, Object> e, String k, long uid) {
		List<Object> l = li(e.get(k));
		e.put(k, l);
		if (l.removeIf(o -> L(o) == uid)) return false;
		l.add(uid);
		return true;
	}

	Map<String, Object> prize(int level) {
		for (Object o : prizes) if (I(m(o).get("id")) == level) return m(o);
		return M("id", level, "t", "", "m", 0);
	}

	// ------------------------------------------------------------------ users

	Map<String, Object> user(long uid) {
		return users.get(uid);
	}

	String newToken(Map<String, Object> u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, L(u.get("uid")));
		return t;
	}

	/** The public part of a user, as lists and other users see it. */
	Map<String, Object> pub(Map<String, Object> u) {
		if (u == null) return M("uid", 0, "nickname", "", "headimg", "(null)");
		long uid = L(u.get("uid"));
		String ali = S(u.get("alipayid"));
		int favs = 0;
		for (Map<String, Object> x : uploads) if (L(x.get("uid")) == uid) favs += li(x.get("fav")).size();
		return M("uid", uid, "nickname", S(u.get("nickname")), "realname", S(u.get("nickname")), "headimg", S(u.get("headimg")),
				"idType", u.containsKey("idType") ? u.get("idType") : "user", "sex", S(u.get("sex")), "age", S(u.get("age")),
				"province", S(u.get("province")), "city", S(u.get("city")), "favcount", favs,
				"alipayid", ali.length() > 3 ? ali.substring(0, 3) + "***" : ali);
	}

	/** The user's own full record (the app keeps it as "uinfo"). */
	Map<String, Object> me(Map<String, Object> u) {
		long uid = L(u.get("uid"));
		Map<String, Object> r = new LinkedHashMap<>(u);
		r.remove("mobile");
		r.put("mobile", S(u.get("mobile")).replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
		for (String k : new String[] {"nickname", "headimg", "bindtype", "client_ver", "umeng_channel", "tokenid", "sex", "age", "qq", "province",
				"city", "alipayid", "issubweixin"})
			r.put(k, S(u.get(k)));
		double money = r2(D(u.get("money")));
		r.put("allmoney", money);
		r.put("noReviewMoney", money);
		r.put("reviewMoney", r2(D(u.get("reviewMoney"))));
		r.put("alllongmoney", r2(D(u.get("alllongmoney"))));
		r.put("integral", L(u.get("integral")));
		r.put("socre", L(u.get("socre")));
		r.put("sorce", L(u.get("socre")));
		r.put("idType", u.containsKey("idType") ? u.get("idType") : "user");
		List<Map<String, Object>> mine = myNotices(uid);
		int unread = 0;
		for (Map<String, Object> n : mine) if (L(n.get("addtime")) > L(u.get("lastreadtime"))) unread++;
		r.put("UserCount", M("ApiUserNotice", unread, "ApiUserNotice_time", mine.isEmpty() ? 0 : mine.get(0).get("addtime"),
				"ApiUserNotice_msg", mine.isEmpty() ? "" : S(mine.get(0).get("title")), "NewMessage", 0));
		return r;
	}

	Map<String, Object> newUser(String devId) {
		long uid = 20000 + users.size() + 1;
		while (users.containsKey(uid)) uid++;
		Map<String, Object> u = M("uid", uid, "nickname", "", "headimg", BASE + "img/u" + uid + ".png", "bindtype", "", "dev_id", devId,
				"money", 0, "alllongmoney", 0, "reviewMoney", 0, "integral", 0, "socre", L(cfg.get("newsocre")), "chatfee", 0, "addtime", now());
		users.put(uid, u);
		return u;
	}

	void notice(long uid, String title, String content, String gotourl, String logtype, Object param, String icon) {
		notices.add(M("_id", ++nextId, "uid", uid, "title", title, "content", content, "iconurl", icon, "gotourl", gotourl, "logtype", logtype,
				"param", param == null ? M() : param, "addtime", now()));
	}

	List<Map<String, Object>> myNotices(long uid) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> n : newestFirst(notices)) if (L(n.get("uid")) == 0 || L(n.get("uid")) == uid) r.add(n);
		return r;
	}

	/** A row of the user's money flow (userflist); c = the prize record for wins. */
	Map<String, Object> flow(long uid, Map<String, Object> c, String logtype, Map<String, Object> zjnr) {
		Map<String, Object> f = c != null ? c : M("_id", ++nextId, "addtime", now());
		f.put("uid", uid);
		f.put("logtype", logtype);
		f.put("zjnr", M("id", zjnr.get("id"), "t", zjnr.get("t"), "m", zjnr.get("m")));
		f.putIfAbsent("fjstatus", "no");
		f.putIfAbsent("msg", zjnr.get("t"));
		Map<String, Object> log = c == null ? null : find(uploads, c.get("logid")), cron = log == null ? null : find(crons, log.get("cronid"));
		f.put("croninfo", M("icon", cron == null ? BASE + "img/flow.png" : cron.get("icon")));
		f.put("txstatus", 0);
		flows.add(f);
		return f;
	}

	/** Adds (or takes, with a negative amount) money; false when the balance is too small. */
	boolean pay(Map<String, Object> u, double amount, String what, String logtype) {
		double money = D(u.get("money"));
		if (money + amount < -0.0001) return false;
		u.put("money", r2(money + amount));
		if (amount > 0 && !"refund".equals(logtype)) u.put("alllongmoney", r2(D(u.get("alllongmoney")) + amount));
		Map<String, Object> f = flow(L(u.get("uid")), null, amount < 0 ? "consume" : logtype, M("id", 0, "t", what, "m", r2(Math.abs(amount))));
		f.put("msg", what);
		f.put("fjstatus", "ok");
		f.put("gotourl", "http://app.example/m/flow/" + f.get("_id") + ".html");
		return true;
	}

	void addSocre(Map<String, Object> u, long n, String why) {
		u.put("socre", Math.max(0, L(u.get("socre")) + n));
		scorelogs.add(M("_id", ++nextId, "uid", u.get("uid"), "msgtxt", why, "addtime", now(), "usetype", n < 0 ? "less" : "add", "socre", Math.abs(n)));
	}

	void addIntegral(Map<String, Object> u, long n, String why) {
		u.put("integral", L(u.get("integral")) + n);
		integrallogs.add(M("_id", ++nextId, "uid", u.get("uid"), "msg", why, "addtime", now(), "type", n < 0 ? "less" : "add", "integral", Math.abs(n)));
	}

	static List<Map<String, Object>> mineOf(List<Map<String, Object>> l, long uid) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> e : newestFirst(l)) if (L(e.get("uid")) == uid) r.add(e);
		return r;
	}

	// ------------------------------------------------------------------ dispatch

	/** Answers one API call: p = query and form fields, files = uploaded file parts. */
	synchronized Map<String, Object> handle(String action, Map<String, String> p, Map<String, byte[]> files) {
		if (action.equals("guester")) return inituser(p);
		if (action.equals("paynotify")) return paynotify(p);
		Long uid = tokens.get(S(p.get("accesstoken")));
		Map<String, Object> u = uid == null ? null : users.get(uid);
		if (u == null) return err(1001, "登录已失效，请重新启动应用");
		if (p.containsKey("client_ver")) u.put("client_ver", p.get("client_ver"));
		String type = S(p.get("type"));
		switch (action) {
		case "bindmobile": return bindmobile(u, p);
		case "getuserinfo": return getuserinfo(u, p);
		case "upuserinfo": return upuserinfo(u, p);
		case "allcity": return ok("", cities);
		case "getad": {
			Object ad = ads.get(S(p.get("adaddr")));
			return ad == null ? err(1, "没有广告") : ok("", ad);
		}
		case "cronlist": return cronlist(u, p);
		case "croninfo": return croninfo(u, p);
		case "upload": return upload(u, p, files);
		case "wall": return wall(u, p);
		case "cronext": return cronext(u, p);
		case "useraddfav": return useraddfav(u, p);
		case "getcode": return getcode(u, p);
		case "codeuserlist": return codeuserlist(p);
		case "codeuserinfo": return codeuserinfo(p);
		case "postusercode": return postusercode(u, p);
		case "addmoneylist": return addmoneylist(u, p);
		case "getaddmoneytype": return ok("", paytypes);
		case "userflist": return page(mineOf(flows, L(u.get("uid"))), p, 10);
		case "getmoneylist": return page(mineOf(moneylogs, L(u.get("uid"))), p, 10);
		case "userext": return userext(u, type, p);
		case "discover": return ok("", discover);
		case "qingkegroup": return qingkegroup(u, type, p, files);
		case "usercronlist": return usercronlist(u, p);
		case "addfollow": return addfollow(u, p);
		case "userfollowerlist": return userfollowerlist(u, p);
		default: return err(404, "未知的接口：" + action);
		}
	}

	// ------------------------------------------------------------------ start, binding, user info

	Map<String, Object> inituser(Map<String, String> p) {
		if (!"inituser".equals(p.get("type"))) return err(1, "未知的请求类型");
		String dev = S(p.get("dev_id")).trim();
		if (dev.isEmpty() || S(p.get("handleSign")).isEmpty()) return err(2, "设备信息不完整");
		Map<String, Object> u = null;
		for (Map<String, Object> x : users.values()) if (dev.equals(x.get("dev_id"))) u = x;
		if (u == null) u = newUser(dev);
		u.put("client_ver", S(p.get("client_ver")));
		u.put("dev_type", S(p.get("dev_type")));
		u.put("dev_verstr", S(p.get("dev_verstr")));
		Map<String, Object> r = me(u);
		r.put("accesstoken", newToken(u));
		r.put("accesstoken_expire", now() + 30 * 86400);
		r.put("dev_id", dev);
		return ok("", r);
	}

	Map<String, Object> bindmobile(Map<String, Object> u, Map<String, String> p) {
		String mobile = S(p.get("mobile")).trim();
		if (!mobile.matches("1\\d{10}")) return err(1, "请输入正确的手机号");
		if ("sendcode".equals(p.get("type"))) {
			String code = String.format("%06d", rnd.nextInt(1000000));
			smsCodes.put(mobile, code);
			return ok("验证码已发送（模拟短信：" + code + "）", M("mobile", mobile));
		}
		if (!"bind".equals(p.get("type"))) return err(2, "未知的请求类型");
		String code = smsCodes.get(mobile);
		if (code == null || !code.equals(S(p.get("code")).trim())) return err(3, "验证码错误");
		smsCodes.remove(mobile);
		Map<String, Object> owner = null;
		for (Map<String, Object> x : users.values()) if (mobile.equals(x.get("mobile"))) owner = x;
		if (owner != null && owner != u) {
			// the number belongs to an account already: this device signs in to it
			owner.put("dev_id", u.get("dev_id"));
			owner.put("client_ver", u.get("client_ver"));
			u.remove("dev_id");
			u = owner;
		} else {
			u.put("mobile", mobile);
			u.put("bindtype", "mobile");
			if (S(u.get("nickname")).isEmpty()) u.put("nickname", "手机用户" + mobile.substring(7));
		}
		Map<String, Object> r = me(u);
		r.put("accesstoken", newToken(u));
		r.put("accesstoken_expire", now() + 30 * 86400);
		return ok("绑定成功", r);
	}

	Map<String, Object> getuserinfo(Map<String, Object> u, Map<String, String> p) {
		if (p.containsKey("uid") && !"yes".equals(p.get("me"))) {
			Map<String, Object> o = user(L(p.get("uid")));
			return o == null ? err(2, "用户不存在") : ok("", pub(o));
		}
		return ok("", me(u));
	}

	static final String[] PROFILE = {"nickname", "alipayid", "sex", "age", "qq", "location", "address", "country", "province", "city", "street",
			"tokenid", "umeng_channel"};

	Map<String, Object> upuserinfo(Map<String, Object> u, Map<String, String> p) {
		for (String k : PROFILE) {
			if (!p.containsKey(k)) continue;
			String v = S(p.get(k)).trim();
			if (k.equals("sex") && !v.matches("[mw]")) return err(2, "性别只能是m或w");
			if (k.equals("age") && !v.matches("\\d{1,3}")) return err(3, "年龄不正确");
			if ((k.equals("alipayid") || k.equals("nickname")) && v.isEmpty()) return err(4, k.equals("alipayid") ? "支付宝账号不能为空" : "昵称不能为空");
			u.put(k, v);
		}
		return ok("资料已更新", me(u));
	}

	// ------------------------------------------------------------------ tasks

	Map<String, Object> myUpload(long uid, Object cronid) {
		for (Map<String, Object> x : newestFirst(uploads)) if (L(x.get("uid")) == uid && L(x.get("cronid")) == L(cronid)) return x;
		return null;
	}

	Map<String, Object> cronItem(Map<String, Object> c, long uid) {
		Map<String, Object> r = new LinkedHashMap<>(c);
		int n = 0;
		for (Map<String, Object> x : uploads) if (L(x.get("cronid")) == L(c.get("_id"))) n++;
		r.put("joincount", n);
		r.put("progress_tips", "已有" + n + "人完成");
		r.put("join_status", myUpload(uid, c.get("_id")) == null ? -1 : 1);
		r.put("step", li(c.get("step")));
		r.put("extpro", li(c.get("extpro")));
		r.remove("wall");
		return r;
	}

	Map<String, Object> cronlist(Map<String, Object> u, Map<String, String> p) {
		long uid = L(u.get("uid"));
		boolean isme = "yes".equals(p.get("isme")), isfav = "yes".equals(p.get("isfav"));
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : newestFirst(crons)) {
			boolean joined = myUpload(uid, c.get("_id")) != null, liked = false;
			for (Map<String, Object> x : uploads) liked |= L(x.get("cronid")) == L(c.get("_id")) && has(x, "fav", uid);
			if (isfav ? liked : isme == joined) l.add(cronItem(c, uid));
		}
		return page(l, p, 10);
	}

	Map<String, Object> logItem(Map<String, Object> x, long uid) {
		Map<String, Object> r = new LinkedHashMap<>(x);
		r.remove("fav");
		r.remove("donate");
		r.put("favcount", li(x.get("fav")).size());
		r.put("isfav", has(x, "fav", uid) ? "yes" : "no");
		r.put("donatecount", li(x.get("donate")).size());
		int n = 0;
		for (Map<String, Object> c : comments) if (L(c.get("logid")) == L(x.get("_id"))) n++;
		r.put("commitcount", n);
		r.put("show_date", new SimpleDateFormat("MM-dd HH:mm").format(new Date(L(x.get("addtime")) * 1000)));
		r.put("show_big_txt", S(x.get("textcontent")));
		r.put("uinfo", pub(user(L(x.get("uid")))));
		Map<String, Object> c = find(crons, x.get("cronid"));
		r.put("croninfo", c == null ? M() : M("_id", c.get("_id"), "title", c.get("title"), "icon", c.get("icon")));
		return r;
	}

	Map<String, Object> croninfo(Map<String, Object> u, Map<String, String> p) {
		long uid = L(u.get("uid"));
		Map<String, Object> c = find(crons, p.get("id"));
		if (c == null) return err(2, "任务不存在或已下线");
		Map<String, Object> d = cronItem(c, uid);
		Map<String, Object> mine = myUpload(uid, c.get("_id"));
		d.put("loginfo", mine == null ? M() : logItem(mine, uid));
		if (c.get("wall") != null) {
			Map<String, Object> w = new LinkedHashMap<>(m(c.get("wall")));
			w.put("isover", wallDone.contains(uid + "#" + c.get("_id")) ? 1 : 0);
			d.put("wall", w);
		}
		String kw = S(p.get("keyword")).trim();
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> x : newestFirst(uploads)) {
			Map<String, Object> item = logItem(x, uid);
			if (L(x.get("cronid")) == L(c.get("_id")) && (kw.isEmpty() || (S(x.get("textcontent")) + m(item.get("uinfo")).get("nickname")).contains(kw)))
				l.add(item);
		}
		if ("donate_des".equals(p.get("sortby"))) l.sort((a, b) -> I(b.get("donatecount")) - I(a.get("donatecount")));
		Map<String, Object> pg = page(l, p, 10);
		d.put("uploadlist", pg.get("data"));
		d.put("pager", pg.get("pager"));
		return ok("", d);
	}

	Map<String, Object> upload(Map<String, Object> u, Map<String, String> p, Map<String, byte[]> fs) {
		long uid = L(u.get("uid"));
		Map<String, Object> c = find(crons, p.get("cronid"));
		if (c == null) return err(2, "任务不存在");
		byte[] img = fs.get("upload");
		if (img == null || img.length == 0) return err(3, "请先选择照片");
		if (myUpload(uid, c.get("_id")) != null) return err(4, "您已经完成过这个任务了");
		long id = ++nextId;
		files.put(id, img);
		uploads.add(M("_id", id, "cronid", c.get("_id"), "uid", uid, "fileurl", BASE + "file/" + id + ".jpg", "textcontent", S(p.get("textcontent")),
				"show_city", S(u.get("city")), "uploadTime", S(p.get("uploadTime")), "addtime", now(), "fav", new ArrayList<>(), "donate", new ArrayList<>()));
		addSocre(u, 1, "完成任务：" + c.get("title"));
		return ok("上传成功，获得1次抽奖机会", M("_id", id, "fileurl", BASE + "file/" + id + ".jpg"));
	}

	Map<String, Object> wall(Map<String, Object> u, Map<String, String> p) {
		long uid = L(u.get("uid"));
		Map<String, Object> c = find(crons, p.get("cron_id"));
		if (c == null || c.get("wall") == null) return err(2, "任务不存在");
		if (!"1".equals(p.get("status"))) return ok("已记录", M("isover", 0));
		if (!wallDone.add(uid + "#" + c.get("_id"))) return err(3, "该任务您已经完成过了");
		Map<String, Object> w = m(c.get("wall"));
		long n = L(w.get("num"));
		switch (S(w.get("reward"))) {
		case "user_rmb": pay(u, n, "试玩奖励：" + w.get("appname"), "wall"); break;
		case "user_score": addIntegral(u, n, "试玩奖励：" + w.get("appname")); break;
		default: addSocre(u, n, "试玩奖励：" + w.get("appname"));
		}
		return ok("任务完成", M("isover", 1));
	}

	Map<String, Object> cronext(Map<String, Object> u, Map<String, String> p) {
		long uid = L(u.get("uid"));
		switch (S(p.get("type"))) {
		case "postlist": {
			Map<String, Object> x = find(uploads, p.get("logid"));
			if (x == null) return err(2, "内容不存在");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : newestFirst(comments))
				if (L(c.get("logid")) == L(x.get("_id")))
					l.add(M("_id", c.get("_id"), "uid", c.get("uid"), "msg", c.get("msg"), "addtime", c.get("addtime"), "favcount", li(c.get("fav")).size(),
							"favstatus", has(c, "fav", uid), "uinfo", pub(user(L(c.get("uid"))))));
			Map<String, Object> r = page(l, p, 20);
			r.put("info", logItem(x, uid));
			return r;
		}
		case "postadd": {
			Map<String, Object> x = find(uploads, p.get("logid"));
			String msg = S(p.get("msg")).trim();
			if (x == null) return err(2, "内容不存在");
			if (msg.isEmpty()) return err(3, "评论内容不能为空");
			comments.add(M("_id", ++nextId, "logid", x.get("_id"), "uid", uid, "msg", msg, "addtime", now(), "fav", new ArrayList<>()));
			return ok("评论成功", M("_id", nextId));
		}
		case "postsetfav": {
			Map<String, Object> c = find(comments, p.get("id"));
			if (c == null) return err(2, "评论不存在");
			boolean on = toggle(c, "fav", uid);
			if (on && L(c.get("uid")) != uid)
				notice(L(c.get("uid")), S(u.get("nickname")) + "赞了你的评论", S(c.get("msg")), "APP", "postsetfav", M("logid", c.get("logid")), S(u.get("headimg")));
			return ok("", M("favstatus", on, "favcount", li(c.get("fav")).size()));
		}
		default: return err(2, "未知的请求类型");
		}
	}

	Map<String, Object> useraddfav(Map<String, Object> u, Map<String, String> p) {
		long uid = L(u.get("uid"));
		Map<String, Object> x = find(uploads, p.get("logid"));
		if (x == null) return err(2, "内容不存在");
		Map<String, Object> owner = user(L(x.get("uid")));
		if ("donate".equals(p.get("type"))) {
			double amount = D(cfg.getOrDefault("donatemoney", 0.1));
			if (L(x.get("uid")) == uid) return err(3, "不能打赏自己");
			if (!pay(u, -amount, "打赏" + S(owner.get("nickname")), "")) return err(4, "余额不足，请先充值");
			pay(owner, amount, "收到" + S(u.get("nickname")) + "的打赏", "donate");
			li(x.get("donate")).add(uid);
			x.put("donate", li(x.get("donate")));
			notice(L(owner.get("uid")), S(u.get("nickname")) + "打赏了你" + amount + "元", S(x.get("textcontent")), "APP", "cronfav", M("logid", x.get("_id")), S(u.get("headimg")));
			return ok("打赏成功", M("donatecount", li(x.get("donate")).size()));
		}
		boolean on = toggle(x, "fav", uid);
		if (on && L(x.get("uid")) != uid)
			notice(L(x.get("uid")), S(u.get("nickname")) + "赞了你的任务", S(x.get("textcontent")), "APP", "cronfav", M("logid", x.get("_id")), S(u.get("headimg")));
		return ok(on ? "点赞成功" : "已取消点赞", M("favcount", li(x.get("fav")).size(), "isfav", on ? "yes" : "no"));
	}

	// ------------------------------------------------------------------ lottery

	int won(String date, int level) {
		int n = 0;
		for (Map<String, Object> c : codes) if (date.equals(c.get("date")) && I(c.get("level")) == level) n++;
		return n;
	}

	Map<String, Object> codeRow(Map<String, Object> c) {
		Map<String, Object> r = new LinkedHashMap<>(c);
		Map<String, Object> pz = prize(I(c.get("level")));
		r.put("zjnr", M("id", pz.get("id"), "m", pz.get("m"), "t", pz.get("t")));
		Map<String, Object> o = user(L(c.get("uid")));
		Map<String, Object> ui = pub(o);
		if (o != null && !S(o.get("realname")).isEmpty()) ui.put("realname", o.get("realname"));
		r.put("uinfo", ui);
		r.put("gotourl", "");
		r.put("logtype", "");
		r.put("txstatus_txt", "no".equals(c.get("fjstatus")) ? "待发放" : "ok".equals(c.get("fjstatus")) ? "已发放" : "已取消");
		return r;
	}

	Map<String, Object> getcode(Map<String, Object> u, Map<String, String> p) {
		String day = S(p.get("date")), today = date(now());
		if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) return err(2, "日期不正确");
		if ("yes".equals(p.get("show"))) {
			List<Object> d = new ArrayList<>();
			double total = 0;
			for (Object o : prizes) {
				Map<String, Object> pz = m(o);
				total += D(pz.get("m")) * L(pz.get("count"));
				d.add(M("id", pz.get("id"), "des", pz.get("t") + "：" + pz.get("m") + "元 × " + pz.get("count") + "名", "m", pz.get("m"),
						"me", won(day, I(pz.get("id"))), "count", pz.get("count")));
			}
			Map<String, Object> r = ok("", d);
			r.put("startconfig", M("startdate", today, "daymoney", r2(total)));
			return r;
		}
		if (!day.equals(today)) return err(3, "只能抽今天的奖");
		if (L(u.get("socre")) <= 0) return err(4, "您的抽奖机会已用完，完成任务可获得抽奖机会");
		addSocre(u, -1, "抽奖");
		long uid = L(u.get("uid"));
		int level = 0;
		int roll = rnd.nextInt(100);
		for (Object o : prizes) {
			Map<String, Object> pz = m(o);
			int lv = I(pz.get("id"));
			boolean mine = false;
			for (Map<String, Object> c : codes) mine |= today.equals(c.get("date")) && L(c.get("uid")) == uid;
			if (level == 0 && !mine && won(today, lv) < L(pz.get("count")) && roll < lv * 10) level = lv;
		}
		long addintegral = 0, okid = 0;
		String msg;
		if (level > 0) {
			Map<String, Object> pz = prize(level);
			Map<String, Object> last = mineOf(uploads, uid).isEmpty() ? null : mineOf(uploads, uid).get(0);
			Map<String, Object> c = M("_id", ++nextId, "uid", uid, "level", level, "date", today, "fjstatus", "no", "addtime", now(), "logid",
					last == null ? 0 : last.get("_id"));
			codes.add(c);
			flow(uid, c, "", pz);
			c.put("msg", pz.get("t"));
			u.put("reviewMoney", r2(D(u.get("reviewMoney")) + D(pz.get("m"))));
			u.put("alllongmoney", r2(D(u.get("alllongmoney")) + D(pz.get("m"))));
			okid = L(c.get("_id"));
			msg = "恭喜您获得" + pz.get("t") + "，" + pz.get("m") + "元奖金";
			notice(uid, "恭喜中奖：" + pz.get("t"), msg, "", "", null, BASE + "img/prize.png");
		} else if (roll % 4 == 0) {
			level = 4;
			addSocre(u, 1, "转盘：再来一次");
			msg = "再来一次，送您1次抽奖机会";
		} else {
			addintegral = 1 + rnd.nextInt(5);
			addIntegral(u, addintegral, "抽奖积分");
			msg = "没中奖，送您" + addintegral + "积分";
		}
		Map<String, Object> r = ok(msg, M("code", M("id", level, "okid", okid), "uinfo", me(u), "bgurl", BASE + "img/roate" + level + ".png",
				"addintegral", addintegral));
		return r;
	}

	Map<String, Object> codeuserlist(Map<String, String> p) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> c : newestFirst(codes)) if (S(p.get("date")).equals(c.get("date")) && !"cancel".equals(c.get("fjstatus"))) l.add(codeRow(c));
		l.sort((a, b) -> I(a.get("level")) - I(b.get("level")));
		return page(l, p, 10);
	}

	Map<String, Object> codeuserinfo(Map<String, String> p) {
		Map<String, Object> c = find(codes, p.get("id"));
		if (c == null) return err(2, "中奖记录不存在");
		Map<String, Object> r = codeRow(c), log = find(uploads, c.get("logid")), cron = log == null ? null : find(crons, log.get("cronid"));
		r.put("zjpic", BASE + "img/zj" + c.get("level") + ".png");
		r.put("bscronactmsg", cron == null ? "" : "完成任务「" + cron.get("title") + "」获得抽奖机会");
		r.put("jfinfo", M("croninfo", cron == null ? M() : cronItem(cron, L(c.get("uid"))), "loginfo", log == null ? M() : log));
		return ok("", r);
	}

	Map<String, Object> postusercode(Map<String, Object> u, Map<String, String> p) {
		Map<String, Object> c = find(codes, p.get("id"));
		if (c == null || L(c.get("uid")) != L(u.get("uid"))) return err(2, "中奖记录不存在");
		if (!"yes".equals(p.get("isdel"))) return ok("", codeRow(c));
		if (!"no".equals(c.get("fjstatus"))) return err(3, "该奖励已处理");
		c.put("fjstatus", "cancel");
		u.put("reviewMoney", r2(Math.max(0, D(u.get("reviewMoney")) - D(prize(I(c.get("level"))).get("m")))));
		return ok("已放弃该奖励", null);
	}

	// ------------------------------------------------------------------ user centre: money

	Map<String, Object> addmoneylist(Map<String, Object> u, Map<String, String> p) {
		String t = S(p.get("gettype"));
		if (t.equals("alipay") && S(u.get("alipayid")).isEmpty()) return err(6001, "请先填写支付宝账号");
		if (t.equals("weixinpay") && !"yes".equals(u.get("issubweixin")))
			return M("error", 6002, "message", "请先关注微信公众号", "data", M("androidtips", "请在微信中关注「轻客」公众号后再提现"));
		if (!t.equals("alipay") && !t.equals("weixinpay")) return err(2, "请选择提现方式");
		double money = D(u.get("money"));
		if (money < 1) return err(3, "余额满1元才能提现，当前余额" + r2(money) + "元");
		if (!"ok".equals(p.get("reqtype"))) return ok("确认提现" + r2(money) + "元到" + (t.equals("alipay") ? "支付宝" + u.get("alipayid") : "微信"), M("money", r2(money)));
		List<Object> logs = new ArrayList<>();
		for (Map<String, Object> f : flows)
			if (L(f.get("uid")) == L(u.get("uid")) && I(f.get("txstatus")) == 0 && !"consume".equals(f.get("logtype"))) {
				f.put("txstatus", 1);
				f.put("txstatus_txt", "审核中");
				logs.add(f);
			}
		u.put("money", 0);
		u.put("reviewMoney", r2(D(u.get("reviewMoney")) + money));
		moneylogs.add(M("_id", ++nextId, "uid", u.get("uid"), "oldmoney", r2(money), "gettype", t, "status", 0, "status_tips", "审核中", "addtime", now(),
				"fileurl", "", "codelog", logs));
		return ok("提现申请已提交，" + r2(money) + "元将在审核后到账", me(u));
	}

	Map<String, Object> userext(Map<String, Object> u, String type, Map<String, String> p) {
		long uid = L(u.get("uid"));
		switch (type) {
		case "scorelog": return page(mineOf(scorelogs, uid), p, 15);
		case "integrallog": return page(mineOf(integrallogs, uid), p, 15);
		case "notice": {
			List<Map<String, Object>> l = new ArrayList<>();
			long last = L(u.get("lastreadtime"));
			for (Map<String, Object> n : myNotices(uid)) {
				Map<String, Object> r = new LinkedHashMap<>(n);
				r.put("read", L(n.get("addtime")) > last ? 1 : 0);
				l.add(r);
			}
			u.put("lastreadtime", now());
			return page(l, p, 15);
		}
		case "report": {
			if (S(p.get("report")).trim().isEmpty() || S(p.get("reporttype")).isEmpty()) return err(2, "请填写举报原因");
			reports.add(M("_id", ++nextId, "uid", uid, "reporttype", p.get("reporttype"), "dataid", p.get("dataid"), "dataimg", p.get("dataimg"),
					"datatext", p.get("datatext"), "report", p.get("report"), "property", p.get("property"), "addtime", now()));
			return ok("举报已提交，我们会尽快处理", M("_id", nextId));
		}
		case "getpayorder": {
			double money = D(p.get("money"));
			String pt = S(p.get("paytype")), ot = S(p.get("ordertype"));
			if (money <= 0 || money > 10000) return err(2, "请输入正确的金额");
			if (!pt.equals("alipay") && !pt.equals("weixinpay")) return err(3, "不支持的支付方式");
			if (!ot.equals("recharge") && !ot.equals("payment")) return err(4, "订单类型不正确");
			long id = ++nextId;
			Map<String, Object> o = M("_id", "QK" + id, "uid", uid, "money", r2(money), "paytype", pt, "ordertype", ot, "ticketid", S(p.get("ticketid")),
					"status", "unpaid", "addtime", now(), "updatetime", now());
			orders.add(o);
			Map<String, Object> r = new LinkedHashMap<>(o);
			r.put("cnf", paycnf);
			r.put("wxorder", M("prepay_id", "wx" + id, "nonce_str", Long.toHexString(rnd.nextLong())));
			return ok("", r);
		}
		case "getorderinfo": {
			for (Map<String, Object> o : orders)
				if (o.get("_id").equals(p.get("order_sn")) && L(o.get("uid")) == uid) return ok("", o);
			return err(2, "订单不存在");
		}
		default: return err(2, "未知的请求类型");
		}
	}

	/** The payment provider's notice that an order was paid (order_sn or out_trade_no): a recharge goes to the wallet. */
	synchronized Map<String, Object> paynotify(Map<String, String> p) {
		String sn = p.containsKey("order_sn") ? p.get("order_sn") : S(p.get("out_trade_no"));
		for (Map<String, Object> o : orders)
			if (o.get("_id").equals(sn)) {
				if ("paid".equals(o.get("status"))) return err(3, "订单已支付");
				o.put("status", "paid");
				o.put("updatetime", now());
				Map<String, Object> u = user(L(o.get("uid")));
				if ("recharge".equals(o.get("ordertype"))) pay(u, D(o.get("money")), "钱包充值", "refund");
				return ok("success", o);
			}
		return err(2, "订单不存在");
	}

	// ------------------------------------------------------------------ discover

	Map<String, Object> postItem(Map<String, Object> x, long uid, double[] me) {
		Map<String, Object> r = new LinkedHashMap<>(x);
		List<Object> pics = new ArrayList<>();
		for (Object o : li(x.get("pic"))) pics.add(M("url", o));
		r.put("pic", pics);
		r.remove("fav");
		r.put("favcount", li(x.get("fav")).size());
		Map<String, Object> o = user(L(x.get("uid")));
		r.put("uinfo", M("uid", x.get("uid"), "nickname", o == null ? "" : o.get("nickname"), "headimg", o == null ? "" : o.get("headimg"),
				"city", o == null ? "" : S(o.get("city"))));
		String[] ll = S(x.get("location")).split(",");
		String dist = "";
		if (me != null && ll.length == 2) dist = "" + Math.round(metres(me[1], me[0], D(ll[0]), D(ll[1])));
		r.put("distance", dist);
		r.put("uptime_txt", date(L(x.get("addtime"))));
		return r;
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat2 - lat1), b = Math.toRadians(lng2 - lng1);
		double h = Math.sin(a / 2) * Math.sin(a / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(b / 2) * Math.sin(b / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	Map<String, Object> qingkegroup(Map<String, Object> u, String type, Map<String, String> p, Map<String, byte[]> fs) {
		long uid = L(u.get("uid"));
		switch (type) {
		case "getcnf": {
			String order = S(p.get("order"));
			List<Object> cats = new ArrayList<>();
			for (Object o : categories) if (order.isEmpty() || L(m(o).get(order)) > 0) cats.add(o);
			if (!order.isEmpty()) cats.sort((a, b) -> I(m(a).get(order)) - I(m(b).get(order)));
			return ok("", M("categoryList", cats, "HomeTips", cfg.get("HomeTips"), "postneedmoney", S(cfg.get("postneedmoney")),
					"favneedmoney", S(cfg.get("favneedmoney")), "HomeScrollItems", cfg.get("HomeScrollItems")));
		}
		case "index": {
			long cat = L(p.get("cat"));
			String sys = "";
			for (Object o : categories) if (L(m(o).get("categoryid")) == cat) sys = S(m(o).get("systemname"));
			double[] here = p.containsKey("x") ? new double[] {D(p.get("x")), D(p.get("y"))} : null;
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : newestFirst(posts)) {
				long pu = L(x.get("uid"));
				boolean in = sys.equals("new") || sys.equals("follow") ? (!sys.equals("follow") || follows.contains(uid + "#" + pu))
						: sys.equals("near") ? here != null && here[1] > 0 : L(x.get("categoryid")) == cat;
				if (in) l.add(postItem(x, uid, sys.equals("near") ? here : null));
			}
			if (sys.equals("near")) l.sort((a, b) -> Long.compare(L(a.get("distance")), L(b.get("distance"))));
			return page(l, p, 10);
		}
		case "foruser": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> x : mineOf(posts, L(p.get("uid")))) l.add(postItem(x, uid, null));
			Map<String, Object> r = page(l, p, 10);
			r.put("data", M("list", r.get("data")));
			return r;
		}
		case "addfav": {
			Map<String, Object> x = find(posts, p.get("id"));
			if (x == null) return err(2, "内容不存在");
			if (L(x.get("uid")) == uid) return err(3, "不能打赏自己");
			double amount = D(cfg.get("favneedmoney"));
			Map<String, Object> owner = user(L(x.get("uid")));
			if (!pay(u, -amount, "打赏" + S(owner.get("nickname")), "")) return err(4, "余额不足，请先充值");
			pay(owner, amount, "收到" + S(u.get("nickname")) + "的打赏", "donate");
			li(x.get("fav")).add(uid);
			x.put("fav", li(x.get("fav")));
			return ok("打赏成功", M("favcount", li(x.get("fav")).size()));
		}
		case "post": {
			String text = S(p.get("text")).trim();
			List<Object> pics = new ArrayList<>();
			for (Map.Entry<String, byte[]> e : fs.entrySet()) {
				if (!e.getKey().startsWith("uploadpic") || e.getValue().length == 0) continue;
				files.put(++nextId, e.getValue());
				pics.add(BASE + "file/" + nextId + ".jpg");
			}
			if (text.isEmpty() && pics.isEmpty()) return err(2, "请写点什么或选择图片");
			double fee = D(cfg.get("postneedmoney"));
			if (fee > 0 && !pay(u, -fee, "发布轻客圈", "")) return err(3, "余额不足，请先充值");
			posts.add(M("_id", ++nextId, "uid", uid, "text", text, "msgtype", S(p.get("msgtype")), "categoryid", L(p.get("categoryid")), "pic", pics,
					"location", S(p.get("y")) + "," + S(p.get("x")), "addtime", now(), "fav", new ArrayList<>()));
			return ok("发布成功", M("_id", nextId));
		}
		default: return err(2, "未知的请求类型");
		}
	}

	int countFollows(long uid, boolean followers) {
		int n = 0;
		for (String f : follows) if (f.endsWith("#" + uid) && followers || f.startsWith(uid + "#") && !followers) n++;
		return n;
	}

	Map<String, Object> usercronlist(Map<String, Object> u, Map<String, String> p) {
		long me = L(u.get("uid")), uid = L(p.get("uid"));
		Map<String, Object> o = user(uid);
		if (o == null) return err(2, "用户不存在");
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> x : mineOf(uploads, uid)) l.add(logItem(x, me));
		Map<String, Object> pg = page(l, p, 10);
		Map<String, Object> d = pub(o);
		int favget = 0;
		for (Map<String, Object> x : l) favget += I(x.get("favcount"));
		d.putAll(M("isfollow", follows.contains(me + "#" + uid), "alllongmoney", r2(D(o.get("alllongmoney"))), "qingkegroupcount", mineOf(posts, uid).size(),
				"finishcroncount", l.size(), "mefollowcount", countFollows(uid, false), "followmecount", countFollows(uid, true), "favgetcount", favget,
				"cert_status", S(o.get("cert_status")), "cart_info", o.containsKey("cart_info") ? o.get("cart_info") : M(),
				"uploadlist", pg.get("data"), "pager", pg.get("pager")));
		return ok("", d);
	}

	Map<String, Object> addfollow(Map<String, Object> u, Map<String, String> p) {
		long me = L(u.get("uid")), uid = L(p.get("uid"));
		Map<String, Object> o = user(uid);
		if (o == null) return err(2, "用户不存在");
		if (me == uid) return err(3, "不能关注自己");
		boolean on = follows.add(me + "#" + uid);
		if (!on) follows.remove(me + "#" + uid);
		else notice(uid, S(u.get("nickname")) + "关注了你", "", "APP", "addFollower", null, S(u.get("headimg")));
		return ok(on ? "关注成功" : "已取消关注", M("isfollow", on));
	}

	Map<String, Object> userfollowerlist(Map<String, Object> u, Map<String, String> p) {
		long me = L(u.get("uid")), uid = L(p.get("uid"));
		boolean fans = "followme".equals(p.get("followtype"));
		List<Object> l = new ArrayList<>();
		for (String f : follows) {
			String[] ab = f.split("#");
			long other = fans ? L(ab[0]) : L(ab[1]);
			if (L(fans ? ab[1] : ab[0]) == uid && user(other) != null)
				l.add(M("uid", other, "uinfo", pub(user(other)), "mefollow", follows.contains(me + "#" + other)));
		}
		Collections.reverse(l);
		return page(l, p, 20);
	}
}
