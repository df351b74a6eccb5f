package com.fennenex.data;

import org.json.JSONObject;

/**
 * The scout, read like the other employees from the "empleados" object, entry "3".
 */
public class OjeadorEmp
{
	private static int ID_TIPO_OJEADOR = 3;

	private int nivel;

	public OjeadorEmp(JSONObject empleados){
		
		if(empleados != null && empleados.optJSONObject(""+ID_TIPO_OJEADOR) != null){
			nivel = empleados.optJSONObject(""+ID_TIPO_OJEADOR).optInt("nivel");
		}
		
	}
}
