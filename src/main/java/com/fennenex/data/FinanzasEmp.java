/*
 * Parses the finance employee's entry, key "2" of the employees JSON (the same as
 * ID_TIPO_FINANZAS), into its level and three skill limits read from habilidades. With a null
 * argument or no such entry, every value stays 0. The paired getters return the same fields under
 * two naming styles.
 */
package com.fennenex.data;

import org.json.JSONObject;

public class FinanzasEmp
{
	private static int ID_TIPO_FINANZAS = 2;
	
	private int max_nivel_instalaciones;
	private int millones_banco;
	private int max_socios;

	private int nivel;


	public FinanzasEmp(JSONObject empleados){
		
		if(empleados != null && empleados.optJSONObject("2") != null){
			
			JSONObject j = empleados.optJSONObject(""+ID_TIPO_FINANZAS);

			max_nivel_instalaciones			= j.optJSONObject("habilidades").optInt("max_nivel_instalaciones");
			millones_banco					= j.optJSONObject("habilidades").optInt("millones_banco");
			max_socios 						= j.optJSONObject("habilidades").optInt("max_socios");

			nivel = j.optInt("nivel");
					
		}
		
	}
	

	public int getMaxNivelInstalaciones() { return max_nivel_instalaciones; }
	public int getMillonesBanco() {	return millones_banco; }
	public int getMaxSocios() { return max_socios; }

	public int getMax_nivel_instalaciones() {
		return max_nivel_instalaciones;
	}


	public int getMillones_banco() {
		return millones_banco;
	}


	public int getMax_socios() {
		return max_socios;
	}


	public int getNivel() {
		return nivel;
	}
	
	
	
	
}
