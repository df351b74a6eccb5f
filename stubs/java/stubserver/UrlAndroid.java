/*
 * Part of the stand-in server (see GameServer): the launcher server's url_android.php. It hands
 * out this server as the game's URL.
 */
package stubserver;

import org.json.JSONObject;

public class UrlAndroid implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		return new JSONObject().put("status", 0).put("url", req.base)
				.put("config_gcm_senderid", state.seed("config").optString("gcm_senderid", "stand-in-sender"));
	}
}
