/*
 * Parses the coach employee from JSON into fields that are exposed only through getters.
 */
package com.fennenex.data;

import org.json.JSONObject;

public class EntrenadorEmp
{
	private static int ID_TIPO_ENTRENADOR = 1;
	
	private int huecos_mejora;
	private int max_nivel_mejora;
	private int huecos_entrenamiento;
	private String imagen;
	private String imagen_mini;
	private boolean mejorable;
	private int nivel;
	private String nombre;
	private int tipo_coste;
	private int cantidad;
	
	public EntrenadorEmp(JSONObject empleados){
		
		this(empleados, false);
	}
	/**
	 * With soloEmpleado false, the argument is the whole employees map and the coach entry is
	 * taken from key "1" (ID_TIPO_ENTRENADOR); with true, the argument is the coach object itself.
	 * A null argument or a missing entry leaves every field at its default of 0, null or false.
	 */
	public EntrenadorEmp(JSONObject empleados, boolean soloEmpleado){

		if(empleados != null){
			
			JSONObject j = null;
			if(!soloEmpleado) j = empleados.optJSONObject(""+ID_TIPO_ENTRENADOR);
			else j = empleados;
			

			if(j != null){
				
				// The slot counts and the upgrade cap live under the nested habilidades object,
				// and the cost type and amount live under coste.
				huecos_mejora		= j.optJSONObject("habilidades").optInt("huecos_mejora");
				max_nivel_mejora	= j.optJSONObject("habilidades").optInt("max_nivel_mejora");
				huecos_entrenamiento= j.optJSONObject("habilidades").optInt("huecos_entrenamiento");
				
				imagen 				= j.optString("imagen");
				imagen_mini 		= j.optString("imagen_mini");
				// Only an integer 1 marks the coach as upgradeable; 0 or an absent key gives
				// false.
				mejorable 			= j.optInt("mejorable") == 1;
				nivel 				= j.optInt("nivel");
				nombre 				= j.optString("nombre");
				tipo_coste 			= j.optJSONObject("coste").optInt("tipo");
				cantidad			= j.optJSONObject("coste").optInt("cantidad");
					
			}
			
		}
		
	}

	public int getTipoCoste() {		return tipo_coste;	}
	public int getCosteCantidad() {	return cantidad;	}

	public String getImagen() {	return imagen; }
	public String getImagenMini() {	return imagen_mini; }
	public boolean isMejorable() { return mejorable; }
	public int getNivel() { return nivel; }
	public String getNombre() {return nombre; }
	public int getHuecosMejora() { return huecos_mejora; }
	public int getMaxNivelMejora() { return max_nivel_mejora; }
	public int getHuecosEntrenamiento() { return huecos_entrenamiento; }
	


}
