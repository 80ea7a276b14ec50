package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in server: accounts: login, forgotten password, registration. Users are rows of
 * "member" (usertype 1 job seeker, 2 company; a company also has a "company" row with its uid).
 * The text message of a forgotten password is not sent: it is kept in table "sms" (mobile, text, time).
 * Registering counts as the first login; each login records its time and address and counts itself.
 */
public class AccountRoutes implements StubServer.Routes {

	private final Random random = new Random();

	public Object handle(Request r, Store store) throws Exception {
		if (!r.path.endsWith("/api/app/index.php")) {
			return null;
		}
		if (!r.has("m") && r.is("c", "login")) {
			return login(r, store);
		}
		if (r.is("m", "forgetpw") && !r.has("c")) {
			return forgetpw(r, store);
		}
		if (r.is("c", "reg") && (!r.has("m") || r.is("m", "com"))) {
			return register(r, store, r.is("m", "com"));
		}
		return null;
	}

	/** error 1 with the user, 2 a field empty, 3 no such user, 4 wrong password. */
	private Map<String, Object> login(Request r, Store store) {
		if (r.get("username").isEmpty() || r.get("password").isEmpty()) {
			return error(2);
		}
		Map<String, String> user = store.find("member", "username", r.get("username"));
		if (user == null) {
			return error(3);
		}
		if (!user.get("password").equals(r.get("password"))) {
			return error(4);
		}
		loggedIn(r, user);
		return user(user);
	}

	/** error 1 new password set and its message kept, 2 no name, 3 no such user, 6 no mobile to send to. */
	private Map<String, Object> forgetpw(Request r, Store store) {
		if (r.get("username").isEmpty()) {
			return error(2);
		}
		Map<String, String> user = store.find("member", "username", r.get("username"));
		if (user == null) {
			return error(3);
		}
		String mobile = user.get("moblie");
		if (mobile == null || mobile.isEmpty()) {
			return error(6);
		}
		String password = String.valueOf(100000 + random.nextInt(900000));
		user.put("password", password);
		Map<String, String> sms = new LinkedHashMap<String, String>();
		sms.put("mobile", mobile);
		sms.put("text", "您的新密码是：" + password);
		sms.put("time", Store.now());
		store.insert("sms", "id", sms);
		return error(1);
	}

	/**
	 * error 1 with the new user, 2 a field empty, 3 passwords differ, 4 mobile, 5 e-mail, 6 name or
	 * e-mail taken, 7 not saved (the username column holds 20 characters).
	 */
	private Map<String, Object> register(Request r, Store store, boolean company) {
		String[] fields = company ? new String[] { "username", "password", "passconfirm", "email", "moblie", "unit_name", "address" }
				: new String[] { "username", "password", "passconfirm", "email", "moblie" };
		for (String field : fields) {
			if (r.get(field).isEmpty()) {
				return error(2);
			}
		}
		if (!r.get("password").equals(r.get("passconfirm"))) {
			return error(3);
		}
		if (!r.get("moblie").matches("1[0-9]{10}")) {
			return error(4);
		}
		if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return error(5);
		}
		if (store.find("member", "username", r.get("username")) != null || store.find("member", "email", r.get("email")) != null) {
			return error(6);
		}
		if (r.get("username").length() > 20) {
			return error(7);
		}
		Map<String, String> user = new LinkedHashMap<String, String>();
		user.put("username", r.get("username"));
		user.put("password", r.get("password"));
		user.put("usertype", company ? "2" : "1");
		user.put("email", r.get("email"));
		user.put("moblie", r.get("moblie"));
		user.put("reg_date", Store.now());
		user.put("reg_ip", r.address);
		user.put("email_status", "1");
		loggedIn(r, user);
		store.insert("member", "uid", user);
		if (company) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("uid", user.get("uid"));
			row.put("name", r.get("unit_name"));
			row.put("address", r.get("address"));
			store.table("company").add(row);
		}
		return user(user);
	}

	private static void loggedIn(Request r, Map<String, String> user) {
		user.put("login_date", Store.now());
		user.put("login_ip", r.address);
		String hits = user.get("login_hits");
		user.put("login_hits", String.valueOf(hits == null ? 1 : Integer.parseInt(hits) + 1));
	}

	private static Map<String, Object> user(Map<String, String> user) {
		Map<String, Object> reply = error(1);
		reply.put("uid", user.get("uid"));
		reply.put("username", user.get("username"));
		reply.put("usertype", Integer.valueOf(user.get("usertype")));
		return reply;
	}

	private static Map<String, Object> error(int error) {
		return Json.map("error", error);
	}
}
