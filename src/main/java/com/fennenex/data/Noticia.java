/*
 * Holds one news item parsed from JSON, including vote data and an optional limit that is either a
 * time countdown or a unit count. The constructor sorts that limit into tipo_noticia_jugador and
 * starts noticiaAbierta at SIN_INICIAR. fecha_limited is a seconds countdown anchored to lastRead,
 * which its setter refreshes.
 */
package com.fennenex.data;

import org.json.JSONObject;

public class Noticia {
	
	
	/**
	 * Values for noticiaAbierta; the parsing constructor always starts it at SIN_INICIAR.
	 */
	public final static int SIN_INICIAR = 0;
	public final static int ABIERTA = 1;
	public final static int CERRADA = 2;
	/**
	 * Values for tipo_noticia_jugador, with 0 meaning no limit.
	 */
	public final static int TIPO_JUGADOR_TIEMPO = 1;
	public final static int TIPO_JUGADOR_UNIDADES = 2;
	
	int id;
	String descripcion;
	String enlace;
	String fecha;
	String imagen;
	boolean main;
	int tipo;
	String titulo;
	boolean limitado_finalizado;
	int votar;
	int votos;
	boolean votado;
	int fecha_limited;
	int unidades_quedan;
	int unidades_totales;
	int tipo_noticia_jugador;
	int noticiaAbierta;
	
	long lastRead = 0;
	
	public Noticia() {
	}
	
	public Noticia(JSONObject n)
	{
		// lastRead anchors the getFecha_limited countdown at parse or set time. The no-argument
		// constructor leaves it at 0.
		this.lastRead = System.currentTimeMillis();
		this.id = n.optInt("id");
		// The JSON keys are desc and, below, unidades_total, which differ from the field names.
		this.descripcion = n.optString("desc");
		this.enlace = n.optString("enlace");
		this.fecha = n.optString("fecha");
		this.imagen = n.optString("imagen");
		// Flags parse 1 as true and anything else, including a missing key, as false.
		this.main = n.optInt("main", 0) == 1;
		this.votado = n.optInt("votado", 0) == 1;
		this.tipo = n.optInt("tipo");
		this.titulo = n.optString("titulo");
		this.limitado_finalizado = n.optInt("limitado_finalizado", 0) == 1;
		this.votar = n.optInt("votar");
		this.votos = n.optInt("votos");
		this.fecha_limited = n.optInt("fecha_limited");
		this.unidades_quedan = n.optInt("unidades_quedan");
		this.unidades_totales = n.optInt("unidades_total");
		
		// The -1 default tells a missing key apart from a present one, and a time limit wins when
		// both keys exist: fecha_limited 3600 with unidades_total 50 gives TIPO_JUGADOR_TIEMPO. A
		// key whose value is itself -1 counts as missing.
		if(n.optInt("fecha_limited", -1) != -1)
			this.tipo_noticia_jugador = TIPO_JUGADOR_TIEMPO;
		else if(n.optInt("unidades_total", -1) != -1)
			this.tipo_noticia_jugador = TIPO_JUGADOR_UNIDADES;
		else
			this.tipo_noticia_jugador = 0;
		this.noticiaAbierta = SIN_INICIAR;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getEnlace() {
		return enlace;
	}

	public void setEnlace(String enlace) {
		this.enlace = enlace;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public boolean isLimitado_finalizado() {
		return limitado_finalizado;
	}

	public void setLimitado_finalizado(boolean limitado_finalizado) {
		this.limitado_finalizado = limitado_finalizado;
	}

	public int getVotar() {
		return votar;
	}

	public void setVotar(int votar) {
		this.votar = votar;
	}

	public int getVotos() {
		return votos;
	}

	public void setVotos(int votos) {
		this.votos = votos;
	}

	/**
	 * Stored seconds minus the whole seconds elapsed since lastRead: with 3600 stored and 61.9 s
	 * elapsed it returns 3539. It is not clamped, so it can go below zero.
	 */
	public int getFecha_limited() {
		return (int)((fecha_limited - (System.currentTimeMillis() - lastRead) / 1000));
	}

	public void setFecha_limited(int fecha_limited) {
		// Refreshes the anchor so the countdown restarts from the value given here.
		this.lastRead = System.currentTimeMillis();
		this.fecha_limited = fecha_limited;
	}

	public int getUnidades_quedan() {
		return unidades_quedan;
	}

	public void setUnidades_quedan(int unidades_quedan) {
		this.unidades_quedan = unidades_quedan;
	}

	public int getUnidades_totales() {
		return unidades_totales;
	}

	public void setUnidades_totales(int unidades_totales) {
		this.unidades_totales = unidades_totales;
	}

	public int getTipo_noticia_jugador() {
		return tipo_noticia_jugador;
	}

	public void setTipo_noticia_jugador(int tipo_noticia_jugador) {
		this.tipo_noticia_jugador = tipo_noticia_jugador;
	}

	public int getNoticiaAbierta() {
		return noticiaAbierta;
	}

	/**
	 * Takes SIN_INICIAR, ABIERTA or CERRADA; the setter does not check the value.
	 */
	public void setNoticiaAbierta(int noticiaAbierta) {
		this.noticiaAbierta = noticiaAbierta;
	}

	public boolean isVotado() {
		return votado;
	}

	public void setVotado(boolean votado) {
		this.votado = votado;
	}

}
