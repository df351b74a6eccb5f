/*
 * Part of the stand-in server (see GameServer): shieldcash.php, the packs of the shields and
 * cash store (op=dame_datos, tipo shields or cash), from shieldcash.json. They are bought with real
 * money through in-app billing, whose stand-in never pays (see Googleplay).
 */
package stubserver;

import org.json.JSONObject;

public class Shieldcash implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		return new JSONObject().put("datos", state.seed("shieldcash").getJSONArray("cash".equals(req.get("tipo")) ? "cash" : "shields"));
	}
}
