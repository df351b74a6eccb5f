/*
 * Holds the signed-in user's profile as one shared copy, built from the server's user JSON. A call
 * to updateUsuario first saves the old budget, shields, team value and energy. It then swaps in
 * the new JSON, pulls out the derived values (protection time, team name, button map, sprint
 * settings, squad list), schedules the energy alarm and finally notifies observers. Most getters
 * read straight from the stored JSON, so they show the most recent update. The JSON, buttons,
 * league data, team name and squad list are static, while counters and flags belong to the single
 * instance from getInstance.
 */
package com.fennenex.data;

import com.fennenex.core.myaccount.UserAccounts;
import com.fennenex.services.ScheduleClient;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class Usuario extends Observable
{
	/**
	 * Raw user JSON from the last non-null update; getters read it with opt methods, so a missing
	 * key gives 0 or "" rather than an exception.
	 */
	private static JSONObject usuario = new JSONObject();
	private static JSONObject botones = new JSONObject();
	private static JSONObject usuario_ligas = new JSONObject();
	/**
	 * Wall-clock milliseconds of the last update; getCountdownMegapremio uses it to count down
	 * without a fresh read.
	 */
	private static long last_data_read = 0;
	private static String nombre_equipo = null;
	private static ArrayList<Jugador> plantilla = new ArrayList<Jugador>();
	private static Usuario instancia;
	private boolean forzar_escritorio;
	private int num_mensajes_no_leidos = 0;
	private int oldEscudos = 0;
	private int oldPresupuesto = 0;
	private int oldTeamValue = 0;
	private int oldEnergia = 0;
	private int num_solicitudes_socios = 0;
	private int proteccion = 0;
	private int promocion_activa = 0;
	private long time_promocion = 0L;
	private UserAccounts accounts = new UserAccounts(null);
	//sprint
	private long time_remaining_sprint = 0;
	private boolean isConnectedByFacebook;

	private Usuario()
	{
	}

	/**
	 * Creates the one instance on first use and returns that same object afterwards.
	 */
	public static Usuario getInstance()
	{
		if(instancia == null)
			instancia = new Usuario();

		return instancia;
	}

	public UserAccounts getAccounts()
	{
		return accounts;
	}

	public boolean isForzarHome()
	{
		return forzar_escritorio;
	}

	public void setForzarHome(boolean forzar)
	{
		forzar_escritorio = forzar;
	}

	public boolean isHireEmployerUnlocked()
	{

		// Unlocked only when the "equipo" button group is present and has a non-null
		// "mejorar_empleado" entry.
		return (botones.optJSONObject("equipo") != null &&
				!botones.optJSONObject("equipo").isNull("mejorar_empleado"));
	}

	public void updateUsuario(JSONObject user)
	{
		updateUsuario(user, null);
	}
	public void updateUsuario(JSONObject user, ScheduleClient scheduleClient)
	{
		// The old values are taken from the previous JSON before the null check, so even a null
		// update records the current values as the old ones.
		oldPresupuesto = usuario.optInt("presupuesto");
		oldEscudos = usuario.optInt("escudos");
		oldTeamValue = usuario.optInt("team_value");
		oldEnergia = usuario.optInt("energia");

		if(user == null)
			return;

		usuario = user;
		String fb_id = usuario.optJSONObject("connect").optJSONObject("2").optString("id_fb");
		// An empty id or "0" counts as not connected: "0" gives false, "12345" gives true.
		isConnectedByFacebook = (fb_id != null && !fb_id.equals("") && !fb_id.equals("0"))?true:false;
		num_mensajes_no_leidos = usuario.optInt("num_mensajes_no_leidos");
		this.accounts = new UserAccounts(user.optJSONObject("connect"));

		// A negative shield_time is ignored, so the running protection countdown keeps its
		// previous value.
		if(usuario.optInt("shield_time", 0) >= 0)
		{
			proteccion = usuario.optInt("shield_time", 0);
			Functions.myLog("time", usuario.optInt("shield_time")+"");
		}
		String nombreEquipo = usuario.optString("nombre_equipo");
		// A blank name or the literal "false" leaves the earlier team name in place.
		if(nombreEquipo != null && nombreEquipo.length() > 0 && !nombreEquipo.equals("false"))
			nombre_equipo = nombreEquipo;

		// The button map is only replaced when the payload carries a non-empty one, so a partial
		// update keeps the previous buttons.
		if(usuario.optJSONObject("botones") != null && usuario.optJSONObject("botones").length() > 0)
		{
			botones = usuario.optJSONObject("botones");
			if(usuario.optJSONObject("botones").optJSONObject("finanzas") != null &&
					!usuario.optJSONObject("botones").optJSONObject("finanzas").isNull("socios"))
			{
				num_solicitudes_socios = usuario.optInt("socios_pendientes");
			}
			// conf sprint
			if(usuario.optJSONObject("botones").optJSONObject("inicio") != null)
			{
				Config.config_sprint_abierto = true;
				Config.config_sprint_remaining_time = 1000;
				Config.config_sprint_abierto = usuario.optJSONObject("botones").optJSONObject("inicio").optInt("sprint", 0) == 1;
				Config.config_sprint_remaining_time = usuario.optJSONObject("botones").optJSONObject("inicio").optInt("sprint_remaining_time", 0);
				setTime_remaining_sprint(Config.config_sprint_remaining_time);
			}
		}

		// Only ever switches the flag on; a payload without forzar_usuario = 1 leaves it as it
		// was, and only setForzarHome clears it.
		forzar_escritorio = (user.optInt("forzar_usuario") == 1) ? true : forzar_escritorio;

		last_data_read = System.currentTimeMillis();

		if(plantilla != null)
			plantilla.size();

		// Allocates a new list each time, so lists obtained earlier from getListaPlantilla keep
		// the old squad.
		if(usuario.optJSONObject("plantilla") != null)
		{
			plantilla = new ArrayList<Jugador>();
			Jugador tmpJugador;
			for (Iterator iterator = usuario.optJSONObject("plantilla").keys(); iterator.hasNext();)
			{
				String i = (String) iterator.next();
				tmpJugador = new Jugador(usuario.optJSONObject("plantilla").optJSONObject(i));
				setNotifs(scheduleClient);
				tmpJugador.setAlarma(scheduleClient);
				plantilla.add(tmpJugador);
			}
		}

		GPSAchievements.checkLineup();

		// Runs after all fields are refreshed, so observers read a consistent state.
		triggerObservers();
	}
	
	public void setNotifs(ScheduleClient scheduleClient)
	{
		if(scheduleClient != null)
		{
			Calendar tmpCalendar = Calendar.getInstance();
			// Each missing energy unit beyond the first adds 60 s to the server's countdown: max
			// 10, energy 7, countdown 30 gives (10-7-1)*60+30 = 150 s.
			int countdown = (getEnergiaMaxima() - getEnergia() - 1) * 60 + usuario.optInt("countdown");
			tmpCalendar.add(Calendar.SECOND, countdown);
			// At full energy the value is zero or negative (max 10, energy 10, countdown 0 gives
			// -60), so no alarm is set.
			if(countdown > 0)
			GestorAlarmas.getInstance().setAlarm(scheduleClient, Constant.PENDING_INTENT_ENERGIA+"#"+getUserId(), tmpCalendar, Lang.get("notif_push", "energia_ok"));
		}
	}
	
	public ArrayList<Jugador> getListaPlantilla()
	{
		return plantilla;
	}

	public String getNombreEquipo()
	{
		String equipo = "";
		// Never returns null; gives "" until a team name has been stored.
		equipo = (nombre_equipo != null)?nombre_equipo:equipo;
		return equipo;
	}

	public void setNombreEquipo(String name)
	{
		nombre_equipo = name;
	}

	public String getNombre()
	{
		return usuario.optString("nombre");
	}

	public String getEmail()
	{
		return usuario.optString("email");
	}

	public int getSocios()
	{
		return usuario.optInt("socios");
	}

	public int getTeamValue()
	{
		return usuario.optInt("team_value");
	}

	public int getProteccionInicial()
	{
		return usuario.optInt("shield_time");
	}

	public int getProteccion()
	{
		return proteccion;
	}

	public void decProteccion()
	{
		// Lowers the value by one per call with no floor, so it goes below zero if called past the
		// end.
		proteccion--;
	}

	public int getDefensa()
	{
		return usuario.optInt("defensa");
	}

	public String getFB_id()
	{
		return usuario.optString("id_fb");
	}

	public int getNivel()
	{
		return usuario.optInt("nivel");
	}

	public int getExperiencia()
	{
		return usuario.optInt("experiencia");
	}

	public int getExpMinNivel()
	{
		return usuario.optInt("min_nivel");
	}

	public int getExpMaxNivel()
	{
		return usuario.optInt("max_nivel");
	}

	public int getEnergia()
	{
		return usuario.optInt("energia");
	}

	public int getEnergiaMaxima()
	{
		return usuario.optInt("energia_maxima");
	}

	public int getPresupuesto()
	{
		return usuario.optInt("presupuesto");
	}

	public int getBanco()
	{
		return usuario.optInt("banco");
	}

	public int getEscudos()
	{
		return usuario.optInt("escudos");
	}

	/**
	 * Bonus values are read from the "connect" entries "1", "2" and "3" of the user JSON.
	 */
	public String getBonusEmailAccountEscudos()
	{
		return usuario.optJSONObject("connect").optJSONObject("1").optString("escudos");
	}

	public String getBonusFBAccountEscudos()
	{
		return usuario.optJSONObject("connect").optJSONObject("2").optString("escudos");
	}

	public String getBonusFTBAccountEscudos()
	{
		return usuario.optJSONObject("connect").optJSONObject("3").optString("escudos");
	}
	
	public JSONObject getBotonesActivos()
	{
		return botones;
	}
	
	public void setUsuarioLigas(JSONObject ligas)
	{
		// A null or empty payload is ignored, so the previous league data stays.
		if(ligas != null && ligas.length() != 0)
			usuario_ligas = ligas;
	}

	public int getLigaDivision()
	{
		// Returns -1 when there is no league data, which separates "no league" from a real
		// division 0.
		return (usuario_ligas == null || usuario_ligas.length() == 0) ? -1 : usuario_ligas.optInt("division");
	}

	public int getLigaGrupo()
	{
		return (usuario_ligas == null || usuario_ligas.length() == 0) ? -1 : usuario_ligas.optInt("grupo");
	}

	public int getLigaPosicion()
	{
		return (usuario_ligas == null || usuario_ligas.length() == 0) ? -1 : usuario_ligas.optInt("posicion");
	}

	public int getUserId()
	{
		return usuario.optInt("id");
	}

	public String getCodigoSocio()
	{
		return usuario.optString("fan_code");
	}

	public long getLastDataRead()
	{
		return last_data_read;
	}

	public long getCountdownMegapremio()
	{
		// Server seconds minus the seconds since the last read: 600 with 120000 ms elapsed gives
		// 600 - 120 = 480; the result can go negative.
		return (usuario.optLong("time_megapremio") - ((System.currentTimeMillis() - last_data_read) / 1000));
	}

	public int getNumBotellas()
	{
		return usuario.optInt("manten_ef");
	}

	public void putPresupuesto(int newpresupuesto)
	{
		try
		{
			// Writes into the shared JSON, so getPresupuesto returns the new value until the next
			// update replaces it.
			usuario.put("presupuesto", newpresupuesto);
		}catch (JSONException e)
		{
		}
	} 
	
	public String getIdioma()
	{
		return usuario.optString("idioma");
	}

	public JSONObject getPlantilla()
	{
		return (usuario.optJSONObject("plantilla") != null) ? usuario.optJSONObject("plantilla") : null;
	}

	public void setPlantilla(JSONObject plantilla)
	{
		if(plantilla != null)
		{
			try
			{
				usuario.putOpt("plantilla", plantilla);
				// Clears and refills the existing list in place, so references from
				// getListaPlantilla see the new squad; unlike updateUsuario, no alarms are
				// scheduled here.
				Usuario.plantilla.clear();
				Jugador tmpJugador;
				for (Iterator iterator = usuario.optJSONObject("plantilla").keys(); iterator.hasNext();)
				{
					String i = (String) iterator.next();
					tmpJugador = new Jugador(usuario.optJSONObject("plantilla").optJSONObject(i));
					Usuario.plantilla.add(tmpJugador);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void removeJugadorFromPlantillaLocally(Jugador jugador)
	{
		// Changes only the list; the "plantilla" JSON is untouched, so the next rebuild from JSON
		// brings the player back.
		plantilla.remove(jugador);
	}

	public int getNum_mensajes_no_leidos()
	{
		return num_mensajes_no_leidos;
	}

	public void setNum_mensajes_no_leidos(int num_mensajes_no_leidos)
	{
		this.num_mensajes_no_leidos = num_mensajes_no_leidos;
	}

	public int getOldEscudos()
	{
		return oldEscudos;
	}

	public void setOldEscudos(int oldEscudos)
	{
		this.oldEscudos = oldEscudos;
	}

	public void setOldEscudos()
	{
		// The no-argument setters take a snapshot of the current JSON value as the new old value.
		oldEscudos = Usuario.getInstance().getEscudos();
	}

	public int getOldPresupuesto()
	{
		return oldPresupuesto;
	}

	public void setOldPresupuesto(int oldPresupuesto)
	{
		this.oldPresupuesto = oldPresupuesto;
	}

	public void setOldPresupuesto()
	{
		oldPresupuesto = Usuario.getInstance().getPresupuesto();
	}

	public int getOldTeamValue()
	{
		return oldTeamValue;
	}

	public void setOldTeamValue()
	{
		oldTeamValue = Usuario.getInstance().getTeamValue();
	}

	public int getOldEnergia()
	{
		return oldEnergia;
	}

	public void setOldEnergia(int oldEnergia)
	{
		this.oldEnergia = oldEnergia;
	}

	public void setOldEnergia()
	{
		oldEnergia = Usuario.getInstance().getEnergia();
	}
	
	private void triggerObservers() 
	{
		// Observable.notifyObservers does nothing unless the changed flag is set first.
		this.setChanged();
		this.notifyObservers();
	}
	
	public boolean isAvailableOfertaPrincipiante()
	{
		// True only when the server sends 0; a missing key defaults to 1 and gives false.
		return (usuario.optInt("oferta_principiante", 1) == 0) ? true : false;
	}
	
	public String getPaisAbreviatura()
	{
		return usuario.optString("pais");
	}

	public String getPais()
	{
		String paisAbr = usuario.optString("pais");

		// Returns "-" when there is no country code or the code is not in Config.paises.
		if(paisAbr == null || paisAbr.length() == 0)
			return "-";
		else
			return (Config.paises.get(paisAbr) != null) ? Config.paises.get(paisAbr).nombre : "-";
	}
	
	public Jugador getJugadorPlantilla(int id_jugador)
	{
		// Linear scan that returns the first player with a matching id, or null.
		for(Jugador jugador:plantilla)
			if(jugador.getId() == id_jugador)
				return jugador;
		
		return null;
	}

	public int getNumSolicitudesSocios()
	{
		return num_solicitudes_socios;
	}

	public void setNumSolicitudesSocios(int num_solicitudes_socios)
	{
		this.num_solicitudes_socios = num_solicitudes_socios;
	}

	public int getMax_jugadores_plantilla()
	{
		// Comes from global config, not from the user's data.
		return Config.config_max_jugadores_plantilla;
	}

	public boolean isConnectedByFacebook()
	{
		return isConnectedByFacebook;
	}

	public void setConnectedByFacebook(boolean isConnectedByFacebook)
	{
		this.isConnectedByFacebook = isConnectedByFacebook;
	}

	public long getTime_remaining_sprint()
	{
		return time_remaining_sprint;
	}

	public void setTime_remaining_sprint(long time_remaining_sprint)
	{
		this.time_remaining_sprint = time_remaining_sprint;
	}

	public void decTime_remaining_sprint()
	{
		// Decremented once per call, also without a lower bound.
		time_remaining_sprint--;
	}
}
