/*
 * Part of the stand-in server (see GameServer): usuario_select_team.php, the new player's franchise
 * and team name.
 */
package stubserver;

import org.json.JSONObject;

public class UsuarioSelectTeam implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		int id = req.getInt("id_franquicia", 0);
		String nombre = req.get("nombre_equipo").trim();
		if (!state.seed("config").getJSONObject("datos").getJSONObject("config_todos_equipos").has("" + id))
			return State.error(1, "", "Unknown franchise.");
		if (nombre.length() < 3) return State.error(1, "", "The team's name is too short.");
		state.usuario().put("id_franquicia", id).put("nombre_equipo", nombre);
		return new JSONObject().put("id_franquicia", id).put("publicidad", state.seed("config").get("publicidad"));
	}
}
