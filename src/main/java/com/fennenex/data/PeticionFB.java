/*
 * Holds one inbox request as plain state with no checks: each field is written and read only
 * through its accessors, so until it is set an int reads 0, a reference null and tick false.
 */
package com.fennenex.data;

/**
 * A Facebook request in the inbox: tipoPeticion 1 is one received from a friend, 2 one to collect.
 */
public class PeticionFB
{
	private int id;
	private AmigoFB amigo;
	private int tipo;
	/**
	 * tipo and tipoPeticion are separate fields with their own accessors; setting one never
	 * changes the other.
	 */
	private int tipoPeticion;
	private String fb_request;
	private int item_id;
	private String tiempo;
	private int fecha;
	private boolean tick;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public AmigoFB getAmigo() { return amigo; }
	public void setAmigo(AmigoFB amigo) { this.amigo = amigo; }
	public int getTipo() { return tipo; }
	public void setTipo(int tipo) { this.tipo = tipo; }
	public int getTipoPeticion() { return tipoPeticion; }
	public void setTipoPeticion(int tipoPeticion) { this.tipoPeticion = tipoPeticion; }
	public String getFb_request() { return fb_request; }
	public void setFb_request(String fb_request) { this.fb_request = fb_request; }
	public void setItem_id(int item_id) { this.item_id = item_id; }
	public String getTiempo() { return tiempo; }
	public void setTiempo(String tiempo) { this.tiempo = tiempo; }
	public void setFecha(int fecha) { this.fecha = fecha; }
	public boolean isTick() { return tick; }
	public void setTick(boolean tick) { this.tick = tick; }
}
