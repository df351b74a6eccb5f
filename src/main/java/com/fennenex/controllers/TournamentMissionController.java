/*
 * Holds tournament missions keyed by tournament id, loaded either from a server unlock request or
 * from a pack's mission array. It opens the missions screen in tournament mode for one tournament.
 * obtainMissions fetches, stores the missions and calls launchMision, while updateMissions only
 * stores them. Each load replaces the whole map, so only the last tournament loaded is kept. The
 * map stays null until a load runs, so the lookups and launchMision need a prior load for that id.
 */
package com.fennenex.controllers;

import android.content.Context;
import android.os.Bundle;

import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.Misiones;
import com.fennenex.data.Mision;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TournamentMissionController
{
	private static TournamentMissionController instance = null;
	/**
	 * Created anew on every load and then holds a single entry.
	 */
	private HashMap<Integer, List<Mision>> tournamentMissions;
	
	private TournamentMissionController()
	{
	}

	public static TournamentMissionController getInstance()
	{
		if(instance == null)
			instance = new TournamentMissionController();
		return instance;
	}

	/**
	 * Opens only when the tournament holds more than one mission. The screen must read the id
	 * under the key "id_tournamnet" exactly as written here.
	 */
	public void launchMision(MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt, int idTournament)
	{
		if(tournamentMissions.get(idTournament).size() > 1)
		{
			miInterfaz.setTransition(true);
			Misiones misiones = new Misiones();
			Bundle bundle = new Bundle();
			bundle.putSerializable("mission_type", Mision.MissionTypes.TYPE_TOURNAMENT);
			bundle.putInt("id_tournamnet", idTournament);
			misiones.setArguments(bundle);
			miInterfaz.cambiarDeFragment(misiones, false);
		}
	}
	
	public void obtainMissions(final int idTournament, final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt)
	{
		final ConnectToServerAsyncTaskMaster restQuery = new ConnectToServerAsyncTaskMaster(false);
		
		Runnable rMisiones = new Runnable()
		{
			@Override
			public void run()
			{
				if(restQuery.getReceivedData() != null)
				{
					Functions.myLog("MISSIONS", "" + restQuery.getReceivedData());
					// Replaced before parsing, so a reply without datos.misiones_torneos leaves an
					// empty map and opens nothing.
					tournamentMissions = new HashMap<Integer, List<Mision>>();
					List<Mision> missionsFromThisTournament = new ArrayList<Mision>();
					JSONObject datos = restQuery.getReceivedData().optJSONObject("datos");
					JSONArray missionJsonArray = datos == null ? null : datos.optJSONArray("misiones_torneos");
					if(missionJsonArray == null)
						return;
					for(int i=0; i<missionJsonArray.length(); i++)
					{
						Mision m = new Mision(missionJsonArray.optJSONObject(i));
						missionsFromThisTournament.add(m);
					}
					tournamentMissions.put(idTournament, missionsFromThisTournament);
					launchMision(miInterfaz, iMisiones, cxt, idTournament);
				}
			}
		};
		
		// Sends op=desbloquear_misiones with the tournament id as id_pack. Only the reply runnable
		// is given.
		restQuery.execute
		(
				new Connect_Holder
				(
						"torneos.php",
						"op=desbloquear_misiones&id_pack="+idTournament,
						2,
						null,
						rMisiones
				)
		);
	}
	
	public void updateMissions(int idTournament, JSONArray tournamentMissionsReceivedFromPack)
	{
		tournamentMissions = new HashMap<Integer, List<Mision>>();
		List<Mision> missionsFromThisTournament = new ArrayList<Mision>();
		for(int i=0; i<tournamentMissionsReceivedFromPack.length(); i++)
		{
			Mision m = new Mision(tournamentMissionsReceivedFromPack.optJSONObject(i));
			missionsFromThisTournament.add(m);
		}
		tournamentMissions.put(idTournament, missionsFromThisTournament);
	}
	
	public List<Mision> getListaMisionesByTournamentId(int idTournament)
	{
		return tournamentMissions.get(idTournament);
	}
	
	/**
	 * Same pruning rules as the main mission list, applied to one tournament's list, which must
	 * already be loaded.
	 */
	public synchronized void deleteUnusedMisions(int idTournament)
	{
		List<Mision> toDelete = new ArrayList<Mision>();
		for(Mision m : tournamentMissions.get(idTournament))
			if(m.getEstado() == Mision.k_MISSION_STATE_NONE)
				toDelete.add(m);
			else if(!m.isTutorial() && m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS && m.getTiempo_restante() < 0 && m.getTiempo() != 0)
				toDelete.add(m);
		tournamentMissions.get(idTournament).removeAll(toDelete);
	}
}
