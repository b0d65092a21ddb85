/*
 * Stand-in for the app's backend (BaoChunApi's host), which is not available here: a small HTTPS server on
 * 127.0.0.1, with a self-signed key made by the JDK's keytool at its start, that answers every BaoChunApi call from its own in-memory state, seeded from seed.json beside it.
 */
package com.fendador.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	private static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
	private static final List<String> TK = Arrays.asList("/gqInfo/addGQ", "/upload", "/member/uploadAvatar",
			"/member/downloadAvatar", "/contentAction/addComment", "/contentAction/listMyComments",
			"/contentAction/addFavour", "/contentAction/deleteFavour", "/contentAction/addCollect",
			"/contentAction/deleteCollect", "/contentAction/listMyCollects", "/member/listMyPushes",
			"/member/myPushDetail", "/member/listMyContractItems");
	private static final String[] GQ_KEYS = {"type", "catId", "proName", "contactPerson", "tel", "addr", "caizhi",
			"spec", "effective", "count", "countUnit", "chandi", "price", "priceHan"};
	private static final int[] COLOURS = {0x4A90D9, 0xE67E22, 0x27AE60, 0x8E44AD, 0xC0392B, 0x16A085};

	private final JSONObject seed;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, JSONObject> articles = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> devices = new LinkedHashMap<>();
	private final List<JSONObject> comments = new ArrayList<>();
	private final List<JSONObject> posts = new ArrayList<>();
	private final Map<String, List<JSONObject>> collects = new HashMap<>();
	private final Map<String, Set<String>> favours = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int nextId = 100;
	public static final String KEY_PASSWORD = "backend";
	private HttpServer http;
	private File keyStore;
	private volatile boolean down, empty;

	public BackendServer() {
		try {
			seed = JSON.parseObject(new String(read(getClass().getResourceAsStream("seed.json")), UTF8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Object u : seed.getJSONArray("users"))
			users.put(((JSONObject) u).getString("id"), (JSONObject) u);
		for (Object a : seed.getJSONArray("articles"))
			articles.put(((JSONObject) a).getString("id"), (JSONObject) a);
		for (Object c : seed.getJSONArray("comments")) {
			((JSONObject) c).put("id", String.valueOf(nextId++));
			comments.add((JSONObject) c);
		}
		for (Object g : seed.getJSONArray("gq"))
			posts.add((JSONObject) g);
	}

	/**
	 * Listens on a free loopback port, over TLS with a key for 127.0.0.1 (see getKeyStore) made once per JVM: a
	 * JVM's default SSL context keeps the first trust store it reads, so every server in it shows the same key.
	 */
	public void start() throws IOException {
		File keys = new File(System.getProperty("java.io.tmpdir"), "backend-" + ProcessHandle.current().pid() + ".p12");
		try {
			if (!keys.exists()) {
				keys.deleteOnExit();
				Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
						"backend", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
						"-validity", "30", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", KEY_PASSWORD)
						.inheritIO().start();
				if (p.waitFor() != 0)
					throw new IOException("keytool failed");
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys)) {
				ks.load(in, KEY_PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEY_PASSWORD.toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			((HttpsServer) http).setHttpsConfigurator(new HttpsConfigurator(tls));
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
		keyStore = keys;
		http.createContext("/", this::handle);
		http.start();
	}

	/** The PKCS12 store (password KEY_PASSWORD) of the server's key and certificate: a client's trust store. */
	public File getKeyStore() {
		return keyStore;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** While down, every request is answered 503, as by a backend out of service. */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** While empty, every request is answered 204, a success with no body. */
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	/** deviceToken -> deviceType of every syncDeviceInfo received, in arrival order. */
	public synchronized Map<String, String> getDevices() {
		return new LinkedHashMap<>(devices);
	}

	/** The /member/login answer, without HTTP: "tk" is the token, "member" the user. */
	public synchronized JSONObject login(String username, String password) {
		Map<String, String> p = new HashMap<>();
		p.put("username", username);
		p.put("password", password);
		return (JSONObject) route("/member/login", p, new HashMap<String, byte[]>());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		if (down || empty) {
			ex.sendResponseHeaders(down ? 503 : 204, -1);
			ex.close();
			return;
		}
		String path = ex.getRequestURI().getPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> p = new HashMap<>();
		Map<String, byte[]> f = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = read(ex.getRequestBody());
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(new String(body, LATIN1), type.substring(type.indexOf("boundary=") + 9), p, f);
		else
			form(new String(body, UTF8), p);
		Object r;
		int status = 200;
		try {
			r = route(path, p, f);
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = e.toString();
			status = 500;
		}
		if (r == null)
			status = 404;
		else if (r instanceof JSONObject && path.equals("/member/downloadAvatar"))
			status = 401;
		byte[] out = r instanceof byte[] ? (byte[]) r : String.valueOf(r == null ? "Not Found" : r).getBytes(UTF8);
		ex.getResponseHeaders().set("Content-Type", r instanceof JSONObject ? "application/json; charset=UTF-8"
				: r instanceof byte[] ? "application/octet-stream" : "text/html; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Object route(String path, Map<String, String> p, Map<String, byte[]> f) {
		JSONObject me = users.get(tokens.get(p.get("tk")));
		if (me == null && TK.contains(path))
			return res(-401, "登录过期，请重新登录");
		String uid = me == null ? null : me.getString("id"), cid = p.get("contentId");
		JSONObject r = res(0, ""), art = articles.get(cid);
		switch (path) {
		case "/member/syncDeviceInfo":
			devices.put(p.get("deviceToken"), p.get("deviceType"));
			return r;
		case "/member/login": {
			JSONObject u = user(p.get("username"));
			if (u == null || !u.getString("password").equals(p.get("password")))
				return res(1, "用户名或密码错误");
			return signIn(u, "登录成功");
		}
		case "/member/sendMobileCode": {
			String m = String.valueOf(p.get("mobile"));
			int n = seed.getIntValue("smsCodeDigits");
			if (m.length() < n)
				return res(1, "手机号码不正确");
			smsCodes.put(m, m.substring(m.length() - n));
			return res(0, "验证码已发送");
		}
		case "/member/register": {
			String code = smsCodes.get(p.get("mobile"));
			if (code == null || !code.equals(p.get("mobileCode")))
				return res(1, "验证码错误");
			if (user(p.get("username")) != null)
				return res(1, "用户名已存在");
			JSONObject u = new JSONObject();
			for (String k : new String[] {"username", "password", "mobile", "email"})
				u.put(k, p.get(k));
			u.put("id", String.valueOf(nextId++));
			u.put("name", p.get("username"));
			users.put(u.getString("id"), u);
			smsCodes.remove(p.get("mobile"));
			return signIn(u, "注册成功");
		}
		case "/member/uploadAvatar": {
			String pic = store(f.get("avatarPic"), p.get("avatarPic"));
			if (pic.isEmpty())
				return res(1, "上传失败");
			me.put("avatar", pic);
			r = res(0, "上传成功");
			r.put("avatarUrl", abs(pic));
			return r;
		}
		case "/member/downloadAvatar": {
			JSONObject u = users.get(p.get("id"));
			return u == null ? null : files.get(u.getString("avatar"));
		}
		case "/member/listMyPushes":
			return page(r, "contents", list(me, "pushes"), p.get("pageno"), p.get("pagesize"));
		case "/member/myPushDetail":
			for (Object m : list(me, "pushes"))
				if (((JSONObject) m).getString("id").equals(p.get("id")))
					return r.fluentPut("data", m);
			return res(1, "消息不存在");
		case "/member/listMyContractItems":
			return page(r, "items", list(me, "items"), p.get("pageno"), p.get("pagesize"));
		case "/upload": {
			String file = store(f.get("file"), p.get("file"));
			return file.isEmpty() ? res(1, "上传失败") : r.fluentPut("url", abs(file));
		}
		case "/content/listContents": {
			JSONObject c = seed.getJSONObject("catalogs").getJSONObject(p.get("catalogId"));
			if (c == null)
				return res(1, "栏目不存在");
			List<JSONObject> rows = new ArrayList<>();
			JSONObject ad = c.getJSONObject("ad");
			if (ad != null) {
				JSONArray imgs = new JSONArray();
				for (Object img : ad.getJSONArray("imgs"))
					imgs.add(new JSONObject().fluentPut("imgPath", img));
				rows.add(new JSONObject().fluentPut("type", "carouselAd").fluentPut("id", ad.get("id")).fluentPut("adImages", imgs));
			}
			for (Object id : c.getJSONArray("rows"))
				rows.add(row((String) id));
			return page(r, "contents", rows, p.get("pageno"), p.get("pagesize"));
		}
		case "/content/articlePage":
			return art == null ? res(1, "文章不存在") : r.fluentPut("url", abs("/content/page/" + cid + ".html"));
		case "/content/contentDetail": {
			if (art == null)
				return res(1, "文章不存在");
			JSONObject d = row(cid);
			d.remove("type");
			d.put("source", art.getString("source"));
			d.put("content", "<p>" + art.getString("content") + "</p>");
			d.put("favourCount", favours.containsKey(cid) ? favours.get(cid).size() : 0);
			d.put("commentCount", comments(cid, null).size());
			return r.fluentPut("data", d);
		}
		case "/content/listComments":
			return r.fluentPut("comments", page(new JSONObject(), "data", comments(cid, null), p.get("pageno"), p.get("pagesize")));
		case "/contentAction/listMyComments":
			return r.fluentPut("comments", page(new JSONObject(), "data", comments(null, uid), p.get("pageno"), p.get("pagesize")));
		case "/contentAction/addComment":
			if (art == null)
				return res(1, "文章不存在");
			comments.add(0, new JSONObject().fluentPut("id", String.valueOf(nextId++)).fluentPut("contentId", cid)
					.fluentPut("userId", uid).fluentPut("comment", p.get("comment")).fluentPut("dateCreated", now()));
			return res(0, "评论成功");
		case "/contentAction/addFavour":
			if (art == null)
				return res(1, "文章不存在");
			if (!favours.containsKey(cid))
				favours.put(cid, new HashSet<String>());
			favours.get(cid).add(uid);
			return res(0, "点赞成功");
		case "/contentAction/deleteFavour":
			if (favours.containsKey(cid))
				favours.get(cid).remove(uid);
			return res(0, "已取消点赞");
		case "/contentAction/addCollect":
		case "/contentAction/deleteCollect": {
			if (art == null && path.endsWith("addCollect"))
				return res(1, "文章不存在");
			if (!collects.containsKey(uid))
				collects.put(uid, new ArrayList<JSONObject>());
			List<JSONObject> mine = collects.get(uid);
			mine.removeIf(c -> c.getString("contentId").equals(cid));
			if (path.endsWith("deleteCollect"))
				return res(0, "已取消收藏");
			mine.add(0, new JSONObject().fluentPut("contentId", cid).fluentPut("contentTitle", art.getString("title"))
					.fluentPut("dateCreated", now()));
			return res(0, "收藏成功");
		}
		case "/contentAction/listMyCollects": {
			List<JSONObject> mine = collects.get(uid);
			return r.fluentPut("collects", page(new JSONObject(), "data", mine == null ? new ArrayList<JSONObject>() : mine,
					p.get("pageno"), p.get("pagesize")));
		}
		case "/gqInfo/listGQCatalogs":
			return r.fluentPut("data", seed.getJSONArray("gqCatalogs"));
		case "/gqInfo/addGQ": {
			if (catalogName(p.get("catId")) == null)
				return res(1, "请选择分类");
			JSONObject g = new JSONObject();
			for (String k : GQ_KEYS)
				g.put(k, p.containsKey(k) ? p.get(k) : "");
			g.put("id", String.valueOf(nextId++));
			g.put("addTime", now());
			g.put("picFile", store(f.get("picFile"), p.get("picFile")));
			posts.add(0, g);
			return res(0, "发布成功");
		}
		case "/gqInfo/listGQ": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : posts)
				if (g.getString("type").equals(p.get("type"))
						&& (num(p.get("catId")) <= 0 || g.getString("catId").equals(p.get("catId"))))
					l.add(gq(g));
			return page(r, "contents", l, p.get("pageNo"), p.get("pageSize"));
		}
		case "/gqInfo/showGQ":
			for (JSONObject g : posts)
				if (g.getString("id").equals(p.get("id")))
					return r.fluentPut("data", gq(g));
			return res(1, "信息不存在");
		case "/futures/markets":
			return r.fluentPut("markets", seed.getJSONArray("markets"));
		case "/futures/listFutures":
		case "/futures/futuresDetail": {
			JSONArray l = new JSONArray();
			for (Object o : seed.getJSONArray("futures")) {
				JSONObject q = ((JSONObject) o).clone();
				float open = q.getFloatValue("open");
				q.put("rise", Math.round((q.getFloatValue("price") - open) / open * 10000) / 100f);
				q.put("updateTime", seed.getString("quoteTime"));
				if (q.getString("market").equals(p.get("market")))
					l.add(q);
				if (q.getString("code").equals(p.get("code")))
					return r.fluentPut("futures", q);
			}
			return path.endsWith("listFutures") ? r.fluentPut("futuresList", l) : res(1, "合约不存在");
		}
		case "/app_version/new/android":
			r.putAll(seed.getJSONObject("version"));
			return r;
		case "/news/languages":
			return r.fluentPut("languages", seed.getJSONArray("languages"));
		}
		if (path.startsWith("/img/"))
			return png(COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)]);
		if (path.startsWith("/files/"))
			return files.get(path);
		art = articles.get(path.replaceAll("^/content/page/(\\w+)\\.html$", "$1"));
		if (art == null)
			return null;
		return "<html><head><meta charset=\"utf-8\"><title>" + art.getString("title") + "</title></head><body><h3>"
				+ art.getString("title") + "</h3><p>" + art.getString("publishDate") + " " + art.getString("source")
				+ "</p><p>" + art.getString("content") + "</p></body></html>";
	}

	private JSONObject signIn(JSONObject u, String message) {
		String tk = UUID.randomUUID().toString().replace("-", "");
		tokens.put(tk, u.getString("id"));
		JSONObject member = new JSONObject();
		for (String k : new String[] {"id", "username", "name", "email", "mobile"})
			member.put(k, u.getString(k));
		member.put("uid", u.getString("id"));
		member.put("avatarUrl", u.containsKey("avatar") ? abs(u.getString("avatar")) : "");
		return res(0, message).fluentPut("tk", tk).fluentPut("member", member);
	}

	private JSONObject user(String username) {
		for (JSONObject u : users.values())
			if (u.getString("username").equals(username))
				return u;
		return null;
	}

	private JSONObject row(String id) {
		JSONObject c = seed.getJSONObject("catalogs").getJSONObject(id), a = articles.get(id);
		if (c != null)
			return new JSONObject().fluentPut("type", "catalog").fluentPut("id", id).fluentPut("name", c.getString("name"));
		return new JSONObject().fluentPut("type", "article").fluentPut("id", id).fluentPut("title", a.getString("title"))
				.fluentPut("publishDate", a.getString("publishDate"))
				.fluentPut("titleImagePath", a.containsKey("img") ? a.getString("img") : "");
	}

	/** Comments on one content or by one user, newest first, as CommentBean rows. */
	private List<JSONObject> comments(String contentId, String userId) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : comments)
			if (c.getString("contentId").equals(contentId) || c.getString("userId").equals(userId)) {
				JSONObject o = c.clone();
				o.put("contentTitle", articles.get(c.getString("contentId")).getString("title"));
				JSONObject u = users.get(c.getString("userId"));
				o.put("userNickName", u.getString("name"));
				l.add(o);
			}
		return l;
	}

	private JSONObject gq(JSONObject g) {
		JSONObject o = g.clone();
		o.put("catalogName", catalogName(g.getString("catId")));
		o.put("picFile", abs(g.getString("picFile")));
		return o;
	}

	private String catalogName(String catId) {
		for (Object c : seed.getJSONArray("gqCatalogs"))
			if (((JSONObject) c).getString("id").equals(catId))
				return ((JSONObject) c).getString("catalogName");
		return null;
	}

	/** Keeps an uploaded file and returns its path on this server, or "" for no (or an empty) file. */
	private String store(byte[] data, String fileName) {
		if (data == null || data.length == 0)
			return "";
		String path = "/files/" + nextId++ + fileName.replaceAll("^.*?(\\.\\w+)?$", "$1");
		files.put(path, data);
		return path;
	}

	private String abs(String path) {
		return path.isEmpty() ? "" : "https://127.0.0.1:" + getPort() + path;
	}

	private static List<?> list(JSONObject user, String key) {
		return user.containsKey(key) ? user.getJSONArray(key) : new ArrayList<Object>();
	}

	/** Puts page pageno (from 1; all when absent) of size pagesize (default 10) under key, and hasNext. */
	private static JSONObject page(JSONObject r, String key, List<?> all, String pageno, String pagesize) {
		int n = num(pageno), size = num(pagesize) > 0 ? num(pagesize) : 10;
		int to = n > 0 ? Math.min(all.size(), n * size) : all.size(), from = n > 0 ? Math.min(to, (n - 1) * size) : 0;
		return r.fluentPut(key, new ArrayList<Object>(all.subList(from, to))).fluentPut("hasNext", to < all.size());
	}

	private static JSONObject res(int code, String message) {
		return new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("code", code).fluentPut("message", message);
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s != null)
			for (String kv : s.split("&"))
				if (kv.indexOf('=') > 0)
					p.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"),
							URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
	}

	/** multipart/form-data, body read as ISO-8859-1 so each char is one byte: text parts into p, files into f. */
	private static void multipart(String body, String boundary, Map<String, String> p, Map<String, byte[]> f) {
		String d = "--" + boundary;
		for (int i = body.indexOf(d), next; i >= 0 && (next = body.indexOf("\r\n" + d, i + d.length())) >= 0; i = next + 2) {
			String part = body.substring(i + d.length() + 2, next);
			int h = part.indexOf("\r\n\r\n");
			String name = attr(part.substring(0, h), "name"), file = attr(part.substring(0, h), "filename");
			byte[] data = part.substring(h + 4).getBytes(LATIN1);
			if (file != null)
				f.put(name, data);
			p.put(name, file != null ? file : new String(data, UTF8));
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0)
			return null;
		i += key.length() + 4;
		return new String(head.substring(i, head.indexOf('"', i)).getBytes(LATIN1), UTF8);
	}

	/** A 120x80 PNG of one colour. */
	private static byte[] png(int rgb) {
		int w = 120, h = 80, line = 1 + w * 3;
		byte[] raw = new byte[h * line];
		for (int i = 0; i < raw.length; i++)
			if (i % line > 0)
				raw[i] = (byte) (rgb >> (16 - (i % line - 1) % 3 * 8));
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			DeflaterOutputStream def = new DeflaterOutputStream(z);
			def.write(raw);
			def.close();
			DataOutputStream o = new DataOutputStream(out);
			o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
			chunk(o, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
			chunk(o, "IDAT", z.toByteArray());
			chunk(o, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(LATIN1));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
