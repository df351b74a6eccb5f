/*
 * Part of the stand-in server (see GameServer): usuario_logout.php, ends the session; the linked
 * accounts stay, so that logging in with one of them again finds the player.
 */
package stubserver;

import org.json.JSONObject;

public class UsuarioLogout implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		state.seed("login").remove("ticket");
		return new JSONObject();
	}
}
