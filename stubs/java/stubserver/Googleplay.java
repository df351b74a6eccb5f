/*
 * Part of the stand-in server (see GameServer): googleplay.php, where IabManager hands in a Google
 * Play purchase. op=temporal takes the purchase's record before it is consumed; op=final would
 * verify the purchase with Google Play and pay the pack, but there is no store here to verify it
 * with, so the purchase is refused (unpaid).
 */
package stubserver;

import org.json.JSONObject;

public class Googleplay implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		if ("temporal".equals(req.op())) return new JSONObject();
		return State.error(1, "", "The purchase could not be verified.");
	}
}
