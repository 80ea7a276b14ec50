package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the lookup tables the app stores at start (static.php) and the option lists its
 * pickers read (m=public). Regions and job categories are trees: a row's "keyid" is its parent.
 */
public class LookupRoutes implements StubServer.Routes {

	public Object handle(Request r, Store store) {
		if (r.path.endsWith("/app/api/static.php")) {
			String table = r.get("type").equals("city") ? "region" : r.get("type").equals("function") ? "job_class"
					: r.get("type").equals("user") ? "userclass" : r.get("type");
			return names(store.table(table));
		}
		if (!r.path.endsWith("/api/app/index.php") || !r.is("m", "public")) {
			return null;
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		String c = r.get("c");
		if (c.equals("industry")) {
			reply.put("industry_index", ids(store.table("industry")));
			reply.put("industry_name", names(store.table("industry")));
		} else if (c.equals("city")) {
			// the first-level picker and the lower ones read the same tree under different names
			List<Map<String, String>> regions = store.table("region");
			reply.put("area", ids(store.where("region", "keyid", "0")));
			reply.put("city", children(regions));
			reply.put("category_name", names(regions));
			reply.put("city_index", ids(store.where("region", "keyid", "0")));
			reply.put("city_type", children(regions));
			reply.put("city_name", names(regions));
		} else if (c.equals("job")) {
			List<Map<String, String>> jobs = store.table("job_class");
			reply.put("job_index", ids(store.where("job_class", "keyid", "0")));
			reply.put("job_type", children(jobs));
			reply.put("job_name", names(jobs));
		} else if (c.equals("user")) {
			Map<String, List<Integer>> userdata = new LinkedHashMap<String, List<Integer>>();
			for (Map<String, String> row : store.table("userclass")) {
				if (!userdata.containsKey(row.get("keyname"))) {
					userdata.put(row.get("keyname"), new ArrayList<Integer>());
				}
				userdata.get(row.get("keyname")).add(Integer.valueOf(row.get("id")));
			}
			reply.put("userdata", userdata);
			reply.put("userclass_name", names(store.table("userclass")));
		} else if (c.equals("citylist")) {
			// provinces, each with whether it has cities and their ids
			Map<String, Object> all = new LinkedHashMap<String, Object>();
			for (Map<String, String> province : store.where("region", "keyid", "0")) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				List<Integer> cities = ids(store.where("region", "keyid", province.get("id")));
				item.put("if", !cities.isEmpty());
				if (!cities.isEmpty()) {
					item.put("list", cities);
				}
				all.put(province.get("id"), item);
			}
			reply.put("FLAG", "flag");
			reply.put("All", all);
		} else if (c.equals("comscale")) {
			reply.put("FLAG", "flag");
			reply.put("All", names(store.table("comscale")));
		} else {
			return null;
		}
		return reply;
	}

	static List<Integer> ids(List<Map<String, String>> rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Map<String, String> row : rows) {
			ids.add(Integer.valueOf(row.get("id")));
		}
		return ids;
	}

	static Map<String, String> names(List<Map<String, String>> rows) {
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (Map<String, String> row : rows) {
			names.put(row.get("id"), row.get("name"));
		}
		return names;
	}

	/** Parent id to its children's ids, for every row that has children. */
	static Map<String, List<Integer>> children(List<Map<String, String>> rows) {
		Map<String, List<Integer>> tree = new LinkedHashMap<String, List<Integer>>();
		for (Map<String, String> row : rows) {
			if (!row.get("keyid").equals("0")) {
				if (!tree.containsKey(row.get("keyid"))) {
					tree.put(row.get("keyid"), new ArrayList<Integer>());
				}
				tree.get(row.get("keyid")).add(Integer.valueOf(row.get("id")));
			}
		}
		return tree;
	}
}
