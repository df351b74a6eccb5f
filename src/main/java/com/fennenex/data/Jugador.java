/*
 * Holds one player's data as the server sends it: identity, match stats, fantasy values, height
 * and weight, training and upgrade timers, and auction fields. The JSON constructor fills the
 * fields with org.json's opt readers, so a missing key gives 0, false or an empty string rather
 * than an error. A second constructor builds a copy from another instance. The two timers are
 * stored as seconds left at the moment of the last data read, and their getters subtract the time
 * elapsed since Usuario's last read. setAlarma uses the upgrade timer to schedule or cancel a
 * local notification through GestorAlarmas.
 */
package com.fennenex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennenex.services.ScheduleClient;
import com.fennenex.tools.Functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Jugador implements Parcelable
{
	/**
	 * Kilograms to pounds factor used when the JSON is read; for example 100 kg gives (int)(100 *
	 * 2.2046) = 220 lbs, with the fraction truncated.
	 */
	static float sc_PoundsOfAKilo	= 2.2046f;
	/**
	 * Feet per metre, applied to a height in centimetres and then divided by 100; for example 185
	 * cm gives 185 * 3.28084 / 100 ≈ 6.0696 feet.
	 */
	static float sc_feetsOfAMeter	= 3.28084f;
	
	private int id_jugador;
	private String nombre;
	private String apellido;
	private String apodo;
	private int posicion;
	private int id_equipo_real;
	/**
	 * Read from the "peso" key, separately from peso_kg, which comes from "nflpa_peso".
	 */
	private int peso;
	private int reb;
	private int rob;
	private int asi;
	private int tap;
	private int pts;
	private String resultado;
	/**
	 * Distinct from id_jugador; this value is the one used in the alarm keys ("1#" + id) and in
	 * toString.
	 */
	private int id;
	private boolean entrenando;
	private int id_pos_campo;           //Indica la posicion del jugador en el campo;
	private String pos_real;
	/**
	 * Seconds left as of the last data read; getTiempoRestanteEntrenamiento subtracts the seconds
	 * elapsed since then.
	 */
	private int countdown_entrenamiento;
	/**
	 * Filled from the same JSON key as countdown_entrenamiento, so it keeps the starting value
	 * while the live countdown is overwritten through its setter.
	 */
	private int countdown_entrenamiento_inicial; 	 	// Segundos máximos del entrenamiento;
	private long inicio_entrenamiento;                  // Inicio del entrenamiento;
	/**
	 * Read from the JSON key "convocado"; getPctNivel and setAlarma branch on it, with 3 for
	 * upgrading and 4 for training, matching the constants at the end of the class.
	 */
	private int estado_jugador;
	private int pct_nivel;
	private int nivel_fantasy;
	private int ef_fantasy;
	private int vg_fantasy;
	private int playerValue;  			// Es lo mismo que totalfantasy pero renombrado;
	private int pct_fantasy;
	private int ptos_fantasy;
	private int nivel;
	private int rango;
	private int peso_lbs;		 		// Peso en libras;
	private int peso_kg;		 		// Peso en kilogramos;
	private int altura_metros;			// Altura en centimetros;
	private float altura_pies; 			// Altura en pies;
	private String school;
	private Date nacimiento; 			// Fecha de nacimiento;
	private JSONArray info; 			// Informacion de partidos;
	private int anyos_pro; 				// Numero de años jugados desde que es profesional;
	private int dorsal;    				// Numero del dorsal;
	private int pct_nivel_mejora;
	private int nuevo_fantasy;
	private int nuevo_rango;
	private int nuevo_nivel_fantasy;
	private int tiempo_mejora;
	/**
	 * Seconds of upgrade left as of the last data read, handled like the training countdown;
	 * getCountdownMejora returns the elapsed-adjusted value.
	 */
	private int countdown_mejora;
	/**
	 * Filled from the same "countdown_mejora" key, so it records the starting value of the upgrade
	 * timer.
	 */
	private int countdown_mejora_inicial;
	private int posicion_mejora;
	private int posicion_entrenando;
	private int convocado_param;
	private boolean isConvocado;
	private boolean isBanquillo;
	private int edad;
	/**
	 * Read from "fantasy_ptos_diff"; total_diff below is read from "fantasy_total_diff".
	 */
	private int diff;
	private int total_diff;
	
	/**
	 * Auction fields, filled from JSON keys of the same names.
	 */
	private int fin_subasta;
	private int estado_puja;
	private int precio_actual;
	private int precio_siguiente;
	private int precio_salida;
	private JSONArray act;
	private boolean finalizado;
	private boolean limitado;
	private int fecha_limited;
	private int unidades;
	private int escudos;
	private int escudos_sin;
	private boolean leyenda;
	private int ptos_partido;
	private int ef;

	
	/**
	 * Builds the copy mostly through the source's getters. Fields not listed here keep Java
	 * defaults: convocado_param, diff, total_diff, edad, the auction fields, ptos_partido and ef.
	 * The Date and JSONArray references are assigned as returned, so both objects share them.
	 */
	public Jugador(Jugador j){
		this.id_jugador = j.getIdJugador();
		this.nombre		= j.getNombre();
		this.apellido	= j.getApellido();
		this.apodo		= j.getApodo();
		this.posicion	= j.getPosicion();
		this.id_equipo_real	= j.getId_equipo_real();
		this.peso		= j.getPeso();
		this.reb		= j.getReb();
		this.rob		= j.getRob();
		this.asi		= j.getAsi();
		this.tap		= j.getTap();
		this.pts		= j.getPts();
		this.resultado		= j.getResultadoUltimoPartido();
		this.id			= j.getId();
		this.entrenando = j.isEntrenando();
		this.id_pos_campo = j.getId_pos_campo();
		this.pos_real	= j.getPosicionReal();
		// The raw stored countdown is copied; the getter subtracts the elapsed time itself.
		this.countdown_entrenamiento = j.countdown_entrenamiento;
		this.countdown_entrenamiento_inicial = j.getCountdown_entrenamiento_inicial();
		this.inicio_entrenamiento = j.getInicioEntrenamiento();
		this.estado_jugador = j.getEstadoJugador();
		this.pct_nivel		= j.getPct_nivel();
		this.nivel_fantasy	= j.getNivel_fantasy();
		this.ef_fantasy		= j.getEf_fantasy();
		this.vg_fantasy		= j.getVg_fantasy();
		this.playerValue	= j.getTotal_fantasy();
		this.pct_fantasy	= j.getPct_fantasy();
		this.ptos_fantasy	= j.getPtos_fantasy();
		this.nivel			= j.getNivel();
		this.rango			= j.getRango();
		this.peso_lbs		= j.getPesoLbs();
		this.peso_kg		= j.getPesoKg();
		this.altura_metros	= j.getAlturaMetros();
		this.altura_pies	= j.getFloatAlturaPies();
		this.school			= j.getSchool();
		this.nacimiento		= j.getNacimiento();
		this.info			= j.getInfo();
		this.anyos_pro		= j.getAnyosPro();
		this.dorsal			= j.getDorsal();
		this.pct_nivel_mejora = j.getPct_nivel_mejora();
		this.nuevo_fantasy	= j.getNuevo_fantasy();
		this.nuevo_rango	= j.getNuevo_rango();
		this.nuevo_nivel_fantasy = j.getNuevo_nivel_fantasy();
		this.tiempo_mejora	= j.getTiempoTotalMejora();
		this.countdown_mejora = j.countdown_mejora;
		this.countdown_mejora_inicial = j.getCountdown_mejora_inicial();
		this.posicion_mejora = j.getPosicionMejora();
		this.posicion_entrenando = j.getPosicionEntrenando();
	}
	
	/**
	 * Each scalar read falls back to 0 or an empty string when its key is missing. Each flag is
	 * true only when its key holds exactly 1.
	 */
	public Jugador(JSONObject jd){
		this.altura_pies = 0;
		this.id_jugador = jd.optInt("id_jugador");
		this.nombre		= jd.optString("nombre");
		this.apellido	= jd.optString("apellidos");
		this.apodo		= jd.optString("apodo");
		this.posicion	= jd.optInt("posicion");
		this.id_equipo_real = jd.optInt("id_equipo_real");
		this.peso		= jd.optInt("peso");
		this.reb		= jd.optInt("reb");
		this.rob		= jd.optInt("rob");
		this.asi		= jd.optInt("asi");
		this.tap		= jd.optInt("tap");
		this.pts		= jd.optInt("pts");
		this.resultado	= jd.optString("resultado");
		this.id			= jd.optInt("id");
		// Any value other than 1, including a missing key, reads as not training.
		this.entrenando = jd.optInt("entrenando")==1 ? true : false;
		this.id_pos_campo = jd.optInt("id_pos_campo");
		this.pos_real	= jd.optString("posicion_real");
		this.countdown_entrenamiento = jd.optInt("countdown_entrenamiento");
		// Same key as the line above; this copy is kept as the starting length of the training
		// timer.
		this.countdown_entrenamiento_inicial = jd.optInt("countdown_entrenamiento");
		this.inicio_entrenamiento = jd.optLong("inicio_entrenamiento");
		// The player state is taken from the "convocado" key.
		this.estado_jugador = jd.optInt("convocado");
		this.convocado_param = jd.optInt("convocado_param");
		this.pct_nivel	= jd.optInt("pct_nivel");
		this.nivel_fantasy			= jd.optInt("fantasy_nivel");
		this.ef_fantasy		= jd.optInt("fantasy_ef");
		this.vg_fantasy		= jd.optInt("fantasy_vg");
		this.playerValue	= jd.optInt("fantasy_total");
		this.pct_fantasy	= jd.optInt("fantasy_pct");
		this.ptos_fantasy	= jd.optInt("fantasy_ptos");
		this.nivel			= jd.optInt("nivel");
		this.rango			= jd.optInt("rango");
		this.diff			= jd.optInt("fantasy_ptos_diff");
		this.total_diff		= jd.optInt("fantasy_total_diff");
		// Kilograms are converted and truncated to whole pounds; 0 kg gives 0.
		this.peso_lbs		= (int) ((jd.optInt("nflpa_peso")) * sc_PoundsOfAKilo);
		this.peso_kg		= jd.optInt("nflpa_peso");
		// "nflpa_altura" holds the height in centimetres. If it is missing, empty or not a number,
		// it falls back to 0, like the optInt reads around it.
		this.altura_metros	= jd.optInt("nflpa_altura");
		// Centimetres times feet per metre, then divided by 100 on the next line; for example 200
		// cm gives 656.168 / 100 = 6.56168 feet.
		this.altura_pies	= altura_metros * sc_feetsOfAMeter;
		this.altura_pies /= 100;
		// The school field is filled from "nflpa_lugar_nacimiento".
		this.school			= jd.optString("nflpa_lugar_nacimiento");
        // The date and the match info are parsed separately, so a failure in one leaves only
        // that field null.
        try {
            // The format is built without an explicit Locale. If the key is missing, the empty
            // string fails to parse, and nacimiento stays null.
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            this.nacimiento		= sdf.parse(jd.optString("nflpa_fecha_nacimiento"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // The match info arrives as a string that contains JSON array text. A missing key
            // yields "", which throws JSONException and leaves info null.
            this.info			= new JSONArray(jd.optString("nflpa_info_partidos"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
		this.anyos_pro		= jd.optInt("nflpa_season_exp");
		this.dorsal			= jd.optInt("dorsal");
		this.pct_nivel_mejora = jd.optInt("pct_nivel_mejora");
		setNuevo_fantasy(jd.optInt("nuevo_fantasy"));
		setNuevo_rango(jd.optInt("nuevo_rango"));
		setNuevo_nivel_fantasy(jd.optInt("new_fantasy_nivel"));
		this.tiempo_mejora	= jd.optInt("tiempo_mejora");
		this.countdown_mejora = jd.optInt("countdown_mejora");
		this.posicion_mejora = jd.optInt("posicion_mejorando");
		this.posicion_entrenando = jd.optInt("posicion_entrenando");
		// The starting upgrade length comes from the same key as countdown_mejora.
		setCountdown_mejora_inicial(jd.optInt("countdown_mejora"));

		setPrecio_salida(jd.optInt("precio_salida"));
		setFin_subasta(jd.optInt("fin_subasta"));
		setEstado_puja(jd.optInt("estado_puja"));
		setPrecio_actual(jd.optInt("precio_actual"));
		setPrecio_siguiente(jd.optInt("precio_siguiente"));
		setFinalizado(jd.optInt("finalizado")==1);
		this.limitado		= jd.optInt("limitado")==1;
        setFecha_limited(jd.optInt("fecha_limited"));
        setUnidades(jd.optInt("unidades"));
        setEscudos(jd.optInt("escudos"));
        setEscudos_sin(jd.optInt("escudos_sin"));
        setLeyenda(jd.optInt("leyenda")==1);

		ptos_partido = jd.optInt("ptos_partido");
		ef = jd.optInt("ef");
	}
	
	/**
	 * The alarm key is tipo + "#" + id; for example tipo 1 and id 57 give "1#57", the same key
	 * setAlarma uses for upgrades. scheduleClient is dereferenced directly, so it must not be
	 * null. This method calls the client itself, unlike setAlarma, which goes through
	 * GestorAlarmas.
	 */
	public void cancelAlarm(ScheduleClient scheduleClient, int tipo)
	{
		scheduleClient.cancelAlarm(tipo+"#"+id);
		Functions.myLog("zzzJugador", "Alarma cancelada: "+tipo+"#"+id);
	}
	/**
	 * Does nothing when scheduleClient is null. Otherwise it either sets the upgrade notification
	 * or cancels it under the key "1#" + id, so calling it after any state change leaves no stale
	 * upgrade alarm.
	 */
	public void setAlarma(ScheduleClient scheduleClient)
	{
		if(scheduleClient != null)
		{
			if(estado_jugador == 4)
			{
				if(countdown_entrenamiento > 0)
				{
				}
			}
			// The state must be upgrading and the elapsed-adjusted countdown must still be
			// positive.
			if(estado_jugador == 3 && getCountdownMejora() > 0)
			{
				Calendar c = Calendar.getInstance();
				// The trigger time is now plus the stored countdown_mejora seconds; for example
				// 3600 schedules the alarm one hour after this call.
				c.add(Calendar.SECOND, countdown_mejora);
				String msg = Lang.get("notif_push", "mejora_ok");
				// The localized template is filled with the full name (nombre + space + apellido)
				// and the current level as text.
				msg = Functions.replaceText(msg, nombre+" "+apellido, (getNivel()+""));
				GestorAlarmas.getInstance().setAlarm(scheduleClient, "1#"+id, c, msg);
				Functions.myLog("zzzJugador", "Alarma seteada mejorando: "+"1#"+id);
			}else{
				GestorAlarmas.getInstance().cancelAlarm(scheduleClient, "1#"+id);
				Functions.myLog("zzzJugador", "Alarma cancelada: "+"1#"+id);
			}
		}
	}
	
	public int getPosicionEntrenando()
	{
		return posicion_entrenando;
	}
	public int getPosicionMejora()
	{
		return posicion_mejora;
	}
	public int getTiempoTotalMejora()
	{
		return tiempo_mejora;
	}
	/**
	 * Stored seconds minus the whole seconds since Usuario's last data read, which is taken in
	 * milliseconds. For example, 600 stored with the read 90500 ms ago gives 600 - 90 = 510. The
	 * result goes negative once the time has passed, which is why callers test > 0.
	 */
	public int getCountdownMejora()
	{
		return (int)(countdown_mejora - ((System.currentTimeMillis()-Usuario.getInstance().getLastDataRead())/1000));
	}
	public void setCountdownMejora(int seg)
	{
		this.countdown_mejora = seg;
	}
	/**
	 * While the state is 3 (upgrading), this returns the upgrade progress; in every other state it
	 * returns the normal level percentage.
	 */
	public int getPctNivel()
	{
		return estado_jugador==3 ? pct_nivel_mejora : pct_nivel;
	}

	public String getNombre() {
		return nombre;
	}
    public void setNombre(String n) {
        nombre = n;
    }
    /**
     * Looks the team up in Config.equipos by id_equipo_real and returns "" when there is no entry
     * for that id.
     */
    public String getEquipo() {
        String nombre = "";
        if(Config.equipos.get(id_equipo_real)!=null)
            nombre = Config.equipos.get(id_equipo_real).getNombre();
        return nombre;
    }
	/**
	 * Uses the same lookup and the same getNombre call as getEquipo, and also returns "" when the
	 * team is unknown.
	 */
	public String getEquipoApodo() {
		String nombre = "";
		if(Config.equipos.get(id_equipo_real)!=null)
			nombre = Config.equipos.get(id_equipo_real).getNombre();
		return nombre;
	}
	/**
	 * Same lookup, returning the team's short code, or "" when the team is unknown.
	 */
	public String getEquipoSiglas() {
		String nombre = "";
		if(Config.equipos.get(id_equipo_real)!=null)
			nombre = Config.equipos.get(id_equipo_real).getSiglas();
		return nombre;
	}
	public int getTotalDiff()
    {
        return total_diff;
    }

	public int getPosicion() {
		return posicion;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public int getNivel() {
		return nivel;
	}
	public void setNivel(int nivel) {
		this.nivel = nivel;
	}
	public int getRango() {
		return rango;
	}
	public int getId() {
		return id;
	}
	public int getIdJugador() {
		return id_jugador;
	}
	public int getPeso() {
		return peso;
	}
	/**
	 * Same arithmetic as getCountdownMejora, applied to the training countdown; it can be negative
	 * once training is over.
	 */
	public int getTiempoRestanteEntrenamiento() {
		return (int)(countdown_entrenamiento - ((System.currentTimeMillis()-Usuario.getInstance().getLastDataRead())/1000));
	}
	public void setTiempoRestanteEntrenamiento(int secs)
	{
		this.countdown_entrenamiento = secs;
	}
	/**
	 * Lowers the stored base value, so the reported time drops by one second in addition to the
	 * elapsed-time subtraction.
	 */
	@Deprecated
	public void decreTiempoRestanteEntrenamiento()
	{
		countdown_entrenamiento --;
	}
	
	public long getInicioEntrenamiento()
	{
		return inicio_entrenamiento;
	}
	
	public String getResultadoUltimoPartido() {
		return resultado;
	}
	public boolean isEntrenando() {
        return entrenando;
    }

	public int getId_equipo_real() {
		return id_equipo_real;
	}

    public void setId_equipo_real(int id_equipo_real) {
        this.id_equipo_real = id_equipo_real;
    }

	public int getReb() {
		return reb;
	}

    public void setReb(int reb) {
        this.reb = reb;
    }

	public int getRob() {
		return rob;
	}

    public void setRob(int rob) {
        this.rob = rob;
    }

	public int getAsi() {
		return asi;
	}

    public void setAsi(int asi) {
        this.asi = asi;
    }

	public int getTap() {
		return tap;
	}

    public void setTap(int tap) {
        this.tap = tap;
    }

	public int getPts() {
		return pts;
	}
    public void setPts(int pts) {
        this.pts = pts;
    }

	public String getPosicionReal() 
	{
		return pos_real;
	}  	
	
	public int getId_pos_campo() {
        return id_pos_campo;
    }

    public void setId_pos_campo(int id_pos_campo) {
        this.id_pos_campo = id_pos_campo;
    }

	public int getPtos_fantasy() 
	{
		return ptos_fantasy;
	}

    public void setPtos_fantasy(int ptos_fantasy) {
        this.ptos_fantasy = ptos_fantasy;
    }

	public int getPct_fantasy() 
	{
		return pct_fantasy;
	}

    public void setPct_fantasy(int pct_fantasy) {
        this.pct_fantasy = pct_fantasy;
    }

	/**
	 * Backed by playerValue, which the JSON constructor reads from "fantasy_total".
	 */
	public int getTotal_fantasy()
	{
		return playerValue;
	}

    public void setTotal_fantasy(int total_fantasy) {
        this.playerValue = total_fantasy;
    }

	public int getVg_fantasy() 
	{
		return vg_fantasy;
	}

    public void setVg_fantasy(int vg_fantasy) {
        this.vg_fantasy = vg_fantasy;
    }

	public int getEf_fantasy() 
	{
		return ef_fantasy;
	}

    public void setEf_fantasy(int ef_fantasy) {
        this.ef_fantasy = ef_fantasy;
    }

	public int getNivel_fantasy() 
	{
		return nivel_fantasy;
	}

    public void setNivel_fantasy(int nivel_fantasy) {
        this.nivel_fantasy = nivel_fantasy;
    }

	public int getPtos_partido() {
		return ptos_partido;
	}

	public void setPtos_partido(int ptos_partido) {
		this.ptos_partido = ptos_partido;
	}

	public int getEf() {
		return ef;
	}

	public void setEf(int ef) {
		this.ef = ef;
	}

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }
	public String getApodo() {
		return apodo;
	}

	public void setApodo(String apodo) {
		this.apodo = apodo;
	}

	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}

	/**
	 * Lowers the stored base, so getCountdownMejora also drops by one second on top of the
	 * elapsed-time subtraction.
	 */
	@Deprecated
	public void decCountdownMejora()
	{
		countdown_mejora--;
	}

	public int getEstadoJugador() {
		return estado_jugador;
	}

	public void setEstado_jugador(int estado_jugador) {
		this.estado_jugador = estado_jugador;
	}

	public int getPct_nivel() {
		return pct_nivel;
	}

	public void setPct_nivel(int pct_nivel) {
		this.pct_nivel = pct_nivel;
	}

	public int getPct_nivel_mejora() {
		return pct_nivel_mejora;
	}

	public void setPct_nivel_mejora(int pct_nivel_mejora) {
		this.pct_nivel_mejora = pct_nivel_mejora;
	}

	public int getNuevo_rango() {
		return nuevo_rango;
	}

	public void setNuevo_rango(int nuevo_rango) {
		this.nuevo_rango = nuevo_rango;
	}

	public int getNuevo_fantasy() {
		return nuevo_fantasy;
	}

	public void setNuevo_fantasy(int nuevo_fantasy) {
		this.nuevo_fantasy = nuevo_fantasy;
	}

	public int getNuevo_nivel_fantasy() {
		return nuevo_nivel_fantasy;
	}

	public void setNuevo_nivel_fantasy(int nuevo_nivel_fantasy) {
		this.nuevo_nivel_fantasy = nuevo_nivel_fantasy;
	}

	public String getSchool() 
	{
		return school;
	}

	public void setSchool(String school) 
	{
		this.school = school;
	}

	/**
	 * Splits the float's decimal text at the point and returns {whole feet, first decimal digit}.
	 * For example, 6.069554 gives "6.069554", which yields {6, 0}, and 6.56168 gives {6, 5}. A
	 * height of 0 returns {0, 0} without parsing.
	 */
	public int[] getAlturaPies()
	{
		int altura[] = {0,0};
		if(altura_pies!=0)
		{
			String alturap = altura_pies+"";
			String aux[] = alturap.split("\\.");
			altura[0] = Integer.parseInt(aux[0]);
			altura[1] = (alturap.length()>1) ? Integer.parseInt(aux[1].charAt(0)+"") : 0;
		}
		return altura;
	}
	
	public void setAlturaPies(float altura_pies) 
	{
		this.altura_pies = altura_pies;
	}
	
	public float getFloatAlturaPies()
	{
		return altura_pies;
	}

	public int getAlturaMetros() 
	{
		return altura_metros;
	}

	public void setAlturaMetros(int altura_metros) 
	{
		this.altura_metros = altura_metros;
	}
	
	/**
	 * Centimetres divided by 100 with two decimals; for example 185 gives "1.85". String.format
	 * without a Locale uses the default one, so the decimal separator may be a comma.
	 */
	public String getStringAlturaMetros()
	{
		return String.format("%.2f", (float)altura_metros/100);
	}

	public int getPesoLbs() 
	{
		return peso_lbs;
	}

	public void setPesoLbs(int peso_lbs) 
	{
		this.peso_lbs = peso_lbs;
	}

	public JSONArray getInfo() 
	{
		return info;
	}

	public void setInfo(JSONArray info) 
	{
		this.info = info;
	}
	
	/**
	 * Zero-pads to at least two digits, so 7 gives "07", 23 stays "23" and 123 stays "123".
	 */
	public String getDorsalString() 
	{
		return String.format("%02d", dorsal);
	}

	public int getDorsal()
	{
		return dorsal;
	}
	
	public void setDorsal(int s)
	{
		this.dorsal = s;
	}

	public int getAnyosPro() 
	{
		return anyos_pro;
	}

	public void setAnyosPro(int anyos_pro) 
	{
		this.anyos_pro = anyos_pro;
	}
	
	public int getEdad() {
		return edad;
	}

	public void setEdad(int edad) {
		this.edad = edad;
	}
	
	public int getPesoKg() {
		return peso_kg;
	}

	public void setPeso_kg(int peso_kg) {
		this.peso_kg = peso_kg;
	}

	public Date getNacimiento() {
		return nacimiento;
	}

	public void setNacimiento(Date nacimiento) {
		this.nacimiento = nacimiento;
	}
	
	/**
	 * Returns "" when the birth date is null, for example when it failed to parse in the JSON
	 * constructor.
	 */
	public String getNacimientoString()
	{
		SimpleDateFormat sdf;
		String s = "";
		if(nacimiento!=null)
		{
			// Uses the same yyyy-MM-dd pattern the JSON constructor parses, so a parsed date
			// formats back to the same text.
			sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
			s = sdf.format(nacimiento);
		}
		return s;
	}

	public boolean isLimitado() {
		return limitado;
	}

	public void setLimitado(boolean limitado) {
		this.limitado = limitado;
	}

	public int getPrecio_salida() {
		return precio_salida;
	}

	public void setPrecio_salida(int precio_salida) {
		this.precio_salida = precio_salida;
	}

	public int getFin_subasta() {
		return fin_subasta;
	}

	public void setFin_subasta(int fin_subasta) {
		this.fin_subasta = fin_subasta;
	}

	public int getEstado_puja() {
		return estado_puja;
	}

	public void setEstado_puja(int estado_puja) {
		this.estado_puja = estado_puja;
	}

	public int getPrecio_actual() {
		return precio_actual;
	}

	public void setPrecio_actual(int precio_actual) {
		this.precio_actual = precio_actual;
	}

	public int getPrecio_siguiente() {
		return precio_siguiente;
	}

	public void setPrecio_siguiente(int precio_siguiente) {
		this.precio_siguiente = precio_siguiente;
	}

	public boolean isFinalizado() {
		return finalizado;
	}

	public void setFinalizado(boolean finalizado) {
		this.finalizado = finalizado;
	}

	public int getFecha_limited() {
		return fecha_limited;
	}

	public void setFecha_limited(int fecha_limited) {
		this.fecha_limited = fecha_limited;
	}

	public int getUnidades() {
		return unidades;
	}

	public void setUnidades(int unidades) {
		this.unidades = unidades;
	}

	public int getEscudos() {
		return escudos;
	}

	public void setEscudos(int escudos) {
		this.escudos = escudos;
	}

	public int getEscudos_sin() {
		return escudos_sin;
	}

	public void setEscudos_sin(int escudos_sin) {
		this.escudos_sin = escudos_sin;
	}

	public boolean isLeyenda() {
		return leyenda;
	}

	public void setLeyenda(boolean leyenda) {
		this.leyenda = leyenda;
	}

	public int getCountdown_mejora_inicial() {
		return countdown_mejora_inicial;
	}

	public void setCountdown_mejora_inicial(int countdown_mejora_inicial) {
		this.countdown_mejora_inicial = countdown_mejora_inicial;
	}

	public int getCountdown_entrenamiento_inicial() {
		return countdown_entrenamiento_inicial;
	}

	public void setCountdown_entrenamiento_inicial(int countdown_entrenamiento_inicial) {
		this.countdown_entrenamiento_inicial = countdown_entrenamiento_inicial;
	}

	/**
	 * Only id, nombre and id_pos_campo are included; for example the output looks like {id:5,
	 * nombre:Ana, id_pos_campo:2}.
	 */
	@Override
	public String toString() {
		String s= "id:"+getId()+", ";
		s+= "nombre:"+getNombre()+", ";
		s+= "id_pos_campo:"+getId_pos_campo();
		return "{"+s+"}";
	}
	
/*-------------------------------------------------------------------------------------------------------------------------------------- */	
/*------------------------------------------------------TIPOS DE POSICIONES--------------------------------------------------------------*/
/*-----------------------------------------------------------------------------------------------------------------------------------------*/
	/*>>>>>>>>>>>>>>>>>>>>>>>> POSICIONES <<<<<<<<<<<<<<<<<<<<<<<<<<<*/
	public static final int QUARTERBACK 		= 1;
	/**
	 * Position codes 1 to 7; posicion holds one of them as read from JSON.
	 */
	public static final int OFFENSIVE_LINE 		= 2;
	public static final int BACK_AND_RECEIVER 	= 3;
	public static final int DEFENSIVE_LINE 		= 4;
	public static final int LINEBACKER 			= 5;
	public static final int DEFENSIVE_BACK 		= 6;
	public static final int KICKER 				= 7;
	
	/*>>>>>>>>>>>>>>>>>>>>>>> ESTADOS <<<<<<<<<<<<<<<<<<<<<<<<<<<*/
	public static final int LIBRE		= 0;
	/**
	 * Values of estado_jugador; getPctNivel and setAlarma test the literals 3 and 4, which equal
	 * MEJORANDO and ENTRENANDO.
	 */
	public static final int BANQUILLO 	= 2;
	public static final int MEJORANDO 	= 3;
	public static final int ENTRENANDO 	= 4;
	public static final int TRABAJANDO 	= 5;
	public static final int TITULAR 	= 1;

	
	/*>>>>>>>>>>>>>>>>>>>>>>> FILTROS <<<<<<<<<<<<<<<<<<<<<<<<<<<*/
	public static final int TODOS = 0;
	/**
	 * Filter codes, with offense and defense set at 101 and 102 so they stay apart from the
	 * position codes 1 to 7.
	 */
	public static final int TODOS_OFFENSE = 101;
	public static final int TODOS_DEFENSE = 102;

}
