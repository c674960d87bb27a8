// Stand-in for the car-sharing server (not available): a small HTTP/HTTPS server on 127.0.0.1 that answers the
// app's /client/... scripts (see Api), the /help/ and /licence/ pages, car images under /cp/ and the app-update
// download, the UnionPay stand-in's notice of a paid transaction (/unionpay/notify), plus the methods the tests
// use to start, reset and look into it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

import stubserver.State.Car;
import stubserver.State.Order;
import stubserver.State.Station;

public class StubServer {

	private final Api api = new Api();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Map<String, String>> lastParams = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	private volatile boolean acceptRanges = true;

	/** binds 127.0.0.1:httpPort (skipped when negative) and, when tls is given, 127.0.0.1:httpsPort; 0 = any free port */
	public static StubServer start(SSLContext tls, int httpPort, int httpsPort) throws IOException {
		StubServer s = new StubServer();
		s.pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		if (httpPort >= 0) {
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
			s.http.createContext("/", s::serve);
			s.http.setExecutor(s.pool);
			s.http.start();
		}
		if (tls != null) {
			s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
			s.https.setHttpsConfigurator(new HttpsConfigurator(tls));
			s.https.createContext("/", s::serve);
			s.https.setExecutor(s.pool);
			s.https.start();
		}
		return s;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(null, args.length > 0 ? Integer.parseInt(args[0]) : 18080, -1);
		System.out.println("stub server on http://127.0.0.1:" + s.httpPort());
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		pool.shutdownNow();
	}

	/** reloads the seed: users, cars, orders, version; drops sessions, captchas, uploads and the logs */
	public void reset() {
		api.reset();
		acceptRanges = true;
		log.clear();
		lastParams.clear();
	}

	public int httpPort() {
		return http == null ? -1 : http.getAddress().getPort();
	}

	public int httpsPort() {
		return https == null ? -1 : https.getAddress().getPort();
	}

	// ---------------------------------------------------------------- inspection and setup for tests

	/** the last SMS code generated for the phone (null when none is pending) */
	public String lastCaptcha(String phone) {
		synchronized (api) {
			return api.captchas.get(phone);
		}
	}

	/** a copy of the user's state (password, super_password, amount, freeze_money, docs, medals, messages...), or null */
	public JsonObject user(String phone) {
		synchronized (api) {
			State.User u = api.st.user(phone);
			return u == null ? null : new Gson().toJsonTree(u).getAsJsonObject();
		}
	}

	/** a copy of an order (by order_id or order_no): stat, start, end, deposit, paid, uppay..., or null */
	public JsonObject order(String id) {
		synchronized (api) {
			Order o = api.st.order(id);
			return o == null ? null : new Gson().toJsonTree(o).getAsJsonObject();
		}
	}

	/** copies of the user's orders, oldest first */
	public List<JsonObject> ordersOf(String phone) {
		synchronized (api) {
			List<JsonObject> out = new ArrayList<>();
			for (Order o : api.st.orders) {
				if (o.phone.equals(phone)) {
					out.add(new Gson().toJsonTree(o).getAsJsonObject());
				}
			}
			return out;
		}
	}

	/** phones with an open session */
	public List<String> loggedIn() {
		synchronized (api) {
			return new ArrayList<>(api.sessions.values());
		}
	}

	/** the version checkAppUpdate offers; app_version below code gets it */
	public void setLatestVersion(int code, String name, String content, boolean forceUpdate) {
		synchronized (api) {
			State.Version v = api.st.version;
			v.code = code;
			v.name = name;
			v.content = content;
			v.force_update = forceUpdate ? 1 : 0;
		}
	}

	/** false: the update download ignores Range and answers 200 with the whole file, as a server without range support */
	public void setAcceptRanges(boolean accept) {
		acceptRanges = accept;
	}

	/** sets one identity document (photo1, photo2, photo4, photo5) to 0 not given, 1 submitted or 2 passed */
	public void setDocState(String phone, String doc, int state) {
		synchronized (api) {
			api.st.user(phone).docs.put(doc, state);
		}
	}

	/** n new unread notices for the user, newest first */
	public void addMessages(String phone, int n) {
		synchronized (api) {
			for (int i = 1; i <= n; i++) {
				JsonObject m = new JsonObject();
				m.addProperty("id", api.st.newId());
				m.addProperty("title", "通知 " + i);
				m.addProperty("receive_time", Api.fmt(LocalDateTime.now()));
				m.addProperty("is_read", "0");
				m.addProperty("content", "通知 " + i);
				api.st.user(phone).messages.add(0, m);
			}
		}
	}

	/** n more orders of the user's: copies of the order with this id or number, each under a new id */
	public void addOrders(String phone, String like, int n) {
		synchronized (api) {
			for (int i = 0; i < n; i++) {
				Order o = new Gson().fromJson(new Gson().toJson(api.st.order(like)), Order.class);
				o.order_id = api.st.newId();
				o.phone = phone;
				api.st.orders.add(o);
			}
		}
	}

