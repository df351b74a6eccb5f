/*
 * Part of the stand-in server (see GameServer): facebook.php. op=obtener_datos_amigos answers which
 * of the player's Facebook friends play the game (the players that the seed "facebook" knows under
 * "jugadores", by Facebook id); op=realizar_peticion keeps the requests sent to friends.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject fb = state.seed("facebook");
		if (req.op().equals("obtener_datos_amigos")) {
			JSONObject jugadores = fb.optJSONObject("jugadores");
			JSONArray amigos = new JSONArray();
			for (String id : req.get("lista_amigos").split(","))
				if (jugadores != null && jugadores.has(id)) amigos.put(jugadores.get(id));
			return new JSONObject().put("datos", new JSONObject().put("amigos", amigos));
		}
		if (req.op().equals("realizar_peticion")) {
			fb.append("peticiones", new JSONObject().put("request", req.get("request"))
					.put("amigos", new JSONArray(req.get("amigos", "[]"))).put("tipo", req.getInt("tipo", 0))
					.put("itemId", req.getInt("itemId", 0)));
			return new JSONObject();
		}
		return State.error(1, "", "Unknown operation.");
	}
}
