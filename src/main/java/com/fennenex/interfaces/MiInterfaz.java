/*
 * Every method here is abstract, so all behaviour lives in the implementing activity; callers hold
 * this interface rather than the activity type. Overloads differ only by the extra flag or
 * position they take.
 */
package com.fennenex.interfaces;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.iab.IabManager;
import com.fennenex.services.ScheduleClient;

import org.json.JSONObject;

/**
 * What screens, dialogs and controllers ask of the activity that hosts them: screen changes, the
 * layer stack, the loading transition, back handling and the tab bar.
 */
public interface MiInterfaz {
	/**
	 * The second form lets the caller say whether the new Fragment replaces the current one; the
	 * first leaves that choice to the implementation.
	 */
	public void cambiarDeFragment(Fragment fragmentACargar);
	public void cambiarDeFragment(Fragment fragmentACargar, boolean replace);
	public void finishFragment();

	/**
	 * The layer methods address the host's views as an ordered set, by position, by view id or as
	 * the last one, and each remove method hands back a View.
	 */
	public void setLayer(View v);
	public void setLayer(View v, boolean anim);
	public void setLayer(View v, int pos);
	public void setLayerBase(View v);
	public void setLayerDetrasDe(View v, int id);
	public View removeLastLayer();
	public View removeLayerN(int i);
	public View removeLayerById(int id);
	public View removeLayerById(int id, boolean isAnim);
	public void removeAllViews();
	public View getLastLayer();
	public View getLayerById(int id);
	public View getLayerN(int n);
	public ViewGroup getParentViewContainer();

	public void setTransition(boolean state);
	public void setTransition(boolean state, boolean hide);

	public void checkBackRunnable(boolean check, Runnable runnable);
	public void setBackEnabled(boolean enabled);

	public TextView getBadgeIconTextView(int pos);
	public void setTab(String tab);
	public void setLastTab();
	public void setTabsVisibles(boolean mostrar);
	public void setMenuActive(boolean active);
	public View getAnimHeader();

	public JSONObject getHomeFirstData();
	public Bundle getHomeNotificacion();
	public ScheduleClient getScheduleClient();
	public void setIabManager(IabManager iabm);
	public void reiniciar();
	public void reiniciarToLauncher();
}
