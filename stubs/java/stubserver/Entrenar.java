/*
 * Part of the stand-in server (see GameServer): entrenar.php, training players. A player trains in
 * one of his side's slots (the coach's huecos_entrenamiento, half for offense and half for
 * defense); his progress "ef" runs from 0 to 100 at the configured speed. Taking him out (quita)
 * keeps a training bonus of a fifth of his fantasy points times the progress reached; finishing
 * at once (termina) costs a shield for each started half hour left.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Iterator;

public class Entrenar implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		String op = req.op();
		if (op.equals("dame_datos")) return new JSONObject();
		JSONObject j = Plantilla.jugador(state, req.get("jugador"));
		if (j == null) return State.error(1, "", "That player isn't in your squad.");
		if (op.equals("entrena")) {
			int hueco = req.getInt("posicion_entrenando", 0);
			if (j.optInt("entrenando") == 1 || j.optInt("convocado") == 3 || j.optInt("convocado") == 5)
				return State.error(1, "", "This player can't train now.");
			if (hueco < 1 || hueco > Empleados.entrenador(state).getJSONObject("habilidades").optInt("huecos_entrenamiento") / 2)
				return State.error(607, "", "Hire a better coach to open more training slots.");
			for (Iterator<String> k = Plantilla.jugadores(state).keys(); k.hasNext(); ) {
				JSONObject o = Plantilla.jugadores(state).getJSONObject(k.next());
				if (o.optInt("entrenando") == 1 && o.optInt("posicion_entrenando") == hueco && Plantilla.ofensivo(o) == Plantilla.ofensivo(j))
					return State.error(1, "", "That training slot is taken.");
			}
			j.put("entrenando", 1).put("posicion_entrenando", hueco).put("ef", 0)
					.put("countdown_entrenamiento", (int) (6000 / Plantilla.velocidad(state))).remove("fin_entrenamiento");
		} else {
			if (j.optInt("entrenando") != 1) return State.error(1, "", "This player isn't training.");
			if (op.equals("termina")) {
				JSONObject refusal = Plantilla.pagarEscudos(state, (int) Math.ceil(j.getInt("countdown_entrenamiento") / 1800f));
				if (refusal != null) return refusal;
				j.put("fin_entrenamiento", System.currentTimeMillis());
			} else if (op.equals("quita")) {
				j.put("fantasy_ef", Math.max(j.optInt("fantasy_ef"), j.optInt("fantasy_ptos") * j.optInt("ef") / 500));
				j.put("entrenando", 0).put("posicion_entrenando", 0).put("countdown_entrenamiento", 0).put("ef", 0);
				j.remove("fin_entrenamiento");
				Plantilla.valor(j);
			} else return State.error(1, "", "Unknown operation.");
		}
		Plantilla.actualizar(state);
		return new JSONObject();
	}
}
