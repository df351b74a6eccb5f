package com.fennenex.interfaces;

/**
 * The launcher activity: reset starts the app again from it, salirDelTodo closes it.
 */
public interface IReset {
	public void reset();
	public void salirDelTodo();
}
