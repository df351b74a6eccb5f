/*
 * Part of the stand-in server (see GameServer): ayuda.php, the help and legal pages (by "seccion")
 * that the client shows in a web view; config.json's "ayuda" holds their titles and texts.
 */
package stubserver;

import org.json.JSONObject;

public class Ayuda implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject paginas = state.seed("config").getJSONObject("ayuda");
		JSONObject p = paginas.optJSONObject(req.get("seccion"));
		if (p == null) p = paginas.getJSONObject("ayuda");
		return "<html><body><h2>" + p.optString("titulo") + "</h2><p>" + p.optString("texto") + "</p></body></html>";
	}
}
