/*
 * Part of the stand-in server (see GameServer): mensajes.php, the player's inbox (mensajes.json; a
 * message is known by its id together with "especial"). op=dame_datos lists it, op=lee_mensaje
 * marks one read, op=eliminar_mensaje deletes one and op=eliminar_mensajes all of them. Every reply
 * keeps the player's unread count, num_mensajes_no_leidos, in step with the inbox.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mensajes implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject seed = state.seed("mensajes");
		if (req.op().equals("eliminar_mensajes")) seed.put("mensajes", new JSONArray());
		JSONArray mensajes = seed.getJSONArray("mensajes");
		int id = req.getInt("id_mensaje", -1), especial = req.getInt("especial", 0), noLeidos = 0;
		for (int i = mensajes.length() - 1; i >= 0; i--) {
			JSONObject m = mensajes.getJSONObject(i);
			if (m.optInt("id") == id && m.optInt("especial") == especial) {
				if (req.op().equals("lee_mensaje")) m.put("leido", 1);
				else if (req.op().equals("eliminar_mensaje")) mensajes.remove(i);
			}
		}
		for (int i = 0; i < mensajes.length(); i++)
			if (mensajes.getJSONObject(i).optInt("leido") != 1) noLeidos++;
		state.usuario().put("num_mensajes_no_leidos", noLeidos);
		return new JSONObject().put("datos", new JSONObject().put("mensajes", mensajes).put("num_mensajes_no_leidos", noLeidos));
	}
}
