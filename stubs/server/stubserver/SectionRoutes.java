package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the resume sections. Each section's items are rows of its table
 * resume_<section> (id, eid the resume, uid, the section's fields below; dates in unix seconds).
 * Lists: c=resume_list type=1 (skill) or 3 (project) under list2, c=my_resume (work, numbered
 * under "work" with the resume's id, "" when not found), c=resume&eid= (education: DES-encrypted
 * with the key the app decodes with, 2 = found, else 3), c=resume_newedit&id= (training: its caller sends
 * no user, so the resume's id alone), c=resume_info info=cert (resumeinfo), c=other (us_list).
 * The others answer 1 with the items, 2 when the resume is not the user's, 3 when no user or
 * resume is named. Saves (c=save_resume table=skill data1-4, savework, saveproject, saveedu,
 * savetraining, savecert, saveother; id names the item to update, none or "" adds one): 1 and
 * numresume, or 2 when the resume or the item is not the user's. Dates come as yyyy-MM-dd (the
 * server's time zone). c=del_resume (id, table): 1 deleted, 2 not the user's item, 3 no id or table.
 * numresume, the completeness the hub shows: the share in percent (whole) of the seven sections
 * that hold at least one item of the resume.
 */
public class SectionRoutes implements StubServer.Routes {

	static final String EDU_KEY = "YOUR_RESPONSE_KEY";
	static final String[] SECTIONS = ResumeRoutes.SECTIONS;
	static final String[][] FIELDS = { { "skill", "ing", "name", "longtime" },
			{ "sdate", "edate", "name", "department", "title", "content" },
			{ "sdate", "edate", "name", "sys", "title", "content" },
			{ "sdate", "edate", "name", "specialty", "title", "content" }, { "sdate", "edate", "name", "title", "content" },
			{ "sdate", "edate", "name", "title", "content" }, { "title", "content" } };
	static final List<String> SAVES = Arrays.asList("save_resume", "savework", "saveproject", "saveedu",
			"savetraining", "savecert", "saveother");

	public Object handle(Request r, Store store) throws Exception {
		if (!r.path.endsWith("/api/app/index.php")) {
			return null;
		}
		String c = r.get("c");
		Map<String, String> user = store.user(r);
		String uid = user == null ? "" : user.get("uid");
		if (c.equals("resume_list") && !r.has("a") && (r.is("type", "1") || r.is("type", "3"))) {
			return list(store, uid, r.get("eid"), r.is("type", "1") ? "skill" : "project", "list2");
		}
		if (c.equals("resume_info") && r.is("info", "cert")) {
			return list(store, uid, r.get("eid"), "cert", "resumeinfo");
		}
		if (c.equals("other")) {
			return list(store, uid, r.get("eid"), "other", "us_list");
		}
		if (c.equals("resume") && r.is("table", "listedu")) {
			Map<String, Object> reply = list(store, uid, r.get("eid"), "edu", "edu");
			reply.put("error", reply.containsKey("edu") ? 2 : 3);
			return Des.encode(EDU_KEY, Json.write(reply));
		}
		if (c.equals("my_resume")) {
			Map<String, Object> work = new LinkedHashMap<String, Object>();
			Map<String, String> resume = ResumeRoutes.resume(store, r.get("eid"), uid);
			work.put("id", resume == null ? "" : resume.get("id"));
			List<Map<String, String>> rows = store.where("resume_work", "eid", resume == null ? "" : resume.get("id"));
			for (int i = 0; i < rows.size(); i++) {
				work.put(String.valueOf(i), rows.get(i));
			}
			return Json.map("work", work);
		}
		if (c.equals("resume_newedit")) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : store.where("resume_training", "eid", r.get("id"))) {
				row = new LinkedHashMap<String, String>(row);
				row.put("organs", row.get("name"));
				row.put("course", row.get("title"));
				row.put("cert", "");
				rows.add(row);
			}
			return Json.map("train", rows);
		}
		if (SAVES.contains(c) && (!c.equals("save_resume") || r.is("table", "skill"))) {
			return save(r, store, uid, SAVES.indexOf(c));
		}
		if (c.equals("del_resume")) {
			int section = Arrays.asList(SECTIONS).indexOf(r.get("table"));
			if (section < 0 || r.get("id").isEmpty()) {
				return Json.map("error", 3);
			}
			Map<String, String> row = store.find("resume_" + SECTIONS[section], "id", r.get("id"));
			if (row == null || ResumeRoutes.resume(store, row.get("eid"), uid) == null) {
				return Json.map("error", 2);
			}
			store.delete("resume_" + SECTIONS[section], row);
			return Json.map("error", 1);
		}
		return null;
	}

	/** The resume's items of a section under key, with error 1, 2 or 3 as the class comment says. */
	private static Map<String, Object> list(Store store, String uid, String eid, String section, String key) {
		if (uid.isEmpty() || eid.isEmpty()) {
			return Json.map("error", 3);
		}
		if (ResumeRoutes.resume(store, eid, uid) == null) {
			return Json.map("error", 2);
		}
		Map<String, Object> reply = Json.map("error", 1);
		reply.put(key, store.where("resume_" + section, "eid", eid));
		return reply;
	}

	private static Map<String, Object> save(Request r, Store store, String uid, int section) {
		String table = "resume_" + SECTIONS[section];
		String eid = r.get("eid");
		if (ResumeRoutes.resume(store, eid, uid) == null) {
			return Json.map("error", 2);
		}
		Map<String, String> row = r.get("id").isEmpty() ? new LinkedHashMap<String, String>() : store.find(table, "id", r.get("id"));
		if (row == null || row.containsKey("eid") && !row.get("eid").equals(eid)) {
			return Json.map("error", 2);
		}
		String[] fields = FIELDS[section];
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (int i = 0; i < fields.length; i++) {
			// the skill editor sends name, type, level and months as data1-4
			String value = section == 0 ? r.get("data" + new int[] { 2, 3, 1, 4 }[i]) : r.get(fields[i]);
			if (fields[i].endsWith("date") && !value.matches("[0-9]*")) {
				try {
					value = String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(value).getTime() / 1000);
				} catch (java.text.ParseException e) {
					return Json.map("error", 2);
				}
			}
			values.put(fields[i], value);
		}
		row.putAll(values);
		if (!row.containsKey("eid")) {
			row.put("eid", eid);
			row.put("uid", uid);
			store.insert(table, "id", row);
		}
		Map<String, Object> reply = Json.map("error", 1);
		reply.put("numresume", numresume(store, eid));
		return reply;
	}

	static String numresume(Store store, String eid) {
		int filled = 0;
		for (String s : SECTIONS) {
			filled += store.where("resume_" + s, "eid", eid).isEmpty() ? 0 : 1;
		}
		return String.valueOf(filled * 100 / SECTIONS.length);
	}

}
