/*
 * Part of the stand-in server (see GameServer): listado_imagenes_background.php, the image updates
 * that UpdateCacheService applies. config.json's "imagenes" lists batches by priority and date; each
 * request gets the first batch newer than the client's date for that priority ("updatesImagenes",
 * as "1:10,2:20"), and no "datos" once it has them all.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ListadoImagenesBackground implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		Map<String, Integer> tiene = new HashMap<String, Integer>();
		for (String ts : req.get("updatesImagenes").split(",")) {
			String[] p = ts.split(":");
			if (p.length == 2) tiene.put(p[0], ConfiguracionLogin.num(p[1]));
		}
		JSONArray lotes = state.seed("config").getJSONArray("imagenes");
		for (int i = 0; i < lotes.length(); i++) {
			JSONObject l = lotes.getJSONObject(i);
			Integer fecha = tiene.get(l.getString("prioridad"));
			if (fecha == null || fecha < l.getInt("fecha")) return new JSONObject().put("datos", l);
		}
		return new JSONObject();
	}
}
