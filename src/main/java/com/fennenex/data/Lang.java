package com.fennenex.data;

import org.json.JSONObject;

/**
 * The texts that the server sends under "textos": section -> key -> text.
 */
public class Lang {
	private static JSONObject textos = new JSONObject();

	public Lang(JSONObject textos) {
		Lang.textos = textos;
	}

	/**
	 * A missing section or key gives an empty string, so callers can chain replace or
	 * toUpperCase on it.
	 */
	public static String get(String seccion, String clave) {
		JSONObject s = textos == null ? null : textos.optJSONObject(seccion);
		return s == null ? "" : s.optString(clave);
	}
}
