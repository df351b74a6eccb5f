/*
 * Part of the stand-in server (see GameServer): escritorio.php, Home's desk data ("datos"). The first
 * visit of the day brings the news and moves the "visit" missions on; the daily bonus runs on a
 * five-day streak; the post-game value update (the last game week's changes) and each milestone
 * reached are handed out once; a support ticket sent brings a notice; the starter offer runs until
 * its deadline. usuario() levels the player up when his experience passes the level's maximum;
 * GameServer puts it in every reply as "usuario", so that LevelUp shows the new level.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;

public class Escritorio implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		return new JSONObject().put("datos", datos(state));
	}

	/** The desk data, also for the login's first Home. The last one sent is kept as "enviados". */
	public static JSONObject datos(State state) throws JSONException {
		JSONObject esc = state.seed("escritorio"), u = state.usuario(), d = new JSONObject();
		String hoy = LocalDate.now().toString();
		if (!hoy.equals(esc.optString("visita"))) {
			esc.put("visita", hoy);
			Misiones.avanzar(state, 104);
			d.put("noticias", Noticias.lista(state));
		}
		d.put("daily", daily(state));
		Object cambios = esc.remove("cambios_puntuacion");
		d.put("cambios_puntuacion", cambios == null ? new JSONArray() : cambios);
		JSONArray hitos = esc.getJSONArray("hitos"), nuevos = new JSONArray();
		for (int i = 0; i < hitos.length(); i++) {
			JSONObject h = hitos.getJSONObject(i);
			if (h.optInt("conseguido") == 0 && u.optInt(h.getString("campo")) >= h.getInt("valor")) {
				h.put("conseguido", 1);
				u.put("presupuesto", u.optInt("presupuesto") + h.optInt("cash"));
				nuevos.put(h);
			}
		}
		if (nuevos.length() > 0) d.put("hito", nuevos);
		JSONArray tickets = state.seed("soporte").optJSONArray("tickets");
		if (tickets != null)
			d.put("alerta_soporte", new JSONObject().put("aviso", "We got your ticket \"" + tickets.getJSONObject(tickets.length() - 1).optString("subject") + "\" and answer it by email."));
		JSONObject promo = esc.getJSONObject("promocion");
		long ahora = System.currentTimeMillis() / 1000, fin = esc.optLong("promocion_fin", ahora + promo.getJSONObject("bundle").getLong("time"));
		esc.put("promocion_fin", fin);
		u.put("time_megapremio", Math.max(0, fin - ahora));
		if (fin > ahora && u.optInt("oferta_principiante", 1) == 0) {
			promo = new JSONObject(promo.toString());
			promo.getJSONObject("bundle").put("time", fin - ahora);
			d.put("promociones", promo);
		}
		esc.put("enviados", d);
		return d;
	}

	/** Today's day of the streak (0..4) and whether its bonus was collected; the streak breaks on a missed day. */
	static JSONObject daily(State state) throws JSONException {
		JSONObject dl = state.seed("escritorio").getJSONObject("daily");
		JSONArray bonus = new JSONArray(dl.getJSONArray("bonus").toString());
		LocalDate hoy = LocalDate.now();
		String rec = dl.optString("recibido");
		boolean recibido = rec.equals(hoy.toString());
		int dia = recibido ? dl.optInt("racha") - 1 : rec.equals(hoy.minusDays(1).toString()) ? dl.optInt("racha") % bonus.length() : 0;
		for (int i = 0; i < bonus.length(); i++)
			bonus.getJSONObject(i).put("recogido", i < dia || recibido && i == dia ? 1 : 0);
		return new JSONObject().put("day_inRow", dia).put("hasRecibidoHoy", recibido ? 1 : 0).put("bonus", bonus);
	}

	/** Adds a reward to the player: tipo 1 shields, 2 cash, 5 experience. */
	static void premio(JSONObject u, JSONObject r) throws JSONException {
		String campo = r.optInt("tipo") == 1 ? "escudos" : r.optInt("tipo") == 2 ? "presupuesto" : r.optInt("tipo") == 5 ? "experiencia" : null;
		if (campo != null) u.put(campo, u.optInt(campo) + r.optInt("cantidad"));
	}

	/**
	 * The player for a reply. Each level passed pays its bonus and unlocks its section (a button of
	 * "botones"); the reply's copy then carries "sube_nivel" for the last one.
	 */
	public static JSONObject usuario(State state) throws JSONException {
		JSONObject u = state.usuario(), niveles = state.seed("escritorio").getJSONObject("niveles"), sube = null;
		while (u.optInt("max_nivel") > 0 && u.optInt("experiencia") >= u.optInt("max_nivel")) {
			int n = u.optInt("nivel") + 1, max = u.optInt("max_nivel");
			JSONObject nv = niveles.has("" + n) ? niveles.getJSONObject("" + n) : niveles.getJSONObject("otro");
			u.put("nivel", n).put("min_nivel", max).put("max_nivel", nv.optInt("max", 2 * max));
			premio(u, nv.getJSONObject("bonus"));
			JSONArray boton = nv.optJSONArray("boton");
			if (boton != null) {
				JSONObject g = u.getJSONObject("botones").optJSONObject(boton.getString(0));
				if (g == null) u.getJSONObject("botones").put(boton.getString(0), g = new JSONObject());
				g.put(boton.getString(1), 1);
			}
			sube = new JSONObject().put("bonus", nv.get("bonus")).putOpt("desbloqueado", nv.opt("desbloqueado"));
		}
		return sube == null ? u : new JSONObject(u.toString()).put("sube_nivel", sube);
	}
}
