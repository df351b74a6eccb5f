/*
 * Part of the stand-in server (see GameServer): tienda.php, the shop of tienda.json: general items
 * (each adds its partidos_valido to the player's field "campo", the drinks of manten_ef), equipment
 * (kept in the player's "equipamientos": a new one adds its team_value to the equipment bonus,
 * fantasy_vg, of each squad player of its position (posicion 0: all), in full on the field and half
 * on the bench, as the team sheet counts it; one already owned lasts partidos_valido games more)
 * and limited offers (tipo_limited 1 general, 2 equipment) that run out after "dura" seconds or
 * when their "stock" is sold. An item costs "coste" shields (tipo 1) or cash (tipo 2) and needs
 * level min_nivel; tipo 0 only leads to the shields store.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tienda implements Endpoint {
	private static final String[] LISTAS = {"limited", "general", "equipamientos"};

	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject t = state.seed("tienda"), u = state.usuario(), datos = new JSONObject();
		JSONArray limited = t.getJSONArray("limited");
		long ahora = System.currentTimeMillis() / 1000;
		for (int i = limited.length() - 1; i >= 0; i--) {
			JSONObject e = limited.getJSONObject(i);
			if (e.has("dura") && !e.has("fin")) e.put("fin", ahora + e.getLong("dura"));
			if (e.has("fin") && e.getLong("fin") <= ahora) limited.remove(i);
		}
		if ("comprar".equals(req.op())) {
			JSONObject e = item(state, req.getInt("id", -1));
			if (e == null || e.optInt("tipo") == 0) return State.error(1, "", "This item is no longer on sale.");
			if (u.optInt("nivel") < e.optInt("min_nivel")) return State.error(1, "", "You need level " + e.optInt("min_nivel") + " for this item.");
			String moneda = e.getInt("tipo") == 1 ? "escudos" : "presupuesto";
			if (u.optInt(moneda) < e.getInt("coste")) return State.error(1, "", "You do not have enough to buy this item.");
			u.put(moneda, u.optInt(moneda) - e.getInt("coste"));
			if (e.has("stock")) {
				e.put("stock", e.getInt("stock") - 1);
				if (e.getInt("stock") == 0) for (int i = 0; i < limited.length(); i++) if (limited.get(i) == e) limited.remove(i);
			}
			JSONObject m = new JSONObject().put("titulo", t.getString("compra_ok")).put("nombre", e.getString("nombre"))
					.put("imagen", e.optString("imagen")).put("descripcion", e.optString("descripcion"))
					.put("team_value", e.optInt("team_value")).put("partidos_valido", e.optInt("partidos_valido"));
			dar(state, e, m);
			datos.put("mensaje", m);
		}
		for (String l : LISTAS) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < t.getJSONArray(l).length(); i++) {
				JSONObject e = new JSONObject(t.getJSONArray(l).getJSONObject(i).toString()), tengo = propio(u, e);
				e.put("contador", e.has("campo") ? u.optInt(e.getString("campo")) : tengo == null ? 0 : tengo.optInt("partidos_valido"));
				e.put("fecha_limited", e.has("fin") ? e.getLong("fin") - ahora : 0);
				a.put(e);
			}
			datos.put(l, a);
		}
		return new JSONObject().put("datos", datos);
	}

	/** The shop's item of that id, in any of its lists, or null. */
	static JSONObject item(State state, int id) throws JSONException {
		JSONObject t = state.seed("tienda");
		for (String l : LISTAS)
			for (int i = 0; i < t.getJSONArray(l).length(); i++)
				if (t.getJSONArray(l).getJSONObject(i).getInt("id") == id) return t.getJSONArray(l).getJSONObject(i);
		return null;
	}

	/** Gives the player item e, as buying it does; m, the client's message of it, is told what changed. */
	static void dar(State state, JSONObject e, JSONObject m) throws JSONException {
		JSONObject u = state.usuario(), tengo = propio(u, e);
		if (e.has("campo")) {
			m.put("tipo", 1).put("nuevo", 0).put("antes", u.optInt(e.getString("campo")));
			u.put(e.getString("campo"), u.optInt(e.getString("campo")) + e.getInt("partidos_valido"));
		} else if (tengo != null) {
			m.put("tipo", 2).put("nuevo", 0).put("antes", tengo.optInt("partidos_valido"));
			tengo.put("partidos_valido", tengo.optInt("partidos_valido") + e.getInt("partidos_valido"));
			m.put("despues", tengo.optInt("partidos_valido"));
		} else {
			m.put("tipo", 2).put("nuevo", 1).put("antes_team_value", u.optInt("team_value"));
			JSONObject nuevo = new JSONObject();
			for (String k : new String[]{"id", "nombre", "descripcion", "imagen", "posicion", "team_value", "partidos_valido"})
				nuevo.putOpt(k, e.opt(k));
			if (u.optJSONArray("equipamientos") == null) u.put("equipamientos", new JSONArray());
			u.getJSONArray("equipamientos").put(nuevo);
			Plantilla.equipamiento(state);
		}
	}

	/** The player's own piece of that equipment, or null. */
	private static JSONObject propio(JSONObject u, JSONObject e) throws JSONException {
		JSONArray propios = u.optJSONArray("equipamientos");
		for (int i = 0; propios != null && i < propios.length(); i++)
			if (propios.getJSONObject(i).getInt("id") == e.getInt("id")) return propios.getJSONObject(i);
		return null;
	}
}
