/*
 * Part of the stand-in server (see GameServer): torneos.php, the tournaments of torneos.json. Its worlds
 * ("mundos") hold packs of four tournaments, pack p holding tournaments 10p+1..10p+4, with "equipos"
 * teams each: a league (every team meets every other once, rounds 1..n-1) or, with 16, a knock-out
 * (rounds -6 to the final, -3; the player is out at his first defeat, then the round is -10). The
 * rivals are managers of this server (see Retos). A pack opens by its seed ("abierto"), by paying its
 * coste_acceso in coins (op=desbloquear_social) or when the missions that op=desbloquear_misiones
 * hands the player are all completed; a tournament opens with a trophy (top three) in the one before
 * it. op=dame_datos gives the worlds, a pack's tournaments (id_pack) or one tournament (id_torneo),
 * which enters the player for its fee in cash if he isn't playing it. op=disputar_jornada plays his
 * next round for the game's energy, each game simulated from the teams' values (Retos.partido); at
 * the end the prize of his place is paid ("recompensa"), his best trophy kept, and without one the
 * tournament waits a cooldown, which op=eliminar_cooldown skips for coins. op=abandonar_torneo leaves
 * it (with the cooldown). A pack lists the friends asked to help open it ("amigos", see Facebook).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Torneos implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject t = state.seed("torneos"), u = state.usuario(), datos = new JSONObject();
		int id = req.getInt("id_torneo", 0);
		long ahora = System.currentTimeMillis() / 1000;
		JSONObject st = id > 0 ? estado(t, id) : null, pk = t.getJSONObject("packs").optJSONObject(req.get("id_pack"));
		switch (req.op()) {
			case "dame_datos":
				if (id > 0) {
					if (!st.has("jugando")) {
						int fee = t.getInt("inscripcion") * factor(t, id);
						if (!abierto(state, id)) return State.error(1, "", "This tournament is locked.");
						if (st.optLong("fin_cooldown") > ahora) return State.error(1, "", "This tournament opens again later.");
						if (u.optInt("presupuesto") < fee) return State.error(1, "", "The entry costs " + fee + " cash.");
						u.put("presupuesto", u.optInt("presupuesto") - fee);
						st.put("jugando", inscribir(state, id));
					}
					datos.put("torneo", torneo(state, id));
				} else if (pk != null) {
					JSONArray torneos = new JSONArray();
					for (int k = 1; k <= 4; k++) torneos.put(torneo(state, pk.getInt("id") * 10 + k));
					JSONArray mundos = t.getJSONArray("mundos");
					for (int m = 0; m < mundos.length(); m++) {
						JSONArray packs = mundos.getJSONObject(m).getJSONArray("packs");
						for (int i = 0; i < packs.length(); i++)
							if (packs.getInt(i) == pk.getInt("id")) mundos.getJSONObject(m).put("ultimo_pack", i);
					}
					datos.put("torneos", torneos);
				} else datos.put("mundos", mundos(state));
				break;
			case "disputar_jornada":
				if (st == null || !st.has("jugando")) return State.error(1, "", "You aren't playing this tournament.");
				if (!Retos.gastarEnergia(state, state.seed("config").getJSONObject("datos").optInt("config_torneos_coste_partido")))
					return State.error(1, "", "You don't have enough energy.");
				return jornada(state, id);
			case "abandonar_torneo":
				if (st.remove("jugando") != null) st.put("fin_cooldown", ahora + t.getInt("cooldown"));
				datos.put("torneo", torneo(state, id));
				break;
			case "eliminar_cooldown":
				if (st.optLong("fin_cooldown") > ahora) {
					if (u.optInt("escudos") < t.getInt("coste_cooldown")) return State.error(1, "", "You don't have enough coins.");
					u.put("escudos", u.optInt("escudos") - t.getInt("coste_cooldown"));
					st.remove("fin_cooldown");
				}
				datos.put("torneo", torneo(state, id));
				break;
			case "desbloquear_social":
				if (pk.optInt("abierto") == 0) {
					if (u.optInt("escudos") < pk.getInt("coste_acceso")) return State.error(3, "", "You don't have enough coins.");
					u.put("escudos", u.optInt("escudos") - pk.getInt("coste_acceso"));
					pk.put("abierto", 1).put("nuevo", 1);
				}
				break;
			case "desbloquear_misiones":
				JSONArray mis = pk.optJSONArray("misiones");
				for (int i = 0; mis != null && pk.optInt("asignadas") == 0 && i < mis.length(); i++) {
					JSONObject m = new JSONObject(mis.getJSONObject(i).toString()).put("estado", 1).put("progreso", 0);
					u.getJSONObject("misiones").put(m.getString("id"), m);
				}
				pk.put("asignadas", 1);
				datos.put("misiones_torneos", misiones(state, pk));
				break;
			default:
				return State.error(1, "", "Unknown operation.");
		}
		return new JSONObject().put("datos", datos);
	}

	/** The player's record of a tournament: best trophy, end of its cooldown, and the running one ("jugando"). */
	static JSONObject estado(JSONObject t, int id) throws JSONException {
		JSONObject todos = t.optJSONObject("estados");
		if (todos == null) t.put("estados", todos = new JSONObject());
		if (!todos.has("" + id)) todos.put("" + id, new JSONObject());
		return todos.getJSONObject("" + id);
	}

	/** Tournament k of a pack of level n weighs n * k: its fee and its prizes. */
	private static int factor(JSONObject t, int id) throws JSONException {
		return t.getJSONObject("packs").getJSONObject("" + id / 10).getInt("nivel") * (id % 10);
	}

	private static boolean abierto(State state, int id) throws JSONException {
		JSONObject t = state.seed("torneos");
		return pack(state, t.getJSONObject("packs").getJSONObject("" + id / 10)) && (id % 10 == 1 || estado(t, id - 1).optInt("trofeo") > 0);
	}

	/** Whether a pack is open; it opens once the missions handed out for it are all completed. */
	private static boolean pack(State state, JSONObject pk) throws JSONException {
		JSONArray mis = pk.optJSONArray("misiones");
		if (pk.optInt("abierto") == 0 && pk.optInt("asignadas") == 1 && completadas(state, pk) == mis.length()) pk.put("abierto", 1).put("nuevo", 1);
		return pk.optInt("abierto") == 1;
	}

	/** A pack's missions done: collected (gone from the player's missions) or completed. */
	private static int completadas(State state, JSONObject pk) throws JSONException {
		JSONArray mis = pk.optJSONArray("misiones");
		JSONObject suyas = state.usuario().getJSONObject("misiones");
		int n = 0;
		for (int i = 0; mis != null && pk.optInt("asignadas") == 1 && i < mis.length(); i++) {
			JSONObject m = suyas.optJSONObject(mis.getJSONObject(i).getString("id"));
			if (m == null || m.optInt("estado") == 3) n++;
		}
		return n;
	}

	/** The pack's missions that the player still has. */
	private static JSONArray misiones(State state, JSONObject pk) throws JSONException {
		JSONArray mis = pk.optJSONArray("misiones"), suyas = new JSONArray();
		for (int i = 0; mis != null && i < mis.length(); i++) {
			JSONObject m = state.usuario().getJSONObject("misiones").optJSONObject(mis.getJSONObject(i).getString("id"));
			if (m != null) suyas.put(m);
		}
		return suyas;
	}

	private static JSONArray mundos(State state) throws JSONException {
		JSONObject t = state.seed("torneos");
		JSONArray mundos = new JSONArray(), seed = t.getJSONArray("mundos");
		for (int m = 0; m < seed.length(); m++) {
			JSONArray ids = seed.getJSONObject(m).getJSONArray("packs"), packs = new JSONArray();
			double conseguidos = 0;
			boolean anterior = true;
			for (int i = 0; i < ids.length(); i++) {
				JSONObject pk = t.getJSONObject("packs").getJSONObject("" + ids.get(i));
				StringBuilder torneos = new StringBuilder(), trofeos = new StringBuilder();
				for (int k = 1; k <= 4; k++) {
					int tr = estado(t, pk.getInt("id") * 10 + k).optInt("trofeo");
					torneos.append(k > 1 ? "," : "").append(pk.getInt("id") * 10 + k);
					trofeos.append(k > 1 ? "," : "").append(tr);
					if (tr > 0) conseguidos += 0.25;
				}
				boolean abierto = pack(state, pk);
				JSONArray mis = pk.optJSONArray("misiones");
				packs.put(new JSONObject().put("id", pk.getInt("id")).put("nombre", pk.getString("nombre")).put("conferencia", pk.optInt("conferencia"))
						.put("bloqueado", abierto ? 0 : anterior ? 2 : 1).put("nuevo", pk.remove("nuevo") == null ? 0 : 1)
						.put("torneos", torneos.toString()).put("trofeos", trofeos.toString()).put("amigos", pk.optString("amigos"))
						.put("coste_peticion", pk.optInt("coste_peticion")).put("coste_acceso", pk.optInt("coste_acceso"))
						.put("total_misiones", mis == null ? 0 : mis.length()).put("misiones_completadas", completadas(state, pk))
						.put("misiones_torneos", misiones(state, pk)));
				anterior = abierto;
			}
			mundos.put(new JSONObject().put("progreso", 1).put("trofeos_conseguidos", conseguidos)
					.put("ultimo_pack", seed.getJSONObject(m).optInt("ultimo_pack")).put("packs", packs));
		}
		return mundos;
	}

	/** A tournament as the client reads it, with its running rounds and table while the player is in it. */
	static JSONObject torneo(State state, int id) throws JSONException {
		JSONObject t = state.seed("torneos"), st = estado(t, id), pk = t.getJSONObject("packs").getJSONObject("" + id / 10);
		int k = id % 10, n = t.getJSONArray("equipos").getInt(k - 1), f = factor(t, id);
		JSONObject premios = new JSONObject(t.getJSONObject("premios").toString());
		for (String s : new String[]{"oro", "plata", "bronce"})
			for (int i = 0; i < premios.getJSONArray(s).length(); i++) {
				JSONObject p = premios.getJSONArray(s).getJSONObject(i);
				p.put("cantidad", p.getInt("cantidad") * f);
			}
		JSONObject o = st.has("jugando") ? new JSONObject(st.getJSONObject("jugando").toString())
				: new JSONObject().put("jornada_actual", 0).put("total_jornadas", n == 16 ? 4 : n - 1);
		return o.put("id", id).put("tipo", n == 16 ? 1 : 0).put("torneo_nombre", t.getJSONArray("nombres").getString(k - 1))
				.put("tipo_txt", (n == 16 ? "Knock-out of 16" : "League of " + n) + " - entry " + t.getInt("inscripcion") * f + " cash")
				.put("torneo_nivel", "Level " + k).put("torneo_cabecera", pk.getString("nombre")).put("conferencia", pk.optInt("conferencia"))
				.put("franquicia", state.usuario().optInt("id_franquicia")).put("trofeo", st.optInt("trofeo"))
				.put("estado", st.has("jugando") ? 0 : abierto(state, id) ? 2 : 1).put("recompensas", premios)
				.put("cooldown", Math.max(0, st.optLong("fin_cooldown") - System.currentTimeMillis() / 1000)).put("coste_cooldown", t.getInt("coste_cooldown"));
	}

	/** A new entry: the player and the managers 100 * id + 1.., drawn into all the rounds (a league) or the first (a knock-out). */
	private static JSONObject inscribir(State state, int id) throws JSONException {
		JSONObject u = state.usuario(), jornadas = new JSONObject();
		int n = state.seed("torneos").getJSONArray("equipos").getInt(id % 10 - 1);
		JSONArray tabla = new JSONArray().put(fila(u.optInt("id"), u.optInt("id_franquicia"), u.optString("nombre_equipo")));
		for (int i = 1; i < n; i++) tabla.put(fila(100 * id + i, 1 + (100 * id + i) % 32, "Team " + (100 * id + i)));
		if (n == 16) {
			for (int j = -6; j <= -3; j++) {
				JSONObject r = new JSONObject();
				for (int i = 1; i <= 1 << (-3 - j); i++)
					r.put("p" + i, j > -6 ? new JSONObject().put("local", new JSONObject()).put("visitante", new JSONObject())
							: new JSONObject().put("local", lado(tabla.getJSONObject(2 * i - 2), true)).put("visitante", lado(tabla.getJSONObject(2 * i - 1), true)));
				jornadas.put("" + j, r);
			}
		} else
			for (int r = 0; r < n - 1; r++) {
				JSONObject jr = new JSONObject();
				for (int i = 0; i < n / 2; i++) {
					int a = i == 0 ? n - 1 : (r + i) % (n - 1), b = (r + n - 1 - i) % (n - 1);
					jr.put("p" + (i + 1), new JSONObject().put("local", lado(tabla.getJSONObject(r % 2 == 0 ? a : b), false))
							.put("visitante", lado(tabla.getJSONObject(r % 2 == 0 ? b : a), false)));
				}
				jornadas.put("" + (r + 1), jr);
			}
		return new JSONObject().put("jornada_actual", n == 16 ? -6 : 1).put("total_jornadas", n == 16 ? 4 : n - 1)
				.put("jornadas", jornadas).put("clasificacion", tabla);
	}

	private static JSONObject fila(int id, int equipo, String nombre) throws JSONException {
		return new JSONObject().put("id", id).put("id_equipo", equipo).put("nombre", nombre)
				.put("pj", 0).put("pg", 0).put("pp", 0).put("ptsf", 0).put("ptsc", 0);
	}

	private static JSONObject lado(JSONObject fila, boolean ko) throws JSONException {
		JSONObject l = new JSONObject().put("id", fila.get("id")).put("id_equipo", fila.get("id_equipo")).put("nombre", fila.get("nombre"));
		return ko ? l.put("jugados", 0).put("ganados", 0).put("jugado", "") : l.put("puntos", "");
	}

	/** Plays the player's current round: every game of it, the table, and the end of the tournament. */
	private static JSONObject jornada(State state, int id) throws Exception {
		JSONObject t = state.seed("torneos"), st = estado(t, id), jug = st.getJSONObject("jugando"), u = state.usuario(), datos = new JSONObject();
		int j = jug.getInt("jornada_actual"), yo = u.optInt("id"), posicion = -1;
		boolean ko = j < 0, gana = false;
		JSONObject ronda = jug.getJSONObject("jornadas").getJSONObject("" + j);
		JSONArray tabla = jug.getJSONArray("clasificacion");
		List<JSONObject> ganadores = new ArrayList<JSONObject>();
		Random rnd = new Random();
		for (int i = 1; ronda.has("p" + i); i++) {
			JSONObject l = ronda.getJSONObject("p" + i).getJSONObject("local"), v = ronda.getJSONObject("p" + i).getJSONObject("visitante");
			int pl = 0, pv = 0;
			if (l.optInt("id") == yo || v.optInt("id") == yo) {
				JSONObject mi = Retos.partido(Retos.equipo(state, l.getInt("id")), Retos.equipo(state, v.getInt("id")));
				pl = mi.getJSONObject("partido").getInt("ptos_local");
				pv = mi.getJSONObject("partido").getInt("ptos_visitante");
				gana = l.optInt("id") == yo ? pl > pv : pv > pl;
				Misiones.avanzar(state, 6);
				if (gana) {
					u.put("experiencia", u.optInt("experiencia") + t.getInt("experiencia_victoria"));
					mi.put("recompensa", new JSONObject().put("experiencia", t.getInt("experiencia_victoria")));
					Misiones.avanzar(state, 107);
				}
				datos.put("mi_partido", mi);
			} else {
				int[] m = Retos.marcador(valor(state, l.getInt("id")), valor(state, v.getInt("id")), rnd);
				pl = m[0] + m[1] + m[2] + m[3];
				pv = m[4] + m[5] + m[6] + m[7];
			}
			if (ko) {
				l.put("jugados", 1).put("jugado", "1").put("puntos_p1", "" + pl).put("ganados", pl > pv ? 1 : 0);
				v.put("jugados", 1).put("jugado", "1").put("puntos_p1", "" + pv).put("ganados", pv > pl ? 1 : 0);
				ganadores.add(pl > pv ? l : v);
			} else {
				l.put("puntos", "" + pl);
				v.put("puntos", "" + pv);
				for (int k = 0; k < tabla.length(); k++) {
					JSONObject f = tabla.getJSONObject(k);
					int mios = f.getInt("id") == l.getInt("id") ? pl : f.getInt("id") == v.getInt("id") ? pv : -1, suyos = pl + pv - mios;
					if (mios < 0) continue;
					f.put("pj", f.getInt("pj") + 1).put(mios > suyos ? "pg" : "pp", f.getInt(mios > suyos ? "pg" : "pp") + 1)
							.put("ptsf", f.getInt("ptsf") + mios).put("ptsc", f.getInt("ptsc") + suyos);
				}
			}
		}
		if (ko) {
			if (gana && j < -3)
				for (int i = 0; i < ganadores.size(); i++)
					jug.getJSONObject("jornadas").getJSONObject("" + (j + 1)).getJSONObject("p" + (i / 2 + 1))
							.put(i % 2 == 0 ? "local" : "visitante", lado(ganadores.get(i), true));
			if (!gana || j == -3) posicion = gana ? 1 : j == -3 ? 2 : j == -4 ? 3 : 0;
			jug.put("jornada_actual", posicion < 0 ? j + 1 : -10);
		} else {
			List<JSONObject> filas = new ArrayList<JSONObject>();
			for (int k = 0; k < tabla.length(); k++) filas.add(tabla.getJSONObject(k));
			Collections.sort(filas, (a, b) -> a.optInt("pg") != b.optInt("pg") ? b.optInt("pg") - a.optInt("pg")
					: (b.optInt("ptsf") - b.optInt("ptsc")) - (a.optInt("ptsf") - a.optInt("ptsc")));
			jug.put("clasificacion", new JSONArray(filas)).put("jornada_actual", j + 1);
			for (int k = 0; j == jug.getInt("total_jornadas") && k < filas.size(); k++)
				if (filas.get(k).getInt("id") == yo) posicion = k + 1;
		}
		if (posicion >= 0) {
			JSONArray premio = posicion >= 1 && posicion <= 3 ? torneo(state, id).getJSONObject("recompensas")
					.getJSONArray(new String[]{"oro", "plata", "bronce"}[posicion - 1]) : new JSONArray();
			for (int i = 0; i < premio.length(); i++) Escritorio.premio(u, premio.getJSONObject(i));
			if (premio.length() > 0 && (st.optInt("trofeo") == 0 || posicion < st.optInt("trofeo"))) st.put("trofeo", posicion);
			if (premio.length() == 0) st.put("fin_cooldown", System.currentTimeMillis() / 1000 + t.getInt("cooldown"));
			if (posicion == 1) Misiones.avanzar(state, 103);
			datos.put("recompensa", new JSONObject().put("posicion", posicion).put("premio", premio));
		}
		datos.put("torneo", torneo(state, id));
		if (posicion >= 0) st.remove("jugando");
		return new JSONObject().put("datos", datos);
	}

	/** A manager's team value as ficha_equipo.php scales the squad for him (the player's own for the player). */
	private static int valor(State state, int id) {
		int tv = state.usuario().optInt("team_value");
		return id == state.usuario().optInt("id") ? tv : tv * (70 + id % 50) / 100;
	}
}
