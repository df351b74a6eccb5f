/*
 * Part of the stand-in server (see GameServer): gcm.php, the device's push token, kept in the seed
 * "gcm".
 */
package stubserver;

import org.json.JSONObject;

public class Gcm implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		state.seed("gcm").put("devicetoken", req.get("devicetoken")).put("deviceuid", req.get("deviceuid"));
		return new JSONObject();
	}
}
