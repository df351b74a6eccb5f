/*
 * Part of the stand-in server (see GameServer): facebook.php, the player's Facebook friends
 * (facebook.json). "jugadores" are the friends who play the game, by Facebook id: each a manager of
 * this server (user_id, see Retos) playing tournament "torneo" (1 to 4) of pack "pack".
 * op=obtener_datos_amigos answers those among lista_amigos (the ids of the player's friends).
 * op=realizar_peticion keeps a request that the player sent ("enviadas": the request id, its tipo,
 * itemId and the friends asked); for a tournament pack (tipo 7, itemId the pack) the friends asked
 * join the pack's "amigos". op=listar_mensajes lists "peticiones", the requests that friends sent the
 * player: tipo_peticion 1 one that asks him (accepted through op=procesar_peticiones' recoger_otros:
 * user_id and id_fb_request), 2 a gift to collect (recoger: ids). Each one processed gives the player
 * the gift of its tipo (4 the shop's equipment id_item, 6 energy, 7 shields, as much as "regalo"
 * says) and is removed.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class Facebook implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject fb = state.seed("facebook"), datos = new JSONObject();
		JSONArray peticiones = fb.getJSONArray("peticiones");
		switch (req.op()) {
			case "obtener_datos_amigos":
				JSONArray amigos = new JSONArray();
				for (String id : req.get("lista_amigos").split(",")) {
					JSONObject j = fb.getJSONObject("jugadores").optJSONObject(id);
					if (j != null) amigos.put(new JSONObject(j.toString()).put("id_fb", id));
				}
				datos.put("amigos", amigos);
				break;
			case "realizar_peticion":
				JSONArray pedidos = new JSONArray(req.get("amigos", "[]"));
				fb.getJSONArray("enviadas").put(new JSONObject().put("request", req.get("request")).put("tipo", req.getInt("tipo", 0))
						.put("id_item", req.getInt("itemId", 0)).put("amigos", pedidos));
				JSONObject pk = state.seed("torneos").getJSONObject("packs").optJSONObject(req.get("itemId"));
				if (req.getInt("tipo", 0) == 7 && pk != null) {
					String ya = pk.optString("amigos");
					for (int i = 0; i < pedidos.length(); i++) {
						String id = pedidos.getJSONObject(i).getString("id_fb");
						if (!("," + ya + ",").contains("," + id + ",")) ya += (ya.isEmpty() ? "" : ",") + id;
					}
					pk.put("amigos", ya);
				}
				break;
			case "procesar_peticiones":
				JSONArray otros = new JSONArray(req.get("recoger_otros", "[]"));
				List<String> recoger = Arrays.asList(req.get("recoger").split(","));
				for (int i = peticiones.length() - 1; i >= 0; i--) {
					JSONObject p = peticiones.getJSONObject(i), pet = p.getJSONObject("peticion");
					boolean hecha = p.optInt("tipo_peticion") == 2 && recoger.contains("" + p.optInt("id"));
					for (int k = 0; p.optInt("tipo_peticion") == 1 && k < otros.length(); k++)
						hecha |= otros.getJSONObject(k).optInt("user_id") == p.optInt("id_usuario_solicitante")
								&& otros.getJSONObject(k).optString("id_fb_request").equals(p.optString("extra"));
					if (!hecha) continue;
					regalo(state, p.optInt("tipo", pet.optInt("tipo")), p.optInt("id_item", pet.optInt("id_item")));
					peticiones.remove(i);
				}
				// the answer lists the requests left, as op=listar_mensajes does
			case "listar_mensajes":
				JSONArray lista = new JSONArray();
				for (int i = 0; i < peticiones.length(); i++) {
					JSONObject p = new JSONObject(peticiones.getJSONObject(i).toString());
					lista.put(p.put("peticion", p.getJSONObject("peticion").toString()));
				}
				datos.put("peticiones", lista);
				break;
			default:
				return State.error(1, "", "Unknown operation.");
		}
		return new JSONObject().put("datos", datos);
	}

	private static void regalo(State state, int tipo, int item) throws JSONException {
		JSONObject u = state.usuario(), r = state.seed("facebook").getJSONObject("regalo"), e = Tienda.item(state, item);
		if (tipo == 4 && e != null) Tienda.dar(state, e, new JSONObject());
		if (tipo == 6) {
			u.put("energia", u.optInt("energia") + r.optInt("energia"));
			Retos.gastarEnergia(state, 0);
		}
		if (tipo == 7) u.put("escudos", u.optInt("escudos") + r.optInt("escudos"));
	}
}
