/*
 * Part of the stand-in server (see GameServer): soporte.php, the support FAQ (soporte.json's "faqs":
 * categories with their questions). The tickets come in through Zendesk.
 */
package stubserver;

import org.json.JSONObject;

public class Soporte implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		return new JSONObject().put("datos", new JSONObject().put("faqs", state.seed("soporte").getJSONArray("faqs")));
	}
}
