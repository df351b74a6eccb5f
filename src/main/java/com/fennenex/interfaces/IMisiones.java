package com.fennenex.interfaces;

import com.fennenex.data.Mision;

/**
 * What a mission's buttons do on the screen that shows it.
 */
public interface IMisiones {
	public void abrirTienda(int categoria);
	public void recoger(Mision m);
}
