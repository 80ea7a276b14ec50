package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: job search, the job's page and its view record.
 * m=job&c=show lists the jobs, newest first, pageSize (10) a page: every filter sent narrows them
 * (comclass: the company's uid; comscale: the company's scale "pr"; keyword: in the job's name,
 * company or description); an empty page of one company's jobs (comclass) is list null, which CompanyJob
 * reads as 没有职位列表. m=job&c=info gives one job and records in look_job that uid viewed it.
 */
public class JobRoutes implements StubServer.Routes {

	static final String[] FIELDS = { "hy", "job1", "job1_son", "job_post", "provinceid", "cityid", "three_cityid",
			"salary" };

	public Object handle(Request r, Store store) throws Exception {
		if (!r.path.endsWith("/api/app/index.php") || !r.is("m", "job")) {
			return null;
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (r.is("c", "show")) {
			List<Map<String, String>> jobs = new ArrayList<Map<String, String>>();
			for (Map<String, String> job : store.table("job")) {
				if (matches(r, store, job)) {
					jobs.add(job);
				}
			}
			List<Map<String, String>> page = Store.page(Store.newest(jobs, "lastupdate"), r.getInt("page", 1),
					r.getInt("pageSize", 10));
			reply.put("list", page.isEmpty() && r.has("comclass") ? null : page);
		} else if (r.is("c", "info")) {
			Map<String, String> job = store.find("job", "id", r.get("id"));
			reply.put("error", job == null ? "0" : "1");
			if (job != null) {
				reply.put("info", job);
				if (store.find("member", "uid", r.get("uid")) != null) {
					Map<String, String> look = null;
					for (Map<String, String> row : store.where("look_job", "uid", r.get("uid"))) {
						look = row.get("jid").equals(job.get("id")) ? row : look;
					}
					if (look == null) {
						look = store.insert("look_job", "id", new LinkedHashMap<String, String>());
						look.put("uid", r.get("uid"));
						look.put("jid", job.get("id"));
					}
					look.put("datetime", Store.now());
				}
			}
		} else {
			return null;
		}
		return reply;
	}

	static boolean matches(Request r, Store store, Map<String, String> job) {
		for (String field : FIELDS) {
			if (!r.get(field).isEmpty() && !r.get(field).equals(job.get(field))) {
				return false;
			}
		}
		Map<String, String> company = store.find("company", "uid", job.get("uid"));
		if (!r.get("comclass").isEmpty() && !r.get("comclass").equals(job.get("uid"))
				|| !r.get("comscale").isEmpty() && (company == null || !r.get("comscale").equals(company.get("pr")))) {
			return false;
		}
		String keyword = r.get("keyword");
		return keyword.isEmpty() || job.get("name").contains(keyword) || job.get("comname").contains(keyword)
				|| job.get("description").contains(keyword);
	}
}
