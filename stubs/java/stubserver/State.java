/*
 * Part of the stand-in server (see GameServer): the one player's state, kept in memory. It starts
 * from the seed files in stubs/data (each a JSON object, reached by its name: seed("tienda") is
 * tienda.json); the endpoints change it as the player acts. "usuario" is the player as the client
 * reads it (Usuario.updateUsuario); other seeds may add fields to it under "usuario" (the squad
 * under "plantilla", for one). Every seed may add texts under "textos" (section -> key -> text)
 * for Lang.
 */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class State {
	private final Map<String, JSONObject> seeds = new HashMap<String, JSONObject>();

	State() throws java.io.IOException, org.json.JSONException {
		URL dir = State.class.getResource("/server/");
		File[] files = dir == null ? new File[0] : new File(dir.getPath()).listFiles();
		for (File f : files) {
			if (!f.getName().endsWith(".json")) continue;
			try {
				seeds.put(f.getName().replace(".json", ""),
						new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
			} catch (org.json.JSONException e) {
				throw new java.io.IOException(f.getName() + ": " + e.getMessage());
			}
		}
		JSONObject usuario = seed("usuario");
		for (JSONObject s : seeds.values()) {
			JSONObject part = s == usuario ? null : s.optJSONObject("usuario");
			if (part == null) continue;
			for (Iterator<String> k = part.keys(); k.hasNext(); ) {
				String key = k.next();
				usuario.put(key, part.get(key));
			}
		}
	}

	/** The seed of that name, as the endpoints have changed it; an empty object if there is none. */
	public JSONObject seed(String name) {
		JSONObject s = seeds.get(name);
		if (s == null) seeds.put(name, s = new JSONObject());
		return s;
	}

	public JSONObject usuario() {
		return seeds.get("usuario");
	}

	/** The texts of every seed, merged by section. */
	public JSONObject textos() throws org.json.JSONException {
		JSONObject all = new JSONObject();
		for (JSONObject s : seeds.values()) {
			JSONObject t = s.optJSONObject("textos");
			if (t == null) continue;
			for (Iterator<String> i = t.keys(); i.hasNext(); ) {
				String section = i.next();
				JSONObject into = all.optJSONObject(section);
				if (into == null) all.put(section, into = new JSONObject());
				JSONObject from = t.getJSONObject(section);
				for (Iterator<String> k = from.keys(); k.hasNext(); ) {
					String key = k.next();
					into.put(key, from.get(key));
				}
			}
		}
		return all;
	}

	/** A refusal that the client's ErrorHandler shows: status with its title and message. */
	public static JSONObject error(int status, String titulo, String mensaje) throws org.json.JSONException {
		return new JSONObject().put("status", status).put("titulo", titulo).put("mensaje", mensaje);
	}
}
