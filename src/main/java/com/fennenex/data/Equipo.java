/*
 * Builds a team model from a team JSON object: each constructor copies the scalar fields and then
 * calls setPlayersFromJSON to fill a player map from the plantilla object. The two JSON
 * constructors differ only in where the id comes from, since the second takes it as an argument
 * instead of reading the id property. Setters exist for most scalar fields, while the private
 * player map is written only by setPlayersFromJSON.
 */
package com.fennenex.data;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Equipo
{
	private int mlbpa_global_id;
	
	private int id;
	private String nombre;
	private String ciudad;
	private String siglas;
	private int idPais;
	private int liga;
	private boolean no_confeccion;
	private int idFranquicia;
	private int server;
		
	private HashMap<Integer, Jugador> players = new HashMap<Integer, Jugador>();
	
	/**
	 * Leaves every field at its default and the player map empty.
	 */
	public Equipo(){
		
	}
	
	public Equipo(JSONObject equipo)
	{
		id = equipo.optInt("id");
		nombre = equipo.optString("nombre");
		ciudad = equipo.optString("ciudad");
		siglas = equipo.optString("siglas");
		idPais = equipo.optInt("id_pais");
		liga = equipo.optInt("liga");
		// no_confeccion is true only when the JSON integer is exactly 1.
		no_confeccion = equipo.optInt("no_confeccion") == 1;
		mlbpa_global_id = equipo.optInt("mlbpa_global_id");
		idFranquicia = equipo.optInt("id_franquicia");
		this.server = equipo.optInt("server");
		
		setPlayersFromJSON( equipo );
		
	}
	
	/**
	 * Takes the id from the argument, so any id property inside the JSON is ignored; all other
	 * fields are read the same way as in the one-argument constructor.
	 */
	public Equipo(JSONObject equipo, int id)
	{
		this.id = id;
		nombre = equipo.optString("nombre");
		ciudad = equipo.optString("ciudad");
		siglas = equipo.optString("siglas");
		idPais = equipo.optInt("id_pais");
		liga = equipo.optInt("liga");
		no_confeccion = equipo.optInt("no_confeccion") == 1;
		mlbpa_global_id = equipo.optInt("mlbpa_global_id");
		this.server = equipo.optInt("server");
		idFranquicia = equipo.optInt("id_franquicia");
		setPlayersFromJSON( equipo );
	}
	
	public int getMlbpa_global_id() {
		return mlbpa_global_id;
	}
	
	public void setMlbpa_global_id(int mlbpa_global_id) {
		this.mlbpa_global_id = mlbpa_global_id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public int getIdPais() {
		return idPais;
	}
	
	public void setIdPais(int idPais) {
		this.idPais = idPais;
	}
	
	public int getLiga() {
		return liga;
	}
	
	public void setLiga(int liga) {
		this.liga = liga;
	}
	
	public boolean isNo_confeccion() {
		return no_confeccion;
	}
	
	public void setNo_confeccion(boolean no_confeccion) {
		this.no_confeccion = no_confeccion;
	}
	
	public String getSiglas() {
		return siglas;
	}
	
	public void setSiglas(String siglas) {
		this.siglas = siglas;
	}
	
	public String getCiudad() {
		return ciudad;
	}
	
	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}
	
	public int getIdFranquicia() { return this.idFranquicia; }
	
	public int getServer() { return this.server; }

	/**
	 * Replaces the player map: it is cleared first, then each entry of plantilla becomes a Jugador
	 * keyed by the id that Jugador reports rather than by its JSON key. Two entries with the same
	 * id leave only the one iterated last, and without a plantilla object the map ends up empty.
	 */
	public void setPlayersFromJSON( JSONObject JSONteam ){
		
		players.clear();
		JSONObject plantilla = JSONteam.optJSONObject("plantilla");
		if( plantilla != null )
		{
			Jugador 	player;
	    	JSONObject 	jsonPlayer;
	    	String 		key;
    	
			for(Iterator<?> nodes = plantilla.keys(); nodes.hasNext();)
	    	{
	    		key=(String)nodes.next();
	    		jsonPlayer = JSONteam.optJSONObject("plantilla").optJSONObject(key);
	    		player = new Jugador(jsonPlayer);
	    		players.put( player.getId(), player );
	    	}
	    }
	}
}
