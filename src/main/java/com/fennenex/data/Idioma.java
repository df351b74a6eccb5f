package com.fennenex.data;

/**
 * A language the server offers (Config.idiomas): its locale code and its name.
 */
public class Idioma {
	
	String locale;
	String nombre;
	
	public Idioma(){}
	
	/**
	 * The text the language selector shows.
	 */
	@Override
	public String toString() {
		return nombre.toUpperCase();
	}

	public String getLocale() {
		return locale;
	}

	public String getNombre() {
		return nombre;
	}

}
