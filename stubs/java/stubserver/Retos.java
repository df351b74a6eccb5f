/*
 * Part of the stand-in server (see GameServer): retos.php, the challenges. The rivals are the other
 * managers of this server, ids from retos.json "rivales", each with franchise 1 + id % 32 and the team
 * that ficha_equipo.php shows for him. op=lista_rivales lists some of them in turn (id_franquicia: a
 * franchise, -1 all, -3 the American league, -2 the National one); op=lanzar_reto (rival) plays one,
 * op=lanzar_revancha (rival, id_mensaje) answers a lost challenge of the history. A match costs the
 * challenge's energy and is simulated from the two teams' values (partido): a win gives experience
 * and counts in the player's record (ret_ganados, ret_victxdia, ret_racha), a defeat costs cash. The
 * history (op=historico, op=borrar_historico) keeps each one: tipo_mensaje 2/3 a challenge that the
 * player sent and lost/won, 4/5 one that he received and won/lost.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.Random;

public class Retos implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject r = state.seed("retos"), u = state.usuario();
		JSONArray hist = r.getJSONArray("historico");
		if (req.op().equals("lista_rivales")) {
			JSONObject rv = r.getJSONObject("rivales"), equipos = state.seed("config").getJSONObject("datos").getJSONObject("config_todos_equipos");
			int filtro = req.getInt("id_franquicia", -1), n = rv.getInt("cuantos"), vuelta = rv.optInt("vuelta"), noLeidos = 0;
			JSONArray rivales = new JSONArray();
			for (int i = 0; i < n && rivales.length() < rv.getInt("por_lista"); i++) {
				int id = rv.getInt("desde") + (vuelta + i) % n, liga = equipos.getJSONObject("" + (1 + id % 32)).optInt("liga");
				if (filtro != -1 && filtro != 1 + id % 32 && !(filtro == -3 && liga == 1) && !(filtro == -2 && liga == 2)) continue;
				JSONObject e = equipo(state, id), mejor = null;
				for (Iterator<String> k = e.getJSONObject("plantilla").keys(); k.hasNext(); ) {
					JSONObject j = e.getJSONObject("plantilla").getJSONObject(k.next());
					if (mejor == null || j.optInt("fantasy_total") > mejor.optInt("fantasy_total")) mejor = j;
				}
				e.remove("plantilla");
				rivales.put(e.put("player", mejor));
			}
			rv.put("vuelta", vuelta + rv.getInt("por_lista"));
			for (int i = 0; i < hist.length(); i++)
				if (hist.getJSONObject(i).optInt("leido") == 0) noLeidos++;
			return new JSONObject().put("datos", new JSONObject().put("rivales", rivales).put("num_retos_no_leidos", noLeidos));
		}
		if (req.op().equals("historico")) {
			JSONArray lista = new JSONArray();
			for (int i = hist.length() - 1; i >= 0; i--) lista.put(hist.getJSONObject(i).put("leido", 1));
			return new JSONObject().put("datos", new JSONObject().put("historico", lista));
		}
		if (req.op().equals("borrar_historico")) {
			r.put("historico", new JSONArray());
			return new JSONObject();
		}
		if (!req.op().equals("lanzar_reto") && !req.op().equals("lanzar_revancha")) return State.error(1, "", "Unknown operation.");
		int rival = req.getInt("rival", 0);
		if (rival <= 0 || rival == u.optInt("id")) return State.error(1, "", "That rival can't be challenged.");
		if (!gastarEnergia(state, state.seed("config").getJSONObject("datos").optInt("config_reto_coste_energia")))
			return State.error(1, "", "You don't have enough energy.");
		for (int i = hist.length() - 1; i >= 0; i--)
			if (req.op().equals("lanzar_revancha") && hist.getJSONObject(i).optInt("id") == req.getInt("id_mensaje", -1)) hist.remove(i);
		JSONObject mi = partido(equipo(state, u.optInt("id")), equipo(state, rival)), p = mi.getJSONObject("partido");
		int mios = p.getInt("ptos_local"), suyos = p.getInt("ptos_visitante"), exp = 0, cash = 0;
		String hoy = LocalDate.now().toString();
		if (!hoy.equals(u.optString("ret_dia"))) u.put("ret_dia", hoy).put("ret_victxdia", 0);
		Misiones.avanzar(state, 4);
		Misiones.avanzar(state, 108);
		if (mios > suyos) {
			exp = r.getJSONObject("victoria").getInt("experiencia");
			u.put("experiencia", u.optInt("experiencia") + exp).put("ret_ganados", u.optInt("ret_ganados") + 1)
					.put("ret_victxdia", u.optInt("ret_victxdia") + 1).put("ret_racha", u.optInt("ret_racha") + 1);
			mi.put("recompensa", new JSONObject().put("experiencia", exp));
			Misiones.avanzar(state, 100);
			Misiones.avanzar(state, 200);
			Misiones.avanzar(state, 201);
		} else {
			cash = Math.min(u.optInt("presupuesto"), r.getJSONObject("derrota").getInt("presupuesto"));
			u.put("presupuesto", u.optInt("presupuesto") - cash).put("ret_racha", 0);
			mi.put("recompensa", new JSONObject().put("presupuesto", cash));
		}
		JSONObject v = mi.getJSONObject("visitante");
		r.put("ultimo_id", r.optInt("ultimo_id") + 1);
		hist.put(new JSONObject().put("id", r.getInt("ultimo_id")).put("tipo_mensaje", mios > suyos ? 3 : 2).put("leido", 1)
				.put("enlace", rival + ",1," + v.getInt("id_franquicia")).put("parametros", new JSONArray().put(mios).put(suyos).put(cash).put(exp))
				.put("desc", "You challenged <b>" + v.getString("nombre_equipo") + "</b>: " + mios + " - " + suyos));
		return new JSONObject().put("datos", new JSONObject().put("mi_partido", mi));
	}

	/**
	 * Energy comes back one point a minute ("countdown": the seconds to the next one, from
	 * energia_desde); spends coste when there is that much.
	 */
	static boolean gastarEnergia(State state, int coste) throws JSONException {
		JSONObject u = state.usuario();
		long ahora = System.currentTimeMillis() / 1000, desde = u.optLong("energia_desde", ahora);
		int max = u.optInt("energia_maxima"), n = (int) ((ahora - desde) / 60), e = Math.min(max, u.optInt("energia") + n);
		desde = e >= max ? ahora : desde + 60L * n;
		boolean hay = e >= coste;
		if (hay) e -= coste;
		u.put("energia", e).put("energia_desde", desde).put("countdown", e >= max ? 0 : 60 - (ahora - desde));
		return hay;
	}

	/** A team as the match screens show it (squad by player id): the player's own, or another manager's as ficha_equipo.php gives it. */
	static JSONObject equipo(State state, int id) throws Exception {
		JSONObject e = state.usuario(), t = new JSONObject().put("id", id).put("server", 1), plantilla = new JSONObject();
		if (id != e.optInt("id")) e = ((JSONObject) new FichaEquipo().handle(new Request("", "op=dame_datos&id_usuario=" + id, null, ""), state))
				.getJSONObject("datos").getJSONObject("usuario").put("id_franquicia", 1 + id % 32);
		for (String k : new String[]{"id_franquicia", "nombre", "nombre_equipo", "nivel", "team_value", "presupuesto"}) t.putOpt(k, e.opt(k));
		for (Iterator<String> k = e.getJSONObject("plantilla").keys(); k.hasNext(); ) {
			JSONObject j = e.getJSONObject("plantilla").getJSONObject(k.next());
			plantilla.put("" + j.getInt("id"), j);
		}
		return t.put("plantilla", plantilla);
	}

	/** The points of the four quarters of each team (a's, then b's): each drive scores more often for the better team. */
	static int[] marcador(int a, int b, Random rnd) {
		int[] p = new int[8];
		double s = a + b > 0 ? (double) a * a / ((double) a * a + (double) b * b) : 0.5;
		for (int q = 0; q < 8; q++)
			for (int d = 0; d < 2; d++) {
				double v = q < 4 ? s : 1 - s;
				p[q] += rnd.nextDouble() < v ? 7 : rnd.nextDouble() < v ? 3 : 0;
			}
		if (p[0] + p[1] + p[2] + p[3] == p[4] + p[5] + p[6] + p[7]) p[a >= b ? 3 : 7] += 3;
		return p;
	}

	/** A match simulated from the two teams' values, as RetosPresentacion and RetosResultado read it ("mi_partido"). */
	static JSONObject partido(JSONObject local, JSONObject visitante) throws JSONException {
		Random rnd = new Random();
		int[] p = marcador(local.optInt("team_value"), visitante.optInt("team_value"), rnd);
		JSONObject res = new JSONObject();
		JSONObject[] eq = {local, visitante};
		int[] total = new int[2];
		for (int s = 0; s < 2; s++) {
			String l = s == 0 ? "local" : "visitante";
			for (int q = 0; q < 4; q++) {
				res.put(l + "_q" + (q + 1) + "_pt", p[4 * s + q]);
				total[s] += p[4 * s + q];
			}
			int yd = 150 + 8 * total[s] + rnd.nextInt(80), tds = total[s] / 7, c = 12 + rnd.nextInt(12);
			JSONObject pl = eq[s].getJSONObject("plantilla");
			res.put(l + "_yd", yd).put(l + "_lost", rnd.nextInt(4)).put(l + "_adv", 20 + total[s] / 4 + rnd.nextInt(10))
					.put(l + "_pass_lead", lider(pl, 1, "pass", c + "/" + (c + 5 + rnd.nextInt(10)), yd * 6 / 10, tds - tds / 3))
					.put(l + "_rush_lead", lider(pl, 11, "rush", "" + (10 + rnd.nextInt(15)), yd * 4 / 10, tds / 3))
					.put(l + "_rec_lead", lider(pl, 7, "rec", c / 3 + "/" + (c / 2), yd * 3 / 10, (tds - tds / 3) / 2));
		}
		return new JSONObject().put("local", local).put("visitante", visitante).put("stats", new JSONObject().put("resumen", res))
				.put("partido", new JSONObject().put("ptos_local", total[0]).put("ptos_visitante", total[1])
						.put("tv_local", "" + local.optInt("team_value")).put("tv_visitante", "" + visitante.optInt("team_value")));
	}

	/** The game leader of a stat: the player in that field position (any player if there is none). */
	private static JSONObject lider(JSONObject plantilla, int pos, String stat, String total, int yds, int tds) throws JSONException {
		String id = null;
		for (Iterator<String> k = plantilla.keys(); k.hasNext(); ) {
			String key = k.next();
			if (id == null || plantilla.getJSONObject(key).optInt("id_pos_campo") == pos) id = key;
			if (plantilla.getJSONObject(key).optInt("id_pos_campo") == pos) break;
		}
		return new JSONObject().put("idjugador", Integer.parseInt(id)).put(stat + "_total", total).put(stat + "_yds", yds).put(stat + "_tds", tds);
	}
}
