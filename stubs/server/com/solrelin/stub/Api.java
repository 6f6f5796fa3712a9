// Stand-in for the app's server (test code, not part of the app): the in-memory state, seeded from
// seed.json, and every API action the app sends (https://qingke.example/<action>.api?accesstoken=..).
// Each answer is computed from the state and the request; changes stay for later calls.
package com.solrelin.stub;

import static com.solrelin.stub.O.*;

import java.text.SimpleDateFormat;
import java.util.*;

/** The stand-in server's state and its API actions. All access is synchronized on this object. */
final class Api {
	static final String BASE = "https://qingke.example/";
	final O cfg, ads, paycnf;
	final Map<Long, O> users = new LinkedHashMap<>();
	final Map<String, Long> tokens = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<Long, byte[]> files = new HashMap<>();
	final List<O> crons, uploads, comments, codes, posts, notices, prizes, flows = new ArrayList<>(), moneylogs = new ArrayList<>(),
			orders = new ArrayList<>(), reports = new ArrayList<>(), scorelogs = new ArrayList<>(), integrallogs = new ArrayList<>();
	final Set<String> follows = new LinkedHashSet<>(), wallDone = new HashSet<>();
	/** each app-wall report (wall): the task, the times and the status the app sent */
	final List<O> plays = new ArrayList<>();
	/** -Dstub.random=<n> makes the draws and codes repeatable */
	final Random rnd = Long.getLong("stub.random") == null ? new Random() : new Random(Long.getLong("stub.random"));
	final O seed;
	long nextId = 100000;

	Api(O seed) {
		this.seed = seed;
		cfg = seed.o("config");
		ads = seed.o("ads");
		paycnf = seed.o("paycnf");
		try { // the Alipay signing key that pay orders hand out, made at each start (none is stored)
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			paycnf.put("privatekey", Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded()));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		long now = now();
		crons = list("crons");
		uploads = list("uploads");
		comments = list("comments");
		codes = list("codes");
		posts = list("posts");
		notices = list("notices");
		prizes = list("prizes");
		moneylogs.addAll(list("moneylogs"));
		scorelogs.addAll(list("scorelogs"));
		integrallogs.addAll(list("integrallogs"));
		for (O u : list("users")) users.put(u.l("uid"), u);
		for (String k : new String[] {"crons", "uploads", "comments", "codes", "posts", "notices", "moneylogs", "scorelogs", "integrallogs"})
			for (O e : list(k)) e.put("addtime", now - L(e.remove("daysago")) * 86400 - L(e.remove("hoursago")) * 3600);
		for (O m : moneylogs)
			for (Object e : m.a("codelog")) ((O) e).put("addtime", now - L(((O) e).remove("daysago")) * 86400);
		for (O c : codes) {
			c.put("date", date(c.l("addtime")));
			flow(c.l("uid"), c, c.s("logtype"), prize(c.l("level")));
		}
		for (Object o : seed.a("follows")) follows.add(((List<?>) o).get(0) + "#" + ((List<?>) o).get(1));
	}

	@SuppressWarnings("unchecked")
	private List<O> list(String k) {
		return (List<O>) (List<?>) seed.a(k);
	}

	// ------------------------------------------------------------------ helpers

