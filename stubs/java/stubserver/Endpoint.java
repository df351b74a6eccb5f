/*
 * Part of the stand-in server (see GameServer): one .php file of the game's server. The reply is
 * a JSONObject (GameServer adds "status": 0 and the player's "usuario" when they are missing) or,
 * for a page, a String of HTML.
 */
package stubserver;

public interface Endpoint {
	Object handle(Request req, State state) throws Exception;
}
