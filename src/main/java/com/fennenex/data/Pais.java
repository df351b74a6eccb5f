/*
 * Holds a country's name and abbreviation; toString returns the name upper-cased.
 */
package com.fennenex.data;

public class Pais {
	
	String nombre;
	String abreviatura;
	
	public Pais(){} 
	
	@Override
	public String toString() {
		return nombre.toUpperCase();
	}

	public String getNombre() {
		return nombre;
	}

	public String getAbreviatura() {
		return abreviatura;
	}

}
