package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: news, the update check, feedback, consultations and private letters.
 * Tables: news_class, news (nid = its class), version, liuyan, zixun and message (uid = the user
 * they belong to). Lists come newest first; a list's reply carries "error" only when it is empty.
 */
public class InfoRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		if (r.path.endsWith("/site/index.php") && r.is("c", "phpyuntest")) {
			List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
			for (Map<String, String> row : Store.page(store.table("news_class"), 1, r.getInt("limit", 100))) {
				classes.add(Json.map("id", Integer.valueOf(row.get("id")), "title", row.get("name")));
			}
			return classes;
		}
		if (r.path.endsWith("/app/api/sundries.php")) {
			return sundries(r, store);
		}
		if (!r.path.endsWith("/api/app/index.php")) {
			return null;
		}
		if (r.is("c", "newsclass")) {
			List<Map<String, String>> news = r.getInt("nid", 0) == 0 ? store.table("news")
					: store.where("news", "nid", r.get("nid"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> row : Store.page(Store.newest(news, "addtime"), r.getInt("start", 1), r.getInt("limit", 10))) {
				list.add(Json.map("id", Integer.valueOf(row.get("id")), "title", row.get("title"), "keyword", row.get("keyword"),
						"s_thumb", row.get("s_thumb"), "addtime", row.get("addtime")));
			}
			return list;
		}
		if (r.is("c", "newscontent")) {
			Map<String, String> row = store.find("news", "id", r.get("id"));
			return row == null ? Json.map() : Json.map("title", row.get("title"), "addtime", row.get("addtime"), "content", row.get("content"));
		}
		if (r.is("m", "job") && r.is("c", "zixun")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> row : Store.newest(store.where("zixun", "uid", r.get("uid")), "datetime")) {
				Map<String, String> job = store.find("job", "id", row.get("jobid"));
				list.add(Json.map("id", row.get("id"), "name", row.get("name"), "content", row.get("content"), "reply",
						row.get("reply"), "datetime", row.get("datetime"), "job_name", job == null ? "" : job.get("name")));
			}
			return list.isEmpty() ? Json.map("error", 2) : Json.map("list", list);
		}
		if (r.is("m", "job") && r.is("c", "reply_zixun")) {
			Map<String, String> row = store.find("zixun", "id", r.get("id"));
			if (r.get("content").isEmpty()) {
				return Json.map("error", 3);
			}
			if (row == null || !row.get("uid").equals(r.get("uid"))) {
				return Json.map("error", 2);
			}
			row.put("reply", r.get("content"));
			return Json.map("error", 1);
		}
		if (r.is("m", "personcenter") && r.is("c", "index") && r.is("action", "privateletter")) {
			Map<String, String> user = store.user(r);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> row : Store.newest(store.where("message", "uid", r.get("uid")), "ctime")) {
				Map<String, String> from = store.find("member", "uid", row.get("fid"));
				Map<String, String> company = store.find("company", "uid", row.get("fid"));
				list.add(Json.map("id", row.get("id"), "uid", row.get("uid"), "cuid", row.get("fid"), "title", row.get("title"),
						"content", row.get("content"), "ctime", row.get("ctime"), "status", row.get("status"), "name",
						user.get("username"), "username", user.get("username"), "nickname",
						company != null ? company.get("name") : from.get("username")));
			}
			return list.isEmpty() ? Json.map("error", 2) : Json.map("msg_list", list);
		}
		if (!r.has("m") && !r.has("c") && r.has("safekey")) {
			// the update check: the newest version the server offers
			List<Map<String, String>> versions = Store.newest(store.table("version"), "versionCode");
			if (versions.isEmpty()) {
				return Json.map("error", 2);
			}
			Map<String, String> v = versions.get(0);
			return Json.map("error", 1, "url", v.get("url"), "versionName", Double.valueOf(v.get("versionName")),
					"VersionCode", Integer.valueOf(v.get("versionCode")));
		}
		return null;
	}

	/** Feedback messages: the user's list, and a new one (plain-text reply). */
	private static Object sundries(Request r, Store store) {
		if (r.is("type", "lylist")) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> row : Store.newest(store.where("liuyan", "uid", r.get("uid")), "ctime")) {
				list.add(Json.map("id", row.get("id"), "username", row.get("username"), "content", row.get("content"), "status",
						row.get("status"), "ctime", row.get("ctime")));
			}
			return Json.map("list", list);
		}
		if (r.is("type", "ly")) {
			if (r.get("username").isEmpty() || r.get("content").isEmpty()) {
				return "ncomplete";
			}
			if (store.user(r) == null) {
				return "error";
			}
			store.insert("liuyan", "id", new LinkedHashMap<String, String>(Json.map("uid", r.get("uid"), "lytype",
					r.get("lytype"), "username", r.get("username"), "content", r.get("content"), "status", "0", "ctime",
					Store.now())));
			return "success";
		}
		return null;
	}


}
