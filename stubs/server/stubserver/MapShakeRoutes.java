package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the job map and the shake.
 * m=job&c=map (x = longitude, y = latitude of the user; hy, job1, job1_son, job_post as in
 * m=job&c=show) lists the companies "near" the user, nearest first: those whose x/y lie within
 * NEAR degrees (plain distance sqrt(dx*dx + dy*dy), no earth curvature) and that have at least one
 * job matching the filters sent. One row a company: uid, name, address, x, y.
 * m=job&c=get_jobnum gives {"num": n}, n = the number of jobs m=job&c=show lists unfiltered, so
 * pages 1..n of pageSize 1 each hold one job.
 */
public class MapShakeRoutes implements StubServer.Routes {

	static final double NEAR = 0.5;

	public Object handle(Request r, Store store) throws Exception {
		if (!r.path.endsWith("/api/app/index.php") || !r.is("m", "job")) {
			return null;
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (r.is("c", "get_jobnum")) {
			reply.put("num", store.table("job").size());
		} else if (r.is("c", "map")) {
			final double x = Double.parseDouble(r.get("x")), y = Double.parseDouble(r.get("y"));
			final Map<Map<String, String>, Double> near = new LinkedHashMap<Map<String, String>, Double>();
			for (Map<String, String> job : store.table("job")) {
				Map<String, String> company = store.find("company", "uid", job.get("uid"));
				if (company == null || near.containsKey(company) || !JobRoutes.matches(r, store, job)) {
					continue;
				}
				try {
					double d = Math.hypot(Double.parseDouble(company.get("x")) - x, Double.parseDouble(company.get("y")) - y);
					if (d <= NEAR) {
						near.put(company, d);
					}
				} catch (Exception e) {
					// a company without a position is on no map
				}
			}
			List<Map<String, String>> companies = new ArrayList<Map<String, String>>(near.keySet());
			Collections.sort(companies, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					return Double.compare(near.get(a), near.get(b));
				}
			});
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> company : companies) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String field : new String[] { "uid", "name", "address", "x", "y" }) {
					row.put(field, company.get(field));
				}
				list.add(row);
			}
			reply.put("list", list);
		} else {
			return null;
		}
		return reply;
	}
}
