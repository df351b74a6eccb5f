/*
 * Part of the stand-in server (see GameServer): mi_cuenta.php, My account's changes to the player:
 * linking an email, Facebook or FTB account (op=conectar, as in usuario_login.php), the country and
 * the language.
 */
package stubserver;

import org.json.JSONObject;

public class MiCuenta implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject u = state.usuario();
		if (req.op().equals("conectar")) {
			JSONObject error = UsuarioLogin.conectar(req, u);
			if (error != null) return error;
		} else if (req.op().equals("cambiar_pais")) {
			if (!ConfiguracionLogin.pais(state, req.get("pais"))) return State.error(1, "", "Unknown country.");
			u.put("pais", req.get("pais"));
		} else if (req.op().equals("cambiar_idioma")) {
			u.put("idioma", ConfiguracionLogin.idioma(state, req.get("idioma")));
		} else {
			return State.error(1, "", "Unknown operation.");
		}
		return new JSONObject();
	}
}
