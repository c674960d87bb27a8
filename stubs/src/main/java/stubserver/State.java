// Stand-in for the car-sharing server (not available): the server's state (users, stations, cars, orders, version),
// loaded from the seed file stubserver/seed.json and kept in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class State {

	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static class Config {
		long use_deposit, violate_deposit, modify_fee;
		int cancel_free_hours;
		List<Integer> privileged_groups = new ArrayList<>();
	}

	static class Version {
		int code;
		String name, content;
		int force_update;
	}

	static class LimitRule {
		/** tail numbers per day of week, index 0 = Sunday */
		List<List<String>> numbers;
		List<List<String>> time;
	}

	static class Car {
		String cid, name, brand, model, gearbox, number, car_img, status;
		long hour_price, max_hour_price, mile_price;
		transient Station station;
	}

	static class Station {
		String sid, name, location, city;
		double lat, lng;
		int is_preset;
		List<Car> cars = new ArrayList<>();
	}

	static class User {
		String phone, password, super_password, uname, true_name, sex, email, birthday;
		String user_group_id = "0", account_stat = "0";
		long amount, freeze_money;
		/** photo1, photo2, photo4, photo5 -> 0 not given, 1 submitted, 2 passed */
		Map<String, Integer> docs = new LinkedHashMap<>();
		Map<String, String> doc_files = new LinkedHashMap<>();
		List<String> favourites = new ArrayList<>();
		List<JsonObject> medals = new ArrayList<>();
		List<JsonObject> violations = new ArrayList<>();
		List<JsonObject> messages = new ArrayList<>();
		List<JsonObject> consumes = new ArrayList<>();
		List<JsonObject> charges = new ArrayList<>();
	}

	static class Order {
		String order_id, order_no, phone, cid, start, end, real_end, created, medal_id = "", uppay = "";
		int stat;
		/** deposit asked for, deposit paid (frozen), time fee; all in cents */
		long deposit, paid, time_money;
		String ismodify = "0", level, comment;
		/** seed only: hours from the current hour */
		Integer start_h, end_h;
	}

	Config config;
	Version version;
	List<JsonObject> regions = new ArrayList<>();
	Map<String, LimitRule> limit_rules = new HashMap<>();
	List<Station> stations = new ArrayList<>();
	List<User> users = new ArrayList<>();
	List<Order> orders = new ArrayList<>();

	transient int nextId = 5000;

	static State load() {
		try (Reader r = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			State s = new Gson().fromJson(r, State.class);
			LocalDateTime hour = LocalDateTime.now().truncatedTo(ChronoUnit.HOURS);
			for (Station st : s.stations) {
				for (Car c : st.cars) {
					c.station = st;
				}
			}
			for (Order o : s.orders) {
				if (o.start_h != null) {
					o.start = FMT.format(hour.plusHours(o.start_h));
					o.end = FMT.format(hour.plusHours(o.end_h));
					o.created = FMT.format(hour.plusHours(o.start_h - 24));
					o.start_h = o.end_h = null;
				}
				if (o.real_end == null && !active(o)) {
					o.real_end = o.end;
				}
			}
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
	}

	String newId() {
		return String.valueOf(++nextId);
	}

	User user(String phone) {
		for (User u : users) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	Car car(String id) {
		for (Station st : stations) {
			for (Car c : st.cars) {
				if (c.cid.equals(id)) {
					return c;
				}
			}
		}
		return null;
	}

	Order order(String id) {
		for (Order o : orders) {
			if (o.order_id.equals(id) || o.order_no.equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** order states that hold the car: 0 unpaid, 1 booked, 2 in use, 3 key returned, 6 overdue */
	static boolean active(Order o) {
		return o.stat == 0 || o.stat == 1 || o.stat == 2 || o.stat == 3 || o.stat == 6;
	}

	/** an active order of another booking on the car that overlaps [start, end) */
	Order clash(String cid, LocalDateTime start, LocalDateTime end, Order except) {
		for (Order o : orders) {
			if (o != except && o.cid.equals(cid) && active(o)
					&& LocalDateTime.parse(o.start, FMT).isBefore(end) && LocalDateTime.parse(o.end, FMT).isAfter(start)) {
				return o;
			}
		}
		return null;
	}

	/** the user's latest active order, or null */
	Order current(String phone) {
		Order last = null;
		for (Order o : orders) {
			if (o.phone.equals(phone) && active(o)) {
				last = o;
			}
		}
		return last;
	}
}
