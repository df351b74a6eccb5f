package com.fennenex.memory;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Breaks the links from drawables back to their views (Drawable callbacks), so a view that is
 * gone does not keep its screen in memory through a drawable still held elsewhere.
 */
public class LiberarMemoria {

	/** The whole tree under v. */
	public static void start(View v) {
		unbindDrawablesSingle(v);
		if(v instanceof ViewGroup){
			ViewGroup vg = (ViewGroup) v;
			for(int i = 0; i < vg.getChildCount(); i++)
				start(vg.getChildAt(i));
		}
	}

	/** Only v itself: its background and, for an ImageView, its image. */
	public static void unbindDrawablesSingle(View v) {
		if(v == null) return;
		unbind(v.getBackground());
		if(v instanceof ImageView) unbind(((ImageView) v).getDrawable());
	}

	private static void unbind(Drawable d) {
		if(d != null) d.setCallback(null);
	}
}
