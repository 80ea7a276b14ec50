package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: short job posts (m=once, table "once") and short resumes (m=tiny, the list
 * m=resume&c=tinyResume, the search m=seek&c=key_word; table "tiny"). Each row keeps the password
 * it was published with; edit, refresh and delete need it. Lists are newest first, 10 a page.
 */
public class TinyRoutes implements StubServer.Routes {

	static final String[] POST = { "title", "companyname", "linkman", "phone", "mans", "address", "require" };
	static final String[] RESUME = { "job", "mobile", "production" };

	public Object handle(Request r, Store store) throws Exception {
		if (!r.path.endsWith("/api/app/index.php")) {
			return null;
		}
		String c = r.get("c");
		if (r.is("m", "once")) {
			return post(r, store, c);
		}
		if (r.is("m", "resume") && c.equals("tinyResume")) {
			return Store.page(items(matching(store, "tiny", "time", r.get("key"), "name", "job", "production")),
					r.getInt("page", 1), 10);
		}
		if (r.is("m", "seek") && c.equals("key_word") && r.is("type", "1")) {
			List<Map<String, String>> found = items(matching(store, "tiny", "time", r.get("key"), "name", "job",
					"production"));
			return found.isEmpty() ? error(2) : Json.map("error", 1, "list", found);
		}
		if (r.is("m", "tiny")) {
			return resume(r, store, c);
		}
		return null;
	}

	/**
	 * The posts: list and search (a bare array; a list page with no rows is error 2), view, publish, edit,
	 * refresh (to the top), delete.
	 */
	private Object post(Request r, Store store, String c) {
		if (c.equals("index")) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : Store.page(matching(store, "once", "ctime", r.get("keyword"), "title",
					"companyname", "require"), r.getInt("page", 1), 10)) {
				list.add(Store.pick(row, "id", "title", "companyname", "address", "ctime"));
			}
			return list.isEmpty() && r.has("page") ? error(2) : list;
		}
		if (c.equals("add")) {
			if (missing(r, POST) || missing(r, "edate", "password")) {
				return error(3);
			}
			Map<String, String> row = pick(r, POST);
			row.putAll(pick(r, "edate", "password"));
			row.put("ctime", Store.now());
			return Json.map("error", 1, "id", store.insert("once", "id", row).get("id"));
		}
		Map<String, String> row = r.get("id").isEmpty() ? null : store.find("once", "id", r.get("id"));
		if (c.equals("info")) {
			return r.get("id").isEmpty() ? error(3) : row == null ? error(2)
					: Json.map("error", 1, "info", Store.pick(row, "id", "title", "companyname", "linkman", "phone", "mans", "address",
							"require", "ctime"));
		}
		if (c.equals("edit")) {
			if (missing(r, POST) || missing(r, "id", "password")) {
				return error(3);
			}
			if (row == null) {
				return error(2);
			}
			if (!row.get("password").equals(r.get("password"))) {
				return error(5);
			}
			row.putAll(pick(r, POST));
			return error(1);
		}
		if (c.equals("del") || c.equals("once_refresh")) {
			Object checked = check(r, row);
			if (checked != null) {
				return checked;
			}
			if (c.equals("del")) {
				store.delete("once", row);
			} else {
				row.put("ctime", Store.now());
			}
			return error(1);
		}
		return null;
	}

	/** A short resume: publish, view, check its password, edit (no password sent), delete. */
	private Object resume(Request r, Store store, String c) {
		if (c.equals("add")) {
			if (missing(r, RESUME) || missing(r, "name", "sex", "password")) {
				return error(3);
			}
			Map<String, String> row = pick(r, RESUME);
			row.putAll(pick(r, "name", "sex", "exp", "password"));
			row.put("time", Store.now());
			store.insert("tiny", "id", row);
			return error(1);
		}
		Map<String, String> row = r.get("id").isEmpty() ? null : store.find("tiny", "id", r.get("id"));
		if (c.equals("show")) {
			if (row == null) {
				return error(4);
			}
			Map<String, String> show = Store.pick(row, "sex", "exp", "job", "mobile", "production");
			show.put("title", row.get("name"));
			return show;
		}
		if (c.equals("pass") || c.equals("del")) {
			Object checked = check(r, row);
			if (checked == null && c.equals("del")) {
				store.delete("tiny", row);
			}
			return checked == null ? error(1) : checked;
		}
		if (c.equals("edit")) {
			if (missing(r, RESUME) || missing(r, "id", "title")) {
				return error(3);
			}
			if (row == null) {
				return error(2);
			}
			row.putAll(pick(r, RESUME));
			for (String field : new String[] { "sex", "exp" }) {
				if (r.has(field)) {
					row.put(field, r.get(field));
				}
			}
			row.put("name", r.get("title"));
			return error(1);
		}
		return null;
	}

	/** null when the id and password are sent and right; else 3 (not sent), 4 (no such row) or 2. */
	private static Object check(Request r, Map<String, String> row) {
		if (missing(r, "id", "password")) {
			return error(3);
		}
		if (row == null) {
			return error(4);
		}
		return row.get("password").equals(r.get("password")) ? null : error(2);
	}

	/** The table's rows, newest first, whose fields hold the keyword (all when it is empty). */
	private static List<Map<String, String>> matching(Store store, String table, final String time, String keyword,
			String... fields) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : store.table(table)) {
			for (String field : fields) {
				if (row.get(field) != null && row.get(field).contains(keyword)) {
					rows.add(row);
					break;
				}
			}
		}
		return Store.newest(rows, time);
	}

	/** A short resume as the list and the search show it. */
	private static List<Map<String, String>> items(List<Map<String, String>> rows) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			list.add(Store.pick(row, "id", "name", "job", "exp", "time"));
		}
		return list;
	}

	private static Map<String, String> pick(Request r, String... fields) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (String field : fields) {
			out.put(field, r.get(field));
		}
		return out;
	}

	private static boolean missing(Request r, String... fields) {
		for (String field : fields) {
			if (r.get(field).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> error(int code) {
		return Json.map("error", code);
	}
}
