/*
 * Stand-in for the app's cloud: the account server and the push server, which can't be had here.
 * One small HTTP server with its state in memory: run it as
 *   java -cp target/classes:target/test-classes standin.CloudServer <port>
 * or start it in-process with new CloudServer(port).
 *
 * Account server (what MyHttp posts): the request body is a JSON object whose values are
 * hex(RC4(value, key)); the answer is a JSON object whose values are encrypted the same way.
 * Paths and codes are those the app reads: /sign.php, /cancel.php, /reg.php, /getpwd.php,
 * /quit.php, /fa_push.php, /friadd.php, /frirefuse.php, /fridel.php, /friedit.php, /devadd.php,
 * /devadd_ip.php, /devedit.php, /devedit_ip.php, /devdel.php, /share.php, /share_push.php.
 *
 * Push server: /pi.php, /pa.php and /pd.php take ?c=Base64(RC4(fields joined by "|")) and answer
 * Base64(RC4(code)). The notice channel, shared with the app's PushService: GET
 * /poll.php?token=<token> answers the notices waiting for that phone, one a line (UTF-8), as
 * soon as there is one or after POLL_SECONDS with none (an empty answer). A camera raises an
 * alarm with GET /alarm.php?uid=<UID>&chan=<channel from 0>&type=<type>; each phone subscribed
 * to that UID (/pd.php) gets "[name][chan][type][time]".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.video.h264.Base64;

import common.util.RC4Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {
	public static final String KEY = "RC4_KEY_PLACEHOLDER";
	public static final int POLL_SECONDS = 20;

	public static class Account {
		public int id;
		public String number;
		public String email;
		public String password;
		public String token = "";
		public final Map<Integer, String> friends = new LinkedHashMap<Integer, String>();
		public final LinkedHashSet<Integer> requestsFrom = new LinkedHashSet<Integer>();
		public final LinkedHashSet<Integer> shared = new LinkedHashSet<Integer>();
	}

	public static class Device {
		public int id;
		public int owner;
		public String address;
		public String name;
		public String user;
		public String password;
		public String chans;
		public final LinkedHashSet<Integer> sharedWith = new LinkedHashSet<Integer>();
	}

	public final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	public final Map<Integer, Device> devices = new LinkedHashMap<Integer, Device>();
	// WeChat share id -> device id
	public final Map<String, Integer> shareIds = new HashMap<String, Integer>();
	// password resets asked for, by e-mail
	public final List<String> resets = new ArrayList<String>();
	// push token -> language, and -> subscribed UID -> camera name
	public final Map<String, String> phones = new HashMap<String, String>();
	public final Map<String, Map<String, String>> alarms = new HashMap<String, Map<String, String>>();
	// the push server's requests, their paths in the order they came
	public final List<String> pushRequests = new java.util.concurrent.CopyOnWriteArrayList<String>();
	private final Map<String, ArrayDeque<String>> notices = new HashMap<String, ArrayDeque<String>>();
	private int nextId = 1;
	private final HttpServer server;

	public CloudServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new CloudServer(Integer.parseInt(args[0]));
		System.out.println("cloud stand-in on 127.0.0.1:" + args[0]);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A new account; its number is 10 digits. */
	public synchronized Account addAccount(String email, String password) {
		Account a = new Account();
		a.id = nextId++;
		a.number = String.valueOf(1000000000L + a.id);
		a.email = email;
		a.password = password;
		accounts.put(a.id, a);
		return a;
	}

	public synchronized Device addDevice(Account owner, String address, String name, String user, String password, String chans) {
		Device d = new Device();
		d.id = nextId++;
		d.owner = owner.id;
		d.address = address;
		d.name = name;
		d.user = user;
		d.password = password;
		d.chans = chans;
		devices.put(d.id, d);
		return d;
	}

	public synchronized void befriend(Account a, Account b) {
		a.friends.put(b.id, b.number);
		b.friends.put(a.id, a.number);
	}

	/** Queues a notice for the phone of that push token. */
	public synchronized void push(String token, String notice) {
		if (token == null || token.length() == 0) {
			return;
		}
		ArrayDeque<String> queue = notices.get(token);
		if (queue == null) {
			notices.put(token, queue = new ArrayDeque<String>());
		}
		queue.add(notice);
		notifyAll();
	}

	/** The notices waiting for a token, waiting up to timeoutMillis for one. */
	public synchronized List<String> poll(String token, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		ArrayDeque<String> queue;
		while (((queue = notices.get(token)) == null || queue.isEmpty()) && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		List<String> out = new ArrayList<String>();
		if (queue != null) {
			out.addAll(queue);
			queue.clear();
		}
		return out;
	}

	/** A camera's alarm, to each phone subscribed to its UID. */
	public synchronized void raiseAlarm(String uid, int chan, String type) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (Map.Entry<String, Map<String, String>> phone : alarms.entrySet()) {
			String name = phone.getValue().get(uid);
			if (name != null) {
				push(phone.getKey(), "[" + name + "][" + chan + "][" + type + "][" + time + "]");
			}
		}
	}

	// --- the cipher of the account server and of the push server

	public static String enc(String plain) {
		StringBuilder sb = new StringBuilder();
		for (byte b : RC4Test.RC4(utf8(plain), KEY)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	public static String dec(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(RC4Test.RC4(data, KEY), java.nio.charset.StandardCharsets.UTF_8);
	}

	private static byte[] utf8(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");

	private static Map<String, String> request(String body) {
		Map<String, String> values = new HashMap<String, String>();
		Matcher m = FIELD.matcher(body);
		while (m.find()) {
			values.put(m.group(1), dec(m.group(2)));
		}
		return values;
	}

	private static String answer(String... keysAndValues) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"").append(enc(keysAndValues[i + 1])).append('"');
		}
		return sb.append('}').toString();
	}

	// --- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body;
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/poll.php")) {
				body = String.join("\n", poll(query.get("token"), POLL_SECONDS * 1000L));
			} else if (path.equals("/alarm.php")) {
				raiseAlarm(query.get("uid"), Integer.parseInt(query.get("chan")), query.get("type"));
				body = "1";
			} else if (query.containsKey("c")) {
				String plain = new String(RC4Test.RC4(Base64.decode(query.get("c").getBytes()), KEY), java.nio.charset.StandardCharsets.UTF_8);
				body = new String(Base64.encode(RC4Test.RC4(utf8(push(path, plain.split("\\|", -1))), KEY)));
			} else {
				body = account(path, request(buf.toString("UTF-8")));
			}
		} catch (Exception e) {
			body = answer("re", "-1");
		}
		byte[] out = utf8(body == null ? "" : body);
		ex.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				// c= carries Base64 as it is, '+' included
				values.put(pair.substring(0, eq), pair.startsWith("c=") ? pair.substring(2) : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	// --- the push server

	private synchronized String push(String path, String[] f) {
		pushRequests.add(path);
		if (path.equals("/pi.php")) {
			phones.put(f[0], f[2]);
			return "1";
		}
		if (path.equals("/pa.php")) {
			alarms.remove(f[0]);
			return "1";
		}
		if (path.equals("/pd.php")) {
			if (f.length == 4 && f[3].equals("0")) {
				Map<String, String> subs = alarms.get(f[2]);
				if (subs != null) {
					subs.remove(f[1]);
				}
				return "4";
			}
			if (f.length == 7 && f[6].equals("1")) {
				Map<String, String> subs = alarms.get(f[3]);
				if (subs == null) {
					alarms.put(f[3], subs = new HashMap<String, String>());
				}
				subs.put(f[1], f[2]);
				return "2";
			}
			return "3";
		}
		return "-1";
	}

	// --- the account server

	private Account byId(String id) {
		try {
			return accounts.get(Integer.parseInt(id));
		} catch (Exception e) {
			return null;
		}
	}

	private Account byLogin(String login) {
		for (Account a : accounts.values()) {
			if (a.email.equalsIgnoreCase(login) || a.number.equals(login)) {
				return a;
			}
		}
		return null;
	}

	private Device ownDevice(Account a, String id) {
		try {
			Device d = devices.get(Integer.parseInt(id));
			return d != null && d.owner == a.id ? d : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean has(Map<String, String> r, String... keys) {
		for (String k : keys) {
			if (r.get(k) == null || r.get(k).length() == 0) {
				return false;
			}
		}
		return true;
	}

	private synchronized String account(String path, Map<String, String> r) {
		switch (path) {
		case "/cancel.php":
			for (Account a : accounts.values()) {
				if (a.token.equals(r.get("token"))) {
					a.token = "";
				}
			}
			return answer("re", "1");
		case "/sign.php": {
			if (!has(r, "ui", "up")) {
				return answer("re", "3");
			}
			Account a = byLogin(r.get("ui"));
			if (a == null || !a.password.equals(r.get("up"))) {
				return answer("re", "2");
			}
			String token = r.get("token") == null ? "" : r.get("token");
			if (a.token.length() > 0 && !a.token.equals(token)) {
				push(a.token, "Your account signed in on another phone|mtype=sign");
			}
			bind(a, token);
			takeShare(a, r.get("shareid"));
			return answer("re", "1", "ud", String.valueOf(a.id), "dlist", dlist(a), "plist", "", "slist", slist(a), "flist", flist(a));
		}
		case "/reg.php": {
			if (!has(r, "up", "email")) {
				return answer("re", "3");
			}
			if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return answer("re", "2");
			}
			if (byLogin(r.get("email")) != null) {
				return answer("re", "4");
			}
			Account a = addAccount(r.get("email"), r.get("up"));
			takeShare(a, r.get("tempid"));
			return answer("re", "1", "ui", a.number, "ud", String.valueOf(a.id), "slist", slist(a));
		}
		case "/getpwd.php": {
			String email = r.get("email");
			if (email == null || email.length() == 0) {
				return answer("re", "3");
			}
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return answer("re", "2");
			}
			Account a = byLogin(email);
			if (a == null || !a.email.equalsIgnoreCase(email)) {
				return answer("re", "4");
			}
			resets.add(a.email);
			return answer("re", "1");
		}
		}
		Account me = byId(r.get("ud"));
		if (me == null) {
			return answer("re", "3");
		}
		switch (path) {
		case "/quit.php":
			me.token = "";
			return answer("re", "1");
		case "/fa_push.php": {
			Account to = byLogin(r.get("ui") == null ? "" : r.get("ui"));
			if (to == null) {
				return answer("re", "4");
			}
			if (to == me) {
				return answer("re", "3");
			}
			if (me.friends.containsKey(to.id)) {
				return answer("re", "5");
			}
			to.requestsFrom.add(me.id);
			push(to.token, "Friend request from " + me.number + "|mtype=fapush;ud=" + to.id + ";ui=" + me.number);
			return answer("re", "1");
		}
		case "/friadd.php":
		case "/frirefuse.php": {
			Account from = byLogin(r.get("ui") == null ? "" : r.get("ui"));
			if (from == null) {
				return answer("re", "4");
			}
			if (me.friends.containsKey(from.id)) {
				return answer("re", "5");
			}
			if (!me.requestsFrom.remove(from.id)) {
				return answer("re", "2");
			}
			if (path.equals("/friadd.php")) {
				befriend(me, from);
				push(from.token, me.number + " accepted your friend request|mtype=friadd;ui=" + me.number);
			} else {
				push(from.token, me.number + " refused your friend request|mtype=frirefuse;ui=" + me.number);
			}
			return answer("re", "1");
		}
		case "/fridel.php": {
			if (!has(r, "flist")) {
				return answer("re", "3");
			}
			for (String id : r.get("flist").split(";")) {
				Account other = byId(id);
				if (other == null || me.friends.remove(other.id) == null) {
					return answer("re", "2");
				}
				other.friends.remove(me.id);
				unshare(me, other);
				unshare(other, me);
				push(other.token, me.number + " deleted you as a friend|mtype=fridel;ui=" + me.number);
			}
			return answer("re", "1");
		}
		case "/friedit.php": {
			Account other = byId(r.get("fuid"));
			if (!has(r, "fname")) {
				return answer("re", "3");
			}
			if (other == null || !me.friends.containsKey(other.id)) {
				return answer("re", "2");
			}
			me.friends.put(other.id, r.get("fname"));
			return answer("re", "1");
		}
		case "/devadd.php":
		case "/devadd_ip.php": {
			boolean ip = path.equals("/devadd_ip.php");
			if (!has(r, "dname", ip ? "devip" : "dev") || (ip && !has(r, "devport"))) {
				return answer("re", "3");
			}
			String address = ip ? r.get("devip") + ":" + r.get("devport") : r.get("dev");
			if (!ip && (address.length() < 10 || address.length() > 30)) {
				return answer("re", "3");
			}
			Device d = addDevice(me, address, r.get("dname"), r.get("duser"), r.get("dpwd"), r.get("dchanums"));
			return answer("re", "1", "devid", String.valueOf(d.id));
		}
		case "/devedit.php":
		case "/devedit_ip.php": {
			Device d = ownDevice(me, r.get("did"));
			if (d == null) {
				return answer("re", "4");
			}
			if (!has(r, "dname")) {
				return answer("re", "3");
			}
			if (path.equals("/devedit_ip.php")) {
				d.address = r.get("devip") + ":" + r.get("devport");
			}
			d.name = r.get("dname");
			d.user = r.get("duser");
			d.password = r.get("dpwd");
			d.chans = r.get("dchanums");
			return answer("re", "1");
		}
		case "/devdel.php": {
			Device d = ownDevice(me, r.get("dlist"));
			if (d == null) {
				return answer("re", "4");
			}
			devices.remove(d.id);
			for (Account a : accounts.values()) {
				if (a.shared.remove(d.id)) {
					push(a.token, d.name + " was deleted|mtype=devdel;dname=" + d.name);
				}
			}
			return answer("re", "1");
		}
		case "/share.php": {
			Device d = ownDevice(me, r.get("id"));
			if (d == null) {
				return answer("re", "5");
			}
			for (String id : r.get("slist") == null ? new String[0] : r.get("slist").split(";")) {
				Account to = byId(id);
				if (to == null || !me.friends.containsKey(to.id)) {
					return answer("re", "4");
				}
				d.sharedWith.add(to.id);
				to.shared.add(d.id);
				push(to.token, me.number + " shared " + d.name + "|mtype=share;did=" + d.id + ";dname=" + d.name + ";duser=" + d.user
						+ ";dpwd=" + d.password + ";dev=" + d.address + ";dchanums=" + d.chans);
			}
			return answer("re", "1");
		}
		case "/share_push.php": {
			Device d = ownDevice(me, r.get("id"));
			if (d == null) {
				return answer("re", "2");
			}
			if (!has(r, "slist")) {
				return answer("re", "3");
			}
			shareIds.put(r.get("slist"), d.id);
			return answer("re", "1");
		}
		}
		return null;
	}

	private void bind(Account a, String token) {
		for (Account other : accounts.values()) {
			if (other.token.equals(token)) {
				other.token = "";
			}
		}
		a.token = token;
	}

	private void takeShare(Account a, String shareId) {
		Integer id = shareId == null ? null : shareIds.get(shareId);
		if (id != null && devices.containsKey(id) && devices.get(id).owner != a.id) {
			a.shared.add(id);
		}
	}

	private void unshare(Account owner, Account from) {
		for (Device d : devices.values()) {
			if (d.owner == owner.id && d.sharedWith.remove(from.id)) {
				from.shared.remove(d.id);
			}
		}
	}

	/** A device as dlist and slist give it: devid|address|name|user|password|channels */
	private static StringBuilder record(Device d) {
		return new StringBuilder().append(d.id).append('|').append(d.address).append('|').append(d.name).append('|')
				.append(d.user).append('|').append(d.password).append('|').append(d.chans);
	}

	private String dlist(Account a) {
		StringBuilder sb = new StringBuilder();
		for (Device d : devices.values()) {
			if (d.owner == a.id) {
				StringBuilder shared = new StringBuilder();
				for (int id : d.sharedWith) {
					shared.append(shared.length() == 0 ? "" : ",").append(id);
				}
				sb.append(record(d)).append('|').append(shared).append(';');
			}
		}
		return sb.toString();
	}

	private String slist(Account a) {
		StringBuilder sb = new StringBuilder();
		for (int id : a.shared) {
			sb.append(record(devices.get(id))).append(';');
		}
		return sb.toString();
	}

	private String flist(Account a) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, String> f : a.friends.entrySet()) {
			sb.append(f.getKey()).append('|').append(accounts.get(f.getKey()).number).append('|').append(f.getValue()).append(';');
		}
		return sb.toString();
	}
}
