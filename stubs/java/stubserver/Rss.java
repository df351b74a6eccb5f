/*
 * Part of the stand-in server (see GameServer): rss.php, the news feed that the newspaper's ticker
 * reads (the configuration's rss_url): an RSS 2.0 document with an item for each news of the
 * newspaper.
 */
package stubserver;

import org.json.JSONArray;

public class Rss implements Endpoint {
	@Override
	public Object handle(Request req, State state) throws Exception {
		JSONArray noticias = Noticias.lista(state);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
				+ "<title>Franchise news</title><link>" + req.base + "</link><description>The league's news</description>\n");
		for (int i = 0; i < noticias.length(); i++)
			xml.append("<item><title>").append(texto(noticias.getJSONObject(i).optString("titulo")))
					.append("</title><description>").append(texto(noticias.getJSONObject(i).optString("desc")))
					.append("</description></item>\n");
		return xml.append("</channel></rss>\n").toString();
	}

	private static String texto(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
