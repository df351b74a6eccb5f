/*
 * Keeps one shared instance each of the coach, finance and scout employee objects. loadEmpleados
 * replaces all three from the same employees JSON. If nothing has been loaded yet, each getter
 * builds an empty instance from null, so callers never receive null.
 */
package com.fennenex.data;

import org.json.JSONObject;

public class Empleados 
{
	private static FinanzasEmp finanzas;
	private static EntrenadorEmp segundo_entrenador;
	private static OjeadorEmp ojeador;
	
	public static int TYPE_DIRECTIVO = 0, TYPE_ENTRENADOR = 1, TYPE_FINANZAS = 2, TYPE_JUGADOR_HOME=3;
	public static int	MAXLEVEL_DIRECTIVO =1,	MAXLEVEL_ENTRENADOR = 6,	MAXLEVEL_FINANZAS =1,	MAXLEVEL_JUGADOR_HOME=2;
	
	public static EntrenadorEmp getSegundoEntrenadorEmp(){
		
		if(segundo_entrenador == null){
			segundo_entrenador = new EntrenadorEmp(null);
		}
		
		return segundo_entrenador;
	}
	
	public static FinanzasEmp getFinanzasEmp(){
		
		if(finanzas == null){
			finanzas = new FinanzasEmp(null);
		}
		
		return finanzas;
	}
	public static OjeadorEmp getOjeadorEmp(){
		
		if(ojeador == null){
			ojeador = new OjeadorEmp(null);
		}
		
		return ojeador;
	}
	
	public static void loadEmpleados(JSONObject empleados){
		
		segundo_entrenador		= new EntrenadorEmp(empleados);
		finanzas				= new FinanzasEmp(empleados);
		ojeador					= new OjeadorEmp(empleados);
		
	}
}
