/*
 * Answers personal-centre requests to /api/app/index.php and returns null for anything else,
 * leaving that request unanswered here. handle first looks up the requesting user with store.user,
 * then dispatches: m=personcenter with c=index picks favourites or applications by action, any
 * other m is declined, and without m the value of c picks the branch. Replies are maps that begin
 * with an "error" code. Look rows are ordered with Store.newest on datetime, then paged ten at a
 * time for look_job and by p and n for look_resume. Missing rows or fields read as empty text, and
 * a look is deleted only when its uid matches the user's.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the personal centre. The user's summary and personal data (c=getinfo,
 * saved by c=real), the password (c=pass), the jobs the user viewed (look_job, written by JobRoutes),
 * the companies that viewed the user's resume (look_resume), favourites (fav_job) and applications
 * (userid_job). The member row keeps the residence's city id in "living", the domicile's in
 * "domicile" and the street in "address"; getinfo sends the two places by name.
 */
public class CenterRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		if (!r.path.endsWith("/api/app/index.php")) {
			return null;
		}
		Map<String, String> user = store.user(r);
		String c = r.get("c");
		if (r.is("m", "personcenter") && c.equals("index")) {
			if (r.is("action", "fav_job_list")) {
				return favourites(store, user);
			}
			return r.is("action", "ask_job_list") ? applications(store, user) : null;
		}
		if (r.has("m")) {
			return null;
		}
		if (c.equals("getinfo")) {
			return user == null ? error("0") : info(store, user);
		}
		if (c.equals("real")) {
			return save(r, user);
		}
		if (c.equals("pass")) {
			if (r.get("passold").isEmpty() || r.get("passnew").isEmpty()) {
				return errorId("25");
			}
			if (user == null || !user.get("password").equals(r.get("passold"))) {
				return errorId("26");
			}
			user.put("password", r.get("passnew"));
			return error("1");
		}
		if (c.equals("look_job") || c.equals("look_resume")) {
			if (user == null) {
				return error(2);
			}
			List<Map<String, String>> rows = Store.newest(store.where(c, "uid", user.get("uid")), "datetime");
			return c.equals("look_job") ? viewedJobs(store, Store.page(rows, r.getInt("page", 1), 10))
					: viewers(store, Store.page(rows, r.getInt("p", 1), r.getInt("n", 10)));
		}
		if (c.equals("look_job_del") || c.equals("look_resume_del")) {
			String table = c.replace("_del", "");
			Map<String, String> row = store.find(table, "id", r.get("ids"));
			boolean mine = row != null && user != null && user.get("uid").equals(row.get("uid"));
			return error(mine && store.delete(table, row) ? 1 : 2);
		}
		return null;
	}

	private static Map<String, Object> info(Store store, Map<String, String> user) {
		Map<String, Object> reply = error("1");
		Map<String, String> summary = new LinkedHashMap<String, String>();
		for (String field : new String[] { "username", "login_date", "email", "login_ip", "reg_ip", "login_hits",
				"down_resume", "email_status", "reg_date" }) {
			summary.put(field, value(user, field));
		}
		summary.put("mobile", value(user, "moblie"));
		summary.put("sq_jobnum", String.valueOf(store.where("userid_job", "uid", user.get("uid")).size()));
		summary.put("fav_jobnum", String.valueOf(store.where("fav_job", "uid", user.get("uid")).size()));
		summary.put("resume_num", String.valueOf(store.where("resume", "uid", user.get("uid")).size()));
		reply.put("userinfo", summary);
		Map<String, String> person = new LinkedHashMap<String, String>();
		for (String field : new String[] { "uid", "resume_photo", "name", "sex", "birthday", "email", "edu", "exp",
				"address", "description" }) {
			person.put(field, value(user, field));
		}
		person.put("telphone", value(user, "moblie"));
		person.put("living", region(store, value(user, "living")));
		person.put("domicile", region(store, value(user, "domicile")));
		reply.put(user.get("uid"), person);
		return reply;
	}

	/** The form comes as one text "&sex=6&name=...": its residence is "address" and its street "living". */
	private static Map<String, Object> save(Request r, Map<String, String> user) {
		if (user == null) {
			return error("2");
		}
		Map<String, String> names = new LinkedHashMap<String, String>();
		names.put("address", "living");
		names.put("living", "address");
		names.put("telPhone", "moblie");
		for (String pair : r.get("stro").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String name = pair.substring(0, eq);
				user.put(names.containsKey(name) ? names.get(name) : name, pair.substring(eq + 1));
			}
		}
		return error("1");
	}

	private static Map<String, Object> viewedJobs(Store store, List<Map<String, String>> rows) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			Map<String, String> job = store.find("job", "id", row.get("jid"));
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("id", row.get("id"));
			item.put("jobid", row.get("jid"));
			item.put("jobname", value(job, "name"));
			item.put("com_id", value(job, "uid"));
			item.put("com_name", value(job, "comname"));
			item.put("datetime", row.get("datetime"));
			data.add(item);
		}
		Map<String, Object> reply = error(1);
		reply.put("data", data);
		return reply;
	}

	/** An object (not an array) of {"info": {...}}, one for each look, under the look's id. */
	private static Map<String, Object> viewers(Store store, List<Map<String, String>> rows) {
		Map<String, Object> list = new LinkedHashMap<String, Object>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Map<String, String> row : rows) {
			Map<String, String> info = new LinkedHashMap<String, String>();
			info.put("id", row.get("id"));
			info.put("com_id", row.get("com_id"));
			info.put("com_name", value(store.find("company", "uid", row.get("com_id")), "name"));
			info.put("jb_title", row.get("jb_title"));
			info.put("lookdate", format.format(new java.util.Date(Long.parseLong(row.get("datetime")) * 1000)));
			list.put(row.get("id"), Collections.singletonMap("info", info));
		}
		Map<String, Object> reply = error(1);
		reply.put("list", list);
		return reply;
	}

	private static Map<String, Object> favourites(Store store, Map<String, String> user) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : user == null ? new ArrayList<Map<String, String>>()
				: store.where("fav_job", "uid", user.get("uid"))) {
			Map<String, String> job = store.find("job", "id", row.get("jid"));
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("jid", row.get("jid"));
			item.put("job_name", value(job, "name"));
			item.put("com_name", value(job, "comname"));
			item.put("lastupdate", value(job, "lastupdate"));
			item.put("is_browse", row.get("is_browse"));
			list.add(item);
		}
		return Collections.singletonMap("fav_job_list", list);
	}

	/** An unknown user gets an empty reply; a user without applications error 2. */
	private static Map<String, Object> applications(Store store, Map<String, String> user) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (user == null) {
			return reply;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : store.where("userid_job", "uid", user.get("uid"))) {
			Map<String, String> job = store.find("job", "id", row.get("job_id"));
			Map<String, String> item = new LinkedHashMap<String, String>(row);
			item.put("job_name", value(job, "name"));
			item.put("com_id", value(job, "uid"));
			item.put("com_name", value(job, "comname"));
			list.add(item);
		}
		reply.put("error", list.isEmpty() ? 2 : 1);
		reply.put("list", list);
		return reply;
	}


	static String region(Store store, String id) {
		return value(store.find("region", "id", id), "name");
	}

	private static String value(Map<String, String> row, String field) {
		return row == null || row.get(field) == null ? "" : row.get(field);
	}

	private static Map<String, Object> error(Object error) {
		return Json.map("error", error);
	}

	private static Map<String, Object> errorId(String id) {
		Map<String, Object> reply = error("0");
		reply.put("errorId", id);
		return reply;
	}
}
