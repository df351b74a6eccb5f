/*
 * Part of the stand-in server (see GameServer): misiones.php, the player's missions (usuario.misiones,
 * keyed by id; estado 1 new, 2 in progress, 3 completed). op=asignar hands out the next mission of the
 * pool in misiones.json; op=recompensa (id_mision) pays a completed mission's reward and drops it.
 * avanzar() moves a mission on as the player does what it asks (Escritorio: 104, a day's visit).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Misiones implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject mis = state.usuario().getJSONObject("misiones");
		if ("asignar".equals(req.op())) {
			JSONArray pool = state.seed("misiones").getJSONArray("pool");
			if (pool.length() > 0) {
				JSONObject m = (JSONObject) pool.remove(0);
				mis.put(m.getString("id"), m.put("estado", 1));
			}
		} else if ("recompensa".equals(req.op())) {
			String id = null;
			for (Iterator<String> k = mis.keys(); k.hasNext(); ) {
				String key = k.next();
				JSONObject m = mis.getJSONObject(key);
				if (m.optInt("id_mision") == req.getInt("id_mision", -1) && (id == null || m.optInt("estado") == 3)) id = key;
			}
			if (id == null || mis.getJSONObject(id).optInt("estado") != 3)
				return State.error(1, "", "This mission is not completed yet.");
			JSONArray r = ((JSONObject) mis.remove(id)).getJSONArray("recompensa");
			for (int i = 0; i < r.length(); i++) Escritorio.premio(state.usuario(), r.getJSONObject(i));
		}
		return new JSONObject();
	}

	/** One step on for the player's missions of that kind; a mission is completed at its total. */
	public static void avanzar(State state, int idMision) throws JSONException {
		JSONObject mis = state.usuario().getJSONObject("misiones");
		for (Iterator<String> k = mis.keys(); k.hasNext(); ) {
			JSONObject m = mis.getJSONObject(k.next());
			if (m.optInt("id_mision") != idMision || m.optInt("estado") == 3) continue;
			m.put("progreso", m.optInt("progreso") + 1);
			m.put("estado", m.optInt("progreso") >= m.optInt("total", 1) ? 3 : 2);
		}
	}
}
