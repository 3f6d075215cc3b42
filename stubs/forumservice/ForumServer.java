// Stand-in for the forum service the SDK talks to and for its upload server: one small in-memory
// HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver). It decodes each request with the app
// secret, does the forum's work on what it holds, and encodes the reply the same way. The forums,
// banners and the accounts and threads the admin set up come from forum.json beside it.
package forumservice;

import com.mob.tools.utils.Data;
import com.mob.tools.utils.Hashon;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class ForumServer {

	/** A failed call: the status and message the client gets, and res for 605 and 606. */
	static class Fail extends RuntimeException {
		final int status;
		final Object res;

		Fail(int status, String message, Object res) {
			super(message);
			this.status = status;
			this.res = res;
		}

		Fail(int status, String message) {
			this(status, message, null);
		}
	}

	/** A user's public profile, as the client parses it, and what only the service knows. */
	static class Account {
		final HashMap<String, Object> profile = new HashMap<String, Object>();
		String password;
		Map<String, Object> question;
		boolean activated = true;

		int uid() {
			return (Integer) profile.get("uid");
		}
	}

	private final String key;
	private final Hashon hashon = new Hashon();
	private HttpServer server;
	private String url;

	/**
	 * All the service's data lives only in these in-memory collections, filled from forum.json
	 * when the object is built. Nothing outlives the process, unlike a forum service that stores
	 * its data.
	 */
	private final List<Map<String, Object>> forums = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
	private final List<Account> accounts = new ArrayList<Account>();
	private final HashMap<String, Account> tokens = new HashMap<String, Account>();
	private final List<Map<String, Object>> threads = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
	private final HashSet<String> likes = new HashSet<String>();
	private final List<Map<String, Object>> favorites = new ArrayList<Map<String, Object>>();
	private final HashSet<String> follows = new HashSet<String>();
	private final List<Map<String, Object>> notifications = new ArrayList<Map<String, Object>>();
	/** Reports users made on threads and posts, for the forum's moderators. */
	public final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	private final HashMap<String, byte[]> files = new HashMap<String, byte[]>();
	private int lastId;
	private long lastTime;

	/**
	 * Requests and replies are AES-128 with the app secret's first 16 characters as the key.
	 */
	@SuppressWarnings("unchecked")
	public ForumServer(String appSecret) throws Exception {
		key = appSecret.substring(0, 16);
		InputStream in = ForumServer.class.getResourceAsStream("forum.json");
		HashMap<String, Object> data = hashon.fromJson(new String(in.readAllBytes(), "utf-8"));
		forums.addAll((List<Map<String, Object>>) data.get("forums"));
		banners.addAll((List<Map<String, Object>>) data.get("banners"));
		for (Map<String, Object> user : (List<Map<String, Object>>) data.get("users")) {
			Account account = register((String) user.get("userName"), (String) user.get("password"),
					(String) user.get("email"));
			account.profile.put("groupId", user.get("groupId"));
			account.profile.put("groupName", user.get("groupName"));
			account.question = (Map<String, Object>) user.get("question");
			account.activated = !Boolean.FALSE.equals(user.get("activated"));
		}
		for (Map<String, Object> thread : (List<Map<String, Object>>) data.get("threads")) {
			Map<String, Object> added = addThread(find("userName", thread.get("author")), thread);
			added.put("displayOrder", num(thread.get("displayOrder")));
			added.put("digest", num(thread.get("digest")));
		}
	}

	/**
	 * Starts on a free port of 127.0.0.1 and returns the base URL for the API and the uploads.
	 */
	public String start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		return url;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] reply;
			if (path.equals("/upload")) {
				reply = upload(query(ex.getRequestURI().getRawQuery()), body);
			} else if (path.startsWith("/files/") && files.containsKey(path)) {
				reply = files.get(path);
			} else {
				String json = Data.AES128Decode(key, Base64.getDecoder().decode(new String(body, "utf-8")));
				HashMap<String, Object> answer = new HashMap<String, Object>();
				try {
					answer.put("res", call(path, hashon.fromJson(json), ex.getRequestHeaders().getFirst("token")));
					answer.put("status", 200);
				} catch (Fail f) {
					answer.put("status", f.status);
					answer.put("message", f.getMessage());
					answer.put("res", f.res);
				}
				String text = new JSONObject(answer).toString();
				reply = Base64.getEncoder().encode(Data.AES128Encode(key, text));
			}
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
		} catch (Throwable t) {
			try {
				ex.sendResponseHeaders(400, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private Object call(String path, Map<String, Object> p, String token) {
		Account me = tokens.get(token);
		switch (path) {
			case "/v2/user/register":
				if (find("userName", p.get("userName")) != null || find("email", p.get("email")) != null) {
					throw new Fail(604, "user name or email taken");
				}
				return login(register((String) p.get("userName"), (String) p.get("password"), (String) p.get("email")));
			case "/v2/user/login":
				return login(p);
			case "/v2/user/sendResetPassword":
				mail(p, "Reset your password: " + url + "/reset/" + UUID.randomUUID());
				return true;
			case "/v2/user/sendIdentyEmail":
				if (!mail(p, "Activate your account: " + url + "/activate/" + UUID.randomUUID()).activated) {
					throw new Fail(606, "activation mail sent");
				}
				return true;
			case "/v2/user/getUserInfo":
				Account user = p.get("uid") != null ? find("uid", (int) num(p.get("uid"))) : find("userName", p.get("userName"));
				if (user == null) {
					throw new Fail(201, "no such user");
				}
				return profile(user, me);
			case "/v2/forum/forums":
				return map("forums", select(forums, f -> num(f.get("fup")) == num(p.get("fup")), "displayOrder", false, p));
			case "/v2/forum/threads":
				return map("threads", threadList(p));
			case "/v2/forum/thread/detail":
				Map<String, Object> thread = thread(p.get("tid"));
				thread.put("views", num(thread.get("views")) + 1);
				return thread;
			case "/v2/forum/posts":
				thread(p.get("tid"));
				return map("posts", select(posts, q -> num(q.get("tid")) == num(p.get("tid"))
						&& (num(p.get("authorId")) == 0 || num(q.get("authorId")) == num(p.get("authorId"))),
						"position", false, p));
			case "/v2/forum/banner":
				return banners;
			case "/v2/search":
				return map("list", search(p));
		}
		if (me == null) {
			throw new Fail(111, "login expired, please log in again");
		}
		if (path.equals("/v2/user/logout")) {
			tokens.remove(token);
			return true;
		}
		return member(path, p, me);
	}

	/** Calls that act for the signed-in user me. */
	private Object member(String path, Map<String, Object> p, Account me) {
		int uid = me.uid();
		int author = p.get("authorid") == null ? uid : (int) num(p.get("authorid"));
		switch (path) {
			case "/v2/user/editUserInfo":
				edit(me, p);
				return profile(me, me);
			case "/v2/forum/thread/add":
				forum(p.get("fid"));
				return addThread(me, p);
			case "/v2/forum/post/add":
				return addPost(me, p);
			case "/v2/member/profile/count":
				Account who = find("uid", author);
				HashMap<String, Object> counts = new HashMap<String, Object>();
				counts.put("followers", count(follows, f -> f.endsWith(":" + author)));
				counts.put("firends", count(follows, f -> f.startsWith(author + ":")));
				counts.put("threads", count(threads, t -> num(t.get("authorId")) == author));
				counts.put("favorites", count(favorites, f -> num(f.get("uid")) == author));
				counts.put("notices", count(notifications, n -> num(n.get("uid")) == author && num(n.get("isnew")) == 1));
				counts.put("userInfo", profile(who, me));
				return counts;
			case "/v2/member/accusation":
				if ("thread".equals(p.get("rtype"))) {
					thread(p.get("rid"));
				} else if (count(posts, q -> num(q.get("pid")) == num(p.get("rid"))) == 0) {
					throw new Fail(201, "no such post");
				}
				Map<String, Object> report = new HashMap<String, Object>(p);
				report.put("uid", uid);
				reports.add(report);
				return true;
			case "/v2/member/thread/like":
				Map<String, Object> liked = thread(p.get("tid"));
				if (!likes.add(uid + ":" + liked.get("tid"))) {
					throw new Fail(403, "already liked");
				}
				liked.put("recommend_add", num(liked.get("recommend_add")) + 1);
				return true;
			case "/v2/member/thread/favorite":
				return favorite(me, thread(p.get("tid")));
			case "/v2/member/thread/unfavorite":
				if (!favorites.removeIf(f -> num(f.get("favid")) == num(p.get("favid")) && num(f.get("uid")) == uid)) {
					throw new Fail(201, "no such favorite");
				}
				return true;
			case "/v2/member/thread/list":
				return map("threads", select(threads, t -> num(t.get("authorId")) == author, "createdOn", true, p));
			case "/v2/member/thread/favorites":
				List<Map<String, Object>> favs = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : select(favorites, f -> num(f.get("uid")) == uid, "favid", true, p)) {
					Map<String, Object> fav = new HashMap<String, Object>(thread(f.get("tid")));
					fav.put("favid", f.get("favid"));
					favs.add(fav);
				}
				return map("favorites", favs);
			case "/v2/member/notifications":
				return map("notifications", select(notifications, n -> num(n.get("uid")) == uid, "dateline", true, p));
			case "/v2/member/notification/read":
				notification(uid, p.get("noid")).put("isnew", 0);
				return true;
			case "/v2/member/notification/delete":
				notifications.remove(notification(uid, p.get("noid")));
				return true;
			case "/v2/member/follow":
				Account followed = find("uid", (int) num(p.get("followuid")));
				if (followed == null || followed == me) {
					throw new Fail(403, "cannot follow this user");
				}
				if (follows.add(uid + ":" + followed.uid())) {
					notify(followed, me, "follow", me.profile.get("userName") + " follows you", null);
				}
				return true;
			case "/v2/member/unfollow":
				follows.remove(uid + ":" + num(p.get("followuid")));
				return true;
			case "/v2/member/firends":
			case "/v2/member/followers":
				boolean following = path.endsWith("firends");
				List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
				for (Account a : accounts) {
					String pair = following ? author + ":" + a.uid() : a.uid() + ":" + author;
					if (follows.contains(pair)) {
						Map<String, Object> person = profile(a, me);
						person.put("mutual", follows.contains(following ? a.uid() + ":" + author : author + ":" + a.uid()) ? 1 : 0);
						people.add(person);
					}
				}
				return map(following ? "firends" : "followers", page(people, p));
		}
		throw new Fail(404, "unknown call " + path);
	}

	private Account register(String userName, String password, String email) {
		Account account = new Account();
		account.password = password;
		account.profile.put("uid", ++lastId);
		account.profile.put("userName", userName);
		account.profile.put("email", email);
		account.profile.put("emailStatus", 0);
		account.profile.put("regDate", now());
		account.profile.put("groupId", 10);
		account.profile.put("groupName", "Member");
		account.profile.put("allowPost", 1);
		account.profile.put("allowReply", 1);
		account.profile.put("readAccess", 10);
		accounts.add(account);
		return account;
	}

	private Object login(Map<String, Object> p) {
		Account account = p.get("email") != null ? find("email", p.get("email")) : find("userName", p.get("userName"));
		if (account == null || !account.password.equals(p.get("password"))) {
			throw new Fail(601, "wrong user name or password");
		}
		if (account.question != null && p.get("answer") == null) {
			HashMap<String, Object> question = new HashMap<String, Object>(account.question);
			question.remove("answer");
			throw new Fail(605, "answer the security question", List.of(question));
		}
		if (account.question != null && (num(p.get("questionId")) != num(account.question.get("questionId"))
				|| !account.question.get("answer").equals(p.get("answer")))) {
			throw new Fail(601, "wrong answer to the security question");
		}
		if (!account.activated) {
			throw new Fail(606, "user not activated", profile(account, null));
		}
		return login(account);
	}

	private Object login(Account account) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		Map<String, Object> user = profile(account, account);
		user.put("token", token);
		return user;
	}

	/** The user and email must match; the mail is written to the log, as there is no mail server. */
	private Account mail(Map<String, Object> p, String text) {
		Account account = find("userName", p.get("userName"));
		if (account == null || !account.profile.get("email").equals(p.get("email"))) {
			throw new Fail(601, "user name and email do not match");
		}
		System.out.println("[forum service] mail to " + p.get("email") + ": " + text);
		return account;
	}

	private void edit(Account me, Map<String, Object> p) {
		for (String field : new String[] {"gender", "sightml"}) {
			if (p.get(field) != null) {
				me.profile.put(field, p.get(field));
			}
		}
		if (p.get("birthday") != null) {
			String[] date = ((String) p.get("birthday")).split("-");
			me.profile.put("birthyear", Integer.parseInt(date[0]));
			me.profile.put("birthmonth", Integer.parseInt(date[1]));
			me.profile.put("birthday", Integer.parseInt(date[2]));
		}
		if (p.get("residence") != null) {
			String[] fields = {"resideprovince", "residecity", "residedist", "residecommunity", "residesuite"};
			String[] parts = ((String) p.get("residence")).trim().split("\\s+", fields.length);
			for (int i = 0; i < fields.length; i++) {
				me.profile.put(fields[i], i < parts.length ? parts[i] : null);
			}
		}
		if (p.get("avatarBig") != null) {
			me.profile.put("avatar", p.get("avatarBig"));
		}
	}

	private Map<String, Object> addThread(Account me, Map<String, Object> p) {
		Map<String, Object> thread = written(me, p, "tid");
		thread.put("fid", num(p.get("fid")));
		thread.put("forumName", forum(p.get("fid")).get("name"));
		thread.put("subject", p.get("subject"));
		String message = (String) p.get("message");
		thread.put("summary", message.length() > 100 ? message.substring(0, 100) : message);
		thread.put("lastPost", thread.get("createdOn"));
		thread.put("replies", 0);
		thread.put("views", 0);
		thread.put("favtimes", 0);
		thread.put("recommend_add", 0);
		threads.add(thread);
		return thread;
	}

	/** A new thread or post of me, with its id under idKey, the message and the author. */
	private Map<String, Object> written(Account me, Map<String, Object> p, String idKey) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put(idKey, ++lastId);
		item.put("message", p.get("message"));
		item.put("deviceName", p.get("deviceName"));
		item.put("authorId", me.uid());
		item.put("author", me.profile.get("userName"));
		item.put("avatar", me.profile.get("avatar"));
		item.put("createdOn", now());
		return item;
	}

	private Map<String, Object> addPost(Account me, Map<String, Object> p) {
		Map<String, Object> thread = thread(p.get("tid"));
		Map<String, Object> post = written(me, p, "pid");
		int position = (int) num(thread.get("replies")) + 1;
		thread.put("replies", position);
		thread.put("lastPost", post.get("createdOn"));
		post.put("tid", thread.get("tid"));
		post.put("fid", thread.get("fid"));
		post.put("position", position);
		for (Map<String, Object> quoted : posts) {
			if (p.get("reppid") != null && num(quoted.get("pid")) == num(p.get("reppid"))) {
				Map<String, Object> pre = new HashMap<String, Object>();
				for (String field : new String[] {"author", "position", "message", "createdOn"}) {
					pre.put(field, quoted.get(field));
				}
				post.put("prePost", pre);
			}
		}
		posts.add(post);
		Account author = find("uid", (int) num(thread.get("authorId")));
		if (author != me) {
			notify(author, me, "post", me.profile.get("userName") + " replied to your thread", thread);
		}
		return post;
	}

	private Object favorite(Account me, Map<String, Object> thread) {
		for (Map<String, Object> f : favorites) {
			if (num(f.get("uid")) == me.uid() && num(f.get("tid")) == num(thread.get("tid"))) {
				throw new Fail(403, "already a favorite");
			}
		}
		thread.put("favtimes", num(thread.get("favtimes")) + 1);
		HashMap<String, Object> fav = new HashMap<String, Object>();
		fav.put("favid", ++lastId);
		fav.put("uid", me.uid());
		fav.put("tid", thread.get("tid"));
		favorites.add(fav);
		HashMap<String, Object> res = new HashMap<String, Object>(fav);
		res.put("id", thread.get("tid"));
		res.put("idtype", "tid");
		res.put("type", "thread");
		res.put("title", thread.get("subject"));
		res.put("description", thread.get("summary"));
		res.put("url", url + "/thread/" + thread.get("tid"));
		res.put("spaceuid", me.uid());
		res.put("dateline", (int) (now() / 1000));
		return res;
	}

	private void notify(Account to, Account from, String type, String note, Map<String, Object> thread) {
		Map<String, Object> n = new HashMap<String, Object>();
		n.put("noid", String.valueOf(++lastId));
		n.put("uid", to.uid());
		n.put("type", type);
		n.put("note", note);
		n.put("authorid", from.uid());
		n.put("author", from.profile.get("userName"));
		n.put("avatar", from.profile.get("avatar"));
		n.put("dateline", now());
		n.put("isnew", 1);
		if (thread != null) {
			n.put("tid", thread.get("tid"));
			n.put("fid", thread.get("fid"));
			n.put("title", thread.get("subject"));
		}
		notifications.add(n);
	}

	/**
	 * selectType picks the sticky (displayOrder), digest or heats threads, or all (latest), newest
	 * first by orderType.
	 */
	private List<Map<String, Object>> threadList(Map<String, Object> p) {
		forum(p.get("fid"));
		String select = (String) p.get("selectType");
		return select(threads, t -> num(t.get("fid")) == num(p.get("fid"))
				&& (!"displayOrder".equals(select) || num(t.get("displayOrder")) > 0)
				&& (!"digest".equals(select) || num(t.get("digest")) > 0)
				&& (!"heats".equals(select) || num(t.get("replies")) + num(t.get("recommend_add")) + num(t.get("favtimes")) > 0),
				(String) p.get("orderType"), true, p);
	}

	private List<Map<String, Object>> search(Map<String, Object> p) {
		String word = String.valueOf(p.get("wd")).toLowerCase();
		String type = (String) p.get("type");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		if ("user".equals(type)) {
			for (Account a : accounts) {
				if (String.valueOf(a.profile.get("userName")).toLowerCase().contains(word)) {
					found.add(map("item", profile(a, null)));
				}
			}
		} else {
			boolean thread = "thread".equals(type);
			for (Map<String, Object> item : thread ? threads : posts) {
				if ((item.get("message") + (thread ? " " + item.get("subject") : "")).toLowerCase().contains(word)) {
					found.add(map("item", item));
				}
			}
		}
		for (Map<String, Object> item : found) {
			item.put("type", type);
		}
		return page(found, p);
	}

	/**
	 * Stores the file and a PNG copy scaled to each width, and answers their URLs.
	 */
	private byte[] upload(Map<String, String> q, byte[] body) throws Exception {
		String name = "/files/" + (++lastId) + "-" + q.get("name");
		files.put(name, body);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("url", url + name);
		HashMap<String, Object> zoom = new HashMap<String, Object>();
		if (!q.get("widths").isEmpty()) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(body));
			for (String w : q.get("widths").split(",")) {
				int width = Integer.parseInt(w);
				int height = Math.max(1, image.getHeight() * width / image.getWidth());
				BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = scaled.createGraphics();
				g.drawImage(image, 0, 0, width, height, null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(scaled, "png", out);
				String zoomName = name + "-" + width + ".png";
				files.put(zoomName, out.toByteArray());
				zoom.put(w, url + zoomName);
			}
		}
		res.put("zoomList", zoom);
		return new JSONObject(res).toString().getBytes("utf-8");
	}

	/** The time in milliseconds, one later at least than the last time it gave, so orders are clear. */
	private long now() {
		return lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
	}

	private Map<String, Object> profile(Account account, Account viewer) {
		Map<String, Object> user = new HashMap<String, Object>(account.profile);
		user.put("follow", viewer != null && follows.contains(viewer.uid() + ":" + account.uid()));
		return user;
	}

	private Account find(String field, Object value) {
		for (Account a : accounts) {
			if (a.profile.get(field) != null && a.profile.get(field).equals(value)) {
				return a;
			}
		}
		return null;
	}

	private Map<String, Object> forum(Object fid) {
		for (Map<String, Object> f : forums) {
			if (num(f.get("fid")) == num(fid)) {
				return f;
			}
		}
		throw new Fail(201, "no such forum");
	}

	private Map<String, Object> thread(Object tid) {
		for (Map<String, Object> t : threads) {
			if (num(t.get("tid")) == num(tid)) {
				return t;
			}
		}
		throw new Fail(201, "no such thread");
	}

	private Map<String, Object> notification(int uid, Object noid) {
		for (Map<String, Object> n : notifications) {
			if (n.get("noid").equals(noid) && num(n.get("uid")) == uid) {
				return n;
			}
		}
		throw new Fail(201, "no such notification");
	}

	/** The items that match, sorted by the field (descending or ascending), one page of them. */
	private List<Map<String, Object>> select(List<Map<String, Object>> items, Predicate<Map<String, Object>> match,
			String sortBy, boolean descending, Map<String, Object> p) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if (match.test(item)) {
				found.add(item);
			}
		}
		Comparator<Map<String, Object>> order = Comparator.comparingLong(item -> num(item.get(sortBy)));
		found.sort(descending ? order.reversed() : order);
		return p.containsKey("pageSize") ? page(found, p) : found;
	}

	/** pageIndex counts from 1; a pageSize under 1 means 20. */
	private <T> List<T> page(List<T> items, Map<String, Object> p) {
		int size = num(p.get("pageSize")) < 1 ? 20 : (int) num(p.get("pageSize"));
		int from = (int) Math.max(0, num(p.get("pageIndex")) - 1) * size;
		return new ArrayList<T>(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
	}

	private static <T> int count(Iterable<T> items, Predicate<T> match) {
		int n = 0;
		for (T item : items) {
			n += match.test(item) ? 1 : 0;
		}
		return n;
	}

	private static long num(Object value) {
		return value == null ? 0 : ((Number) value).longValue();
	}

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	private static Map<String, String> query(String query) throws Exception {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "utf-8") : "");
		}
		return q;
	}
}
