/*
 * Part of the stand-in server (see GameServer): daily_bonus.php. op=recoger collects today's bonus of
 * the streak (see Escritorio.daily), once a day, and answers with the desk data last sent, its daily
 * bonus now collected.
 */
package stubserver;

import org.json.JSONObject;

import java.time.LocalDate;

public class DailyBonus implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject esc = state.seed("escritorio"), dl = esc.getJSONObject("daily"), daily = Escritorio.daily(state);
		if (daily.getInt("hasRecibidoHoy") == 1) return State.error(1, "", "Today's bonus has already been collected.");
		int dia = daily.getInt("day_inRow");
		Escritorio.premio(state.usuario(), dl.getJSONArray("bonus").getJSONObject(dia));
		dl.put("recibido", LocalDate.now().toString()).put("racha", dia + 1);
		JSONObject datos = esc.optJSONObject("enviados");
		if (datos == null) datos = new JSONObject();
		return new JSONObject().put("datos", datos.put("daily", Escritorio.daily(state)));
	}
}
