/*
 * Part of the stand-in server (see GameServer): noticias.php, the newspaper (noticias.json). Without
 * an op it hands out the news; op=votar (id_jugador: the "votar" of a vote news, tipo 1002) counts
 * the player's vote once and marks the news "votado". A limited offer's "fecha_limited" (seconds
 * left) runs down from the first time it is sent, and the offer is "limitado_finalizado" at 0.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Noticias implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONArray noticias = lista(state);
		if (req.op().equals("votar")) {
			JSONObject n = null;
			for (int i = 0; i < noticias.length(); i++)
				if (noticias.getJSONObject(i).optInt("tipo") == 1002 && noticias.getJSONObject(i).optInt("votar") == req.getInt("id_jugador", -1))
					n = noticias.getJSONObject(i);
			if (n == null) return State.error(1, "", "This vote is over.");
			if (n.optInt("votado") == 1) return State.error(1, "", "You have already voted.");
			n.put("votado", 1).put("votos", n.optInt("votos") + 1);
		}
		return new JSONObject().put("datos", new JSONObject().put("noticias", noticias));
	}

	/** The news as they stand now (also for the desk data and the RSS feed). */
	public static JSONArray lista(State state) throws JSONException {
		JSONArray noticias = state.seed("noticias").getJSONArray("noticias");
		long ahora = System.currentTimeMillis() / 1000;
		for (int i = 0; i < noticias.length(); i++) {
			JSONObject n = noticias.getJSONObject(i);
			if (!n.has("fecha_limited")) continue;
			long fin = n.optLong("fin", ahora + n.getLong("fecha_limited"));
			n.put("fin", fin).put("fecha_limited", Math.max(0, fin - ahora));
			if (fin <= ahora) n.put("limitado_finalizado", 1);
		}
		return noticias;
	}
}
