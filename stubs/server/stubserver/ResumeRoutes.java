package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the resume centre, its actions, the preview and the job intention.
 * Table "resume": one row per resume (id, uid, name, the intention hy, job_classid, provinceid,
 * cityid, three_cityid, salary, type, report, def_job, open, hits, lastupdate, doc, docbody).
 * The person's own data (name, sex, birthday, ...) is the user's, in "member". The sections are
 * in resume_skill, resume_work, resume_project, resume_edu, resume_training, resume_cert and
 * resume_other, each row with the resume's id in "eid".
 */
public class ResumeRoutes implements StubServer.Routes {

	static final String[] SECTIONS = { "skill", "work", "project", "edu", "training", "cert", "other" };
	static final String[] INTENTION = { "hy", "job_classid", "cityid", "salary", "type", "report" };
	static final String[] PERSON = { "name", "sex", "exp", "birthday", "domicile", "address", "edu",
			"description", "telphone", "email" };

	public Object handle(Request r, Store store) throws Exception {
		Map<String, String> user = store.user(r);
		String uid = user == null ? "" : user.get("uid");
		if (r.path.endsWith("/mobile/ajax_resume.php")) {
			Map<String, String> resume = resume(store, r.has("resumeid") ? r.get("resumeid") : r.get("id"), uid);
			if (r.is("type", "resumeinfo")) {
				return resume == null ? new LinkedHashMap<String, Object>() : info(store, resume, user);
			}
			return r.is("type", "update") ? update(r, store, user, resume) : null;
		}
		if (!r.path.endsWith("/api/app/index.php")) {
			return null;
		}
		String c = r.get("c");
		List<Map<String, String>> mine = store.where("resume", "uid", uid);
		if (c.equals("my_resume") && !r.has("username")) {
			// the centre's probe (error 1: no resume yet) and, with doit=list, its list
			if (!r.is("doit", "list")) {
				return Json.map("error", mine.isEmpty() ? 1 : 0);
			}
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : mine) {
				list.add(Store.pick(row, "id", "def_job", "name", "lastupdate", "hits", "open"));
			}
			return list;
		}
		if (c.equals("resume_list") && r.is("a", "getResumeList")) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : mine) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("resume_id", row.get("id"));
				item.put("resume_name", row.get("name"));
				item.put("def_job", row.get("def_job"));
				list.add(item);
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("list", list);
			return reply;
		}
		if (c.equals("refresh_resume") || c.equals("default_resume") || c.equals("delete_resume")) {
			// 1 done, 2 not the user's resume, 3 no resume named
			if (r.get("id").isEmpty()) {
				return Json.map("error", 3);
			}
			Map<String, String> resume = resume(store, r.get("id"), uid);
			if (resume == null) {
				return Json.map("error", 2);
			}
			if (c.equals("refresh_resume")) {
				resume.put("lastupdate", Store.now());
			} else if (c.equals("default_resume")) {
				for (Map<String, String> row : mine) {
					row.put("def_job", row == resume ? "1" : "0");
				}
			} else {
				store.delete("resume", resume);
				for (String section : SECTIONS) {
					store.table("resume_" + section).removeAll(store.where("resume_" + section, "eid", resume.get("id")));
				}
				// the user's next resume, if any, becomes the default one
				mine.remove(resume);
				if ("1".equals(resume.get("def_job")) && !mine.isEmpty()) {
					mine.get(0).put("def_job", "1");
				}
			}
			return Json.map("error", 1);
		}
		if (c.equals("resume_show")) {
			// the preview: the intention, the person's data and every section
			if (r.get("id").isEmpty()) {
				return Json.map("error", 3);
			}
			Map<String, String> resume = resume(store, r.get("id"), uid);
			if (resume == null) {
				return Json.map("error", 2);
			}
			Map<String, Object> reply = Json.map("error", 1);
			reply.put("info", info(store, resume, user));
			for (String section : SECTIONS) {
				reply.put(section, store.where("resume_" + section, "eid", resume.get("id")));
			}
			return reply;
		}
		return null;
	}

	/**
	 * Purpose's save: a new resume (resumeid not a number) or the user's resume; empty values keep what is
	 * stored. A save answers the resume's numresume as the sections' saves do.
	 */
	private Object update(Request r, Store store, Map<String, String> user, Map<String, String> resume) {
		boolean isNew = !r.get("resumeid").matches("[0-9]+");
		if (user == null || !isNew && resume == null) {
			return save(2);
		}
		if (isNew && r.get("key").isEmpty()) {
			return save(3);
		}
		if (isNew) {
			resume = new LinkedHashMap<String, String>();
			resume.put("uid", user.get("uid"));
			// the user's first resume (or one while none is the default) becomes the default
			resume.put("def_job", hasDefault(store, user.get("uid")) ? "0" : "1");
			resume.put("open", "1");
			resume.put("hits", "0");
			resume.put("doc", "0");
			store.insert("resume", "id", resume);
		}
		// "type" is sent twice: the action, then the job type
		List<String> types = r.all("type");
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("name", r.get("key"));
		for (String field : INTENTION) {
			values.put(field, r.get(field));
		}
		values.put("type", types.size() > 1 ? types.get(1).trim() : "");
		values.put("job_classid", values.get("job_classid").replaceAll(",+$", ""));
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (!e.getValue().isEmpty() || !resume.containsKey(e.getKey())) {
				resume.put(e.getKey(), e.getValue());
			}
		}
		if (!values.get("cityid").isEmpty()) {
			// the province is the city's parent region; a province chosen alone is both
			Map<String, String> city = store.find("region", "id", values.get("cityid"));
			resume.put("provinceid", city == null || "0".equals(city.get("keyid")) ? values.get("cityid") : city.get("keyid"));
			resume.put("three_cityid", "");
		}
		resume.put("lastupdate", Store.now());
		Map<String, Object> reply = save(1);
		reply.put("numresume", SectionRoutes.numresume(store, resume.get("id")));
		return reply;
	}

	private static boolean hasDefault(Store store, String uid) {
		for (Map<String, String> row : store.where("resume", "uid", uid)) {
			if ("1".equals(row.get("def_job"))) {
				return true;
			}
		}
		return false;
	}

	/** The resume with this id if it is the user's, else null. */
	static Map<String, String> resume(Store store, String id, String uid) {
		Map<String, String> row = store.find("resume", "id", id);
		return row != null && row.get("uid").equals(uid) ? row : null;
	}

	/** A resume's intention and its owner's personal data, under the names the app reads. */
	private static Map<String, String> info(Store store, Map<String, String> resume, Map<String, String> user) {
		Map<String, String> info = Store.pick(resume, "title", "hy", "job_classid", "provinceid", "cityid", "three_cityid",
				"salary", "type", "report", "doc", "docbody");
		info.put("title", resume.get("name"));
		info.putAll(Store.pick(user, PERSON));
		// the personal centre keeps the domicile as a region id and the phone as the mobile
		info.put("domicile", CenterRoutes.region(store, info.get("domicile")));
		info.put("telphone", info.get("telphone").isEmpty() && user != null ? user.get("moblie") : info.get("telphone"));
		return info;
	}



	private static Map<String, Object> save(int error) {
		Map<String, Object> reply = Json.map("result", true);
		reply.put("saveError", error);
		return reply;
	}
}
