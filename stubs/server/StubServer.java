/*
 * Stand-in for the app's HTTPS API server, which can't be had here: every /v1/ endpoint the app
 * calls, on 127.0.0.1:8766 with the key the build makes in stub.p12 (-Dstub.keystore; the build's hosts file points the host names the code writes at this
 * machine, so the Host header is ignored; -Dstub.ip=127.0.0.N picks another loopback address). It works on in-memory state that starts empty: members,
 * tokens and SMS codes, profiles and certification, posts, likes, collects, comments, follows, the
 * messages derived from them, nearby search, uploaded files (served back under /files/), and the
 * classroom, whose courses, teachers, categories and slides are read from stubs/server/classroom.json.
 * Replies are {"code":200,"data":...}; a refusal is HTTP 200 with another code and a "message".
 * The "SMS" codes are written to System.out.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	public static final int PORT = 8766;
	static final String IP = System.getProperty("stub.ip", "127.0.0.1");
	/** Base of the URLs of stored files. */
	static final String FILES = "https://api.example:" + PORT + "/files/";
	static final String CLASSROOM_FILE = "stubs/server/classroom.json";
	/** The running HttpServer, kept JVM-wide: each Robolectric sandbox loads its own copy of this class. */
	private static final String GLOBAL_KEY = "server.StubServer.http";
	private static StubServer running;

	private final HttpsServer http;
	private final Random random = new Random();
	// state; members, posts, comments and notices are never removed, so their id is their index + 1
	private final List<JSONObject> members = new ArrayList<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<JSONObject> posts = new ArrayList<>();
	private final List<JSONObject> comments = new ArrayList<>();
	private final List<JSONObject> notices = new ArrayList<>();
	private final List<JSONObject> likes = new ArrayList<>(), stars = new ArrayList<>(), follows = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private JSONObject classroom;
	private int seq;

	private StubServer() throws IOException, GeneralSecurityException {
		reset();
		http = HttpsServer.create(new InetSocketAddress(IP, PORT), 0);
		char[] pass = "stubpass".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.p12"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		http.setHttpsConfigurator(new HttpsConfigurator(tls));
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StubServer");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/**
	 * Starts the server and returns it; later calls return the running instance. A copy of this
	 * class in another class loader (another Robolectric sandbox) takes the port over, with fresh state.
	 */
	public static synchronized StubServer start() {
		Object other = System.getProperties().get(GLOBAL_KEY);
		if (running != null && other == running.http) return running;
		if (other instanceof HttpServer) ((HttpServer) other).stop(0); // another class loader's copy took over
		try {
			running = new StubServer();
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("cannot listen on " + IP + ":" + PORT, e);
		}
		System.getProperties().put(GLOBAL_KEY, running.http);
		return running;
	}

	public static void main(String[] args) {
		start();
		System.out.println("StubServer listening on https://" + IP + ":" + PORT + "/ (the app's API host names on port " + PORT + ")");
	}

	// ---- for tests ----

	/** Back to the starting state: no members, posts or files; the classroom read again. */
	public synchronized void reset() {
		for (List<?> l : Arrays.asList(members, posts, comments, notices, likes, stars, follows)) l.clear();
		tokens.clear();
		codes.clear();
		files.clear();
		seq = 0;
		try {
			classroom = JSON.parseObject(new String(Files.readAllBytes(Paths.get(CLASSROOM_FILE)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + CLASSROOM_FILE + " (run from the project root)", e);
		}
		for (String list : new String[]{"teachers", "courses", "carousel", "classroom"})
			for (Object o : classroom.getJSONArray(list))
				for (String key : new String[]{"avatar", "pic", "slide_pic"}) {
					String name = ((JSONObject) o).getString(key);
					if (name != null && !name.isEmpty()) {
						files.put(name, image(name, "png"));
						((JSONObject) o).put(key, FILES + name);
					}
				}
	}

	/** The last SMS code made for the phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** The member id of the phone, or 0. */
	public synchronized int memberId(String phone) {
		JSONObject m = byMobile(phone);
		return m == null ? 0 : m.getIntValue("member_id");
	}

	/** The stored profile of the phone's member with its counts (no password), or null. */
	public synchronized JSONObject member(String phone) {
		JSONObject m = byMobile(phone);
		return m == null ? null : profile(m, 0);
	}

	/** Every post, newest first, as the feed shows it to a visitor. */
	public synchronized JSONArray posts() {
		JSONArray out = new JSONArray();
		for (JSONObject p : newestFirst(posts, p -> true)) out.add(postView(p, 0, false));
		return out;
	}

	/** Every comment record {id, comment_type, target, member_id, pre_id, content, created}, oldest first. */
	public synchronized JSONArray comments() {
		return JSON.parseArray(JSON.toJSONString(comments));
	}

	public synchronized boolean follows(int fromMemberId, int toMemberId) {
		return following(fromMemberId, toMemberId);
	}

	/** Registers a member as /v1/codes/get plus /v1/register would; returns its id. */
	public synchronized int register(String phone, String password) {
		dispatch("/v1/codes/get", form("phone", phone));
		JSONObject r = dispatch("/v1/register", form("member_mobile", phone, "member_passwd", password, "verify_code", codes.get(phone), "is_worker", "0", "type", "0"));
		if (r.getIntValue("code") != 200) throw new IllegalStateException(r.getString("message"));
		return memberId(phone);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int status = 200;
			String type = "application/json;charset=utf-8";
			byte[] body;
			if (path.startsWith("/files/")) {
				synchronized (this) {
					body = file(path.substring("/files/".length()));
				}
				if (body == null) {
					status = 404;
					body = JSON.toJSONString(fail(404, "文件不存在")).getBytes(StandardCharsets.UTF_8);
				} else {
					type = contentType(path);
				}
			} else {
				Form form = Form.read(ex.getRequestBody(), ex.getRequestHeaders().getFirst("Content-Type"));
				JSONObject reply;
				synchronized (this) {
					reply = dispatch(path, form);
				}
				if (reply == null) {
					status = 404;
					reply = fail(404, "没有这个接口");
				}
				System.out.println("StubServer: " + ex.getRequestMethod() + " " + path + " -> " + reply.get("code"));
				body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** The calls that act for the token's member. */
	private static final List<String> MEMBER_ONLY = Arrays.asList("/v1/checkFirstLogin", "/v1/updatePwd", "/v1/user/updateMeiyoNo",
			"/v1/user/setMemberState", "/v1/user/updateUserAuthInfo", "/v1/user/updatenickname", "/v1/user/updateIntroduction",
			"/v1/user/updateCity", "/v1/user/updateAvatar", "/v1/user/updatePrice", "/v1/user/updateSex", "/v1/user/updateWorkerPosition",
			"/v1/user/updateRestDay", "/v1/user/updateShopInfo", "/v1/user/updateSite", "/v1/user/followUser", "/v1/user/mylikeslist",
			"/v1/user/myfanslist", "/v1/user/mydynamicstarlist", "/v1/media/upload", "/v1/dynamic", "/v1/dynamic/handle", "/v1/comment",
			"/v1/msg/likeOrFollowMsg", "/v1/msg/getDynamicReplyMsg", "/v1/msg/getSystemMsg");

	/** The reply to one call, or null for an unknown path. */
	private JSONObject dispatch(String path, Form f) {
		Integer meId = tokens.get(f.get("token", ""));
		JSONObject me = meId == null ? null : memberOf(meId);
		int my = me == null ? 0 : meId;
		if (me == null && MEMBER_ONLY.contains(path)) {
			JSONObject r = fail(401, "登录已失效，请重新登录");
			if (path.startsWith("/v1/msg/")) r.put("data", new JSONArray());
			return r;
		}
		switch (path) {
			// ---- account ----
			case "/v1/user/getUserRegisterState": {
				JSONArray data = new JSONArray();
				for (String mobile : f.get("mobiles", "").split(","))
					data.add(obj("mobile", mobile, "is_mobile", wellFormed(mobile) ? "0" : "1", "is_registe", byMobile(mobile) != null ? "0" : "1"));
				return ok(data);
			}
			case "/v1/codes/get": {
				String phone = f.get("phone", "");
				if (!wellFormed(phone)) return fail(400, "手机号格式有误");
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(phone, code);
				System.out.println("SMS to " + phone + ": " + code);
				return ok(null);
			}
			case "/v1/register": {
				String phone = f.get("member_mobile", ""), passwd = f.get("member_passwd", "");
				if (!wellFormed(phone)) return fail(400, "手机号格式有误");
				if (byMobile(phone) != null) return fail(400, "该手机号已注册");
				if (!f.get("verify_code", "").equals(codes.get(phone))) return fail(400, "验证码错误");
				if (passwd.isEmpty()) return fail(400, "请设置密码");
				int id = members.size() + 1;
				members.add(obj("member_id", id, "member_mobile", phone, "passwd", passwd,
						"nickname", phone.substring(0, 3) + "****" + phone.substring(7), "sex", 0, "sign", "", "city", "", "birthday", "",
						"user_type", f.getInt("type", 0), "is_worker", f.getInt("is_worker", 0), "appmode", 0, "w_member_id", 0,
						"type", 0, "rest", "0", "first_login", true, "create_time", now()));
				notice(id, "注册成功", "欢迎加入，完善资料后可以发布动态、关注和评论。");
				return ok(obj("member_id", id));
			}
			case "/v1/login":
			case "/v1/loginsms": {
				JSONObject m = byMobile(f.get("member_mobile", ""));
				if (m == null) return fail(400, "该手机号未注册");
				if (path.equals("/v1/login") ? !m.getString("passwd").equals(f.get("member_passwd", ""))
						: !f.get("member_sms", "").equals(codes.get(m.getString("member_mobile")))) {
					return fail(400, path.equals("/v1/login") ? "手机号或密码错误" : "验证码错误");
				}
				return ok(session(m, newToken(m)));
			}
			case "/v1/checkFirstLogin":
				// asked once after registering, unless the member got certified first
				if (me.getBooleanValue("first_login") && me.getIntValue("w_member_id") == 0) {
					me.put("first_login", false);
					return ok(obj("first_login", 1));
				}
				return fail(201, "不是首次登录");
			case "/v1/forget": {
				JSONObject m = byMobile(f.get("member_mobile", ""));
				if (m == null) return fail(400, "该手机号未注册");
				if (!f.get("verify_code", "").equals(codes.get(m.getString("member_mobile")))) return fail(400, "验证码错误");
				if (f.get("member_passwd", "").isEmpty()) return fail(400, "请设置密码");
				m.put("passwd", f.get("member_passwd"));
				return ok(null);
			}
			case "/v1/updatePwd":
				if (!me.getString("passwd").equals(f.get("old_pwd", ""))) return fail(400, "原密码错误");
				if (f.get("new_pwd", "").isEmpty()) return fail(400, "请输入新密码");
				me.put("passwd", f.get("new_pwd"));
				return ok(null);
			case "/v1/user/updateMeiyoNo": {
				String no = f.get("meiyono", "");
				if (no.isEmpty()) return fail(400, "请输入号码");
				for (JSONObject m : members) if (m != me && no.equals(m.getString("meiyono"))) return fail(400, "该号码已被使用");
				return update(me, "meiyono", no);
			}
			case "/v1/user/setMemberState": {
				int mode = f.getInt("appmode", -1);
				if (mode != 0 && mode != 1) return fail(400, "身份参数有误");
				if (mode == 1 && me.getIntValue("w_member_id") == 0) return fail(400, "请先认证成为美业人");
				me.put("appmode", mode);
				return ok(session(me, f.get("token")));
			}
			case "/v1/user/updateUserAuthInfo": {
				String[][] fields = {{"avatar", "avatar"}, {"nickname", "nickname"}, {"sign", "sign"}, {"rest", "rest"}, {"storename", "store_name"},
						{"storeaddress", "store_address"}, {"storeaddressmore", "store_addressmore"}, {"price", "store_price"}, {"city", "city"}, {"storepic", "store_pic"}};
				if (f.get("rest") != null && !f.get("rest").matches("[0-7](,[0-7])*")) return fail(400, "休息日有误");
				for (String[] p : fields) if (f.get(p[0], null) != null) me.put(p[1], f.get(p[0]));
				// skillType counts the jobs from 0; "type" (like updateWorkerPosition's positionIndex) from 1
				me.put("type", f.getInt("skillType", me.getIntValue("type") - 1) + 1);
				me.put("sex", f.getInt("sex", me.getIntValue("sex")));
				site(me, f);
				me.put("is_worker", 1);
				me.put("w_member_id", my);
				me.put("first_login", false);
				notice(my, "认证成功", "你的美业人认证资料已通过，可以切换为美业人身份。");
				return ok(session(me, f.get("token")));
			}
			// ---- profile ----
			case "/v1/user/updatenickname":
				return update(me, "nickname", f.get("nickname", ""));
			case "/v1/user/updateIntroduction":
				return update(me, "sign", f.get("introduction", ""));
			case "/v1/user/updateCity":
				return update(me, "city", f.get("nickname", ""));
			case "/v1/user/updateAvatar":
				return update(me, "avatar", f.get("avatar", ""));
			case "/v1/user/updatePrice":
				return update(me, "store_price", f.get("price", ""));
			case "/v1/user/updateSex":
				if (f.getInt("sex", -1) < 0) return fail(400, "性别参数有误");
				return update(me, "sex", f.getInt("sex", 0));
			case "/v1/user/updateWorkerPosition":
				if (f.getInt("positionIndex", -1) < 0) return fail(400, "职业参数有误");
				me.put("position", f.get("position", ""));
				return update(me, "type", f.getInt("positionIndex", 0));
			case "/v1/user/updateRestDay":
				if (!f.get("rest", "").matches("[0-7](,[0-7])*")) return fail(400, "休息日有误");
				return update(me, "rest", f.get("rest"));
			case "/v1/user/updateShopInfo":
				if (f.get("storename", "").isEmpty()) return fail(400, "请填写店名");
				me.put("store_pic", f.get("storepic", ""));
				return update(me, "store_name", f.get("storename"));
			case "/v1/user/updateSite":
				if (!site(me, f)) return fail(400, "位置有误");
				me.put("store_address", f.get("area", ""));
				me.put("store_addressmore", f.get("storeaddressmore", ""));
				return update(me, "city", f.get("city", me.getString("city")));
			case "/v1/user/getUserInfo": {
				JSONObject m = f.get("user_id", null) != null ? memberOf(f.getInt("user_id", 0))
						: f.get("member_id", null) != null ? memberOf(f.getInt("member_id", 0)) : me;
				return m == null ? fail(400, "用户不存在") : ok(profile(m, my));
			}
			case "/v1/user/getUserDynamicList": {
				JSONObject m = f.get("user_id", null) != null ? memberOf(f.getInt("user_id", 0)) : me;
				if (m == null) return fail(f.get("user_id", null) != null ? 400 : 401, f.get("user_id", null) != null ? "用户不存在" : "登录已失效，请重新登录");
				int type = f.getInt("type", 0);
				List<JSONObject> own = newestFirst(posts, p -> p.getIntValue("member_id") == m.getIntValue("member_id"));
				JSONArray data = new JSONArray();
				for (JSONObject p : own) {
					if (type == 0) data.add(postView(p, my, false));
					else if (type == 1 && !p.getString("video_url").isEmpty()) data.add(obj("id", p.get("id"), "video_url", p.get("video_url"), "title", p.get("title")));
					else if (type == 2) data.addAll(pictures(p));
				}
				return ok(page(data, f, 10));
			}
			case "/v1/user/followUser": {
				int to = f.getInt("follow_member_id", 0);
				if (memberOf(to) == null) return fail(400, "用户不存在");
				if (to == my) return fail(400, "不能关注自己");
				int type = f.getInt("type", following(my, to) ? 0 : 1);
				follows.removeIf(r -> r.getIntValue("from_member_id") == my && r.getIntValue("to_member_id") == to);
				if (type == 1) follows.add(obj("id", ++seq, "from_member_id", my, "to_member_id", to, "createtime", now()));
				return ok(obj("is_follow", type == 1 ? 1 : 0));
			}
			case "/v1/user/mylikeslist":
			case "/v1/user/myfanslist": {
				boolean fans = path.endsWith("myfanslist");
				JSONArray data = new JSONArray();
				for (JSONObject r : newestFirst(follows, r -> r.getIntValue(fans ? "to_member_id" : "from_member_id") == my)) {
					JSONObject m = memberOf(r.getIntValue(fans ? "from_member_id" : "to_member_id"));
					if (f.get("is_worker", null) != null && m.getIntValue("is_worker") != f.getInt("is_worker", 0)) continue;
					data.add(obj("member_id", m.get("member_id"), "nickname", m.get("nickname"), "avatar", m.get("avatar"), "sex", m.get("sex"),
							"is_worker", m.get("is_worker"), "is_follow", following(my, m.getIntValue("member_id")) ? "1" : "0"));
				}
				return ok(page(data, f, 10));
			}
			case "/v1/user/mydynamicstarlist": {
				JSONArray data = new JSONArray();
				for (JSONObject r : newestFirst(stars, r -> r.getIntValue("member_id") == my)) {
					JSONObject p = postOf(r.getIntValue("dynamic_id"));
					if (f.get("is_worker", null) != null && p.getIntValue("is_worker") != f.getInt("is_worker", 0)) continue;
					JSONObject v = postView(p, my, false);
					data.add(obj("dynamic_id", p.get("id"), "member_id", p.get("member_id"), "nickname", v.getJSONObject("author").get("nickname"),
							"avatar", v.getJSONObject("author").get("avatar"), "title", p.get("title"), "content", p.get("content"),
							"pic_url", p.get("pic_url"), "video_url", p.get("video_url"), "likes", v.get("likes"), "views", p.get("views"), "is_like", v.get("is_like")));
				}
				return ok(page(data, f, 10));
			}
			case "/v1/user/nearbyUser":
				return ok(nearby(f, my));
			// ---- posts ----
			case "/v1/media/upload": {
				if (f.file == null) return fail(400, "没有上传文件");
				String name = (++seq) + "-" + (f.fileName == null ? "file" : f.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
				files.put(name, f.file);
				return ok(FILES + name);
			}
			case "/v1/dynamic": {
				if (f.get("title", "").isEmpty()) return fail(400, "标题不能为空");
				int id = posts.size() + 1;
				posts.add(obj("id", id, "member_id", my, "title", f.get("title"), "content", f.get("content", ""),
						"pic_url", f.get("pic_url", ""), "video_url", f.get("video_url", ""), "position", f.get("position", ""),
						"keywords", f.get("keywords", ""), "is_worker", f.getInt("is_worker", me.getIntValue("appmode")),
						"views", 0, "create_time", now()));
				return ok(obj("id", id));
			}
			case "/v1/dynamic/list": {
				int dynamicType = f.getInt("dynamic_type", 0);
				if (dynamicType == 4 && me == null) {
					JSONObject r = fail(401, "登录已失效，请重新登录");
					r.put("data", new JSONArray());
					return r;
				}
				int userType = f.getInt("user_type", -1);
				List<JSONObject> list = newestFirst(posts, p -> (userType < 0 || p.getIntValue("is_worker") == userType)
						&& (dynamicType != 4 || following(my, p.getIntValue("member_id"))));
				JSONArray data = new JSONArray();
				for (JSONObject p : list) data.add(postView(p, my, false));
				if (dynamicType == 1) // hot: most liked, then most viewed
					data.sort(Comparator.comparingInt((Object v) -> -((JSONObject) v).getIntValue("likes"))
							.thenComparingInt(v -> -((JSONObject) v).getIntValue("views")));
				return ok(page(data, f, 10));
			}
			case "/v1/dynamic/detail": {
				JSONObject p = postOf(f.getInt("dynamic_id", 0));
				if (p == null) return fail(400, "动态不存在");
				p.put("views", p.getIntValue("views") + 1);
				return ok(postView(p, my, true));
			}
			case "/v1/dynamic/handle": {
				JSONObject p = postOf(f.getInt("dynamic_id", 0));
				if (p == null) return fail(400, "动态不存在");
				int type = f.getInt("handle_type", 0);
				if (type != 1 && type != 3) return fail(400, "操作类型有误");
				// as the app sends them: like is is_cancel=1 (0 takes it back), collect is action=1 (0 takes it back)
				boolean on = f.getInt(type == 1 ? "is_cancel" : "action", 0) == 1;
				List<JSONObject> records = type == 1 ? likes : stars;
				records.removeIf(r -> r.getIntValue("member_id") == my && r.getIntValue("dynamic_id") == p.getIntValue("id"));
				if (on) records.add(obj("id", ++seq, "member_id", my, "dynamic_id", p.get("id"), "createtime", now()));
				JSONObject v = postView(p, my, false);
				return ok(obj("likes", v.get("likes"), "is_like", v.get("is_like"), "star", v.get("star"), "is_far", v.get("is_far")));
			}
			case "/v1/comment": {
				int type = f.getInt("comment_type", 1), target = f.getInt("dynamic_id", 0), pre = f.getInt("pre_id", 0);
				JSONObject parent = pre == 0 ? null : commentOf(pre);
				if (pre != 0 && (parent == null || parent.getIntValue("comment_type") != type)) return fail(400, "评论不存在");
				if (target == 0 && parent != null) target = parent.getIntValue("target");
				if (parent != null && parent.getIntValue("target") != target) return fail(400, "评论不存在");
				if (type == 1 ? postOf(target) == null : type == 2 ? course(target) == null : true)
					return fail(400, type == 2 ? "课程不存在" : "动态不存在");
				if (f.get("contents", "").trim().isEmpty()) return fail(400, "评论不能为空");
				int id = comments.size() + 1;
				comments.add(obj("id", id, "comment_type", type, "target", target, "member_id", my, "pre_id", pre, "content", f.get("contents"), "created", now()));
				return ok(commentView(comments.get(id - 1)));
			}
			case "/v1/dynamic/comments/log": {
				JSONObject p = postOf(f.getInt("dynamic_id", 0));
				if (p == null) return fail(400, "动态不存在");
				int self = my != 0 ? my : f.getInt("member_id", 0);
				List<JSONObject> cs = commentsOn(1, p.getIntValue("id"));
				JSONArray mine = new JSONArray();
				for (JSONObject c : cs) if (c.getIntValue("member_id") == self) mine.add(commentView(c));
				return ok(obj("self_reply", mine, "total_reply", page(thread(cs), f, 10)));
			}
			case "/v1/dynamic/getDynamicList":
			case "/v1/dynamic/search": {
				String key = f.get("content", "").toLowerCase();
				JSONArray data = new JSONArray();
				if (path.endsWith("search") && f.getInt("type", 0) == 2) {
					for (JSONObject m : members)
						if (m.getString("nickname").toLowerCase().contains(key) || m.getString("member_mobile").equals(key))
							data.add(obj("member_id", m.get("member_id"), "nickname", m.get("nickname"), "avatar", m.get("avatar"), "sex", m.get("sex"),
									"is_worker", m.get("is_worker"), "is_follow", following(my, m.getIntValue("member_id")) ? "1" : "0"));
				} else {
					for (JSONObject p : newestFirst(posts, p -> (p.getString("title") + "\n" + p.getString("content")).toLowerCase().contains(key)))
						data.add(postView(p, my, false));
				}
				return ok(page(data, f, 10));
			}
			// ---- messages ----
			case "/v1/msg/likeOrFollowMsg": {
				boolean followMsg = f.getInt("msgtype", 0) == 1;
				List<JSONObject> records = followMsg ? newestFirst(follows, r -> r.getIntValue("to_member_id") == my)
						: newestFirst(likes, r -> postOf(r.getIntValue("dynamic_id")).getIntValue("member_id") == my && r.getIntValue("member_id") != my);
				JSONArray data = new JSONArray();
				for (JSONObject r : records) {
					JSONObject from = memberOf(r.getIntValue(followMsg ? "from_member_id" : "member_id"));
					data.add(obj("id", r.get("id"), "createtime", r.get("createtime"), "from_member_id", from.get("member_id"), "to_member_id", my,
							"dynamic_id", followMsg ? 0 : r.get("dynamic_id"), "msgtype", followMsg ? 1 : 0, "msgstatus", 0, "is_worker", from.get("is_worker"),
							"is_follow", following(my, from.getIntValue("member_id")) ? 1 : 0, "userInfo", obj("avatar", from.get("avatar"), "nickname", from.get("nickname"))));
				}
				return ok(page(data, f, 10));
			}
			case "/v1/msg/getDynamicReplyMsg": {
				JSONArray data = new JSONArray();
				for (JSONObject c : newestFirst(comments, c -> c.getIntValue("comment_type") == 1 && c.getIntValue("member_id") != my)) {
					JSONObject parent = commentOf(c.getIntValue("pre_id"));
					if (postOf(c.getIntValue("target")).getIntValue("member_id") != my && (parent == null || parent.getIntValue("member_id") != my)) continue;
					JSONObject from = memberOf(c.getIntValue("member_id"));
					data.add(obj("id", c.get("id"), "reply", c.get("content"), "member_id", from.get("member_id"), "dynamic_id", c.get("target"),
							"is_worker", from.get("is_worker"), "avatar", from.get("avatar"), "nickname", from.get("nickname"), "createtime", c.get("created")));
				}
				return ok(page(data, f, 10));
			}
			case "/v1/msg/getSystemMsg": {
				JSONArray data = new JSONArray();
				for (JSONObject n : newestFirst(notices, n -> n.getIntValue("to_member_id") == my)) data.add(n);
				return ok(page(data, f, 10));
			}
			// ---- classroom ----
			case "/v1/teaching/classroom/list": {
				int size = f.getInt("page_size", 5);
				JSONObject data = obj("carousel", obj("data", classroom.getJSONArray("carousel")), "classroom", obj("data", classroom.getJSONArray("classroom")),
						"cats", classroom.getJSONArray("cats"), "recommend", obj("data", courses(c -> c.getIntValue("recommend") == 1, size)));
				for (Object cat : classroom.getJSONArray("cats")) {
					int catId = ((JSONObject) cat).getIntValue("id");
					data.put(((JSONObject) cat).getString("key"), obj("data", courses(c -> c.getIntValue("cat_id") == catId, size)));
				}
				return ok(data);
			}
			case "/v1/teaching/list": {
				int catId = f.getInt("cat_id", 0);
				boolean recommended = f.getInt("recommend", 0) == 1;
				String title = f.get("title", "");
				return ok(page(courses(c -> (catId == 0 || c.getIntValue("cat_id") == catId) && (!recommended || c.getIntValue("recommend") == 1)
						&& c.getString("title").contains(title), Integer.MAX_VALUE), f, 10));
			}
			case "/v1/teaching/detail": {
				JSONObject c = course(f.getInt("id", 0));
				if (c == null) return fail(400, "课程不存在");
				JSONObject v = courseView(c);
				JSONArray video = new JSONArray();
				video.add(obj("video_url", c.get("video")));
				v.put("video_url", video);
				v.put("chat_records", thread(commentsOn(2, c.getIntValue("id"))));
				return ok(v);
			}
			case "/v1/teaching/teacher": {
				JSONObject t = teacher(f.getInt("member_id", 0));
				if (t == null) return fail(400, "讲师不存在");
				JSONArray res = new JSONArray();
				for (Object o : courses(c -> c.getIntValue("teacher") == t.getIntValue("member_id"), Integer.MAX_VALUE)) {
					JSONObject c = course(((JSONObject) o).getIntValue("id"));
					res.add(obj("id", c.get("id"), "title", c.get("title"), "is_free", c.get("is_free"), "res_pic", c.get("pic"), "video_url", c.get("video")));
				}
				return ok(obj("teacherInfo", t, "courseRes", page(res, f, 10)));
			}
			default:
				return null;
		}
	}

	// ---- views of the state ----

	private JSONObject session(JSONObject m, String token) {
		return obj("token", token, "user_type", m.get("user_type"), "is_worker", m.get("is_worker"), "appmode", m.get("appmode"),
				"member_id", m.get("member_id"), "w_member_id", m.get("w_member_id"), "member_mobile", m.get("member_mobile"));
	}

	private JSONObject profile(JSONObject m, int viewer) {
		int id = m.getIntValue("member_id");
		JSONObject v = (JSONObject) m.clone();
		v.remove("passwd");
		v.remove("first_login");
		List<JSONObject> own = newestFirst(posts, p -> p.getIntValue("member_id") == id);
		v.put("followCount", follows.stream().filter(r -> r.getIntValue("from_member_id") == id).count());
		v.put("fansCount", fans(id));
		v.put("starCount", stars.stream().filter(r -> r.getIntValue("member_id") == id).count());
		v.put("dynamicCount", own.size());
		v.put("videoNum", own.stream().filter(p -> !p.getString("video_url").isEmpty()).count());
		v.put("picNum", own.stream().mapToInt(p -> pictures(p).size()).sum());
		v.put("is_follow", following(viewer, id) ? 1 : 0);
		String address = m.getString("city") + str(m, "store_address") + str(m, "store_addressmore");
		v.put("address", address.isEmpty() ? null : address);
		v.put("store_price", str(m, "store_price").isEmpty() ? "0" : m.get("store_price"));
		return v;
	}

	private JSONObject brief(JSONObject m) {
		return obj("member_id", m.get("member_id"), "nickname", m.get("nickname"), "avatar", m.get("avatar"), "type", m.get("type"),
				"is_worker", m.get("is_worker"), "sex", m.get("sex"));
	}

	/** A post as the lists show it to the viewer (0 = nobody); threaded = comments grouped under the ones they answer. */
	private JSONObject postView(JSONObject p, int viewer, boolean threaded) {
		int id = p.getIntValue("id");
		JSONObject v = (JSONObject) p.clone();
		v.put("dynamic_id", id);
		v.put("author", brief(memberOf(p.getIntValue("member_id"))));
		v.put("likes", likes.stream().filter(r -> r.getIntValue("dynamic_id") == id).count());
		v.put("is_like", likes.stream().anyMatch(r -> r.getIntValue("dynamic_id") == id && r.getIntValue("member_id") == viewer) ? 1 : 0);
		JSONArray starRecords = new JSONArray();
		for (JSONObject r : newestFirst(stars, r -> r.getIntValue("dynamic_id") == id)) {
			JSONObject who = brief(memberOf(r.getIntValue("member_id")));
			who.put("createtime", r.get("createtime"));
			starRecords.add(who);
		}
		v.put("stars_records", starRecords);
		v.put("star", starRecords.size());
		v.put("is_far", stars.stream().anyMatch(r -> r.getIntValue("dynamic_id") == id && r.getIntValue("member_id") == viewer) ? 1 : 0);
		v.put("followFlag", following(viewer, p.getIntValue("member_id")) ? 1 : 0);
		v.put("gift_records", new JSONArray());
		List<JSONObject> cs = commentsOn(1, id);
		JSONArray chat = new JSONArray();
		if (threaded) chat = thread(cs);
		else for (JSONObject c : cs) chat.add(commentView(c));
		v.put("chat_records", chat);
		v.put("chat_records_count", cs.size());
		return v;
	}

	private JSONObject commentView(JSONObject c) {
		JSONObject parent = commentOf(c.getIntValue("pre_id"));
		return obj("id", c.get("id"), "dynamic_id", c.get("target"), "teach_id", c.get("target"), "content", c.get("content"),
				"created", c.get("created"), "pre_id", c.get("pre_id"), "is_like", 0, "is_likes", 0, "likeCount", 0,
				"from_member", brief(memberOf(c.getIntValue("member_id"))),
				"to_member", parent == null ? obj("member_id", 0, "nickname", "") : brief(memberOf(parent.getIntValue("member_id"))));
	}

	/** First-level comments, newest first, each with its answers in "reply" (left out when there are none). */
	private JSONArray thread(List<JSONObject> cs) {
		JSONArray out = new JSONArray();
		for (JSONObject c : cs) {
			if (c.getIntValue("pre_id") != 0) continue;
			JSONObject v = commentView(c);
			JSONArray reply = new JSONArray();
			for (JSONObject r : cs) {
				if (r == c || root(r) != c) continue;
				JSONObject who = memberOf(r.getIntValue("member_id"));
				reply.add(obj("id", r.get("id"), "content", r.get("content"), "pid", r.get("pre_id"), "member_id", who.get("member_id"),
						"is_worker", who.get("is_worker"), "nickname", who.get("nickname"), "avatar", who.get("avatar"), "sex", who.get("sex"),
						"create_time", r.get("created")));
			}
			if (!reply.isEmpty()) v.put("reply", reply);
			out.add(v);
		}
		return out;
	}

	private JSONObject root(JSONObject c) {
		while (c.getIntValue("pre_id") != 0) c = commentOf(c.getIntValue("pre_id"));
		return c;
	}

	/** Members with a stored site, except the asker, with their distance from "lat,lng" and their posts. */
	private JSONArray nearby(Form f, int asker) {
		double[] here = latLng(f.get("position", ""));
		int within = f.getInt("distance", -1);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject m : members) {
			if (m.get("lat") == null || m.getIntValue("member_id") == asker) continue;
			Double metres = here == null ? null : haversine(here[0], here[1], m.getDoubleValue("lat"), m.getDoubleValue("lng"));
			if (metres != null && within > 0 && metres > within) continue;
			int id = m.getIntValue("member_id");
			JSONArray works = new JSONArray();
			for (JSONObject p : newestFirst(posts, p -> p.getIntValue("member_id") == id))
				works.add(obj("id", p.get("id"), "pic_url", p.get("pic_url"), "title", p.get("title"), "content", p.get("content"), "video_url", p.get("video_url")));
			String storePic = str(m, "store_pic").split(",")[0];
			found.add(obj("member_id", id, "nickname", m.get("nickname"), "avatar", m.get("avatar"),
					"address", storePic.isEmpty() ? m.get("avatar") : storePic, "distance", metres == null ? null : Math.round(metres),
					"nearme", metres == null ? "距离未知" : metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000),
					"fansCount", fans(id), "is_vip", 0, "rewardCount", 0, "store", storePic, "storename", m.get("store_name"),
					"storeaddress", m.get("store_address"), "storeaddressmore", m.get("store_addressmore"), "storeprice", str(m, "store_price"),
					"dynamiclist", works));
		}
		Comparator<JSONObject> byFans = Comparator.comparingLong(v -> -v.getLongValue("fansCount"));
		Comparator<JSONObject> byDistance = Comparator.comparingDouble(v -> v.get("distance") == null ? Double.MAX_VALUE : v.getDoubleValue("distance"));
		Comparator<JSONObject> byPrice = Comparator.comparingDouble(v -> price(v.getString("storeprice")));
		int order = f.getInt("order", 0);
		found.sort(order == 1 ? byDistance : order == 2 ? byPrice : order == 3 ? byPrice.reversed() : byFans.thenComparing(byDistance));
		return page(new JSONArray(new ArrayList<Object>(found)), f, 10);
	}

	private JSONObject courseView(JSONObject c) {
		JSONObject t = teacher(c.getIntValue("teacher"));
		return obj("id", c.get("id"), "cat_id", c.get("cat_id"), "title", c.get("title"), "desc", c.get("desc"), "pic_url", c.get("pic"),
				"is_free", c.get("is_free"), "recommend", c.get("recommend"), "create_time", c.get("create_time"), "teacher", c.get("teacher"),
				"author", obj("member_id", t.get("member_id"), "nickname", t.get("nickname"), "avatar", t.get("avatar"), "teacher_cat", t.get("teacher_cat")));
	}

	private JSONArray courses(Predicate<JSONObject> which, int limit) {
		JSONArray out = new JSONArray();
		for (Object o : classroom.getJSONArray("courses"))
			if (out.size() < limit && which.test((JSONObject) o)) out.add(courseView((JSONObject) o));
		return out;
	}

	// ---- small helpers ----

	private JSONObject update(JSONObject m, String field, Object value) {
		if ("".equals(value)) return fail(400, "内容不能为空");
		m.put(field, value);
		return ok(profile(m, m.getIntValue("member_id")));
	}

	/** Stores position_lat_U/position_lng_U when they are numbers; false when they are not. */
	private static boolean site(JSONObject m, Form f) {
		double[] at = latLng(f.get("position_lat_U", "") + "," + f.get("position_lng_U", ""));
		if (at == null) return false;
		m.put("lat", at[0]);
		m.put("lng", at[1]);
		return true;
	}

	private static double[] latLng(String position) {
		String[] parts = position.split(",");
		try {
			double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
			return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double haversine(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double price(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private void notice(int to, String title, String content) {
		notices.add(obj("id", notices.size() + 1, "createtime", now(), "from_member_id", 0, "to_member_id", to, "msgtype", 2, "dynamic_id", 0,
				"msgtitle", title, "msgcontent", content, "msgimage", "", "msgstatus", 0, "userInfo", obj("avatar", "", "nickname", "系统消息")));
	}

	private String newToken(JSONObject m) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, m.getIntValue("member_id"));
		return token;
	}

	private boolean following(int from, int to) {
		return follows.stream().anyMatch(r -> r.getIntValue("from_member_id") == from && r.getIntValue("to_member_id") == to);
	}

	private long fans(int id) {
		return follows.stream().filter(r -> r.getIntValue("to_member_id") == id).count();
	}

	private static List<String> pictures(JSONObject p) {
		List<String> out = new ArrayList<>();
		for (String s : p.getString("pic_url").split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
		return out;
	}

	private List<JSONObject> commentsOn(int type, int target) {
		return newestFirst(comments, c -> c.getIntValue("comment_type") == type && c.getIntValue("target") == target);
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list, Predicate<JSONObject> which) {
		List<JSONObject> out = list.stream().filter(which).collect(Collectors.toList());
		Collections.reverse(out);
		return out;
	}

	private static JSONArray page(JSONArray all, Form f, int defaultSize) {
		int size = f.getInt("page_size", defaultSize), from = (Math.max(1, f.getInt("page", 1)) - 1) * (size > 0 ? size : defaultSize);
		return new JSONArray(all.subList(Math.min(from, all.size()), (int) Math.min((long) from + (size > 0 ? size : defaultSize), all.size())));
	}

	private JSONObject memberOf(int id) {
		return id >= 1 && id <= members.size() ? members.get(id - 1) : null;
	}

	private JSONObject byMobile(String mobile) {
		for (JSONObject m : members) if (m.getString("member_mobile").equals(mobile)) return m;
		return null;
	}

	private JSONObject postOf(int id) {
		return id >= 1 && id <= posts.size() ? posts.get(id - 1) : null;
	}

	private JSONObject commentOf(int id) {
		return id >= 1 && id <= comments.size() ? comments.get(id - 1) : null;
	}

	private JSONObject course(int id) {
		for (Object o : classroom.getJSONArray("courses")) if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
		return null;
	}

	private JSONObject teacher(int id) {
		for (Object o : classroom.getJSONArray("teachers")) if (((JSONObject) o).getIntValue("member_id") == id) return (JSONObject) o;
		return null;
	}

	private static boolean wellFormed(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	private static String str(JSONObject o, String key) {
		return o.getString(key) == null ? "" : o.getString(key);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	private static JSONObject ok(Object data) {
		return obj("code", 200, "message", "ok", "data", data);
	}

	private static JSONObject fail(int code, String message) {
		return obj("code", code, "message", message);
	}

	private static Form form(String... keysAndValues) {
		Form f = new Form();
		for (int i = 0; i < keysAndValues.length; i += 2) f.fields.put(keysAndValues[i], keysAndValues[i + 1]);
		return f;
	}

	/** A stored file; "<video>.jpg" is the video's thumbnail, drawn here (one plain colour) since no frame can be read. */
	private byte[] file(String name) {
		byte[] stored = files.get(name);
		if (stored == null && name.endsWith(".jpg") && files.containsKey(name.substring(0, name.length() - 4))) return image(name, "jpg");
		return stored;
	}

	/** A plain 320x180 picture in a colour taken from the name. */
	private static byte[] image(String name, String format) {
		BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
		for (int x = 0; x < 320; x++) for (int y = 0; y < 180; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static String contentType(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "jpg": case "jpeg": return "image/jpeg";
			case "png": return "image/png";
			case "gif": return "image/gif";
			case "webp": return "image/webp";
			case "mp4": return "video/mp4";
			case "mov": return "video/quicktime";
			default: return "application/octet-stream";
		}
	}
}
