/*
 * Part of the stand-in server (see GameServer): mejorar_jugador.php, improving a player one level.
 * A free player (convocado 0, not training) goes into one of the coach's huecos_mejora slots for
 * Plantilla.SEGUNDOS_MEJORA times his level, up to the coach's max_nivel_mejora; the level bonus
 * goes up 5 points of his fantasy points when the time runs out, or at once (termina) for a
 * shield for each started 10 minutes left. simula_mejora shows what it would give.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Iterator;

public class MejorarJugador implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		String op = req.op();
		if (op.equals("dame_datos")) return new JSONObject();
		JSONObject j = Plantilla.jugador(state, req.get("jugador"));
		if (j == null) return State.error(1, "", "That player isn't in your squad.");
		if (op.equals("termina")) {
			if (j.optInt("convocado") != 3) return State.error(1, "", "This player isn't being improved.");
			JSONObject refusal = Plantilla.pagarEscudos(state, (int) Math.ceil(j.getInt("countdown_mejora") / 600f));
			if (refusal != null) return refusal;
			Plantilla.subirNivel(j);
		} else if (op.equals("simula_mejora") || op.equals("mejora")) {
			JSONObject coach = Empleados.entrenador(state).getJSONObject("habilidades");
			if (j.optInt("convocado") != 0 || j.optInt("entrenando") == 1)
				return State.error(1, "", "Only a free player who isn't training can be improved.");
			if (j.optInt("nivel") >= coach.optInt("max_nivel_mejora"))
				return State.error(607, "", "Your coach can't take this player any higher. Hire a better coach.");
			JSONObject sim = new JSONObject(j.toString());
			Plantilla.simularMejora(sim);
			if (op.equals("simula_mejora")) return new JSONObject().put("datos", new JSONObject().put("jugador", sim));
			int hueco = req.getInt("posicion_mejorando", 0);
			if (hueco < 1 || hueco > coach.optInt("huecos_mejora"))
				return State.error(607, "", "Hire a better coach to open more improvement slots.");
			for (Iterator<String> k = Plantilla.jugadores(state).keys(); k.hasNext(); ) {
				JSONObject o = Plantilla.jugadores(state).getJSONObject(k.next());
				if (o.optInt("convocado") == 3 && o.optInt("posicion_mejorando") == hueco)
					return State.error(1, "", "That improvement slot is taken.");
			}
			Plantilla.simularMejora(j);
			j.put("convocado", 3).put("posicion_mejorando", hueco).put("countdown_mejora", j.getInt("tiempo_mejora"));
		} else return State.error(1, "", "Unknown operation.");
		Plantilla.actualizar(state);
		return new JSONObject();
	}
}
