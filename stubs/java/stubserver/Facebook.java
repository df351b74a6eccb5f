/*
 * Part of the stand-in server (see GameServer): facebook.php. op=obtener_datos_amigos answers which
 * of the player's Facebook friends play the game (the players that the seed "facebook" knows under
 * "jugadores", by Facebook id); op=realizar_peticion keeps the requests sent to friends.
 * op=listar_mensajes lists the requests received from friends, and op=procesar_peticiones answers or
 * collects those that Mensajes sends.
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
		if (req.op().equals("listar_mensajes") || req.op().equals("procesar_peticiones")) {
			// Requests received from friends ("recibidas"): tipo_peticion 1 asks the player for
			// something (recoger_otros answers it), 2 is a gift to collect (recoger: ids), which
			// pays its "recompensa" if it has one.
			JSONArray recibidas = fb.optJSONArray("recibidas"), otros = new JSONArray(req.get("recoger_otros", "[]"));
			if (recibidas == null) fb.put("recibidas", recibidas = new JSONArray());
			String recoger = "," + req.get("recoger") + ",";
			for (int i = recibidas.length() - 1; i >= 0; i--) {
				JSONObject p = recibidas.getJSONObject(i);
				boolean hecha = p.optInt("tipo_peticion") == 2 && recoger.contains("," + p.optInt("id") + ",");
				for (int j = 0; j < otros.length(); j++)
					hecha |= p.optInt("tipo_peticion") == 1 && p.optInt("id_usuario_solicitante") == otros.getJSONObject(j).optInt("user_id")
							&& p.optInt("tipo") == otros.getJSONObject(j).optInt("tipo");
				if (!hecha) continue;
				if (p.optJSONObject("recompensa") != null) Escritorio.premio(state.usuario(), p.getJSONObject("recompensa"));
				recibidas.remove(i);
			}
			return new JSONObject().put("datos", new JSONObject().put("peticiones", recibidas));
		}
		return State.error(1, "", "Unknown operation.");
	}
}
