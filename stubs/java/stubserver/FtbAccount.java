/*
 * Part of the stand-in server (see GameServer): the FTB account page (config_url_ftbaccount) that
 * ConnectWithFTB shows in a web view. Its form asks for the email; once sent, the page hands the
 * account to the app through the web view's "Android" bridge (creationSuccess).
 */
package stubserver;

import org.json.JSONObject;

public class FtbAccount implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		String email = req.get("email").trim();
		if (email.indexOf('@') < 1)
			return "<html><body><h2>FTB account</h2><form><p><input name=\"email\" type=\"email\" placeholder=\"Email\"></p>"
					+ "<p><input name=\"clave\" type=\"password\" placeholder=\"Password\"></p><input type=\"submit\" value=\"Sign in\"></form></body></html>";
		JSONObject cuenta = new JSONObject().put("id_ftb", "" + ((email.hashCode() & 0xffffff) + 1)).put("email", email);
		return "<html><body><script>Android.creationSuccess(" + JSONObject.quote(cuenta.toString()) + ");</script></body></html>";
	}
}
