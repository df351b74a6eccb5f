/*
 * Holds one mission parsed from a JSON object, plus int constants for mission kinds, states and
 * type codes. The constructor reads every key with opt getters, so a missing key leaves 0, false,
 * an empty string or, for recompensa, null instead of throwing. The remaining time is a countdown
 * made of a seconds value plus the wall-clock moment it was stored. The getter and setter of
 * tiempo_restante keep those two in step.
 */
package com.fennenex.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mision {

	public static int MISSION_TYPE_NORMAL = 0;
	public static int MISSION_TYPE_TOURNAMENT = 1;

	public static int k_MISSION_STATE_NONE = 0;
	public static int k_MISSION_STATE_NEW = 1;
	public static int k_MISSION_STATE_IN_PROGRESS = 2;
	public static int k_MISSION_STATE_COMPLETE = 3;

	public static int kTipoMisionTutorialAlineacion = 1;
	public static int kTipoMisionTutorialEntrenar = 2;
	public static int kTipoMisionTutorialFans = 3;
	public static int kTipoMisionTutorialReto = 4;
	public static int kTipoMisionTutorialBanco = 5;
	public static int kTipoMisionTutorialTorneo = 6;
	public static int kTipoMisionTutorialMejorar = 7;
	public static int kTipoMisionTutorialTrabajos = 8;
	public static int kTipoMisionTutorialEmpleado = 9;
	public static int kTipoMisionTutorialEquipamiento = 10;

	public static int kTipoMisionGanaXRetos = 100;
	public static int kTipoMisionMejoraXJugadores = 101;
	public static int kTipoMisionEntrenaXJugadores = 102;
	public static int kTipoMisionGanaXTorneo = 103;
	public static int kTipoMisionEntraXDias = 104;
	public static int kTipoMisionConsigueXFans = 105;
	public static int kTipoMisionCompletaXTrabajos = 106;
	public static int kTipoMisionGanaJornadaXTorneo = 107;
	public static int kTipoMisionJugarXRetos = 108;
	public static int kTipoMisionComprarXEquipamiento = 109;
	public static int kTipoMisionFicharXJugadores = 110;
	public static int kTipoMisionComprarPresupuesto = 111;
	public static int kTipoMisionComprarCoins = 112;

	public static int kTipoMisionGanaXRetosEquipoX = 200;
	public static int kTipoMisionGanaXExperiencia = 201;

	

	/**
	 * Wall-clock milliseconds at which tiempo_restante was last stored; set by the constructor and
	 * by setTiempo_restante, read only by getTiempo_restante.
	 */
	private long last_update = 0;
	
	private int id;
	private int id_mision;
	private int requisito;
	private int tiempo;
	private boolean tutorial;
	/**
	 * Not read from the JSON, so it stays false until setActivo is called.
	 */
	private boolean activo;
	private JSONArray recompensa;
	private int mkt_inicio;
	private int mkt_caduca;
	private int mkt_param;
	private String titulo;
	private String texto;
	private int estado;
	private int total;
	private int progreso;
	private int tiempo_restante;

	public Mision(JSONObject m)
	{
		this.id = m.optInt("id");
		this.id_mision = m.optInt("id_mision");
		this.requisito = m.optInt("requisito");
		this.tiempo = m.optInt("tiempo");
		// Only the value 1 counts as true; 0, a missing key or any other number gives false.
		this.tutorial = m.optInt("tutorial") == 1;
		// Null when the key is absent or does not hold an array.
		this.recompensa = m.optJSONArray("recompensa");
		this.mkt_inicio = m.optInt("mkt_inicio");
		this.mkt_caduca = m.optInt("mkt_caduca");
		this.mkt_param = m.optInt("mkt_param");
		this.titulo = m.optString("titulo");
		this.texto = m.optString("texto");
		this.estado = m.optInt("estado");
		this.total = m.optInt("total");
		this.progreso = m.optInt("progreso");
		this.tiempo_restante = m.optInt("tiempo_restante");
		
		// Taken after the fields are read so the countdown starts from parse time.
		this.last_update = System.currentTimeMillis();
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId_mision() {
		return id_mision;
	}

	public void setId_mision(int id_mision) {
		this.id_mision = id_mision;
	}

	public int getRequisito() {
		return requisito;
	}

	public void setRequisito(int requisito) {
		this.requisito = requisito;
	}

	public int getTiempo() {
		return tiempo;
	}

	public void setTiempo(int tiempo) {
		this.tiempo = tiempo;
	}

	public boolean isTutorial() {
		return tutorial;
	}

	public void setTutorial(boolean tutorial) {
		this.tutorial = tutorial;
	}

	public boolean isActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}

	public JSONArray getRecompensa() {
		return recompensa;
	}

	public void setRecompensa(JSONArray recompensa) {
		this.recompensa = recompensa;
	}

	public int getMkt_inicio() {
		return mkt_inicio;
	}

	public void setMkt_inicio(int mkt_inicio) {
		this.mkt_inicio = mkt_inicio;
	}

	public int getMkt_caduca() {
		return mkt_caduca;
	}

	public void setMkt_caduca(int mkt_caduca) {
		this.mkt_caduca = mkt_caduca;
	}

	public int getMkt_param() {
		return mkt_param;
	}

	public void setMkt_param(int mkt_param) {
		this.mkt_param = mkt_param;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getProgreso() {
		return progreso;
	}

	public void setProgreso(int progreso) {
		this.progreso = progreso;
	}

	/**
	 * Subtracts the whole seconds elapsed since last_update from the stored value: with 120 stored
	 * and 30.5 s elapsed, 30500 / 1000 is 30 and the result is 90. Nothing stops it at zero, so it
	 * turns negative after expiry.
	 */
	public int getTiempo_restante() {
		return (int) ( tiempo_restante - ( System.currentTimeMillis() - last_update ) / 1000 );
	}

	public void setTiempo_restante(int tiempo_restante) {
		// Resets the countdown anchor together with the new value, so the getter counts down from
		// this call rather than from parse time.
		this.last_update = System.currentTimeMillis();
		this.tiempo_restante = tiempo_restante;
	}

	/**
	 * Ordinals 0 and 1 match MISSION_TYPE_NORMAL and MISSION_TYPE_TOURNAMENT.
	 */
	public static enum MissionTypes{
		TYPE_NORMAL,
		TYPE_TOURNAMENT
	}


}
