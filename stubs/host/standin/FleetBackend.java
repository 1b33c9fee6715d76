/*
 * Stand-in for the app's fleet backend, used by the tests and by the README's start command. It is
 * not a real server and commands no vehicle: it answers the eleven URLs the app calls from a JSON
 * data file (System property standin.data, default stubs/fleet.json) and from each request's own
 * values, and keeps the lock commands and push ids it is sent where a run can read them.
 *
 * The app's URLs stay as written: start() points the JVM's http and https proxy settings at this
 * server on 127.0.0.1. Plain requests arrive with absolute URIs; the https one arrives as CONNECT
 * and is served over TLS with the PKCS12 key store named by System property standin.keys
 * (password "changeit", key for tracking.example). Without that property CONNECT gets 502.
 */
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.*;
import java.util.*;
import javax.net.ssl.*;
import org.json.*;

public final class FleetBackend {

	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final String[] ROLES = { "ViewonMap", "InfoButton", "Reports", "Locking", "AlertList", "RouteMapper", "KmsSummary" };
	private static final String[] EVENT_KEYS = { "DateTime", "Event", "NearestLocation", "NearestSite", "Duration", "Remark", "LatLong" };
	private static final String[] KMS_KEYS = { "Driver", "Mobile", "Odometer", "Today", "Yesterday", "Month" };
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/uuuu HH:mm").withResolverStyle(ResolverStyle.STRICT);

	private static FleetBackend instance;

	private final JSONObject data;
	private final SSLSocketFactory tls;
	private final ServerSocket server;
	private final List<String> requests = new ArrayList<>();
	private final List<String> lockCommands = new ArrayList<>();
	private final Map<String, String> pushIds = new LinkedHashMap<>();

	/** Starts the stand-in once per class loader and points the JVM's http and https proxies at it. */
	public static synchronized FleetBackend start() {
		if (instance == null) {
			try {
				instance = new FleetBackend(System.getProperty("standin.data", "stubs/fleet.json"), System.getProperty("standin.keys"));
			} catch (Exception e) {
				throw new IllegalStateException("stand-in fleet backend did not start", e);
			}
			String port = Integer.toString(instance.server.getLocalPort());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", port);
		}
		return instance;
	}

	private FleetBackend(String dataFile, String keyFile) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		if (keyFile == null) {
			tls = null;
		} else {
			KeyStore keys = KeyStore.getInstance(new File(keyFile), PASSWORD);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			tls = context.getSocketFactory();
		}
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					daemon(() -> serve(socket));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Every URL asked for (404s too), absolute, in the order they came. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** One entry per lock request: the answer line it gave. */
	public synchronized List<String> lockCommands() {
		return new ArrayList<>(lockCommands);
	}

	/** User name -> registration id, as sent to androidinsertuser. */
	public synchronized Map<String, String> pushIds() {
		return new LinkedHashMap<>(pushIds);
	}

