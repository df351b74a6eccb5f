/*
 * Part of the stand-in server (see GameServer): empleados.php, the staff. The hired staff is kept
 * in the player as data.Empleados reads it (usuario.empleados: "1" the coach, "2" the finance
 * manager), which the login hands to the client. The coach (tipo 1) has the levels of
 * equipo.json's "entrenadores"; each gives slots to improve and train players and the highest
 * level a player can be improved to. Hiring the next level (mejora) costs its price in shields
 * (coste tipo 1) or cash (tipo 2).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class Empleados implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONArray niveles = state.seed("equipo").getJSONArray("entrenadores");
		int nivel = entrenador(state).getInt("nivel");
		if (req.op().equals("mejora")) {
			if (nivel >= niveles.length()) return State.error(1, "", "Your coach is already the best one.");
			JSONObject coste = niveles.getJSONObject(nivel).getJSONObject("coste");
			String moneda = coste.getInt("tipo") == 1 ? "escudos" : "presupuesto";
			JSONObject u = state.usuario();
			if (u.optInt(moneda) < coste.getInt("cantidad"))
				return State.error(1, "", coste.getInt("tipo") == 1 ? "You don't have enough shields." : "You don't have enough cash.");
			u.put(moneda, u.optInt(moneda) - coste.getInt("cantidad"));
			actuales(state).put("1", niveles.getJSONObject(nivel++));
		} else if (!req.op().equals("dame_datos")) return State.error(1, "", "Unknown operation.");
		// The coaches hired so far, then the next one to hire
		JSONArray lista = new JSONArray();
		for (int i = 0; i < Math.min(nivel + 1, niveles.length()); i++)
			lista.put(new JSONObject(niveles.getJSONObject(i).toString()).put("mejorable", i < nivel ? 1 : 0));
		return new JSONObject().put("empleados", actuales(state)).put("datos", new JSONObject().put("empleados", lista));
	}

	/** The hired staff by type, as data.Empleados.loadEmpleados reads it. */
	static JSONObject actuales(State state) throws Exception {
		return state.usuario().getJSONObject("empleados");
	}

	static JSONObject entrenador(State state) throws Exception {
		return actuales(state).getJSONObject("1");
	}
}
