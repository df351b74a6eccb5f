package com.fennenex.interfaces;

/**
 * Told by a scrolling view where it is, so a small preview box can follow it.
 */
public interface IBoxPreview {
	public void moveLittleBox(int scrollX, int scrollY, int maxScrollX, int maxScrollY);
	public void titleSeccion(String seccion);
}
