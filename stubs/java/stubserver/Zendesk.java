/*
 * Part of the stand-in server (see GameServer): zendesk.php, in place of the help desk's service
 * that data.Zendesk posts a support ticket to (the configuration's config_zendesk_url). The ticket
 * is kept under "tickets" in the seed "soporte"; the reply is a line of text, which the client only
 * reads through.
 */
package stubserver;

import org.json.JSONObject;

public class Zendesk implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONObject soporte = state.seed("soporte");
		soporte.append("tickets", new JSONObject().put("subject", req.get("subject")).put("email", req.get("email"))
				.put("description", req.get("description")).put("tags", req.get("set_tags")));
		return "Ticket " + soporte.getJSONArray("tickets").length() + " received.";
	}
}
