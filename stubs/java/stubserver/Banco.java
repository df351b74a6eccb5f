/*
 * Part of the stand-in server (see GameServer): banco.php, the player's bank. Money moves between
 * the player's "presupuesto" (cash) and "banco" with the rules of banco.json: a deposit lies between
 * ingreso_minimo and ingreso_maximo, loses the fee that the client's configuration shows
 * (config_banco_porcentaje_comision, a percentage) and must fit under the bank's capacity, the
 * finance manager's millones_banco millions; a withdrawal is at most retirar_maximo.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

public class Banco implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject b = new JSONObject(state.seed("banco").toString()), u = state.usuario();
		b.put("comision", state.seed("config").getJSONObject("datos").getInt("config_banco_porcentaje_comision"))
				.put("max_millones", Empleados.actuales(state).getJSONObject("2").getJSONObject("habilidades").getInt("millones_banco"));
		int cantidad = req.getInt("cantidad", 0), cash = u.optInt("presupuesto"), banco = u.optInt("banco");
		if ("ingresar".equals(req.op())) {
			if (cantidad < b.getInt("ingreso_minimo") || cantidad > ingresoMaximo(b, banco))
				return State.error(1, "", "You cannot deposit that amount.");
			if (cantidad > cash) return State.error(1, "", "You do not have that much cash.");
			u.put("presupuesto", cash - cantidad).put("banco", banco + cantidad - cantidad * b.getInt("comision") / 100);
		} else if ("retirar".equals(req.op())) {
			if (cantidad > b.getInt("retirar_maximo") || cantidad > banco)
				return State.error(1, "", "You cannot withdraw that amount.");
			u.put("presupuesto", cash + cantidad).put("banco", banco - cantidad);
		}
		return new JSONObject().put("datos", datos(b, u));
	}

	private static JSONObject datos(JSONObject b, JSONObject u) throws JSONException {
		return new JSONObject().put("cash", u.optInt("presupuesto")).put("cantidad_guardada", u.optInt("banco"))
				.put("ingreso_minimo", b.getInt("ingreso_minimo")).put("ingreso_maximo", ingresoMaximo(b, u.optInt("banco")))
				.put("retirar_maximo", b.getInt("retirar_maximo"));
	}

	/** The largest deposit whose net amount still fits in the bank. */
	private static int ingresoMaximo(JSONObject b, int banco) throws JSONException {
		long libre = (b.getLong("max_millones") * 1000000 - banco) * 100 / (100 - b.getInt("comision"));
		return (int) Math.max(0, Math.min(b.getInt("ingreso_maximo"), libre));
	}
}
