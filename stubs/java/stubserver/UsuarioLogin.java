/*
 * Part of the stand-in server (see GameServer): usuario_login.php, the login of the one player. A
 * guest signs up with a coach name and country (alta_usuario=1: a new player picks a franchise);
 * op=conectar logs in with a Facebook (tipo_login 2) or FTB account (3), linking it to the player.
 * Either opens the session (the seed "login") that configuracion_login.php then reports.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class UsuarioLogin implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject u = state.usuario();
		if (req.op().equals("conectar")) {
			JSONObject error = conectar(req, u);
			if (error != null) return error;
		} else if (req.has("alta_usuario")) {
			if (req.get("nombre").trim().length() < 3) return State.error(1, "", "The coach's name is too short.");
			if (!ConfiguracionLogin.pais(state, req.get("pais"))) return State.error(1, "", "Unknown country.");
			u.put("nombre", req.get("nombre").trim()).put("pais", req.get("pais"))
					.put("idioma", ConfiguracionLogin.idioma(state, req.get("idioma"))).put("id_franquicia", 0);
		}
		String ticket = UUID.randomUUID().toString();
		state.seed("login").put("ticket", ticket);
		return new JSONObject().put("ticket", ticket).put("id_franquicia", u.optInt("id_franquicia"))
				.put("publicidad", state.seed("config").get("publicidad"))
				.put("datos", ConfiguracionLogin.datosLogin(state));
	}

	/**
	 * Links to the player the account of tipo_login (1 email, 2 Facebook, 3 FTB) that "datos"
	 * describes; the first link of each kind pays its extra shields. Returns the refusal, if any.
	 */
	static JSONObject conectar(Request req, JSONObject u) throws JSONException {
		JSONObject datos = new JSONObject(req.get("datos", "{}"));
		JSONObject c = u.getJSONObject("connect").optJSONObject(req.get("tipo_login"));
		if (c == null) return State.error(1, "", "Unknown kind of account.");
		switch (req.getInt("tipo_login", 0)) {
			case 1:
				if (datos.optString("email").indexOf('@') < 1) return State.error(1, "", "That email is not valid.");
				c.put("email", datos.getString("email")).put("validado", "1");
				u.put("email", datos.getString("email"));
				break;
			case 2:
				if (datos.optString("id").length() == 0) return State.error(1, "", "No Facebook user.");
				c.put("id_fb", datos.getString("id"));
				u.put("id_fb", datos.getString("id"));
				if (u.optString("nombre").length() == 0) u.put("nombre", datos.optString("name"));
				break;
			default:
				if (datos.optString("id_ftb").length() == 0) return State.error(1, "", "No FTB account.");
				c.put("id_ftb", datos.getString("id_ftb")).put("validado", true);
				if (u.optString("nombre").length() == 0) u.put("nombre", datos.optString("email").split("@")[0]);
		}
		u.put("escudos", u.optInt("escudos") + c.optInt("escudos"));
		c.put("escudos", "0");
		return null;
	}
}
