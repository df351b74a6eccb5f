/*
 * Part of the stand-in server (see GameServer): facebook.php. The stand-in Facebook user has no
 * friends, so op=obtener_datos_amigos finds none of them playing the game and op=listar_mensajes and
 * op=procesar_peticiones find no requests from them; op=realizar_peticion takes the requests sent.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		if (req.op().equals("obtener_datos_amigos"))
			return new JSONObject().put("datos", new JSONObject().put("amigos", new JSONArray()));
		if (req.op().equals("realizar_peticion")) return new JSONObject();
		if (req.op().equals("listar_mensajes") || req.op().equals("procesar_peticiones"))
			return new JSONObject().put("datos", new JSONObject().put("peticiones", new JSONArray()));
		return State.error(1, "", "Unknown operation.");
	}
}
