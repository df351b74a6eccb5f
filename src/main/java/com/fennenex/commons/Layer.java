package com.fennenex.commons;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates the views that the screens put on the layer stack (setLayer) or into their own
 * containers.
 */
public class Layer {

	/**
	 * Returns null when the layout can't be inflated (an inflation error or no memory left), so
	 * callers check the view before using it.
	 */
	public static View inflar(Context ctx, int layout, ViewGroup root, boolean attachToRoot) {
		try {
			return LayoutInflater.from(ctx).inflate(layout, root, attachToRoot);
		} catch (InflateException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
		}
		return null;
	}
}
