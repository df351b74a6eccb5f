/*
 * Part of the stand-in server (see GameServer): the parameters of one request, from its query
 * string and its POST body (form-encoded, or as the client wrote it).
 */
package stubserver;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Request {
	public final String path;
	/** http://host:port of this server, as the client reached it. */
	public final String base;
	private final Map<String, String> params = new HashMap<String, String>();

	Request(String path, String query, String body, String base) {
		this.path = path;
		this.base = base;
		parse(query);
		parse(body);
	}

	private void parse(String s) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public String op() {
		return get("op");
	}

	public String get(String key) {
		return get(key, "");
	}

	public String get(String key, String def) {
		String v = params.get(key);
		return v == null ? def : v;
	}

	public int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}
}