	// ---- connections

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task, "standin-fleet-backend");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(Socket socket) {
		try (Socket plain = socket) {
			plain.setSoTimeout(30000);
			String[] req = readRequest(plain.getInputStream());
			if (req == null || !req[0].equals("CONNECT")) {
				handle(plain, "http", req, null);
			} else if (tls == null) {
				reply(plain, 502, "no key store for https (standin.keys)");
			} else {
				plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				try (SSLSocket ssl = (SSLSocket) tls.createSocket(plain, plain.getInetAddress().getHostAddress(), plain.getPort(), true)) {
					ssl.setUseClientMode(false);
					handle(ssl, "https", readRequest(ssl.getInputStream()), req[1]);
				}
			}
		} catch (IOException e) {
			// the client went away: nothing to answer
		}
	}

	/** Answers one request {method, target, Host}; host is the CONNECT target when there is no Host header. */
	private void handle(Socket conn, String scheme, String[] req, String host) throws IOException {
		if (req == null) {
			return;
		}
		String url = req[1];
		if (url.startsWith("/")) {
			url = scheme + "://" + String.valueOf(req[2] == null ? host : req[2]).replaceFirst(":(80|443)$", "") + url;
		}
		synchronized (this) {
			requests.add(url);
		}
		int status;
		String body;
		try {
			body = answer(url);
			status = body == null ? 404 : 200;
		} catch (JSONException e) {
			body = "bad data file: " + e.getMessage();
			status = 500;
		} catch (RuntimeException e) {
			body = "bad request: " + e;
			status = 400;
		}
		reply(conn, status, body == null ? "not found: " + url : body);
	}

	/** Reads a request head byte by byte, so that no TLS bytes are taken: {method, target, Host header}. */
	private static String[] readRequest(InputStream in) throws IOException {
		String line = readLine(in);
		if (line == null || line.indexOf(' ') == line.lastIndexOf(' ')) {
			return null;
		}
		String[] req = { line.substring(0, line.indexOf(' ')), line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')), null };
		for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
			if (header.regionMatches(true, 0, "Host:", 0, 5)) {
				req[2] = header.substring(5).trim();
			}
		}
		return req;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') {
			line.write(b);
		}
		return b < 0 && line.size() == 0 ? null : line.toString("UTF-8").replaceFirst("\r$", "");
	}

	private static void reply(Socket socket, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		String type = body.startsWith("[") || body.startsWith("{") ? "application/json" : "text/plain";
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	}

	// ---- the app's URLs

	/** The answer to one of the app's URLs, or null for any other URL. */
	private String answer(String url) throws JSONException {
		Map<String, String> query = new HashMap<>();
		int mark = url.indexOf('?');
		if (mark >= 0) {
			for (String pair : url.substring(mark + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
				}
			}
			url = url.substring(0, mark);
		}
		String[] p;
		if ((p = params(url, "http://www.tracking-service.example/AxesAuth/", 2)) != null) {
			return axesAuth(find("users", "user", p[0], "password", p[1]));
		} else if ((p = params(url, "http://fleet-portal.example/androidauth/", 3)) != null) {
			JSONObject user = find("users", "user", p[0], "password", p[1]);
			return user == null ? "false" : "true#" + user.getString("userType");
		} else if ((p = params(url, "http://fleet.example/axestrack/homepagedata/", 3)) != null) {
			JSONObject user = find("users", "user", p[0], "password", p[1]);
			return user == null ? "false" : new JSONArray(all("vehicles", "CompanyId", user.getString("companyId"))).toString();
		} else if ((p = params(url, "http://fleet.example/mobiledata/getkmsdata/", 2)) != null) {
			return kms(p[0]);
		} else if ((p = params(url, "http://fleet-portal.example/mobiledata/getalertdata/", 3)) != null) {
			JSONObject vehicle = find("users", "companyId", p[0], "userId", p[1]) == null ? null
					: find("vehicles", "CompanyId", p[0], "Vehicle", name(p[2]).replace('#', '/'));
			JSONArray out = new JSONArray();
			JSONArray alerts = vehicle == null ? null : section("alerts").optJSONArray(vehicle.getString("VehicleId"));
			for (int i = 0; alerts != null && i < alerts.length(); i++) {
				out.put(new JSONObject().put("message", alerts.getString(i)));
			}
			return out.toString();
		} else if ((p = params(url, "http://fleetdata.example/axestrack/getinfo/", 4)) != null) {
			JSONObject vehicle = find("vehicles", "CompanyId", p[2], "Vehicle", name(p[0]), "Imei", p[1]);
			JSONObject info = vehicle == null ? null : section("info").optJSONObject(vehicle.getString("VehicleId"));
			return info == null ? null : info.toString();
		} else if ((p = params(url, "http://www.fleetdata.example/api/tracking/", 1)) != null) {
			JSONArray rows = section("tracking").optJSONArray(p[0]);
			return new JSONObject().put("trackstatus", rows == null ? new JSONArray() : rows).toString();
		} else if (url.equals("https://tracking.example/api/getevent/")) {
			return events(query);
		} else if (url.equals("http://tracker.example/service/getroutemap/")) {
			return route(query);
		} else if ((p = params(url, "http://www.fleet-portal.example/app/lock/", 8)) != null) {
			return lock(p);
		} else if ((p = params(url, "http://www.fleet-portal.example/androidinsertuser/", 7)) != null && p[6].equals("basic_tracking")) {
			// user, companyId, webUserId, deviceId, registrationId, the phone's own user id
			if (find("users", "user", p[0], "companyId", p[1], "userId", p[2]) == null) {
				return "false";
			}
			synchronized (this) {
				pushIds.put(p[0], p[4]);
			}
			return "true";
		}
		return null;
	}

	/** "false", or [[[companyId, userId, user, name, email, mobile, -, -, -, userType]], [[userId, the seven role booleans]]]. */
	private static String axesAuth(JSONObject user) throws JSONException {
		if (user == null) {
			return "false";
		}
		JSONArray who = new JSONArray().put(user.getInt("companyId")).put(user.getInt("userId")).put(user.getString("user"))
				.put(user.getString("name")).put(user.getString("email")).put(user.getString("mobile"))
				.put(JSONObject.NULL).put(JSONObject.NULL).put(JSONObject.NULL).put(user.getString("userType"));
		JSONArray roles = new JSONArray().put(user.getInt("userId"));
		JSONArray granted = user.getJSONArray("roles");
		for (String role : ROLES) {
			boolean has = false;
			for (int i = 0; i < granted.length(); i++) {
				has |= granted.getString(i).equals(role);
			}
			roles.put(has);
		}
		return new JSONArray().put(new JSONArray().put(who)).put(new JSONArray().put(roles)).toString();
	}

	private String kms(String companyId) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject vehicle : all("vehicles", "CompanyId", companyId)) {
			JSONObject row = section("kms").optJSONObject(vehicle.getString("VehicleId"));
			if (row != null) {
				out.put(copy(row, KMS_KEYS, new JSONObject().put("Vehicle", vehicle.getString("Vehicle"))));
			}
		}
		return out.toString();
	}

	/** The vehicle's events between the two times that the stoppage and overspeed flags select. */
	private String events(Map<String, String> query) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject event : inRange(query, "events")) {
			if (selects(event, query)) {
				out.put(copy(event, EVENT_KEYS, new JSONObject()));
			}
		}
		return out.toString();
	}

	/** The vehicle's route points between the two times, or "false" when there are none. */
	private String route(Map<String, String> query) throws JSONException {
		List<JSONObject> points = inRange(query, "route");
		if (points.isEmpty()) {
			return "false";
		}
		Map<String, JSONObject> eventAt = new HashMap<>();
		for (JSONObject event : inRange(query, "events")) {
			eventAt.put(event.getString("DateTime"), event);
		}
		JSONArray lats = new JSONArray(), lngts = new JSONArray(), msg = new JSONArray(), events = new JSONArray();
		for (JSONObject point : points) {
			JSONObject event = eventAt.get(point.getString("DateTime"));
			lats.put(point.get("Lat"));
			lngts.put(point.get("Long"));
			String title = event == null ? name(query.get("vehicle")) : event.getString("Event");
			msg.put(title + "<br/>" + point.getString("DateTime") + "<br/>" + point.getString("Location"));
			events.put(event != null && selects(event, query) ? 1 : 0);
		}
		return new JSONObject().put("lats", lats).put("lngts", lngts).put("msg", msg).put("events", events).toString();
	}

	/** imei, vtype, flag, locmins, distmts, companyId, userId, deviceId: records and answers one line. */
	private String lock(String[] p) throws JSONException {
		JSONObject vehicle = find("users", "companyId", p[5], "userId", p[6]) == null ? null : find("vehicles", "CompanyId", p[5], "Imei", p[0]);
		String name = vehicle == null ? null : vehicle.getString("Vehicle");
		String line;
		if (vehicle == null) {
			line = "No vehicle with IMEI " + p[0] + " for user " + p[6];
		} else if (p[1].equals("1")) {
			line = "Lock now sent to " + name;
		} else if (p[1].equals("0")) {
			line = "Unlock sent to " + name;
		} else if (p[1].equals("2")) {
			int minutes = Integer.parseInt(p[3]);
			line = String.format("Lock at %02d:%02d within %d metres sent to %s", minutes / 60, minutes % 60, Integer.parseInt(p[4]), name);
		} else {
			line = "Unknown lock type " + p[1] + " for " + name;
		}
		synchronized (this) {
			lockCommands.add(line);
		}
		return line;
	}

	// ---- the data file

	private JSONObject section(String name) {
		JSONObject section = data.optJSONObject(name);
		return section == null ? new JSONObject() : section;
	}

	/** The objects of the data's array whose fields have the given values (key, value, key, value...). */
	private List<JSONObject> all(String array, String... fields) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray items = data.getJSONArray(array);
		for (int i = 0; i < items.length(); i++) {
			boolean match = true;
			for (int f = 0; f < fields.length; f += 2) {
				match &= items.getJSONObject(i).getString(fields[f]).equals(fields[f + 1]);
			}
			if (match) {
				out.add(items.getJSONObject(i));
			}
		}
		return out;
	}

	private JSONObject find(String array, String... fields) throws JSONException {
		List<JSONObject> found = all(array, fields);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Records of a section (events or route) of the query's vehicle from fdate fmin to tdate tmin, in time order. */
	private List<JSONObject> inRange(Map<String, String> query, String section) throws JSONException {
		LocalDateTime from = LocalDateTime.parse(need(query, "fdate") + " " + need(query, "fmin"), TIME);
		LocalDateTime to = LocalDateTime.parse(need(query, "tdate") + " " + need(query, "tmin"), TIME);
		JSONObject vehicle = find("vehicles", "CompanyId", need(query, "cid"), "VehicleId", need(query, "vehicleid"),
				"Vehicle", name(need(query, "vehicle")));
		JSONArray records = vehicle == null ? null : section(section).optJSONArray(vehicle.getString("VehicleId"));
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; records != null && i < records.length(); i++) {
			LocalDateTime time = LocalDateTime.parse(records.getJSONObject(i).getString("DateTime"), TIME);
			if (!time.isBefore(from) && !time.isAfter(to)) {
				out.add(records.getJSONObject(i));
			}
		}
		out.sort((a, b) -> LocalDateTime.parse(a.optString("DateTime"), TIME).compareTo(LocalDateTime.parse(b.optString("DateTime"), TIME)));
		return out;
	}

	/** Neither flag: every event. Else stoppages of at least stoppage seconds and/or overspeeds of at least overspeed. */
	private static boolean selects(JSONObject event, Map<String, String> query) {
		boolean stoppage = "true".equals(query.get("cbstoppage"));
		boolean overspeed = "true".equals(query.get("cboverspeed"));
		String kind = event.optString("Event");
		return !stoppage && !overspeed
				|| stoppage && kind.equals("Stoppage") && event.optDouble("Duration") >= Double.parseDouble(need(query, "stoppage"))
				|| overspeed && kind.equals("Overspeed") && event.optDouble("Speed") >= Double.parseDouble(need(query, "overspeed"));
	}

	// ---- small helpers

	private static String need(Map<String, String> query, String key) {
		String value = query.get(key);
		if (value == null) {
			throw new IllegalArgumentException("missing " + key);
		}
		return value;
	}

	/** The count path values after prefix, percent-decoded and kept when empty, or null. */
	private static String[] params(String url, String prefix, int count) {
		String[] parts = url.startsWith(prefix) ? url.substring(prefix.length()).split("/", -1) : null;
		if (parts == null || parts.length != count) {
			return null;
		}
		for (int i = 0; i < parts.length; i++) {
			parts[i] = decode(parts[i]);
		}
		return parts;
	}

	/** Percent-decoding that keeps "+" and leaves text with a stray "%" as it is. */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return text;
		}
	}

	private static JSONObject copy(JSONObject from, String[] keys, JSONObject to) throws JSONException {
		for (String key : keys) {
			to.put(key, from.getString(key));
		}
		return to;
	}

	/** A vehicle name as the app sends it, with " " as "@@". */
	private static String name(String sent) {
		return sent.replace("@@", " ");
	}
}
