package com.fennenex.data;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.SharedPreferences;

import com.fennenex.services.ScheduleClient;

/**
 * Keeps the game's pending alarms, by id "tipo#id" (tipo 1 a player's improvement, 3 full
 * energy), each with its time and message, and sets them through the ScheduleClient. The list is
 * kept in the shared preferences as JSON, so it survives a restart; an alarm of a type that the
 * player switched off in Settings is kept but not set.
 */
public class GestorAlarmas
{
	private static final String PREF_ALARMAS = "alarmas";

	private static GestorAlarmas instancia;
	private SharedPreferences prefs;
	private JSONObject alarmas = new JSONObject();

	public static GestorAlarmas getInstance()
	{
		if(instancia == null)
			instancia = new GestorAlarmas();
		return instancia;
	}

	/**
	 * Types with a switch in Settings (1 "push_mejora", 3 "push_energia") are on unless the last
	 * user turned them off; any other type is always on.
	 */
	public static boolean isTipoActive(SharedPreferences prefs, String tipo)
	{
		String push_name = tipo.equals("1") ? "push_mejora" : tipo.equals("3") ? "push_energia" : null;
		return push_name == null || prefs.getBoolean(push_name + '_' + prefs.getInt("last_user_id", 0), true);
	}

	public void loadSharedPref(SharedPreferences prefs)
	{
		this.prefs = prefs;
	}

	public void loadJson()
	{
		try {
			alarmas = new JSONObject(prefs.getString(PREF_ALARMAS, "{}"));
		} catch (JSONException e) {
			alarmas = new JSONObject();
		}
	}

	public void saveJson()
	{
		prefs.edit().putString(PREF_ALARMAS, alarmas.toString()).apply();
	}

	public void setAlarm(ScheduleClient scheduleClient, String id, Calendar c, String msg)
	{
		try {
			alarmas.put(id, new JSONObject().put("time", c.getTimeInMillis()).put("msg", msg));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(isTipoActive(prefs, id.split("#")[0]))
			scheduleClient.setAlarmForNotification(c, id, msg);
		saveJson();
	}

	public void cancelAlarm(ScheduleClient scheduleClient, String id)
	{
		alarmas.remove(id);
		scheduleClient.cancelAlarm(id);
		saveJson();
	}

	/**
	 * Sets again every pending alarm of the type, or cancels them while the type is off. Alarms
	 * whose time has passed are dropped.
	 */
	public void setAllPendingAlarms(ScheduleClient scheduleClient, String tipo)
	{
		boolean activo = isTipoActive(prefs, tipo);
		for(Iterator<String> it = alarmas.keys(); it.hasNext();) {
			String id = it.next();
			if(!id.startsWith(tipo + "#")) continue;
			JSONObject alarma = alarmas.optJSONObject(id);
			if(alarma.optLong("time") <= System.currentTimeMillis()) {
				it.remove();
				continue;
			}
			if(activo) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(alarma.optLong("time"));
				scheduleClient.setAlarmForNotification(c, id, alarma.optString("msg"));
			} else
				scheduleClient.cancelAlarm(id);
		}
	}
}
