/*
 * Part of the stand-in server (see GameServer): config_push.php, whether the player wants the pushes
 * of a kind (tipo 1 partners, 2 auctions), kept in the seed "config_push".
 */
package stubserver;

import org.json.JSONObject;

public class ConfigPush implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		state.seed("config_push").put(req.get("tipo"), req.getInt("activo", 1));
		return new JSONObject();
	}
}
