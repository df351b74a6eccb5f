/*
 * Part of the stand-in server (see GameServer): usuario_baja.php, deletes the guest's account: the
 * session ends and the player loses his name, franchise and linked accounts, so that the next login
 * signs up anew.
 */
package stubserver;

import org.json.JSONObject;

public class UsuarioBaja implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		state.seed("login").remove("ticket");
		JSONObject u = state.usuario(), c = u.getJSONObject("connect");
		u.put("nombre", "").put("email", "").put("id_fb", "").put("id_franquicia", 0).put("nombre_equipo", "");
		c.getJSONObject("1").put("email", "").put("validado", "0");
		c.getJSONObject("2").put("id_fb", "0");
		c.getJSONObject("3").put("id_ftb", "0").put("validado", false);
		return new JSONObject();
	}
}
