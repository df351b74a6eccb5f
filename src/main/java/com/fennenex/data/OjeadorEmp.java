package com.fennenex.data;

import org.json.JSONObject;

/**
 * The scout, entry "3" of the "empleados" object. No screen reads its data.
 */
public class OjeadorEmp
{
	public OjeadorEmp(JSONObject empleados){
	}
}
