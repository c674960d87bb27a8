// Stand-in for the car-sharing server (not available): the items of /client/http/public.php, /client/http/member.php
// and /client/index.php, each computed from the in-memory State. Money is in cents everywhere; times are
// "yyyy-MM-dd HH:mm"; positions go out as integers in 1e-6 degrees.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.State.Car;
import stubserver.State.Order;
import stubserver.State.Station;
import stubserver.State.User;

class Api {

	static final int OK = 2000, NOT_LOGGED_IN = 4060;
	static final String[] DOCS = { "photo1", "photo2", "photo4", "photo5" };
	static final DateTimeFormatter LENIENT = DateTimeFormatter.ofPattern("yyyy-M-d H:m");

	/** one request: parameters from query and body, uploaded files, session */
	static class Req {
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		String sid, phone, scheme = "http", host = "www.carshare.example";
		/** set by login: a new session cookie; set by logout: end the session */
		String newSid;
		/** extra top-level keys of the answer */
		final JsonObject top = new JsonObject();

		String p(String key) {
			String v = p.get(key);
			return v == null ? "" : v.trim();
		}
	}

	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int errno;

		Fail(int errno, String errstr) {
			super(errstr);
			this.errno = errno;
		}
	}

	interface H {
		JsonElement run(Req r, User u) throws Fail;
	}

	State st = State.load();
	final Map<String, String> sessions = new HashMap<>();
	final Map<String, String> captchas = new HashMap<>();
	final Map<String, byte[]> uploads = new LinkedHashMap<>();
	final List<String> commands = new ArrayList<>();
	final List<String> feedbacks = new ArrayList<>();
	final Map<String, H> pub = new HashMap<>(), mem = new HashMap<>(), idx = new HashMap<>();
	final SecureRandom rnd = new SecureRandom();

	synchronized void reset() {
		st = State.load();
		sessions.clear();
		captchas.clear();
		uploads.clear();
		commands.clear();
		feedbacks.clear();
	}

	synchronized JsonObject handle(String script, Req r) {
		JsonObject out = new JsonObject();
		try {
			r.phone = r.sid == null ? null : sessions.get(r.sid);
			User u = r.phone == null ? null : st.user(r.phone);
			H h;
			String item = r.p("item");
			if (script.equals("member")) {
				if (u == null) {
					throw new Fail(NOT_LOGGED_IN, "请先登录");
				}
				h = mem.get(item);
			} else if (script.equals("index")) {
				h = idx.get(r.p("class") + "." + item);
				if (r.p("class").equals("UserManager") && item.equals("modifyPassword") && u == null) {
					throw new Fail(NOT_LOGGED_IN, "请先登录");
				}
			} else {
				h = pub.get(item);
			}
			if (h == null) {
				throw new Fail(4000, "未知的接口: " + item);
			}
			JsonElement c = h.run(r, u);
			out.addProperty("errno", OK);
			out.addProperty("errstr", "success");
			out.add("content", c == null ? new JsonArray() : c);
			for (Map.Entry<String, JsonElement> e : r.top.entrySet()) {
				out.add(e.getKey(), e.getValue());
			}
		} catch (Fail f) {
			out.addProperty("errno", f.errno);
			out.addProperty("errstr", f.getMessage());
			out.add("content", new JsonArray());
		}
		return out;
	}

	// ---------------------------------------------------------------- helpers

	static Fail fail(int errno, String errstr) {
		return new Fail(errno, errstr);
	}

	static String need(Req r, String key) throws Fail {
		String v = r.p(key);
		if (v.isEmpty()) {
			throw fail(4003, "缺少参数 " + key);
		}
		return v;
	}

	static LocalDateTime time(String s) throws Fail {
		try {
			return LocalDateTime.parse(s.trim(), LENIENT);
		} catch (Exception e) {
			throw fail(4003, "时间格式错误: " + s);
		}
	}

	static LocalDateTime at(String s) {
		return LocalDateTime.parse(s, State.FMT);
	}

	static String fmt(LocalDateTime t) {
		return State.FMT.format(t);
	}

	/** whole hours, rounded up, at least 1 */
	static long hours(LocalDateTime a, LocalDateTime b) {
		long min = Duration.between(a, b).toMinutes();
		return Math.max(1, (min + 59) / 60);
	}

	static int e6(double deg) {
		return (int) Math.round(deg * 1e6);
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.toRadians(lat2 - lat1) / 2, g = Math.toRadians(lng2 - lng1) / 2;
		double a = Math.sin(r) * Math.sin(r) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(g) * Math.sin(g);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	String token() {
		return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
	}

	/** UnionPay-like transaction number */
	String tn() {
		return DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now()) + String.format("%07d", rnd.nextInt(10000000));
	}

	long available(User u) {
		return u.amount - u.freeze_money;
	}

	boolean privileged(User u) {
		try {
			return st.config.privileged_groups.contains(Integer.parseInt(u.user_group_id));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	boolean approved(User u) {
		for (String d : DOCS) {
			if (u.docs.getOrDefault(d, 0) != 2) {
				return false;
			}
		}
		return true;
	}

	void consume(User u, long money, String type, String remark) {
		JsonObject c = new JsonObject();
		c.addProperty("money", String.valueOf(money));
		c.addProperty("use_type", type);
		c.addProperty("time", fmt(LocalDateTime.now()));
		c.addProperty("balance_amount", String.valueOf(u.amount));
		c.addProperty("remark", remark);
		u.consumes.add(0, c);
	}

	/** the order's deposit paid from the balance: frozen there, the order booked */
	void payDeposit(User u, Order o, long due) {
		u.freeze_money += due;
		o.paid += due;
		if (o.stat == 0) {
			o.stat = 1;
		}
		consume(u, -due, "冻结押金", "订单 " + o.order_no + " 押金");
	}

	/**
	 * The bank's word that the UnionPay transaction tn was paid: a recharge is credited, an order's
	 * deposit comes into the balance and is paid from there. Returns false for an unknown or settled tn.
	 */
	synchronized boolean bankPaid(String tn) {
		for (User u : st.users) {
			for (JsonObject c : u.charges) {
				if (c.get("tn").getAsString().equals(tn) && c.get("status").getAsString().equals("unpaid")) {
					c.addProperty("status", "paid");
					u.amount += c.get("amount").getAsLong();
					consume(u, c.get("amount").getAsLong(), "充值", "银联充值");
					return true;
				}
			}
		}
		for (Order o : st.orders) {
			long due = o.deposit - o.paid;
			if (!tn.isEmpty() && o.uppay.equals(tn) && o.stat <= 2 && due > 0) {
				User u = st.user(o.phone);
				u.amount += due;
				payDeposit(u, o, due);
				return true;
			}
		}
		return false;
	}

	Order ownOrder(Req r, User u, String key) throws Fail {
		Order o = st.order(need(r, key));
		if (o == null || !o.phone.equals(u.phone)) {
			throw fail(4004, "订单不存在");
		}
		return o;
	}

	Car car(Req r) throws Fail {
		Car c = st.car(need(r, "car_id"));
		if (c == null) {
			throw fail(4004, "车辆不存在");
		}
		return c;
	}

	/** running = may be opened, rung or locked now */
	static boolean running(Order o) {
		LocalDateTime now = LocalDateTime.now();
		return o.stat == 2 || o.stat == 3 || o.stat == 6
				|| (o.stat == 1 && !now.isBefore(at(o.start).minusMinutes(5)) && now.isBefore(at(o.end)));
	}

	void checkCaptcha(String phone, String captcha) throws Fail {
		if (captcha.isEmpty() || !captcha.equals(captchas.get(phone))) {
			throw fail(4005, "验证码错误");
		}
		captchas.remove(phone);
	}

	static void checkPassword(String pw) throws Fail {
		if (pw.length() < 6) {
			throw fail(4003, "密码长度不能小于6位");
		}
	}

	void endSessions(String phone) {
		sessions.values().removeIf(phone::equals);
	}

	// ---------------------------------------------------------------- JSON

	JsonObject notice(User u) {
		boolean uploaded = false;
		for (String d : DOCS) {
			uploaded |= u.docs.getOrDefault(d, 0) > 0;
		}
		JsonObject n = new JsonObject();
		n.addProperty("type", uploaded ? "0" : "1");
		return n;
	}

	JsonObject userJson(User u) {
		JsonObject j = new JsonObject();
		j.addProperty("uname", u.uname);
		j.addProperty("phone", u.phone);
		j.addProperty("true_name", u.true_name);
		j.addProperty("sex", u.sex);
		j.addProperty("email", u.email);
		j.addProperty("birthday", u.birthday);
		j.addProperty("amount", String.valueOf(u.amount));
		j.addProperty("freeze_money", String.valueOf(u.freeze_money));
		j.addProperty("super_password", u.super_password == null ? "" : "******");
		j.addProperty("user_group_id", u.user_group_id);
		j.addProperty("account_stat", u.account_stat);
		j.add("notice", notice(u));
		return j;
	}

	JsonObject position(double lat, double lng) {
		JsonObject p = new JsonObject();
		p.addProperty("lat", e6(lat));
		p.addProperty("lng", e6(lng));
		return p;
	}

	/** per day (0 today, 1 tomorrow, 2 the day after): restricted tail numbers and hours */
	JsonArray limitDays(String city) {
		JsonArray days = new JsonArray();
		State.LimitRule rule = st.limit_rules.get(city);
		for (int i = 0; i < 3; i++) {
			LocalDate d = LocalDate.now().plusDays(i);
			JsonObject day = new JsonObject();
			day.addProperty("date", d.toString());
			JsonArray num = new JsonArray(), time = new JsonArray();
			if (rule != null) {
				for (String n : rule.numbers.get(d.getDayOfWeek().getValue() % 7)) {
					num.add(n);
				}
				if (num.size() > 0) {
					for (List<String> t : rule.time) {
						JsonArray span = new JsonArray();
						span.add(t.get(0));
						span.add(t.get(1));
						time.add(span);
					}
				}
			}
			day.add("number", num);
			day.add("time", time);
			days.add(day);
		}
		return days;
	}

	/** booked intervals of the car per day (0 today .. 2), "HH:mm" */
	JsonArray orderTime(Car c) {
		JsonArray days = new JsonArray();
		for (int i = 0; i < 3; i++) {
			LocalDateTime from = LocalDate.now().plusDays(i).atStartOfDay(), to = from.plusDays(1);
			JsonArray day = new JsonArray();
			for (Order o : st.orders) {
				if (!o.cid.equals(c.cid) || !State.active(o)) {
					continue;
				}
				LocalDateTime s = at(o.start), e = at(o.end);
				if (s.isBefore(to) && e.isAfter(from)) {
					JsonObject span = new JsonObject();
					span.addProperty("start_time", s.isBefore(from) ? "00:00" : DateTimeFormatter.ofPattern("HH:mm").format(s));
					span.addProperty("end_time", e.isBefore(to) ? DateTimeFormatter.ofPattern("HH:mm").format(e) : "23:59");
					day.add(span);
				}
			}
			days.add(day);
		}
		return days;
	}

	JsonObject stationJson(Station s) {
		JsonObject j = new JsonObject();
		j.addProperty("sid", s.sid);
		j.addProperty("name", s.name);
		j.addProperty("location", s.location);
		j.addProperty("city", s.city);
		j.addProperty("is_preset", s.is_preset);
		j.add("position", position(s.lat, s.lng));
		return j;
	}

	/** a car as the search lists, the car screens and the map read it (both price key sets) */
	JsonObject carJson(Car c) {
		Station s = c.station;
		JsonObject j = new JsonObject();
		for (String k : new String[] { "car_id", "cid", "id", "park_id" }) {
			j.addProperty(k, c.cid);
		}
		j.addProperty("name", c.name);
		j.addProperty("brand", c.brand);
		j.addProperty("model", c.model);
		j.addProperty("gearbox", c.gearbox);
		j.addProperty("number", c.number);
		j.addProperty("car_img", c.car_img);
		j.addProperty("status", c.status);
		j.addProperty("city", s.city);
		j.addProperty("sid", s.sid);
		j.addProperty("station", s.name);
		j.addProperty("stationName", s.name);
		j.addProperty("location", s.location);
		j.addProperty("is_preset", String.valueOf(s.is_preset));
		j.add("position", position(s.lat, s.lng));
		JsonObject price = new JsonObject();
		price.addProperty("hour_price", String.valueOf(c.hour_price));
		price.addProperty("max_hour_price", String.valueOf(c.max_hour_price));
		price.addProperty("mile_price", String.valueOf(c.mile_price));
		price.addProperty("timePriceMin", String.valueOf(c.hour_price));
		price.addProperty("timePriceMax", String.valueOf(c.max_hour_price));
		price.addProperty("milePrice", String.valueOf(c.mile_price));
		j.add("price", price);
		j.add("orderTime", orderTime(c));
		j.add("limit_day_new", limitDays(s.city));
		return j;
	}

	/** an order flat with its car, as getCurrentOrderAndCarInfo / getHistoryOrders give it */
	JsonObject orderJson(Order o) {
		Car c = st.car(o.cid);
		JsonObject j = carJson(c);
		j.addProperty("order_id", o.order_id);
		j.addProperty("order_no", o.order_no);
		j.addProperty("order_stat", String.valueOf(o.stat));
		j.addProperty("order_start_time", o.start);
		j.addProperty("order_end_time", o.end);
		j.addProperty("real_end_time", o.real_end == null ? "" : o.real_end);
		j.addProperty("order_time", o.created);
		j.addProperty("medal_id", o.medal_id);
		j.addProperty("order_mile", "0");
		j.addProperty("out_order_time", "");
		j.addProperty("out_order_total_time", "");
		j.addProperty("ismodify", o.ismodify);
		j.addProperty("modify_stat", "0");
		j.addProperty("lat", String.valueOf(e6(c.station.lat)));
		j.addProperty("lng", String.valueOf(e6(c.station.lng)));
		j.addProperty("hour_price", String.valueOf(c.hour_price));
		j.addProperty("timePriceMin", String.valueOf(c.hour_price));
		j.addProperty("timePriceMax", String.valueOf(c.max_hour_price));
		j.addProperty("price_km", String.valueOf(c.mile_price));
		j.addProperty("uppayOrderInfo", o.uppay);
		return j;
	}

	JsonArray stationsWith(List<Car> cars) {
		Map<Station, JsonArray> by = new LinkedHashMap<>();
		for (Car c : cars) {
			by.computeIfAbsent(c.station, k -> new JsonArray()).add(carJson(c));
		}
		JsonArray out = new JsonArray();
		for (Map.Entry<Station, JsonArray> e : by.entrySet()) {
			JsonObject s = stationJson(e.getKey());
			s.add("cars", e.getValue());
			out.add(s);
		}
		return out;
	}

	/** medal status: 1 usable, 2 used, 3 expired */
	static String medalStatus(JsonObject m) {
		if (m.has("used") && m.get("used").getAsBoolean()) {
			return "2";
		}
		return LocalDate.parse(m.get("validDate").getAsString()).isBefore(LocalDate.now()) ? "3" : "1";
	}

	JsonObject medalJson(JsonObject m) {
		JsonObject j = new JsonObject();
		for (String k : new String[] { "id", "name", "desc", "validDate" }) {
			j.add(k, m.get(k));
		}
		j.addProperty("status", medalStatus(m));
		return j;
	}

	JsonArray medals(User u, boolean usableOnly) {
		JsonArray a = new JsonArray();
		for (JsonObject m : u.medals) {
			if (!usableOnly || medalStatus(m).equals("1")) {
				a.add(medalJson(m));
			}
		}
		return a;
	}

	JsonObject findMessage(User u, String id) throws Fail {
		for (JsonObject m : u.messages) {
			if (m.get("id").getAsString().equals(id)) {
				return m;
			}
		}
		throw fail(4004, "消息不存在: " + id);
	}

	// ---------------------------------------------------------------- quotes and orders

	static class Quote {
		Car car;
		Order old;
		LocalDateTime start, end;
		long time, use, violate, modify;

		long total() {
			return time + use + violate + modify;
		}
	}

	/** checks a booking (or an extension when old_order_id is given) and prices it */
	Quote quote(Req r, User u) throws Fail {
		Quote q = new Quote();
		q.car = car(r);
		if (!r.p("old_order_id").isEmpty()) {
			q.old = ownOrder(r, u, "old_order_id");
			if (q.old.stat > 2) {
				throw fail(4006, "该订单不能延长");
			}
			if (!q.old.cid.equals(q.car.cid)) {
				throw fail(4003, "车辆与订单不符");
			}
		}
		q.start = q.old != null ? at(q.old.start) : time(need(r, "start_time"));
		q.end = time(need(r, "end_time"));
		if (!q.end.isAfter(q.start)) {
			throw fail(4003, "结束时间必须晚于开始时间");
		}
		LocalDateTime from = q.start;
		if (q.old == null) {
			if ("0".equals(q.car.status)) {
				throw fail(4006, "该车不可用");
			}
			if (q.start.isBefore(LocalDateTime.now().minusMinutes(30))) {
				throw fail(4003, "开始时间已过");
			}
			q.use = st.config.use_deposit;
			q.violate = st.config.violate_deposit;
		} else {
			from = at(q.old.end);
			if (!q.end.isAfter(from)) {
				throw fail(4003, "延长后的结束时间必须晚于原结束时间");
			}
			q.modify = st.config.modify_fee;
		}
		Order c = st.clash(q.car.cid, from, q.end, q.old);
		if (c != null) {
			throw fail(4006, "该车在 " + c.start + " 至 " + c.end + " 已被预订");
		}
		q.time = hours(from, q.end) * q.car.hour_price;
		return q;
	}

	long commission(Order o) {
		if (o.stat == 0 || LocalDateTime.now().plusHours(st.config.cancel_free_hours).isBefore(at(o.start))) {
			return 0;
		}
		return Math.min(st.car(o.cid).hour_price, o.paid);
	}

	Order cancellable(Req r, User u) throws Fail {
		Order o = ownOrder(r, u, "order_id");
		if (o.stat != 0 && o.stat != 1) {
			throw fail(4006, "该订单不能取消");
		}
		return o;
	}

	void cancel(User u, Order o) {
		long fee = commission(o);
		u.freeze_money -= o.paid;
		u.amount -= fee;
		o.stat = 4;
		o.real_end = fmt(LocalDateTime.now());
		if (fee > 0) {
			consume(u, -fee, "取消订单", "订单 " + o.order_no + " 取消费用");
		}
	}

	Order runningOrder(User u, String what) throws Fail {
		Order o = st.current(u.phone);
		if (o == null || !running(o)) {
			throw fail(4006, "没有正在进行的订单, 不能" + what);
		}
		return o;
	}

	Order carCommand(User u, String item, String what) throws Fail {
		Order o = runningOrder(u, what);
		commands.add(item + " " + o.order_id + " " + o.cid);
		return o;
	}

	// ---------------------------------------------------------------- items

	Api() {
		pub.put("login", (r, u) -> {
			User w = st.user(need(r, "user_name"));
			if (w == null) {
				throw fail(4004, "用户不存在");
			}
			if (!w.password.equals(r.p("password"))) {
				throw fail(4001, "密码错误");
			}
			r.newSid = token();
			sessions.put(r.newSid, w.phone);
			// the app keeps the login answer as its user (menu, account info, payment password set, user group)
			JsonObject c = userJson(w);
			c.addProperty("accessToken", token());
			c.addProperty("token_expire", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400));
			return c;
		});
		pub.put("getSmsCaptcha", (r, u) -> {
			String phone = need(r, "phone");
			if (r.p("usage").equals("getBackPassword") && st.user(phone) == null) {
				throw fail(4004, "该手机号未注册");
			}
			return sendCaptcha(phone);
		});
		idx.put("SmsCaptcha.get", (r, u) -> sendCaptcha(need(r, "phone")));
		idx.put("UserManager.captchaRegister", (r, u) -> {
			String phone = need(r, "phone"), pw = r.p("password");
			if (st.user(phone) != null) {
				throw fail(4002, "该手机号已注册");
			}
			checkPassword(pw);
			checkCaptcha(phone, r.p("captcha"));
			User n = new User();
			n.phone = n.uname = phone;
			n.password = pw;
			n.true_name = n.email = n.birthday = "";
			n.sex = "3";
			for (String d : DOCS) {
				n.docs.put(d, 0);
			}
			st.users.add(n);
			return userJson(n);
		});
		idx.put("UserManager.captchaFindpassword", (r, u) -> {
			String phone = need(r, "phone"), pw = r.p("password");
			User w = st.user(phone);
			if (w == null) {
				throw fail(4004, "该手机号未注册");
			}
			checkPassword(pw);
			checkCaptcha(phone, r.p("captcha"));
			w.password = pw;
			endSessions(phone);
			return null;
		});
		idx.put("UserManager.modifyPassword", (r, u) -> {
			if (!u.password.equals(r.p("old"))) {
				throw fail(4001, "原密码错误");
			}
			checkPassword(r.p("new"));
			u.password = r.p("new");
			endSessions(u.phone);
			return null;
		});
		pub.put("feedback", (r, u) -> {
			feedbacks.add(need(r, "content"));
			return null;
		});
		pub.put("eduoRegions", (r, u) -> {
			JsonArray a = new JsonArray();
			st.regions.forEach(a::add);
			return a;
		});
		pub.put("getLimitDay", (r, u) -> limitDays(r.p("city_id").isEmpty() ? "52" : r.p("city_id")));
		pub.put("searchStations", (r, u) -> searchStations(r));
		pub.put("getCarInfoAndOrderTime", (r, u) -> carJson(car(r)));
		pub.put("getFullCarInfoByCarId", (r, u) -> {
			Car c = car(r);
			r.top.addProperty("followed", u != null && u.favourites.contains(c.cid));
			r.top.add("orderTime", orderTime(c));
			r.top.add("limit_day_new", limitDays(c.station.city));
			return carJson(c);
		});
		pub.put("checkAppUpdate", (r, u) -> {
			int have;
			try {
				have = Integer.parseInt(r.p("app_version"));
			} catch (NumberFormatException e) {
				have = 0;
			}
			State.Version v = st.version;
			boolean newer = v.code > have;
			JsonObject c = new JsonObject();
			c.addProperty("version_code", v.code);
			c.addProperty("version_name", newer ? v.name : "");
			c.addProperty("version_content", newer ? v.content : "");
			c.addProperty("download_path", newer ? r.scheme + "://" + r.host + downloadPath() : "");
			c.addProperty("force_update", newer ? v.force_update : 0);
			return c;
		});

		// account
		mem.put("getUserInfo", (r, u) -> userJson(u));
		mem.put("logout", (r, u) -> {
			sessions.remove(r.sid);
			return null;
		});
		mem.put("updateUserInfo", (r, u) -> {
			if (!r.p("birthday").isEmpty()) {
				u.birthday = r.p("birthday");
			}
			if (!r.p("email").isEmpty()) {
				u.email = r.p("email");
			}
			if (r.p("sex").equals("0") || r.p("sex").equals("1")) {
				u.sex = r.p("sex");
			}
			return null;
		});
		mem.put("getConsumeDetail", (r, u) -> list(u.consumes));
		mem.put("getViolateInfo", (r, u) -> list(u.violations));
		mem.put("cashAccountChargeReq", (r, u) -> {
			int yuan;
			try {
				yuan = Integer.parseInt(r.p("amount"));
			} catch (NumberFormatException e) {
				yuan = 0;
			}
			if (yuan < 1 || yuan > 5000) {
				throw fail(4003, "充值金额请在1到5000元之间");
			}
			JsonObject c = new JsonObject();
			c.addProperty("tn", tn());
			c.addProperty("amount", yuan * 100L);
			c.addProperty("status", "unpaid");
			c.addProperty("time", fmt(LocalDateTime.now()));
			u.charges.add(c);
			return c.get("tn");
		});
		mem.put("hasSetSuperPassword", (r, u) -> new JsonPrimitive(u.super_password != null));
		mem.put("setSuperPassword", (r, u) -> {
			if (u.super_password != null) {
				throw fail(4006, "已设置支付密码");
			}
			u.super_password = payPassword(r.p("password"));
			return null;
		});
		mem.put("modifySuperPassword", (r, u) -> {
			if (u.super_password == null) {
				throw fail(4006, "未设置支付密码");
			}
			if (!u.super_password.equals(r.p("oldpassword"))) {
				throw fail(4001, "原支付密码错误");
			}
			u.super_password = payPassword(r.p("password"));
			return null;
		});

		// real-name verification
		mem.put("isPassApprove", (r, u) -> {
			JsonObject c = new JsonObject();
			c.addProperty("ispass", approved(u) ? 1 : 0);
			return c;
		});
		mem.put("newGetIDInfo", (r, u) -> {
			JsonObject c = new JsonObject();
			int bits = 0;
			boolean waiting = false;
			for (int i = 0; i < DOCS.length; i++) {
				int s = u.docs.getOrDefault(DOCS[i], 0);
				c.addProperty(DOCS[i], s);
				bits |= s == 2 ? 1 << i : 0;
				waiting |= s == 1;
			}
			c.addProperty("approve_stat", String.valueOf(bits));
			c.addProperty("is_processed", waiting ? "0" : "1");
			c.addProperty("head", 1);
			return c;
		});
		mem.put("uploadfile", (r, u) -> {
			byte[] f = r.files.get("file");
			if (f == null || f.length == 0) {
				throw fail(4003, "缺少文件 file");
			}
			String path = "/upload/" + st.newId() + "_" + r.fileNames.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
			uploads.put(path, f);
			JsonArray a = new JsonArray();
			a.add(path);
			return a;
		});
		mem.put("newUpApprove", (r, u) -> {
			Map<String, String> given = new LinkedHashMap<>();
			for (String d : DOCS) {
				if (!r.p(d).isEmpty()) {
					if (!uploads.containsKey(r.p(d))) {
						throw fail(4004, "图片不存在: " + r.p(d));
					}
					given.put(d, r.p(d));
				}
			}
			if (given.isEmpty()) {
				throw fail(4003, "缺少认证图片");
			}
			for (Map.Entry<String, String> e : given.entrySet()) {
				u.doc_files.put(e.getKey(), e.getValue());
				if (u.docs.getOrDefault(e.getKey(), 0) != 2) {
					u.docs.put(e.getKey(), 1);
				}
			}
			return null;
		});

		// messages and medals
		mem.put("getMsgList", (r, u) -> {
			// start_page counts from 0, as getHistoryOrders
			int per = Math.max(1, intOr(r.p("show_num"), 10)), page = Math.max(0, intOr(r.p("start_page"), 0));
			int n = u.messages.size();
			JsonObject c = new JsonObject();
			c.addProperty("countNum", String.valueOf(n));
			c.addProperty("CurPage", String.valueOf(page + 1));
			c.addProperty("countPage", Math.max(1, (n + per - 1) / per));
			c.add("infoDate", list(u.messages.subList(Math.min(n, page * per), Math.min(n, (page + 1) * per))));
			return c;
		});
		mem.put("setMsgRead", (r, u) -> {
			// ids of messages already deleted are skipped (the list sends the opened ones, deleted or not)
			for (String id : need(r, "id").split(",")) {
				for (JsonObject m : u.messages) {
					if (m.get("id").getAsString().equals(id.trim())) {
						m.addProperty("is_read", "1");
					}
				}
			}
			return null;
		});
		mem.put("deleteMsg", (r, u) -> {
			List<JsonObject> gone = new ArrayList<>();
			for (String id : need(r, "id").split(",")) {
				gone.add(findMessage(u, id.trim()));
			}
			u.messages.removeAll(gone);
			return null;
		});
		mem.put("getMedalList", (r, u) -> medals(u, false));

		// cars and orders
		mem.put("getUsuallyUseCar", (r, u) -> {
			Set<String> ids = new LinkedHashSet<>(u.favourites);
			for (Order o : st.orders) {
				if (o.phone.equals(u.phone)) {
					ids.add(o.cid);
				}
			}
			List<Car> cars = new ArrayList<>();
			for (String id : ids) {
				Car c = st.car(id);
				if (c != null && (r.p("city_id").isEmpty() || r.p("city_id").equals(c.station.city))) {
					cars.add(c);
				}
			}
			return stationsWith(cars);
		});
		mem.put("calculateDeposit", (r, u) -> {
			Quote q = quote(r, u);
			JsonObject c = new JsonObject();
			c.addProperty("frozen", u.freeze_money);
			c.addProperty("modify_fee", q.modify);
			c.addProperty("time_deposit", q.time);
			c.addProperty("use_deposit", q.use);
			c.addProperty("violate_deposit", q.violate);
			c.addProperty("total_deposit", q.total());
			c.addProperty("time_Money", q.time);
			c.addProperty("mile_Money", 0);
			c.add("my_medal", medals(u, true));
			return c;
		});
		mem.put("createOrder", (r, u) -> {
			Quote q = quote(r, u);
			Order o = q.old;
			if (o == null) {
				if (!approved(u)) {
					throw fail(4008, "您未通过实名认证, 无法订车");
				}
				if (!"0".equals(u.account_stat)) {
					throw fail(4006, "账户状态异常, 无法订车");
				}
				if (st.current(u.phone) != null) {
					throw fail(4006, "您还有未完成的订单");
				}
				JsonObject medal = null;
				if (!r.p("medal_id").isEmpty()) {
					for (JsonObject m : u.medals) {
						if (m.get("id").getAsString().equals(r.p("medal_id")) && medalStatus(m).equals("1")) {
							medal = m;
						}
					}
					if (medal == null) {
						throw fail(4004, "奖章不可用");
					}
					q.time -= Math.min(q.time, medal.get("free_hours").getAsLong() * q.car.hour_price);
				}
				if (available(u) < q.total() && !privileged(u)) {
					throw fail(4007, "余额不足以支付押金, 请先充值");
				}
				if (medal != null) {
					medal.addProperty("used", true);
				}
				o = new Order();
				o.order_id = st.newId();
				o.order_no = "CS" + DateTimeFormatter.ofPattern("yyyyMMdd").format(LocalDate.now()) + o.order_id;
				o.phone = u.phone;
				o.cid = q.car.cid;
				o.start = fmt(q.start);
				o.end = fmt(q.end);
				o.created = fmt(LocalDateTime.now());
				o.medal_id = r.p("medal_id");
				o.deposit = q.total();
				o.time_money = q.time;
				st.orders.add(o);
			} else {
				o.end = fmt(q.end);
				o.deposit += q.time + q.modify;
				o.time_money += q.time;
				o.ismodify = "1";
			}
			JsonObject c = new JsonObject();
			c.addProperty("orderId", o.order_id);
			c.addProperty("orderNo", o.order_no);
			c.addProperty("deposit", o.deposit - o.paid);
			c.addProperty("amount", available(u));
			return c;
		});
		mem.put("getOrderDeposit", (r, u) -> {
			Order o = ownOrder(r, u, "order_id");
			JsonObject c = new JsonObject();
			c.addProperty("deposit", o.deposit - o.paid);
			return c;
		});
		mem.put("payforOrder", (r, u) -> {
			Order o = ownOrder(r, u, "order_id");
			long due = o.deposit - o.paid;
			if (o.stat > 2 || due <= 0) {
				throw fail(4006, "该订单无需支付");
			}
			if (u.super_password == null) {
				throw fail(4006, "未设置支付密码");
			}
			if (!u.super_password.equals(r.p("super_password"))) {
				throw fail(4001, "支付密码错误");
			}
			if (available(u) < due && !privileged(u)) {
				throw fail(4007, "余额不足, 请充值");
			}
			payDeposit(u, o, due);
			JsonObject c = new JsonObject();
			c.addProperty("order_no", o.order_no);
			c.addProperty("deposit", String.valueOf(due));
			return c;
		});
		mem.put("unPay", (r, u) -> {
			Order o = ownOrder(r, u, "order_id");
			if (o.stat > 2 || o.deposit - o.paid <= 0) {
				throw fail(4006, "该订单无需支付");
			}
			o.uppay = tn();
			return new JsonPrimitive(o.uppay);
		});
		mem.put("getCurrentOrderAndCarInfo", (r, u) -> {
			Order o = st.current(u.phone);
			if (o == null) {
				throw fail(4004, "您当前没有订单");
			}
			return orderJson(o);
		});
		mem.put("getUserAvailableCar", (r, u) -> orderJson(runningOrder(u, "用车")));
		mem.put("getHistoryOrders", (r, u) -> {
			List<Order> mine = new ArrayList<>();
			for (Order o : st.orders) {
				if (o.phone.equals(u.phone)) {
					mine.add(0, o);
				}
			}
			int num = Math.max(1, intOr(r.p("num"), 20)), from = Math.max(0, intOr(r.p("start_page"), 0)) * num;
			JsonArray a = new JsonArray();
			for (Order o : mine.subList(Math.min(from, mine.size()), Math.min(from + num, mine.size()))) {
				a.add(orderJson(o));
			}
			JsonObject c = new JsonObject();
			c.addProperty("count", mine.size());
			c.add("orders", a);
			return c;
		});
		mem.put("getCloseDoorOrder", (r, u) -> orderJson(ownOrder(r, u, "order_id")));
		mem.put("getCancelOrderCommission", (r, u) -> new JsonPrimitive(String.valueOf(commission(cancellable(r, u)))));
		mem.put("cancelWithoutSup", (r, u) -> {
			cancel(u, cancellable(r, u));
			return null;
		});
		mem.put("cancel", (r, u) -> {
			Order o = cancellable(r, u);
			if (u.super_password == null || !u.super_password.equals(r.p("super_password"))) {
				throw fail(4001, "支付密码错误");
			}
			cancel(u, o);
			return null;
		});
		mem.put("twOpenDoor", (r, u) -> {
			Order o = carCommand(u, "twOpenDoor", "开门");
			if (o.stat == 1) {
				o.stat = 2;
			}
			return null;
		});
		mem.put("twRingCar", (r, u) -> {
			carCommand(u, "twRingCar", "鸣笛");
			return null;
		});
		mem.put("closeDoor", (r, u) -> {
			Order o = carCommand(u, "closeDoor", "锁门");
			if (o.stat != 1) {
				// the trip ends: booked time fee plus every started hour after the booked end
				LocalDateTime now = LocalDateTime.now();
				long cost = o.time_money + (now.isAfter(at(o.end)) ? hours(at(o.end), now) * st.car(o.cid).hour_price : 0);
				u.freeze_money -= o.paid;
				u.amount -= cost;
				o.stat = 8;
				o.real_end = fmt(now);
				consume(u, -cost, "用车费用", "订单 " + o.order_no);
			}
			return null;
		});
		mem.put("submitEvaluate", (r, u) -> {
			Order o = ownOrder(r, u, "order_no");
			double level;
			try {
				level = Double.parseDouble(r.p("level"));
			} catch (NumberFormatException e) {
				level = 0;
			}
			if (level < 1 || level > 5) {
				throw fail(4003, "评分须在1到5之间");
			}
			o.level = r.p("level");
			o.comment = r.p("content");
			return null;
		});
	}

	JsonElement sendCaptcha(String phone) throws Fail {
		if (!phone.matches("1\\d{10}")) {
			throw fail(4003, "手机号码格式错误");
		}
		captchas.put(phone, String.format("%06d", rnd.nextInt(1000000)));
		return null;
	}

	static String payPassword(String pw) throws Fail {
		if (!pw.matches("\\d{6}")) {
			throw fail(4003, "支付密码须为6位数字");
		}
		return pw;
	}

	static int intOr(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static JsonArray list(List<JsonObject> items) {
		JsonArray a = new JsonArray();
		items.forEach(a::add);
		return a;
	}

	String downloadPath() {
		return "/download/carshare-" + st.version.name + ".apk";
	}

	JsonElement searchStations(Req r) throws Fail {
		String city = r.p("city");
		LocalDateTime from = null, to = null;
		if (!r.p("start_time").isEmpty() && !r.p("end_time").isEmpty()) {
			from = time(r.p("start_time"));
			to = time(r.p("end_time"));
			if (!to.isAfter(from)) {
				throw fail(4003, "结束时间必须晚于开始时间");
			}
		}
		Double lat = coordinate(r.p("lat")), lng = coordinate(r.p("lng"));
		List<JsonObject> found = new ArrayList<>();
		for (Station s : st.stations) {
			if (!city.isEmpty() && !city.equals(s.city)) {
				continue;
			}
			JsonArray cars = new JsonArray();
			for (Car c : s.cars) {
				// cars out of service (status "0") stay in the list: the app hides them when asked
				if (from == null || st.clash(c.cid, from, to, null) == null) {
					cars.add(carJson(c));
				}
			}
			if (from != null && cars.size() == 0) {
				continue;
			}
			JsonObject j = stationJson(s);
			j.add("cars", cars);
			if (lat != null && lng != null) {
				j.addProperty("distance", Math.round(metres(lat, lng, s.lat, s.lng)));
			}
			found.add(j);
		}
		if (lat != null && lng != null) {
			Collections.sort(found, (a, b) -> Long.compare(a.get("distance").getAsLong(), b.get("distance").getAsLong()));
		}
		return list(found);
	}

	/** degrees, or 1e-6 degrees when the number is large */
	static Double coordinate(String s) {
		try {
			double d = Double.parseDouble(s);
			return Math.abs(d) > 1000 ? d / 1e6 : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
