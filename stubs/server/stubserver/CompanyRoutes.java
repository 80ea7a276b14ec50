package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server: a company's page, its jobs and the famous companies.
 * m=com&c=info gives the company row of uid ({} when there is none); m=com&c=famous lists the
 * companies whose "famous" is "1", pageSize (10) a page. The company's jobs are JobRoutes' m=job&c=show
 * with comclass.
 */
public class CompanyRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) throws Exception {
		if (!r.path.endsWith("/api/app/index.php") || !r.is("m", "com")) {
			return null;
		}
		if (r.is("c", "info")) {
			Map<String, String> company = store.find("company", "uid", r.get("uid"));
			return company == null ? new LinkedHashMap<String, String>() : company;
		}
		if (r.is("c", "famous")) {
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("list", Store.page(store.where("company", "famous", "1"), r.getInt("page", 1), r.getInt("pageSize", 10)));
			return reply;
		}
		return null;
	}
}
