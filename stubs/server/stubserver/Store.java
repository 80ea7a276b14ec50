package stubserver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Stand-in server: the in-memory store. Each table is a list of rows of text fields. A table is
 * seeded, the first time it is used, from seed/<table>.json on the class path (an array of
 * objects), or starts empty. Users live in "member", known by "uid", else by "username".
 */
public class Store {
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			InputStream in = Store.class.getResourceAsStream("/seed/" + name + ".json");
			if (in != null) {
				List<Map<String, String>> seed = new Gson().fromJson(new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8),
						new TypeToken<List<LinkedHashMap<String, String>>>() {}.getType());
				rows.addAll(seed);
			}
			tables.put(name, rows);
		}
		return rows;
	}

	/** Drops every change: each table is read from its seed again on its next use. */
	public synchronized void reset() {
		tables.clear();
	}

	/** The first row whose field has this value, or null. */
	public synchronized Map<String, String> find(String table, String field, String value) {
		for (Map<String, String> row : table(table)) {
			if (value.equals(row.get(field))) {
				return row;
			}
		}
		return null;
	}

	/** Every row whose field has this value, in table order. */
	public synchronized List<Map<String, String>> where(String table, String field, String value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			if (value.equals(row.get(field))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Adds the row, giving it the next number in its id field (one above the largest there). */
	public synchronized Map<String, String> insert(String table, String idField, Map<String, String> row) {
		int max = 0;
		for (Map<String, String> r : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(r.get(idField)));
			} catch (NumberFormatException e) {
				// rows without a number do not count
			}
		}
		row.put(idField, String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	public synchronized boolean delete(String table, Map<String, String> row) {
		return table(table).remove(row);
	}

	/** The user a request names: by uid where one is sent, else by username; null if none. */
	public synchronized Map<String, String> user(Request r) {
		if (!r.get("uid").isEmpty()) {
			return find("member", "uid", r.get("uid"));
		}
		return r.get("username").isEmpty() ? null : find("member", "username", r.get("username"));
	}

	/** Now, in unix seconds, as text. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The rows, largest number in the field first, then the largest id: a new list. */
	public static List<Map<String, String>> newest(List<Map<String, String>> rows, final String field) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(rows);
		Collections.sort(sorted, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = Long.compare(Long.parseLong(b.get(field)), Long.parseLong(a.get(field)));
				return c != 0 ? c : Long.compare(Long.parseLong(b.get("id")), Long.parseLong(a.get("id")));
			}
		});
		return sorted;
	}

	/** The fields of a row, "" where it has none. */
	public static Map<String, String> pick(Map<String, String> row, String... fields) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (String field : fields) {
			String value = row == null ? null : row.get(field);
			out.put(field, value == null ? "" : value);
		}
		return out;
	}

	/** One page (from 1) of the rows, pageSize a page; empty past the end. */
	public static <T> List<T> page(List<T> rows, int page, int pageSize) {
		int from = Math.max(0, (page - 1) * pageSize);
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size())));
	}
}
