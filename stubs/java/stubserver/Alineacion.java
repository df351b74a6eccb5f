/*
 * Part of the stand-in server (see GameServer): alineacion.php, saving the lineup. "alineacion"
 * holds the 23 starters in field-slot order (QB, five linemen, five backs and receivers, four
 * defensive linemen, three linebackers, four defensive backs, kicker), "banquillo" the rest.
 * Starters get convocado 1, a starter moved to the bench 0 (free).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class Alineacion implements Endpoint {
	/** The position (data.Jugador.posicion) that each field slot 1..23 takes. */
	private static final int[] POSICION = {0, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 7};

	@Override
	public Object handle(Request req, State state) throws Exception {
		if (!req.op().equals("guarda_alineacion")) return State.error(1, "", "Unknown operation.");
		JSONArray titulares = new JSONArray(req.get("alineacion", "[]"));
		JSONArray banquillo = new JSONArray(req.get("banquillo", "[]"));
		if (titulares.length() != POSICION.length - 1 || titulares.length() + banquillo.length() != Plantilla.jugadores(state).length())
			return State.error(1, "", "The lineup must hold every player of the squad once.");
		for (int i = 0; i < titulares.length(); i++) {
			JSONObject j = Plantilla.jugador(state, titulares.getString(i));
			if (j == null || j.optInt("posicion") != POSICION[i + 1] || j.optInt("convocado") == 3 || j.optInt("convocado") == 5)
				return State.error(1, "", "That player can't play in that place.");
		}
		for (int i = 0; i < banquillo.length(); i++) {
			JSONObject j = Plantilla.jugador(state, banquillo.getString(i));
			if (j == null) return State.error(1, "", "That player isn't in your squad.");
			if (j.optInt("convocado") == 1) j.put("convocado", 0);
			j.put("id_pos_campo", 0);
		}
		for (int i = 0; i < titulares.length(); i++)
			Plantilla.jugador(state, titulares.getString(i)).put("id_pos_campo", i + 1).put("convocado", 1);
		Plantilla.equipamiento(state);
		return new JSONObject();
	}
}