	/** sets the balance and the frozen money, in cents */
	public void setBalance(String phone, long amount, long freezeMoney) {
		synchronized (api) {
			State.User u = api.st.user(phone);
			u.amount = amount;
			u.freeze_money = freezeMoney;
		}
	}

	/** every request: "METHOD path {params}" (static files: "METHOD path") */
	public List<String> requests() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	/** the parameters of the last request for an item (index.php items as "class.item"), or null */
	public Map<String, String> lastParams(String item) {
		return lastParams.get(item);
	}

	/** car commands carried out: "twOpenDoor|twRingCar|closeDoor order_id car_id" */
	public List<String> carCommands() {
		synchronized (api) {
			return new ArrayList<>(api.commands);
		}
	}

	public List<String> feedbacks() {
		synchronized (api) {
			return new ArrayList<>(api.feedbacks);
		}
	}

	/** a file stored by uploadfile under the path it answered, or null */
	public byte[] uploaded(String path) {
		synchronized (api) {
			return api.uploads.get(path);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String script = path.equals("/client/http/public.php") ? "public"
					: path.equals("/client/http/member.php") ? "member" : path.equals("/client/index.php") ? "index" : null;
			if (script != null) {
				Api.Req r = request(ex);
				log.add(ex.getRequestMethod() + " " + path + " " + r.p);
				lastParams.put(script.equals("index") ? r.p("class") + "." + r.p("item") : r.p("item"), r.p);
				JsonObject out = api.handle(script, r);
				if (r.newSid != null) {
					ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + r.newSid + "; path=/");
				}
				send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			log.add(ex.getRequestMethod() + " " + path);
			if (path.startsWith("/cp/")) {
				byte[] png = image(path.substring(4));
				send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
			} else if (path.equals("/help") || path.startsWith("/help/")) {
				send(ex, 200, "text/html; charset=utf-8", page("帮助", "<h2>如何用车</h2><p>1. 在地图或列表中找到附近的车, 选择取车和还车时间后下单.</p>"
						+ "<p>2. 支付押金后, 在订单时段内用手机开门, 鸣笛找车.</p><p>3. 还车后锁门, 系统按用车时长结算.</p>"));
			} else if (path.equals("/licence") || path.startsWith("/licence/")) {
				send(ex, 200, "text/html; charset=utf-8", page("用户协议", "<h2>用户协议</h2><p>使用本服务即表示您同意按订单时段用车, 按时还车, "
						+ "并承担用车期间的违章费用.</p>"));
			} else if (path.equals("/unionpay/notify")) {
				boolean paid = api.bankPaid(request(ex).p("tn"));
				send(ex, paid ? 200 : 404, "text/plain", (paid ? "ok" : "unknown tn").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/download/")) {
				download(ex, path);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		}
	}

	private static byte[] page(String title, String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** a solid rectangle in a colour taken from the name, for the cars that use that image */
	private byte[] image(String name) throws IOException {
		synchronized (api) {
			boolean known = false;
			for (Station s : api.st.stations) {
				for (Car c : s.cars) {
					known |= name.equals(c.car_img);
				}
			}
			if (!known) {
				return null;
			}
		}
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 240, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** the file of the offered version; answers a Range request with 206 (with 200 and the whole file after setAcceptRanges(false)) */
	private void download(HttpExchange ex, String path) throws IOException {
		String name;
		synchronized (api) {
			if (!path.equals(api.downloadPath())) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			name = api.st.version.name;
		}
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 8192) {
			sb.append("carshare update ").append(name).append('\n');
		}
		byte[] file = sb.toString().getBytes(StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
		if (!acceptRanges || !m.matches()) {
			send(ex, 200, "application/vnd.android.package-archive", file);
			return;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? file.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), file.length - 1);
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(file, from, part, 0, part.length);
		send(ex, 206, "application/vnd.android.package-archive", part);
	}

	// ---------------------------------------------------------------- request parsing

	private static Api.Req request(HttpExchange ex) throws IOException {
		Api.Req r = new Api.Req();
		r.scheme = ex instanceof HttpsExchange ? "https" : "http";
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null) {
			r.host = host;
		}
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("PHPSESSID")) {
					r.sid = kv[1];
				}
			}
		}
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.UTF_8), r.p);
		} else if (type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				multipart(body, m.group(1), r);
			}
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** URL-decodes; the engine's GET appends values unencoded, so a stray % is kept as it is */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(byte[] body, String boundary, Api.Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int end = next - 2; // CRLF before the boundary
				byte[] data = new byte[Math.max(0, end - headEnd - 4)];
				System.arraycopy(body, headEnd + 4, data, 0, data.length);
				Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (name.find()) {
					if (file.find()) {
						r.files.put(name.group(1), data);
						r.fileNames.put(name.group(1), file.group(1));
					} else {
						r.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
