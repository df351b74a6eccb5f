/*
 * Part of the stand-in server (see GameServer): sprints.php, the road to the ring of sprints.json.
 * A round opens "empieza" seconds after the first request and lasts "dura" (status 1 coming soon,
 * 2 open). Registering takes coste_energia and draws "partidos" rivals near the player's position
 * (3, playing). A match is played from the teams' values and gives experience; when the series is
 * over its points (a win, the best streak, winning them all) move the player among the
 * "participantes" (position = participantes * (1 - puntos / puntos_max)^2) and his category is the
 * tier of "premios" whose positions hold it; the last match's reply brings the summary, and the
 * next dame_datos opens the round again for another series. A round that ends with the player in it
 * waits for its prize (4): collecting adds it (tipo 1 shields, 2 cash, 4 equipment, 8 a physical
 * prize, 11 a new player) (5).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Random;

public class Sprints implements Endpoint {
	static final int PRONTO = 1, ABIERTA = 2, JUGANDO = 3, RECOGER = 4, TERMINADA = 5;
	static final int PTOS_VICTORIA = 10, PTOS_RACHA = 5, PTOS_TODAS = 20;
	private static final Random RND = new Random();

	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject s = state.seed("sprints"), u = state.usuario(), datos = new JSONObject(), reply = new JSONObject();
		JSONArray rondas = s.getJSONArray("rondas");
		long ahora = System.currentTimeMillis() / 1000;
		JSONObject r = null;
		for (int i = 0; i < rondas.length(); i++) {
			JSONObject x = rondas.getJSONObject(i);
			if (x.has("dura")) {
				if (!x.has("fin")) x.put("inicio", ahora + x.optLong("empieza")).put("fin", ahora + x.optLong("empieza") + x.getLong("dura"));
				int st = x.getInt("status");
				if (st == PRONTO && ahora >= x.getLong("inicio")) st = ABIERTA;
				if ((st == ABIERTA || st == JUGANDO) && ahora >= x.getLong("fin")) st = x.has("puntos") ? RECOGER : TERMINADA;
				x.put("status", st).put("tiempo_comienzo", Math.max(0, x.getLong("inicio") - ahora)).put("countdown", Math.max(0, x.getLong("fin") - ahora));
				if (st == ABIERTA || st == JUGANDO) u.getJSONObject("botones").getJSONObject("inicio").put("sprint_remaining_time", x.getLong("fin") - ahora);
			}
			if (x.getInt("id") == req.getInt("id_sprint", -1)) r = x;
		}
		int st = r == null ? 0 : r.getInt("status");
		if ("inscribir".equals(req.op())) {
			if (st != ABIERTA) return State.error(1, "", "This round isn't open.");
			if (!Retos.gastarEnergia(state, s.getInt("coste_energia"))) return State.error(1, "", "You don't have enough energy.");
			int pos = r.has("puntos") ? posicion(s, r.getInt("puntos")) : s.getInt("participantes");
			JSONArray rivales = new JSONArray(), nombres = s.getJSONArray("equipos");
			for (int i = 0; i < s.getInt("partidos"); i++) {
				int id = 2000 + RND.nextInt(8000);
				rivales.put(new JSONObject().put("id", id).put("server", 1).put("id_franquicia", 1 + id % 32)
						.put("nombre", nombres.getString(RND.nextInt(nombres.length())))
						.put("posicion", Math.max(1, Math.min(s.getInt("participantes"), pos - 50 + RND.nextInt(100))))
						.put("teamvalue", u.optInt("team_value") * (80 + RND.nextInt(41)) / 100).put("estado", 0));
			}
			r.put("rivales", rivales).put("status", JUGANDO).put("puntos", r.optInt("puntos"));
		} else if ("jugar_partido".equals(req.op())) {
			JSONObject rival = null;
			for (int i = 0; st == JUGANDO && i < r.getJSONArray("rivales").length(); i++)
				if (r.getJSONArray("rivales").getJSONObject(i).getInt("id") == req.getInt("id_rival", -1)) rival = r.getJSONArray("rivales").getJSONObject(i);
			if (rival == null || rival.getInt("estado") != 0) return State.error(1, "", "This match can't be played.");
			JSONObject sprint = partido(state, rival);
			JSONObject p = sprint.getJSONObject("partido");
			int estado = p.getInt("ptos_local") > p.getInt("ptos_visitante") ? 1 : 2, exp = s.getJSONArray("experiencia").getInt(estado - 1);
			rival.put("estado", estado);
			u.put("experiencia", u.optInt("experiencia") + exp);
			sprint.put("resultado_status", estado).put("recompensa", new JSONObject().put("experiencia", exp));
			if (resumen(s, r)) sprint.put("resumen_sprint", r.get("resumen"));
			return reply.put("datos", datos.put("sprint", sprint));
		} else if ("recoger_premio".equals(req.op())) {
			if (st != RECOGER) return State.error(1, "", "There is no prize to collect in this round.");
			JSONArray premios = tier(s, r.getInt("puntos")).getJSONArray("premios");
			for (int i = 0; i < premios.length(); i++) {
				JSONObject p = premios.getJSONObject(i);
				Escritorio.premio(u, p);
				if (p.getInt("tipo") == 4) equipamiento(u, p.getJSONObject("datos"));
				if (p.getInt("tipo") == 11)
					reply.put("datos_player_random", new JSONArray().put(new JSONObject().put("datos", jugador(state, p.getJSONObject("datos")))));
			}
			r.put("status", TERMINADA);
		}
		JSONArray lista = new JSONArray();
		for (int i = 0; i < rondas.length(); i++) {
			JSONObject x = new JSONObject(rondas.getJSONObject(i).toString());
			for (String k : new String[]{"empieza", "dura", "inicio", "fin", "resumen"}) x.remove(k);
			x.put("premios", s.get("premios")).put("partidos_totales", s.get("partidos")).put("coste_energia", s.get("coste_energia"));
			if (x.has("puntos")) x.put("posicion_ranking", posicion(s, x.getInt("puntos"))).put("categoria", tier(s, x.getInt("puntos")).get("categoria"));
			else x.put("puntos", "-").put("posicion_ranking", "-");
			lista.put(x);
			// After the summary of a series (in its last match's reply) the round opens for another
			JSONObject y = rondas.getJSONObject(i);
			if ("dame_datos".equals(req.op()) && y.remove("resumen") != null) {
				y.remove("rivales");
				if (y.getInt("status") == JUGANDO) y.put("status", ABIERTA);
			}
		}
		return reply.put("datos", datos.put("rondas", lista));
	}

	static int posicion(JSONObject s, int puntos) throws JSONException {
		double resto = 1 - Math.min(puntos, s.getInt("puntos_max")) / s.getDouble("puntos_max");
		return (int) Math.max(1, Math.round(s.getInt("participantes") * resto * resto));
	}

	/** The tier of premios whose positions ("1", "2-5" ...) hold the position of those points. */
	static JSONObject tier(JSONObject s, int puntos) throws JSONException {
		int pos = posicion(s, puntos);
		JSONArray premios = s.getJSONArray("premios");
		for (int i = 0; i < premios.length(); i++) {
			String[] p = premios.getJSONObject(i).getString("posiciones").split("-");
			if (pos <= Integer.parseInt(p[p.length - 1])) return premios.getJSONObject(i);
		}
		return premios.getJSONObject(premios.length() - 1);
	}

	/** When every rival of the series is played (true): its points go to the round, and its summary is kept. */
	static boolean resumen(JSONObject s, JSONObject r) throws JSONException {
		JSONArray rivales = r.getJSONArray("rivales");
		int ganados = 0, racha = 0, mejor = 0;
		for (int i = 0; i < rivales.length(); i++) {
			int e = rivales.getJSONObject(i).getInt("estado");
			if (e == 0) return false;
			racha = e == 1 ? racha + 1 : 0;
			ganados += e == 1 ? 1 : 0;
			mejor = Math.max(mejor, racha);
		}
		int seguidas = mejor > 1 ? mejor : 0, todas = ganados == rivales.length() ? ganados : 0, antes = r.getInt("puntos");
		int despues = antes + ganados * PTOS_VICTORIA + seguidas * PTOS_RACHA + (todas > 0 ? PTOS_TODAS : 0);
		r.put("puntos", despues).put("resumen", new JSONObject().put("ptos_anterior", antes).put("ptos_actual", despues)
				.put("posicion_anterior_ranking", posicion(s, antes)).put("posicion_ranking", posicion(s, despues))
				.put("categoria_anterior_ranking", tier(s, antes).get("categoria")).put("categoria_ranking", tier(s, despues).get("categoria"))
				.put("num_victoria", ganados).put("ptos_victoria", ganados * PTOS_VICTORIA)
				.put("num_victoria_seguidas", seguidas).put("ptos_victorias_seguidas", seguidas * PTOS_RACHA)
				.put("num_victoria_totales", todas).put("ptos_victorias_totales", todas > 0 ? PTOS_TODAS : 0));
		return true;
	}

	/** A match (Retos.partido) of the player's team against the rival, whose starters are the player's scaled to his value. */
	static JSONObject partido(State state, JSONObject rival) throws Exception {
		JSONObject local = Retos.equipo(state, state.usuario().optInt("id")), plantilla = new JSONObject();
		int tv = Math.max(1, local.optInt("team_value"));
		for (Iterator<String> k = local.getJSONObject("plantilla").keys(); k.hasNext(); ) {
			JSONObject j = new JSONObject(local.getJSONObject("plantilla").getJSONObject(k.next()).toString());
			if (j.optInt("id_pos_campo") == 0) continue;
			j.put("id", rival.getInt("id") * 1000 + j.getInt("id")).put("fantasy_ptos", j.optInt("fantasy_ptos") * rival.getInt("teamvalue") / tv);
			Plantilla.valor(j);
			plantilla.put("" + j.getInt("id"), j);
		}
		JSONObject visitante = new JSONObject().put("id", rival.getInt("id")).put("server", rival.getInt("server"))
				.put("id_franquicia", rival.getInt("id_franquicia")).put("nombre_equipo", rival.getString("nombre"))
				.put("team_value", rival.getInt("teamvalue")).put("plantilla", plantilla);
		return Retos.partido(local, visitante);
	}

	/** An equipment prize: more matches on the piece that the player has, or a new piece. */
	private static void equipamiento(JSONObject u, JSONObject e) throws JSONException {
		if (u.optJSONArray("equipamientos") == null) u.put("equipamientos", new JSONArray());
		JSONArray propios = u.getJSONArray("equipamientos");
		for (int i = 0; i < propios.length(); i++)
			if (propios.getJSONObject(i).getInt("id") == e.getInt("id")) {
				propios.getJSONObject(i).put("partidos_valido", propios.getJSONObject(i).optInt("partidos_valido") + e.optInt("partidos_valido"));
				return;
			}
		propios.put(new JSONObject(e.toString()));
	}

	/** A player prize: a new free player of the prize's level, worth at least tv_minimo, joins the squad. */
	private static JSONObject jugador(State state, JSONObject premio) throws JSONException {
		JSONObject plantilla = Plantilla.jugadores(state);
		JSONArray ids = plantilla.names(), nombres = state.seed("sprints").getJSONArray("nombres");
		int id = 0;
		for (int i = 0; i < ids.length(); i++) id = Math.max(id, plantilla.getJSONObject(ids.getString(i)).getInt("id"));
		JSONObject j = new JSONObject(plantilla.getJSONObject(ids.getString(RND.nextInt(ids.length()))).toString());
		for (String k : new String[]{"fin_entrenamiento", "fin_mejora", "entrenando", "countdown_entrenamiento", "countdown_mejora"}) j.remove(k);
		JSONArray n = nombres.getJSONArray(RND.nextInt(nombres.length()));
		j.put("id", id + 1).put("id_jugador", 5000 + id + 1).put("nombre", n.getString(0)).put("apellidos", n.getString(1)).put("apodo", n.getString(1))
				.put("convocado", 0).put("id_pos_campo", 0).put("nivel", premio.getInt("nivel")).put("pct_nivel", 5 * premio.getInt("nivel"))
				.put("fantasy_ptos", premio.getInt("tv_minimo")).put("fantasy_ef", 0).put("fantasy_vg", 0);
		Plantilla.valor(j);
		plantilla.put("" + j.getInt("id"), j);
		return j;
	}
}
