/*
 * Part of the stand-in server (see GameServer): ficha_equipo.php, a team's sheet and selling a
 * player. The player's own sheet comes from his state; a rival's (id_usuario) is made from the
 * player's squad, its values scaled by the rival's id, as this server keeps no other managers.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Iterator;

public class FichaEquipo implements Endpoint {
	/** Cash that selling a player gives for each point of his value. */
	static final int PRECIO_PUNTO = 10;

	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject u = state.usuario();
		if (req.op().equals("vender")) {
			JSONObject j = Plantilla.jugador(state, req.get("id_jugador"));
			if (j == null) return State.error(1, "", "That player isn't in your squad.");
			if (j.optInt("convocado") != 0 || j.optInt("entrenando") == 1)
				return State.error(1, "", "Only a free player who isn't training can be sold.");
			Plantilla.jugadores(state).remove(req.get("id_jugador"));
			u.put("presupuesto", u.optInt("presupuesto") + j.optInt("fantasy_total") * PRECIO_PUNTO);
			// The client redraws the roster from the sheet in this reply
		} else if (!req.op().equals("dame_datos")) return State.error(1, "", "Unknown operation.");
		JSONObject datos = new JSONObject();
		if (!req.has("id_usuario")) {
			for (String k : new String[]{"nombre", "nombre_equipo", "nivel", "team_value", "plantilla", "presupuesto",
					"banco", "manten_ef", "equipamientos", "ret_ganados", "ret_victxdia", "ret_racha"})
				datos.putOpt(k, u.opt(k));
			datos.put("hito", state.seed("equipo").optJSONObject("hito"));
		} else {
			int id = req.getInt("id_usuario", 0), pct = 70 + id % 50;
			JSONObject plantilla = new JSONObject(Plantilla.jugadores(state).toString());
			int tv = 0;
			for (Iterator<String> k = plantilla.keys(); k.hasNext(); ) {
				JSONObject j = plantilla.getJSONObject(k.next());
				j.put("id", id * 1000 + j.getInt("id")).put("fantasy_ptos", j.getInt("fantasy_ptos") * pct / 100);
				Plantilla.valor(j);
				if (j.optInt("id_pos_campo") > 0) tv += j.getInt("fantasy_total");
			}
			datos.put("nombre", "Manager " + id).put("nombre_equipo", "Team " + id).put("nivel", 1 + id % 30)
					.put("team_value", tv).put("plantilla", plantilla).put("presupuesto", tv * PRECIO_PUNTO)
					.put("ret_ganados", id % 90).put("ret_victxdia", id % 4).put("ret_racha", id % 6);
		}
		return new JSONObject().put("datos", new JSONObject().put("usuario", datos));
	}
}
