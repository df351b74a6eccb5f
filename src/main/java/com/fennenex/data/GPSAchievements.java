package com.fennenex.data;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fennenex.lib.playservices.GPSController;

/**
 * The game's Play Games achievements. Their ids come from the server (Config.config_gms_logros_map,
 * name -> id). A name "prefijo_N" is a goal N (a level, a team value, a number of golds) that is
 * unlocked once the player reaches N; "misiones..." and "victorias..." are incremental counters
 * that go up by one per collected mission or won challenge. Nothing is sent while the player is
 * not signed in to Play Games.
 */
public class GPSAchievements
{
	public static void increaseTask()
	{
		increase("misiones");
	}

	public static void increaseVictory()
	{
		increase("victorias");
	}

	public static void checkUserLevel()
	{
		unlock("nivel_", Usuario.getInstance().getNivel());
	}

	/**
	 * Goals of the best player's level.
	 */
	public static void checkPlayerLevels()
	{
		int nivel = 0;
		for(Jugador j : Usuario.getInstance().getListaPlantilla())
			nivel = Math.max(nivel, j.getNivel());
		unlock("jugador_nivel_", nivel);
	}

	/**
	 * Goals of the team value that the lineup reaches.
	 */
	public static void checkLineup()
	{
		unlock("team_value_", Usuario.getInstance().getTeamValue());
	}

	/**
	 * Counts the gold cups (trofeo "1") of every pack of every world in the tournaments reply.
	 */
	public static void checkTournamentGolds(JSONObject datos)
	{
		JSONArray mundos = datos.optJSONArray("mundos");
		if(mundos == null) return;
		int oros = 0;
		for(int i = 0; i < mundos.length(); i++) {
			JSONArray packs = mundos.optJSONObject(i).optJSONArray("packs");
			for(int k = 0; packs != null && k < packs.length(); k++)
				for(String trofeo : packs.optJSONObject(k).optString("trofeos").split(","))
					if(trofeo.equals("1")) oros++;
		}
		unlock("oros_", oros);
	}

	private static void increase(String nombre)
	{
		if(!GPSController.GetInstancia().GPSIsReady()) return;
		for(Map.Entry<String, String> logro : Config.config_gms_logros_map.entrySet())
			if(logro.getKey().startsWith(nombre))
				GPSController.GetInstancia().GPSIncrementAchievement(logro.getValue(), 1);
	}

	/**
	 * Unlocks every "prefijo_N" achievement with N up to valor.
	 */
	private static void unlock(String prefijo, int valor)
	{
		if(!GPSController.GetInstancia().GPSIsReady()) return;
		for(Map.Entry<String, String> logro : Config.config_gms_logros_map.entrySet())
			if(logro.getKey().startsWith(prefijo) && Integer.parseInt(logro.getKey().substring(prefijo.length())) <= valor)
				GPSController.GetInstancia().GPSUnlockAchievement(logro.getValue());
	}
}
