package com.fennenex.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Facebook friend who also plays, as the server gives it in "amigos": user_id, id_fb, and the
 * pack and tournament he is playing. The name comes from Facebook (setNombre).
 */
public class AmigoFB
{
	private int user_id;
	private String fb_id;
	private String nombre = "";
	private String pack;
	private int torneo;

	public AmigoFB(JSONObject json)
	{
		user_id = json.optInt("user_id");
		fb_id = json.optString("id_fb");
		// "0" when the friend plays no pack.
		pack = json.optString("pack", "0");
		torneo = json.optInt("torneo");
	}

	/**
	 * The friend as it is sent back to the server in a request.
	 */
	public JSONObject getJSONAmigo()
	{
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			json.put("id_fb", fb_id);
			json.put("nombre", nombre);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public int getUser_id() { return user_id; }
	public String getFb_id() { return fb_id; }
	public String getNombre() { return nombre; }
	public void setNombre(String nombre) { this.nombre = nombre; }
	public String getPackNumber() { return pack; }
	public int getCurrentTournament() { return torneo; }
}
