package com.fennenex.data;

import org.json.JSONObject;

/**
 * An equipment item of the shop or of a team sheet, read from the server's JSON. A vacio item
 * (json null) is an empty placeholder cell of the shop grid; its nombre stays null.
 */
public class Equipamiento
{
	private int id;
	private String nombre;
	private String descripcion = "";
	private String imagen = "";
	private String op = "";
	private int tipo;			// currency: 0 none (opens the shields/cash store), 1 shields, 2 cash
	private int coste;
	private int posicion;		// 0 fits every position
	private int team_value;
	private int partidos_valido;
	private int min_nivel;
	private int contador;		// units the player already has
	private boolean nuevo;
	private int fecha_limited;	// seconds left of a limited offer, 0 none
	private int stock;
	private int tipo_limitado;	// 1 general tab, 2 equipment tabs
	private boolean general;
	private boolean limitado;
	private boolean vacio;

	public Equipamiento(JSONObject json, boolean general, boolean limitado, boolean vacio)
	{
		this.general = general;
		this.limitado = limitado;
		this.vacio = vacio;
		if(json != null)
		{
			id = json.optInt("id");
			nombre = json.optString("nombre");
			descripcion = json.optString("descripcion");
			imagen = json.optString("imagen");
			op = json.optString("op");
			tipo = json.optInt("tipo");
			coste = json.optInt("coste");
			posicion = json.optInt("posicion");
			team_value = json.optInt("team_value");
			partidos_valido = json.optInt("partidos_valido");
			min_nivel = json.optInt("min_nivel");
			contador = json.optInt("contador");
			nuevo = json.optInt("nuevo") == 1;
			fecha_limited = json.optInt("fecha_limited");
			stock = json.optInt("stock");
			tipo_limitado = json.optInt("tipo_limited");
		}
	}

	/**
	 * Locked while the player's level is below the item's minimum level.
	 */
	public boolean isBloqueado() { return Usuario.getInstance().getNivel() < min_nivel; }

	public int getId() { return id; }
	public String getNombre() { return nombre; }
	public String getDescripcion() { return descripcion; }
	public String getImagen() { return imagen; }
	public String getOp() { return op; }
	public int getTipo() { return tipo; }
	public int getCoste() { return coste; }
	public int getPosicion() { return posicion; }
	public int getTeam_value() { return team_value; }
	public int getPartidos_valido() { return partidos_valido; }
	public int getMin_nivel() { return min_nivel; }
	public int getContador() { return contador; }
	public boolean isNuevo() { return nuevo; }
	public int getFecha_limited() { return fecha_limited; }
	public void setFecha_limited(int fecha_limited) { this.fecha_limited = fecha_limited; }
	public int getStock() { return stock; }
	public int getTipo_limitado() { return tipo_limitado; }
	public boolean isGeneral() { return general; }
	public boolean isLimitado() { return limitado; }
	public boolean isVacio() { return vacio; }
}
