/*
 * Part of the stand-in server (see GameServer): usuario_refresh.php, the player as he is now (the
 * "usuario" that GameServer adds to every reply, see Escritorio.usuario).
 */
package stubserver;

import org.json.JSONObject;

public class UsuarioRefresh implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		return new JSONObject();
	}
}
