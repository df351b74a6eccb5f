/*
 * Part of the stand-in server (see GameServer): configuracion_login.php, what Login loads first: the
 * game's configuration (config.json's "datos", with this server's addresses, the version check and
 * the texts of every seed), the ads configuration, and the open session ("login") if there is one.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracionLogin implements Endpoint {
	/** The configuration's addresses: paths of this server in config.json. */
	private static final String[] URLS = {"config_cdn_base_url", "config_php_base_url", "config_url_ftbaccount",
			"config_url_ftb_foro", "config_zendesk_url", "rss_url"};

	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject config = state.seed("config");
		String version = req.get("appversion");
		if (anterior(version, config.optString("version_minima")))
			return State.error(-7, "", "This version of the game is too old. Please update it.");
		JSONObject datos = new JSONObject(config.getJSONObject("datos").toString());
		for (String k : URLS) datos.put(k, req.base + datos.optString(k));
		datos.put("config_version_obsoleta", anterior(version, config.optString("version_actual")) ? 2 : 0);
		datos.put("textos", state.textos());
		JSONObject reply = new JSONObject().put("datos", datos).put("publicidad", config.get("publicidad"));
		JSONObject sesion = state.seed("login");
		if (sesion.has("ticket"))
			reply.put("login", new JSONObject().put("ticket", sesion.get("ticket"))
					.put("id_franquicia", state.usuario().optInt("id_franquicia")).put("datos", datosLogin(state)));
		return reply;
	}

	/** The data that a login hands to the first Home: the desk data and the player's staff. */
	static JSONObject datosLogin(State state) throws JSONException {
		return Escritorio.datos(state).putOpt("empleados", state.usuario().opt("empleados"));
	}

	/** Whether version a (as "1.2") comes before b; a missing part counts as 0. */
	static boolean anterior(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return p < q;
		}
		return false;
	}

	static int num(String s) {
		return Integer.parseInt("0" + s.replaceAll("\\D", ""));
	}

	/** The language asked for if the game offers it, else the default one. */
	static String idioma(State state, String idioma) {
		JSONObject datos = state.seed("config").optJSONObject("datos");
		JSONArray l = datos.optJSONArray("idiomas");
		for (int i = 0; i < l.length(); i++)
			if (l.optJSONObject(i).has(idioma)) return idioma;
		return datos.optString("config_idioma_por_defecto");
	}

	/** Whether the game offers that country. */
	static boolean pais(State state, String pais) {
		JSONArray l = state.seed("config").optJSONObject("datos").optJSONArray("config_paises");
		for (int i = 0; i < l.length(); i++)
			if (l.optJSONObject(i).optString("abreviatura").equals(pais)) return true;
		return false;
	}
}
