/*
 * Part of the stand-in server (see GameServer): the player's squad, usuario.plantilla (seeded by
 * equipo.json), kept for the team endpoints. A player's value is his fantasy points plus his level,
 * training and equipment bonuses; the team value is the sum over the 23 players on the field.
 * Training and improving run on the clock: the end of each is kept in the player
 * (fin_entrenamiento, fin_mejora, in ms) and actualizar brings the countdowns to now.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

class Plantilla {
	/** An improvement from level n takes n times this. */
	static final int SEGUNDOS_MEJORA = 1200;

	static JSONObject jugadores(State state) {
		return state.usuario().optJSONObject("plantilla");
	}

	static JSONObject jugador(State state, String id) {
		return jugadores(state).optJSONObject(id);
	}

	/** Progress points of training per minute, as the client gets it in its configuration. */
	static double velocidad(State state) {
		JSONObject datos = state.seed("config").optJSONObject("datos");
		return datos == null ? 1 : datos.optDouble("config_velocidad_entrenamiento", 1);
	}

	static boolean ofensivo(JSONObject j) {
		int p = j.optInt("posicion");
		return p <= 3 || p == 7;
	}

	/** Seconds left until the given end key, starting the clock from the countdown key if unset. */
	static int resto(JSONObject j, String fin, String countdown) throws JSONException {
		long now = System.currentTimeMillis();
		if (!j.has(fin)) j.put(fin, now + 1000L * j.optInt(countdown));
		return (int) Math.max(0, (j.getLong(fin) - now) / 1000);
	}

	/** Brings timers to now (an improvement levels the player up when it runs out, carries its outcome till then) and the team value. */
	static void actualizar(State state) throws JSONException {
		int tv = 0;
		for (Iterator<String> k = jugadores(state).keys(); k.hasNext(); ) {
			JSONObject j = jugadores(state).getJSONObject(k.next());
			if (j.optInt("entrenando") == 1) {
				int resto = resto(j, "fin_entrenamiento", "countdown_entrenamiento");
				j.put("countdown_entrenamiento", resto).put("ef", (int) Math.max(0, 100 - velocidad(state) / 60 * resto));
			}
			if (j.optInt("convocado") == 3) {
				int resto = resto(j, "fin_mejora", "countdown_mejora");
				if (resto == 0) subirNivel(j);
				else simularMejora(j.put("countdown_mejora", resto));
			}
			if (j.optInt("id_pos_campo") > 0) tv += j.optInt("fantasy_total");
		}
		state.usuario().put("team_value", tv);
	}

	/**
	 * The equipment bonus (fantasy_vg) follows the lineup: each piece of usuario.equipamientos counts
	 * in full for a starter of its position (posicion 0: all), half for convocado 2.
	 */
	static void equipamiento(State state) throws JSONException {
		JSONArray equip = state.usuario().optJSONArray("equipamientos");
		for (Iterator<String> k = jugadores(state).keys(); k.hasNext(); ) {
			JSONObject j = jugadores(state).getJSONObject(k.next());
			int vg = 0;
			for (int i = 0; equip != null && i < equip.length(); i++) {
				JSONObject e = equip.getJSONObject(i);
				if (e.optInt("posicion") == 0 || e.optInt("posicion") == j.optInt("posicion"))
					vg += j.optInt("convocado") == 1 ? e.optInt("team_value") : j.optInt("convocado") == 2 ? e.optInt("team_value") / 2 : 0;
			}
			valor(j.put("fantasy_vg", vg));
		}
		actualizar(state);
	}

	static void valor(JSONObject j) throws JSONException {
		j.put("fantasy_nivel", j.optInt("fantasy_ptos") * j.optInt("pct_nivel") / 100);
		j.put("fantasy_total", j.optInt("fantasy_ptos") + j.optInt("fantasy_nivel") + j.optInt("fantasy_ef") + j.optInt("fantasy_vg"));
	}

	/** What improving the player would give: time, the level bonus after it and the value after it. */
	static void simularMejora(JSONObject j) throws JSONException {
		int pct = j.optInt("pct_nivel") + 5;
		int nivel = j.optInt("fantasy_ptos") * pct / 100;
		j.put("tiempo_mejora", SEGUNDOS_MEJORA * j.optInt("nivel")).put("pct_nivel_mejora", pct)
				.put("new_fantasy_nivel", nivel).put("nuevo_fantasy", j.optInt("fantasy_total") - j.optInt("fantasy_nivel") + nivel);
	}

	static void subirNivel(JSONObject j) throws JSONException {
		j.put("nivel", j.optInt("nivel") + 1).put("pct_nivel", j.optInt("pct_nivel_mejora")).put("convocado", 0)
				.put("countdown_mejora", 0).put("posicion_mejorando", 0);
		j.remove("fin_mejora");
		valor(j);
	}

	/** Spends shields, or refuses with the reply that says so (null when paid). */
	static JSONObject pagarEscudos(State state, int coste) throws JSONException {
		JSONObject u = state.usuario();
		if (u.optInt("escudos") < coste) return State.error(1, "", "You don't have enough shields.");
		u.put("escudos", u.optInt("escudos") - coste);
		return null;
	}
}