	/** Unix seconds; through Date, so that Robolectric's clock (which stands in for System.currentTimeMillis in the classes it loads) stays out. */
	static long now() {
		return new Date().getTime() / 1000;
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000));
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	static double r2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static O ok(String msg, Object data) {
		return O.of("error", 0, "message", msg, "data", data);
	}

	static O err(int code, String msg) {
		return O.of("error", code, "message", msg, "data", null);
	}

	/** One page of a list: the reply with data and pager{count,pagecount}. */
	static O page(List<?> all, O p, int size) {
		int pg = (int) Math.max(1, p.l("page")), n = all.size();
		size = p.containsKey("pagesize") ? (int) Math.max(1, p.l("pagesize")) : size;
		O r = ok("", new ArrayList<>(all.subList(Math.min(n, (pg - 1) * size), Math.min(n, pg * size))));
		r.put("pager", O.of("count", n, "pagecount", Math.max(1, (n + size - 1) / size), "page", pg));
		r.put("reqinfo", new O(p)); // the request's parameters, as a list's reply echoes them
		return r;
	}

	static O find(List<O> l, Object id) {
		for (O e : l) if (e.l("_id") == L(id) && L(id) != 0) return e;
		return null;
	}

	static List<O> newest(List<O> l) {
		List<O> r = new ArrayList<>(l);
		r.sort((a, b) -> Long.compare(b.l("addtime") * 100000 + b.l("_id"), a.l("addtime") * 100000 + a.l("_id")));
		return r;
	}

	/** The entries of l with uid (and with k == v when k is given), newest first. */
	static List<O> of(List<O> l, long uid, String k, long v) {
		List<O> r = new ArrayList<>();
		for (O e : newest(l)) if ((uid == 0 || e.l("uid") == uid) && (k == null || e.l(k) == v)) r.add(e);
		return r;
	}

	O prize(long level) {
		for (O p : prizes) if (p.l("id") == level) return p;
		return O.of("id", level, "t", "", "m", 0);
	}

	O user(long uid) {
		return users.get(uid);
	}

	// ------------------------------------------------------------------ users

	/** The public part of a user, as lists and other users see it. */
	O pub(O u) {
		if (u == null) return O.of("uid", 0, "nickname", "", "headimg", "(null)");
		int favs = 0;
		for (O x : of(uploads, u.l("uid"), null, 0)) favs += x.a("fav").size();
		String ali = u.s("alipayid");
		return O.of("uid", u.l("uid"), "nickname", u.s("nickname"), "realname", u.s("nickname"), "headimg", u.s("headimg"), "idType",
				u.containsKey("idType") ? u.s("idType") : "user", "sex", u.s("sex"), "age", u.s("age"), "province", u.s("province"), "city",
				u.s("city"), "favcount", favs, "alipayid", ali.length() > 3 ? ali.substring(0, 3) + "***" : ali);
	}

	/** The user's own full record (the app keeps it as "uinfo"). */
	O me(O u) {
		O r = new O(u);
		for (String k : "nickname headimg bindtype client_ver umeng_channel tokenid sex age qq province city alipayid issubweixin".split(" "))
			r.put(k, u.s(k));
		r.put("mobile", u.s("mobile").replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
		String[] ll = u.s("location").split(",");
		r.put("location", ll.length == 2 ? Arrays.asList(D(ll[0]), D(ll[1])) : ""); // [lat,lng]: HomeCron cuts the brackets off
		r.putAll(O.of("allmoney", r2(u.d("money")), "noReviewMoney", r2(u.d("money")), "reviewMoney", r2(u.d("reviewMoney")), "alllongmoney",
				r2(u.d("alllongmoney")), "integral", u.l("integral"), "socre", u.l("socre"), "sorce", u.l("socre"), "idType",
				u.containsKey("idType") ? u.s("idType") : "user"));
		List<O> mine = myNotices(u.l("uid"));
		int unread = 0;
		for (O n : mine) if (n.l("addtime") > u.l("lastreadtime")) unread++;
		r.put("UserCount", O.of("ApiUserNotice", unread, "ApiUserNotice_time", mine.isEmpty() ? 0 : mine.get(0).l("addtime"), "ApiUserNotice_msg",
				mine.isEmpty() ? "" : mine.get(0).s("title"), "NewMessage", 0));
		return r;
	}

	/** me(u) with a new access token. */
	O signIn(O u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.l("uid"));
		O r = me(u);
		r.put("accesstoken", t);
		r.put("accesstoken_expire", now() + 30 * 86400);
		return r;
	}

	void notice(long uid, String title, String content, String logtype, Object logid, O from) {
		notices.add(O.of("_id", ++nextId, "uid", uid, "title", title, "content", content, "iconurl", from == null ? BASE + "img/prize.png" : from.s("headimg"),
				"gotourl", logtype.isEmpty() ? "" : "APP", "logtype", logtype, "param", O.of("logid", logid), "addtime", now()));
	}

	List<O> myNotices(long uid) {
		List<O> r = of(notices, 0, "uid", 0);
		r.addAll(of(notices, uid, null, 0));
		return newest(r);
	}

	/** A row of the user's money flow (userflist); c = the prize record for a win. */
	O flow(long uid, O c, String logtype, O zjnr) {
		O f = c != null ? c : O.of("_id", ++nextId, "addtime", now()), log = c == null ? null : find(uploads, c.get("logid"));
		O cron = log == null ? null : find(crons, log.get("cronid"));
		f.putAll(O.of("uid", uid, "logtype", logtype, "zjnr", O.of("id", zjnr.get("id"), "t", zjnr.get("t"), "m", zjnr.get("m")), "croninfo",
				O.of("icon", cron == null ? BASE + "img/flow.png" : cron.get("icon")), "txstatus", 0));
		f.putIfAbsent("fjstatus", "no");
		f.putIfAbsent("msg", zjnr.get("t"));
		flows.add(f);
		return f;
	}

	/** Adds money (or takes it, with a negative amount); false when the balance is too small. */
	boolean pay(O u, double amount, String what, String logtype) {
		if (u.d("money") + amount < -0.0001) return false;
		u.put("money", r2(u.d("money") + amount));
		if (amount > 0 && !logtype.matches("refund|recharge")) u.put("alllongmoney", r2(u.d("alllongmoney") + amount));
		O f = flow(u.l("uid"), null, amount < 0 ? "consume" : logtype, O.of("id", 0, "t", what, "m", r2(Math.abs(amount))));
		f.putAll(O.of("msg", what, "fjstatus", "ok", "gotourl", "http://app.example/m/flow/" + f.get("_id") + ".html"));
		return true;
	}

	void addSocre(O u, long n, String why) {
		u.put("socre", Math.max(0, u.l("socre") + n));
		scorelogs.add(O.of("_id", ++nextId, "uid", u.get("uid"), "msgtxt", why, "addtime", now(), "usetype", n < 0 ? "less" : "add", "socre", Math.abs(n)));
	}

	void addIntegral(O u, long n, String why) {
		u.put("integral", u.l("integral") + n);
		integrallogs.add(O.of("_id", ++nextId, "uid", u.get("uid"), "msg", why, "addtime", now(), "type", "add", "integral", n));
	}

	// ------------------------------------------------------------------ dispatch

	/** Answers one API call: p = query and form fields, fs = uploaded file parts. */
	synchronized O handle(String action, O p, Map<String, byte[]> fs) {
		if (action.equals("guester")) return inituser(p);
		Long id = tokens.get(p.s("accesstoken"));
		O u = id == null ? null : users.get(id);
		if (u == null) return err(1001, "登录已失效，请重新启动应用");
		long uid = id;
		String type = p.s("type");
		switch (action) {
		case "bindmobile": return bindmobile(u, p);
		case "getuserinfo": return p.containsKey("uid") && !p.s("me").equals("yes") ? (user(p.l("uid")) == null ? err(2, "用户不存在") : ok("", pub(user(p.l("uid")))))
				: ok("", me(u));
		case "upuserinfo": return upuserinfo(u, p);
		case "allcity": return ok("", seed.a("cities"));
		case "getad": return ads.containsKey(p.s("adaddr")) ? ok("", ads.get(p.s("adaddr"))) : err(1, "没有广告");
		case "cronlist": return cronlist(uid, p);
		case "croninfo": return croninfo(uid, p);
		case "upload": return upload(u, p, fs);
		case "wall": return wall(u, p);
		case "cronext": return cronext(u, p);
		case "useraddfav": return useraddfav(u, p);
		case "getcode": return getcode(u, p);
		case "codeuserlist": {
			List<O> l = new ArrayList<>();
			for (O c : newest(codes)) if (p.s("date").equals(c.get("date")) && !c.s("fjstatus").equals("cancel")) l.add(codeRow(c));
			l.sort((a, b) -> (int) (a.l("level") - b.l("level")));
			return page(l, p, 10);
		}
		case "codeuserinfo": return codeuserinfo(p);
		case "postusercode": return postusercode(u, p);
		case "addmoneylist": return addmoneylist(u, p);
		case "getaddmoneytype": return ok("", seed.a("paytypes"));
		case "userflist": return page(of(flows, uid, null, 0), p, 10);
		case "getmoneylist": return page(of(moneylogs, uid, null, 0), p, 10);
		case "userext": return userext(u, type, p);
		case "discover": return ok("", seed.a("discover"));
		case "qingkegroup": return qingkegroup(u, type, p, fs);
		case "usercronlist": return usercronlist(uid, p);
		case "addfollow": return addfollow(u, p);
		case "userfollowerlist": return userfollowerlist(uid, p);
		default: return err(404, "未知的接口：" + action);
		}
	}

	// ------------------------------------------------------------------ start, binding, user info

	O inituser(O p) {
		String dev = p.s("dev_id").trim();
		if (!p.s("type").equals("inituser")) return err(1, "未知的请求类型");
		if (dev.isEmpty() || p.s("handleSign").isEmpty()) return err(2, "设备信息不完整");
		O u = null;
		for (O x : users.values()) if (dev.equals(x.get("dev_id"))) u = x;
		if (u == null) {
			long uid = 20001;
			while (users.containsKey(uid)) uid++;
			users.put(uid, u = O.of("uid", uid, "nickname", "", "headimg", BASE + "img/u" + uid + ".png", "bindtype", "", "dev_id", dev, "money", 0,
					"alllongmoney", 0, "reviewMoney", 0, "integral", 0, "socre", cfg.l("newsocre"), "chatfee", 0));
		}
		for (String k : new String[] {"client_ver", "dev_type", "dev_verstr"}) u.put(k, p.s(k));
		return ok("", signIn(u));
	}

	O bindmobile(O u, O p) {
		String mobile = p.s("mobile").trim(), code = smsCodes.get(mobile);
		if (!mobile.matches("1\\d{10}")) return err(1, "请输入正确的手机号");
		if (p.s("type").equals("sendcode")) {
			// The code goes back to the caller in the reply's message instead of being sent to the
			// phone by SMS.
			smsCodes.put(mobile, code = String.format("%06d", rnd.nextInt(1000000)));
			return ok("验证码已发送（模拟短信：" + code + "）", O.of("mobile", mobile));
		}
		if (!p.s("type").equals("bind")) return err(2, "未知的请求类型");
		if (code == null || !code.equals(p.s("code").trim())) return err(3, "验证码错误");
		smsCodes.remove(mobile);
		O owner = u;
		for (O x : users.values()) if (mobile.equals(x.get("mobile"))) owner = x;
		if (owner != u) {
			// the number belongs to an account already: this device signs in to it
			owner.putAll(O.of("dev_id", u.get("dev_id"), "client_ver", u.get("client_ver")));
			u.remove("dev_id");
		} else {
			u.putAll(O.of("mobile", mobile, "bindtype", "mobile"));
			if (u.s("nickname").isEmpty()) u.put("nickname", "手机用户" + mobile.substring(7));
		}
		return ok("绑定成功", signIn(owner));
	}

	O upuserinfo(O u, O p) {
		for (String k : "nickname alipayid sex age qq location address country province city street tokenid umeng_channel".split(" ")) {
			String v = p.s(k).trim();
			if (!p.containsKey(k)) continue;
			if (k.equals("sex") && !v.matches("[mw]") || k.equals("age") && !v.matches("\\d{1,3}")) return err(2, "资料格式不正确：" + k);
			if ((k.equals("alipayid") || k.equals("nickname")) && v.isEmpty()) return err(3, k.equals("alipayid") ? "支付宝账号不能为空" : "昵称不能为空");
			u.put(k, v);
		}
		return ok("资料已更新", me(u));
	}

	// ------------------------------------------------------------------ tasks

	O myUpload(long uid, Object cronid) {
		List<O> l = of(uploads, uid, "cronid", L(cronid));
		return l.isEmpty() ? null : l.get(0);
	}

	O cronItem(O c, long uid) {
		O r = new O(c);
		int n = of(uploads, 0, "cronid", c.l("_id")).size();
		r.putAll(O.of("joincount", n, "progress_tips", "已有" + n + "人完成", "join_status", myUpload(uid, c.get("_id")) == null ? -1 : 1, "step",
				c.a("step"), "extpro", c.a("extpro")));
		r.remove("wall");
		return r;
	}

	O cronlist(long uid, O p) {
		boolean isme = p.s("isme").equals("yes"), isfav = p.s("isfav").equals("yes");
		List<O> l = new ArrayList<>();
		for (O c : newest(crons)) {
			boolean liked = false;
			for (O x : of(uploads, 0, "cronid", c.l("_id"))) liked |= x.has("fav", uid);
			if (isfav ? liked : isme == (myUpload(uid, c.get("_id")) != null)) l.add(cronItem(c, uid));
		}
		return page(l, p, 10);
	}

	O logItem(O x, long uid) {
		O r = new O(x), c = find(crons, x.get("cronid"));
		r.remove("fav");
		r.remove("donate");
		r.putAll(O.of("favcount", x.a("fav").size(), "isfav", x.has("fav", uid) ? "yes" : "no", "donatecount", x.a("donate").size(), "commitcount",
				of(comments, 0, "logid", x.l("_id")).size(), "show_date", new SimpleDateFormat("MM-dd HH:mm").format(new Date(x.l("addtime") * 1000)),
				"show_big_txt", x.s("textcontent"), "uinfo", pub(user(x.l("uid"))), "croninfo",
				c == null ? new O() : O.of("_id", c.get("_id"), "title", c.get("title"), "icon", c.get("icon"))));
		return r;
	}

	O croninfo(long uid, O p) {
		O c = find(crons, p.get("id"));
		if (c == null) return err(2, "任务不存在或已下线");
		O d = cronItem(c, uid), mine = myUpload(uid, c.get("_id"));
		d.put("loginfo", mine == null ? new O() : logItem(mine, uid));
		if (c.containsKey("wall")) {
			O w = new O(c.o("wall"));
			w.put("isover", wallDone.contains(uid + "#" + c.get("_id")) ? 1 : 0);
			d.put("wall", w);
		}
		String kw = p.s("keyword").trim();
		List<O> l = new ArrayList<>();
		for (O x : of(uploads, 0, "cronid", c.l("_id"))) {
			O item = logItem(x, uid);
			if ((x.s("textcontent") + item.o("uinfo").s("nickname")).contains(kw)) l.add(item);
		}
		if (p.s("sortby").equals("donate_des")) l.sort((a, b) -> (int) (b.l("donatecount") - a.l("donatecount")));
		O pg = page(l, p, 10);
		d.putAll(O.of("uploadlist", pg.get("data"), "pager", pg.get("pager")));
		return ok("", d);
	}

	O upload(O u, O p, Map<String, byte[]> fs) {
		long uid = u.l("uid"), id = nextId + 1;
		O c = find(crons, p.get("cronid"));
		byte[] img = fs.get("upload");
		if (c == null) return err(2, "任务不存在");
		if (img == null || img.length == 0) return err(3, "请先选择照片");
		if (myUpload(uid, c.get("_id")) != null) return err(4, "您已经完成过这个任务了");
		files.put(++nextId, img);
		uploads.add(O.of("_id", id, "cronid", c.get("_id"), "uid", uid, "fileurl", BASE + "file/" + id + ".jpg", "textcontent", p.s("textcontent"),
				"show_city", u.s("city"), "addtime", now()));
		addSocre(u, 1, "完成任务：" + c.get("title"));
		return ok("上传成功，获得1次抽奖机会", O.of("_id", id, "fileurl", BASE + "file/" + id + ".jpg"));
	}

	O wall(O u, O p) {
		O c = find(crons, p.get("cron_id")), w = c == null ? null : c.o("wall");
		String why = "试玩奖励：" + (w == null ? "" : w.s("appname"));
		if (w == null || w.isEmpty()) return err(2, "任务不存在");
		O play = new O(p);
		play.remove("accesstoken");
		play.putAll(O.of("uid", u.get("uid"), "addtime", now()));
		plays.add(play);
		if (!p.s("status").equals("1")) return ok("已记录", O.of("isover", 0));
		if (!wallDone.add(u.l("uid") + "#" + c.get("_id"))) return err(3, "该任务您已经完成过了");
		if (w.s("reward").equals("user_rmb")) pay(u, w.l("num"), why, "wall");
		else if (w.s("reward").equals("user_score")) addIntegral(u, w.l("num"), why);
		else addSocre(u, w.l("num"), why);
		return ok("任务完成", O.of("isover", 1));
	}

	O cronext(O u, O p) {
		long uid = u.l("uid");
		O x = find(uploads, p.get("logid"));
		String type = p.s("type"), msg = p.s("msg").trim();
		if (type.equals("postsetfav")) {
			O c = find(comments, p.get("id"));
			if (c == null) return err(2, "评论不存在");
			boolean on = c.toggle("fav", uid);
			if (on && c.l("uid") != uid) notice(c.l("uid"), u.s("nickname") + "赞了你的评论", c.s("msg"), "postsetfav", c.get("logid"), u);
			return ok("", O.of("favstatus", on, "favcount", c.a("fav").size()));
		}
		if (x == null) return err(2, "内容不存在");
		if (type.equals("postadd")) {
			if (msg.isEmpty()) return err(3, "评论内容不能为空");
			comments.add(O.of("_id", ++nextId, "logid", x.get("_id"), "uid", uid, "msg", msg, "addtime", now()));
			return ok("评论成功", O.of("_id", nextId));
		}
		if (!type.equals("postlist")) return err(2, "未知的请求类型");
		List<O> l = new ArrayList<>();
		for (O c : of(comments, 0, "logid", x.l("_id")))
			l.add(O.of("_id", c.get("_id"), "uid", c.get("uid"), "msg", c.get("msg"), "addtime", c.get("addtime"), "favcount", c.a("fav").size(),
					"favstatus", c.has("fav", uid), "uinfo", pub(user(c.l("uid")))));
		O r = page(l, p, 20);
		r.put("info", logItem(x, uid));
		return r;
	}

	/** A tip of amount from u to the owner of x (an upload or a post); null when done, else the error. */
	O tip(O u, O x, double amount, String list) {
		O owner = user(x.l("uid"));
		if (owner == u) return err(3, "不能打赏自己");
		if (!pay(u, -amount, "打赏" + owner.s("nickname"), "")) return err(4, "余额不足，请先充值");
		pay(owner, amount, "收到" + u.s("nickname") + "的打赏", "donate");
		x.a(list).add(u.l("uid"));
		return null;
	}

	O useraddfav(O u, O p) {
		long uid = u.l("uid");
		O x = find(uploads, p.get("logid")), e;
		if (x == null) return err(2, "内容不存在");
		if (p.s("type").equals("donate")) {
			if ((e = tip(u, x, cfg.d("donatemoney"), "donate")) != null) return e;
			notice(x.l("uid"), u.s("nickname") + "打赏了你" + money(cfg.d("donatemoney")) + "元", x.s("textcontent"), "cronfav", x.get("_id"), u);
			return ok("打赏成功", O.of("donatecount", x.a("donate").size()));
		}
		boolean on = x.toggle("fav", uid);
		if (on && x.l("uid") != uid) notice(x.l("uid"), u.s("nickname") + "赞了你的任务", x.s("textcontent"), "cronfav", x.get("_id"), u);
		return ok(on ? "点赞成功" : "已取消点赞", O.of("favcount", x.a("fav").size(), "isfav", on ? "yes" : "no"));
	}

	// ------------------------------------------------------------------ lottery

	int won(String day, long level, long uid) {
		int n = 0;
		for (O c : codes) if (day.equals(c.get("date")) && (level == 0 || c.l("level") == level) && (uid == 0 || c.l("uid") == uid)) n++;
		return n;
	}

	O codeRow(O c) {
		O r = new O(c), pz = prize(c.l("level"));
		String st = c.s("fjstatus");
		r.putAll(O.of("zjnr", O.of("id", pz.get("id"), "m", pz.get("m"), "t", pz.get("t")), "uinfo", pub(user(c.l("uid"))), "gotourl", c.s("gotourl"), "logtype", c.s("logtype"),
				"txstatus_txt", st.equals("no") ? "待发放" : st.equals("ok") ? "已发放" : "已取消"));
		return r;
	}

	O getcode(O u, O p) {
		String day = p.s("date"), today = date(now()), msg;
		long uid = u.l("uid"), level = 0, addintegral = 0, okid = 0, roll = rnd.nextInt(100);
		if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) return err(2, "日期不正确");
		if (p.s("show").equals("yes")) {
			List<Object> d = new ArrayList<>();
			double total = 0, paid = 0;
			for (O pz : prizes) {
				total += pz.d("m") * pz.l("count");
				d.add(O.of("id", pz.get("id"), "des", pz.get("t") + "：" + pz.get("m") + "元 × " + pz.get("count") + "名", "m", pz.get("m"), "me",
						pz.get("count")));
			}
			for (O c : codes) if (day.equals(c.get("date")) && !c.s("fjstatus").equals("cancel")) paid += prize(c.l("level")).d("m");
			O r = ok("", d);
			// me: the level's places; daymoney: today the day's pool, for a past day the prize money won that day
			r.put("startconfig", O.of("startdate", today, "daymoney", r2(day.equals(today) ? total : paid)));
			return r;
		}
		if (!day.equals(today)) return err(3, "只能抽今天的奖");
		if (u.l("socre") <= 0) return err(4, "您的抽奖机会已用完，完成任务可获得抽奖机会");
		addSocre(u, -1, "抽奖");
		for (O pz : prizes)
			if (level == 0 && won(today, 0, uid) == 0 && won(today, pz.l("id"), 0) < pz.l("count") && roll < pz.l("id") * 10) level = pz.l("id");
		if (level > 0) {
			O pz = prize(level);
			List<O> mine = of(uploads, uid, null, 0);
			O c = O.of("_id", okid = ++nextId, "uid", uid, "level", level, "date", today, "fjstatus", "no", "addtime", now(), "logid",
					mine.isEmpty() ? 0 : mine.get(0).get("_id"));
			codes.add(c);
			flow(uid, c, "", pz);
			u.putAll(O.of("reviewMoney", r2(u.d("reviewMoney") + pz.d("m")), "alllongmoney", r2(u.d("alllongmoney") + pz.d("m"))));
			msg = "恭喜您获得" + pz.get("t") + "，" + money(pz.d("m")) + "元奖金";
			notice(uid, "恭喜中奖：" + pz.get("t"), msg, "", 0, null);
		} else if (roll % 4 == 0) {
			level = 4;
			addSocre(u, 1, "转盘：再来一次");
			msg = "再来一次，送您1次抽奖机会";
		} else {
			addIntegral(u, addintegral = 1 + rnd.nextInt(5), "抽奖积分");
			msg = "没中奖，送您" + addintegral + "积分";
		}
		return ok(msg, O.of("code", O.of("id", level, "okid", okid), "uinfo", me(u), "bgurl", BASE + "img/roate" + level + ".png", "addintegral", addintegral));
	}

	O codeuserinfo(O p) {
		O c = find(codes, p.get("id"));
		if (c == null) return err(2, "中奖记录不存在");
		O r = codeRow(c), log = find(uploads, c.get("logid")), cron = log == null ? null : find(crons, log.get("cronid"));
		r.putAll(O.of("zjpic", BASE + "img/zj" + c.get("level") + ".png", "bscronactmsg", cron == null ? "" : "完成任务「" + cron.get("title") + "」获得抽奖机会",
				"jfinfo", O.of("croninfo", cron == null ? O.of("step", new ArrayList<>()) : cronItem(cron, c.l("uid")), "loginfo", log == null ? new O() : log)));
		return ok("", r);
	}

	O postusercode(O u, O p) {
		O c = find(codes, p.get("id"));
		if (c == null || c.l("uid") != u.l("uid")) return err(2, "中奖记录不存在");
		if (!p.s("isdel").equals("yes")) return ok("", codeRow(c));
		if (!c.s("fjstatus").equals("no")) return err(3, "该奖励已处理");
		c.put("fjstatus", "cancel");
		u.put("reviewMoney", r2(Math.max(0, u.d("reviewMoney") - prize(c.l("level")).d("m"))));
		return ok("已放弃该奖励", null);
	}

	// ------------------------------------------------------------------ user centre

	O addmoneylist(O u, O p) {
		String t = p.s("gettype");
		double m = u.d("money");
		if (t.equals("alipay") && u.s("alipayid").isEmpty()) return err(6001, "请先填写支付宝账号");
		if (t.equals("weixinpay") && !u.s("issubweixin").equals("yes"))
			return O.of("error", 6002, "message", "请先关注微信公众号", "data", O.of("androidtips", "请在微信中关注「轻客」公众号后再提现"));
		if (!t.equals("alipay") && !t.equals("weixinpay")) return err(2, "请选择提现方式");
		if (m < 1) return err(3, "余额满1元才能提现，当前余额" + money(m) + "元");
		if (!p.s("reqtype").equals("ok")) return ok("确认提现" + money(m) + "元到" + (t.equals("alipay") ? "支付宝" + u.s("alipayid") : "微信"), O.of("money", m));
		List<Object> logs = new ArrayList<>();
		for (O f : of(flows, u.l("uid"), "txstatus", 0))
			if (!f.s("logtype").equals("consume")) {
				f.putAll(O.of("txstatus", 1, "txstatus_txt", "审核中"));
				logs.add(f);
			}
		u.putAll(O.of("money", 0, "reviewMoney", r2(u.d("reviewMoney") + m)));
		moneylogs.add(O.of("_id", ++nextId, "uid", u.get("uid"), "oldmoney", m, "gettype", t, "status", 0, "status_tips", "审核中", "addtime", now(),
				"fileurl", "", "codelog", logs));
		return ok("提现申请已提交，" + money(m) + "元将在审核后到账", me(u));
	}

	O userext(O u, String type, O p) {
		long uid = u.l("uid");
		double m = p.d("money");
		switch (type) {
		case "scorelog": return page(of(scorelogs, uid, null, 0), p, 15);
		case "integrallog": return page(of(integrallogs, uid, null, 0), p, 15);
		case "notice": {
			List<O> l = new ArrayList<>();
			if (p.l("page") <= 1) u.putAll(O.of("prevreadtime", u.l("lastreadtime"), "lastreadtime", now()));
			for (O n : myNotices(uid)) {
				O r = new O(n);
				r.put("read", n.l("addtime") > u.l("prevreadtime") ? 1 : 0); // 1: new since the last visit (orange)
				l.add(r);
			}
			return page(l, p, 15);
		}
		case "report":
			if (p.s("report").trim().isEmpty() || p.s("reporttype").isEmpty()) return err(2, "请填写举报原因");
			O r = new O(p);
			r.remove("accesstoken");
			r.putAll(O.of("_id", ++nextId, "uid", uid, "addtime", now()));
			reports.add(r);
			return ok("举报已提交，我们会尽快处理", O.of("_id", nextId));
		case "getpayorder":
			if (m <= 0 || m > 10000) return err(2, "请输入正确的金额");
			if (!p.s("paytype").matches("alipay|weixinpay")) return err(3, "不支持的支付方式");
			if (!p.s("ordertype").matches("recharge|payment")) return err(4, "订单类型不正确");
			O o = O.of("_id", "QK" + ++nextId, "uid", uid, "money", r2(m), "paytype", p.s("paytype"), "ordertype", p.s("ordertype"), "ticketid",
					p.s("ticketid"), "status", "unpaid", "addtime", now(), "updatetime", now());
			orders.add(o);
			O d = new O(o);
			// The prepay_id and nonce_str are made up here rather than obtained from WeChat Pay's
			// order service, and nothing in this class ever moves an order past "unpaid".
			d.putAll(O.of("cnf", paycnf, "wxorder", O.of("prepay_id", "wx" + nextId, "nonce_str", Long.toHexString(rnd.nextLong()))));
			return ok("", d);
		case "getorderinfo":
			for (O x : orders) if (x.get("_id").equals(p.s("order_sn")) && x.l("uid") == uid) return ok("", x);
			return err(2, "订单不存在");
		default: return err(2, "未知的请求类型");
		}
	}

	// ------------------------------------------------------------------ discover

	O postItem(O x, double[] here) {
		O r = new O(x), o = user(x.l("uid"));
		List<Object> pics = new ArrayList<>();
		for (Object url : x.a("pic")) pics.add(O.of("url", url));
		String[] ll = x.s("location").split(",");
		r.remove("fav");
		r.putAll(O.of("pic", pics, "favcount", x.a("fav").size(), "uinfo", O.of("uid", x.get("uid"), "nickname", o.s("nickname"), "headimg", o.s("headimg"),
				"city", o.s("city")), "distance", here == null || ll.length != 2 ? "" : "" + Math.round(metres(here[1], here[0], D(ll[0]), D(ll[1]))),
				"uptime_txt", date(x.l("addtime"))));
		return r;
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat2 - lat1), b = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(a / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	O qingkegroup(O u, String type, O p, Map<String, byte[]> fs) {
		long uid = u.l("uid"), cat = p.l("cat");
		String order = p.s("order"), sys = "";
		List<O> cats = new ArrayList<>(), l = new ArrayList<>();
		for (O c : list("categories")) {
			if (order.isEmpty() || c.l(order) > 0) cats.add(c);
			if (c.l("categoryid") == cat) sys = c.s("systemname");
		}
		O x = find(posts, p.get("id")), e;
		switch (type) {
		case "getcnf":
			if (!order.isEmpty()) cats.sort((a, b) -> (int) (a.l(order) - b.l(order)));
			return ok("", O.of("categoryList", cats, "HomeTips", cfg.get("HomeTips"), "postneedmoney", cfg.s("postneedmoney"), "favneedmoney",
					cfg.s("favneedmoney"), "HomeScrollItems", cfg.get("HomeScrollItems")));
		case "index":
			double[] here = p.d("y") > 0 ? new double[] {p.d("x"), p.d("y")} : null;
			for (O y : newest(posts)) {
				boolean in = sys.equals("new") || sys.equals("near") && here != null && !y.s("location").isEmpty() || sys.equals("follow") && follows.contains(uid + "#" + y.l("uid"))
						|| y.l("categoryid") == cat;
				if (in) l.add(postItem(y, sys.equals("near") ? here : null));
			}
			if (sys.equals("near")) l.sort((a, b) -> Long.compare(a.l("distance"), b.l("distance")));
			return page(l, p, 10);
		case "foruser":
			for (O y : of(posts, p.l("uid"), null, 0)) l.add(postItem(y, null));
			O r = page(l, p, 10);
			r.put("data", O.of("list", r.get("data")));
			return r;
		case "addfav":
			if (x == null) return err(2, "内容不存在");
			if ((e = tip(u, x, cfg.d("favneedmoney"), "fav")) != null) return e;
			return ok("打赏成功", O.of("favcount", x.a("fav").size()));
		case "post":
			List<Object> pics = new ArrayList<>();
			for (Map.Entry<String, byte[]> f : fs.entrySet())
				if (f.getKey().startsWith("uploadpic") && f.getValue().length > 0) {
					files.put(++nextId, f.getValue());
					pics.add(BASE + "file/" + nextId + ".jpg");
				}
			if (p.s("text").trim().isEmpty() && pics.isEmpty()) return err(2, "请写点什么或选择图片");
			if (cfg.d("postneedmoney") > 0 && !pay(u, -cfg.d("postneedmoney"), "发布轻客圈", "")) return err(3, "余额不足，请先充值");
			posts.add(O.of("_id", ++nextId, "uid", uid, "text", p.s("text").trim(), "categoryid", p.l("categoryid"), "pic", pics, "location",
					p.containsKey("y") ? p.s("y") + "," + p.s("x") : "", "addtime", now()));
			return ok("发布成功", O.of("_id", nextId));
		default: return err(2, "未知的请求类型");
		}
	}

	int follows(long uid, boolean fans) {
		int n = 0;
		for (String f : follows) if (fans ? f.endsWith("#" + uid) : f.startsWith(uid + "#")) n++;
		return n;
	}

	O usercronlist(long me, O p) {
		long uid = p.l("uid");
		O o = user(uid);
		if (o == null) return err(2, "用户不存在");
		List<O> l = new ArrayList<>();
		int favget = 0;
		for (O x : of(uploads, uid, null, 0)) {
			l.add(logItem(x, me));
			favget += x.a("fav").size();
		}
		O pg = page(l, p, 10), d = pub(o);
		d.putAll(O.of("isfollow", follows.contains(me + "#" + uid), "alllongmoney", r2(o.d("alllongmoney")), "qingkegroupcount", of(posts, uid, null, 0).size(),
				"finishcroncount", l.size(), "mefollowcount", follows(uid, false), "followmecount", follows(uid, true), "favgetcount", favget, "cert_status",
				o.s("cert_status"), "cart_info", o.o("cart_info"), "uploadlist", pg.get("data"), "pager", pg.get("pager")));
		return ok("", d);
	}

	O addfollow(O u, O p) {
		String f = u.l("uid") + "#" + p.l("uid");
		if (user(p.l("uid")) == null || p.l("uid") == u.l("uid")) return err(2, "不能关注该用户");
		boolean on = follows.add(f);
		if (on) notice(p.l("uid"), u.s("nickname") + "关注了你", "", "addFollower", 0, u);
		else follows.remove(f);
		return ok(on ? "关注成功" : "已取消关注", O.of("isfollow", on));
	}

	O userfollowerlist(long me, O p) {
		boolean fans = p.s("followtype").equals("followme");
		List<Object> l = new ArrayList<>();
		for (String f : follows) {
			String[] ab = f.split("#");
			long other = L(ab[fans ? 0 : 1]);
			if (L(ab[fans ? 1 : 0]) == p.l("uid") && user(other) != null)
				l.add(0, O.of("uid", other, "uinfo", pub(user(other)), "mefollow", follows.contains(me + "#" + other)));
		}
		return page(l, p, 20);
	}
}
