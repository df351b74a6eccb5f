/*
 * Part of the stand-in server (see GameServer): subastas.php, the auctions of subastas.json. A bid
 * auction ends "dura" seconds after it is first listed; a bid (cantidad, at least precio_siguiente)
 * costs the bid fee in shields (config_coste_puja_subastas) and holds the amount from the cash
 * (tipo_pago 1) or the bank (2) until the player is outbid. A rival bids up to "rival_max": above
 * the player's bid he outbids him at once and the held amount goes back (estado_puja 2); otherwise
 * the player leads (1) and, when the auction ends, the player joins his squad. Limited offers
 * ("limitado") and every auction can be bought at once for "escudos" shields: the player joins the
 * squad and the offer goes. A limited offer with "dura" runs out then; one with "unidades" has no
 * time limit.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Subastas implements Endpoint {
	private static final String[] SUBASTA = {"estado_puja", "precio_salida", "precio_actual", "precio_siguiente", "fin",
			"fin_subasta", "fecha_limited", "dura", "rival_max", "mi_puja", "tipo_pago", "limitado", "unidades", "escudos", "escudos_sin"};

	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject s = state.seed("subastas"), u = state.usuario(), cfg = state.seed("config").getJSONObject("datos");
		JSONArray lista = s.getJSONArray("subastas");
		long ahora = System.currentTimeMillis() / 1000;
		for (int i = lista.length() - 1; i >= 0; i--) {
			JSONObject a = lista.getJSONObject(i);
			if (!a.has("precio_actual")) a.put("precio_actual", a.optInt("precio_salida")).put("precio_siguiente", a.optInt("precio_salida"));
			if (!a.has("dura")) continue;
			if (!a.has("fin")) a.put("fin", ahora + a.getLong("dura"));
			if (a.getLong("fin") > ahora) continue;
			if (a.optInt("estado_puja") == 1) fichar(u, a);
			lista.remove(i);
		}
		int n = -1;
		for (int i = 0; i < lista.length(); i++)
			if (lista.getJSONObject(i).getInt("id_jugador") == req.getInt("id_jugador", -1)) n = i;
		JSONObject a = n < 0 ? null : lista.getJSONObject(n);
		if (("pujar".equals(req.op()) || "comprar".equals(req.op())) && a == null)
			return State.error(1, "", "This auction has ended.");
		JSONObject plantilla = u.optJSONObject("plantilla");
		boolean llena = plantilla != null && plantilla.length() >= cfg.getInt("config_max_jugadores_plantilla") && a != null && a.optInt("estado_puja") != 1;
		if ("pujar".equals(req.op())) {
			int cantidad = req.getInt("cantidad", 0), coste = cfg.getInt("config_coste_puja_subastas");
			String campo = req.getInt("tipo_pago", 1) == 2 ? "banco" : "presupuesto";
			if (a.optInt("limitado") == 1 || cantidad < a.getInt("precio_siguiente"))
				return State.error(1, "", "The bid must be at least " + a.getInt("precio_siguiente") + ".");
			if (llena) return State.error(1, "", "Your squad is full.");
			if (u.optInt("escudos") < coste) return State.error(1, "", "You do not have enough shields to bid.");
			if (u.optInt(campo) + (campo.equals(a.optString("tipo_pago")) ? a.optInt("mi_puja") : 0) < cantidad)
				return State.error(1, "", "You do not have enough money to bid.");
			devolver(u, a);
			u.put("escudos", u.optInt("escudos") - coste).put(campo, u.optInt(campo) - cantidad);
			a.put("mi_puja", cantidad).put("tipo_pago", campo).put("precio_actual", cantidad).put("estado_puja", 1);
			if (a.optInt("rival_max") > cantidad) {
				devolver(u, a);
				a.put("precio_actual", Math.min(a.getInt("rival_max"), cantidad + incremento(cantidad))).put("estado_puja", 2);
			}
			a.put("precio_siguiente", a.getInt("precio_actual") + incremento(a.getInt("precio_actual")));
		} else if ("comprar".equals(req.op())) {
			if (llena) return State.error(1, "", "Your squad is full.");
			JSONObject refusal = Plantilla.pagarEscudos(state, a.getInt("escudos"));
			if (refusal != null) return refusal;
			devolver(u, a);
			fichar(u, a);
			lista.remove(n);
		}
		JSONArray actuales = new JSONArray();
		for (int i = 0; i < lista.length(); i++) {
			JSONObject c = new JSONObject(lista.getJSONObject(i).toString());
			long resta = c.has("fin") ? c.getLong("fin") - ahora : 0;
			c.put(c.optInt("limitado") == 1 ? "fecha_limited" : "fin_subasta", resta);
			c.remove("rival_max");
			actuales.put(c);
		}
		return new JSONObject().put("datos", new JSONObject().put("subastas_actuales", actuales));
	}

	/** Gives the player back the amount that he holds in that auction, if any. */
	private static void devolver(JSONObject u, JSONObject a) throws JSONException {
		if (!a.has("mi_puja")) return;
		String campo = a.getString("tipo_pago");
		u.put(campo, u.optInt(campo) + a.getInt("mi_puja"));
		a.put("estado_puja", 2).remove("mi_puja");
	}

	/** The auctioned player joins the squad under a new id, free (convocado 0). */
	private static void fichar(JSONObject u, JSONObject a) throws JSONException {
		JSONObject plantilla = u.optJSONObject("plantilla"), j = new JSONObject(a.toString());
		if (plantilla == null) u.put("plantilla", plantilla = new JSONObject());
		int id = 0;
		for (Iterator<String> k = plantilla.keys(); k.hasNext(); ) id = Math.max(id, plantilla.getJSONObject(k.next()).optInt("id"));
		for (String campo : SUBASTA) j.remove(campo);
		plantilla.put("" + (id + 1), j.put("id", id + 1).put("convocado", 0));
	}

	/** A tenth of the price, in thousands, at least 1,000. */
	private static int incremento(int precio) {
		return Math.max(1000, (precio / 10 + 999) / 1000 * 1000);
	}
}
