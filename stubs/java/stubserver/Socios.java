/*
 * Part of the stand-in server (see GameServer): socios.php, the player's partners (socios.json).
 * The partners ("socios") go out in pages of PAGINA (op=dame_datos, op=mas_socios); an invitation
 * goes out by a manager's partner code (the managers that the seed knows under "managers") and
 * waits under "enviadas"; those received ("recibidas") are accepted, making a partner, or
 * rejected; a prize tier ("premios") is collected once, when its number of partners is reached,
 * and adds its reward. Every reply keeps the player's "socios" and "socios_pendientes" in step.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class Socios implements Endpoint {
	static final int PAGINA = 5;

	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject s = state.seed("socios");
		JSONArray socios = s.getJSONArray("socios"), recibidas = s.getJSONArray("recibidas"), enviadas = s.getJSONArray("enviadas");
		String op = req.op();
		if (op.equals("mas_socios"))
			return new JSONObject().put("datos", new JSONObject().put("socios", pagina(socios, req.getInt("socios_mostrados", 0))));
		if (op.equals("enviar_invitacion")) {
			String codigo = req.get("codigo_amigo").trim();
			JSONObject m = null;
			for (int i = 0; i < s.getJSONArray("managers").length(); i++)
				if (s.getJSONArray("managers").getJSONObject(i).getString("codigo").equalsIgnoreCase(codigo))
					m = s.getJSONArray("managers").getJSONObject(i);
			if (codigo.length() == 0) return State.error(1, "", "Type the partner code of the coach to invite.");
			if (m == null) return State.error(1, "", "No coach has the partner code " + codigo + ".");
			int id = m.getInt("id"), server = m.getInt("server");
			if (indice(socios, id, server) >= 0 || indice(enviadas, id, server) >= 0 || indice(recibidas, id, server) >= 0)
				return State.error(1, "", m.getString("nombre") + " is already your partner or has an invitation.");
			enviadas.put(new JSONObject(m.toString()).put("estado", 0));
		} else if (op.equals("aceptar_invitacion") || op.equals("rechazar_invitacion")) {
			int i = indice(recibidas, req.getInt("id_usuario", -1), req.getInt("server", -1));
			if (i < 0) return State.error(1, "", "This invitation is no longer there.");
			JSONObject m = (JSONObject) recibidas.remove(i);
			if (op.equals("aceptar_invitacion")) socios.put(m);
		} else if (op.equals("recoger_premio")) {
			JSONObject p = null;
			for (int i = 0; i < s.getJSONArray("premios").length(); i++)
				if (s.getJSONArray("premios").getJSONObject(i).getInt("socios") == req.getInt("cantidad_socios", -1))
					p = s.getJSONArray("premios").getJSONObject(i);
			if (p == null || p.optInt("recogido") == 1 || p.getInt("socios") > socios.length())
				return State.error(1, "", "This prize can't be collected.");
			p.put("recogido", 1);
			Escritorio.premio(state.usuario(), p.getJSONObject("recompensa"));
		}
		state.usuario().put("socios", socios.length()).put("socios_pendientes", recibidas.length());
		// The first page to begin with; after a change, all of them, as the client may hold more pages.
		JSONObject datos = new JSONObject().put("total_socios", socios.length())
				.put("socios", op.equals("dame_datos") ? pagina(socios, 0) : socios)
				.put("premios", s.get("premios")).put("enviadas", enviadas).put("recibidas", recibidas);
		return new JSONObject().put("datos", datos);
	}

	/** The partners that follow the first "desde", at most PAGINA of them. */
	private static JSONArray pagina(JSONArray socios, int desde) throws Exception {
		JSONArray p = new JSONArray();
		for (int i = Math.max(desde, 0); i < socios.length() && p.length() < PAGINA; i++) p.put(socios.get(i));
		return p;
	}

	private static int indice(JSONArray l, int id, int server) throws Exception {
		for (int i = 0; i < l.length(); i++)
			if (l.getJSONObject(i).getInt("id") == id && l.getJSONObject(i).getInt("server") == server) return i;
		return -1;
	}
}
