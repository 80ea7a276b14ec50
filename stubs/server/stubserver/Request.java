package stubserver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: one request, its path and its parameters (query first, then the form body), in
 * the order they were sent, so a name sent twice keeps both values.
 */
public class Request {
	public final String method;
	public final String path;
	/** The caller's IP address, "" where none was given. */
	public String address = "";
	private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();

	public Request(String method, String path, String query, String body) throws Exception {
		this.method = method;
		this.path = path;
		parse(query);
		parse(body);
	}

	private void parse(String text) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			List<String> values = params.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				params.put(name, values);
			}
			values.add(value);
		}
	}

	/** The first value of a parameter, trimmed, or "" when it was not sent. */
	public String get(String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0).trim();
	}

	public List<String> all(String name) {
		List<String> values = params.get(name);
		return values == null ? Collections.<String>emptyList() : values;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** True when the parameter was sent with this value. */
	public boolean is(String name, String value) {
		return get(name).equals(value);
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@Override
	public String toString() {
		return method + " " + path + " " + params;
	}
}
