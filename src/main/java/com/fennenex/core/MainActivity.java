package com.fennenex.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.core.pushes.PushesManager;
import com.fennenex.core.roadtoring.RoadToRingFragment;
import com.fennenex.core.tournaments.TorneoInside;
import com.fennenex.core.tournaments.Torneos;
import com.fennenex.data.Lang;
import com.fennenex.interfaces.IReset;
import com.fennenex.interfaces.InterfazDeRetorno;
import com.fennenex.nflpamanager14.Launcher;
import com.fennenex.nflpamanager14.R;
import com.fennenex.services.ScheduleClient;
import com.fennenex.tools.Functions;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Hosts every screen after login. The screens are CommonFragments added one over another in
 * R.id.main_fl_content, Home at the bottom, each on the back stack; the tab bar, the layers and
 * the loading transition lie over them.
 */
public class MainActivity extends CommonActivity implements InterfazDeRetorno {
	public static IReset ireset;
	public static boolean facebookEnabled = true;
	public static boolean usuarioFacebookRepetido = false;

	// Badge positions follow this order: 0 missions (Home), 2 partners (Finanzas), 4 messages (Mas).
	private static final int[] TABS = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_5};
	private static final String[] TAB_NAMES = {"inicio", "equipo", "finanzas", "tienda", "mas"};

	private JSONObject homeFirstData;
	private Bundle notificacion;
	private ScheduleClient scheduleClient;
	private boolean isBackEnabled = true;
	private boolean checkBack = true;
	private Runnable backRunnable;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Login hands over its reply as "datos_home", and the push that opened the game, if any.
		Bundle b = getIntent().getExtras();
		if(b != null){
			try {
				homeFirstData = new JSONObject(b.getString("datos_home"));
			} catch (Exception e) {}
			notificacion = b.getBundle("notificacion");
		}

		scheduleClient = new ScheduleClient(this);
		scheduleClient.doBindService();
		PushesManager.init(this);

		for(int i = 0; i < TABS.length; i++){
			final String tab = TAB_NAMES[i];
			View v = findViewById(TABS[i]);
			((TextView)v.findViewById(R.id.tab_indicator_tv_title)).setText(Lang.get("seccion", tab));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTab(tab);
				}
			});
		}
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				setLastTab();
			}
		});
		setLastTab();

		if(savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
				.add(R.id.main_fl_content, new Home(), Home.class.getName())
				.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushesManager.getInstance().register();
	}

	@Override
	protected void onPause() {
		PushesManager.getInstance().unregister();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		scheduleClient.doUnbindService();
		super.onDestroy();
	}

	/*
	 *  ------------------- SCREENS -----------------------
	 */
	@Override
	public void cambiarDeFragment(Fragment fragmentACargar) {
		cambiarDeFragment(fragmentACargar, false, 0, 0);
	}

	@Override
	public void cambiarDeFragment(Fragment fragmentACargar, boolean replace) {
		cambiarDeFragment(fragmentACargar, replace, 0, 0);
	}

	/**
	 * Puts the screen on top, on the back stack. With replace the current screen is closed first.
	 * An animation of 0 means none.
	 */
	@Override
	public void cambiarDeFragment(Fragment fragmentACargar, boolean replace, int animationInRes, int animationOutRes) {
		if(replace) finishFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(animationInRes, animationOutRes);
		ft.add(R.id.main_fl_content, fragmentACargar, fragmentACargar.getClass().getName());
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Closes the screen on top. Home, at the bottom, stays: with nothing above it this does nothing.
	 */
	@Override
	public void finishFragment() {
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * True when Home is the only screen left.
	 */
	public boolean checkLastFragment() {
		return getSupportFragmentManager().getBackStackEntryCount() == 0;
	}

	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(getCurrentPlaceHolder());
	}

	public int getCurrentPlaceHolder() {
		return R.id.main_fl_content;
	}

	@Override
	public ViewGroup getParentViewContainer() {
		return (ViewGroup)findViewById(R.id.layer_generic);
	}

	@Override
	public JSONObject getHomeFirstData() {
		return homeFirstData;
	}

	/**
	 * The push is handed out once, so Home's later reloads do not show it again.
	 */
	@Override
	public Bundle getHomeNotificacion() {
		Bundle b = notificacion;
		notificacion = null;
		return b;
	}

	@Override
	public ScheduleClient getScheduleClient() {
		return scheduleClient;
	}

	/*
	 *  ------------------- TAB BAR -----------------------
	 */
	/**
	 * Goes back to Home, dropping every screen and layer, and opens the tab's screen over it.
	 */
	@Override
	public void setTab(String tab) {
		removeAllViews();
		checkBackRunnable(true, null);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		Fragment f = null;
		if(tab.equals("equipo")) f = new Equipo();
		else if(tab.equals("finanzas")) f = new Finanzas();
		else if(tab.equals("tienda")) f = new Tienda();
		else if(tab.equals("mas")) f = new Mas();

		if(f != null)
			getSupportFragmentManager().beginTransaction()
				.add(R.id.main_fl_content, f, f.getClass().getName())
				.addToBackStack(tab)
				.commitAllowingStateLoss();
	}

	/**
	 * Marks the tab of the screens now open: the one named by the bottom back stack entry, else
	 * Home.
	 */
	@Override
	public void setLastTab() {
		FragmentManager fm = getSupportFragmentManager();
		int sel = fm.getBackStackEntryCount() == 0 ? 0 : Math.max(0, Arrays.asList(TAB_NAMES).indexOf(fm.getBackStackEntryAt(0).getName()));
		for(int i = 0; i < TABS.length; i++)
			findViewById(TABS[i]).setBackgroundColor(i == sel ? Functions.getColorPrincipalTeam() : getResources().getColor(R.color.nfl_black));
	}

	@Override
	public TextView getBadgeIconTextView(int pos) {
		return (TextView)findViewById(TABS[pos]).findViewById(R.id.tab_indicator_tv_badge_icon);
	}

	@Override
	public void setTabsVisibles(boolean mostrar) {
		findViewById(R.id.main_ll_tabs).setVisibility(mostrar ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setMenuActive(boolean active) {
		for(int tab : TABS)
			findViewById(tab).setEnabled(active);
	}

	@Override
	public View getAnimHeader() {
		return findViewById(R.id.main_rl_anim_header);
	}

	/*
	 *  ------------------- BACK -----------------------
	 */
	/**
	 * With check the runnable takes the back key; without, it runs before the usual back. A null
	 * runnable leaves the usual back.
	 */
	@Override
	public void checkBackRunnable(boolean check, Runnable runnable) {
		checkBack = check;
		backRunnable = runnable;
	}

	@Override
	public void setBackEnabled(boolean enabled) {
		isBackEnabled = enabled;
	}

	/**
	 * Back closes the top layer, else the screen on top; on Home, or over a forced update, it
	 * leaves the game.
	 */
	@Override
	public void onBackPressed() {
		if(!isBackEnabled) return;
		Runnable r = backRunnable;
		if(r != null){
			boolean check = checkBack;
			r.run();
			if(check) return;
		}
		if(getLastLayer() != null && getLastLayer() == getLayerById(R.layout.inc_juego_obsoleto))
			Functions.exit();
		else if(getLastLayer() != null)
			removeLastLayer();
		else if(checkLastFragment())
			Functions.exit();
		else
			finishFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 *  ------------------- RESTART -----------------------
	 */
	@Override
	public void reiniciar() {
		ireset.reset();
		finish();
	}

	@Override
	public void reiniciarToLauncher() {
		Intent i = new Intent(this, Launcher.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	/*
	 *  ------------------- UPDATES FROM CLOSING SCREENS -----------------------
	 */
	private final Runnable rUpdateHome = new Runnable() {
		@Override
		public void run() {
			Fragment home = getSupportFragmentManager().findFragmentByTag(Home.class.getName());
			if(home != null && home == getCurrentFragment()) ((Home)home).loadDelayedData(0);
		}
	};

	/**
	 * Home reloads its desk data when it is on top again (its popups clear every layer, so not
	 * under another screen's). Screens ask for it as they close, often twice at once, so the
	 * calls of one moment make a single reload.
	 */
	@Override
	public void updateHome() {
		handler.removeCallbacks(rUpdateHome);
		handler.post(rUpdateHome);
	}

	@Override
	public void updateHeader() {
		Fragment f = getCurrentFragment();
		if(f instanceof CommonFragment) ((CommonFragment)f).updateHeader(false);
	}

	@Override
	public void updateFinanzas() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(Finanzas.class.getName());
		if(f != null) ((Finanzas)f).updateSolicitudes();
	}

	@Override
	public void updateEquipo() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(Equipo.class.getName());
		if(f != null) ((Equipo)f).loadResources();
	}

	@Override
	public void updateTorneos(JSONObject data) {
		Fragment f = getSupportFragmentManager().findFragmentByTag(Torneos.class.getName());
		if(f != null) ((Torneos)f).loadData();
		// a round's result closing: the tournament under it shows its standings, then its end
		f = getSupportFragmentManager().findFragmentByTag(TorneoInside.class.getName());
		if(f != null && !f.isRemoving()) ((TorneoInside)f).loadRanking();
	}

	@Override
	public void updateRivalesSprints() {
		// a match of the road to the ring closing: its rivals list shows the result (the summary when all are played)
		Fragment f = getSupportFragmentManager().findFragmentByTag(RoadToRingFragment.class.getName());
		if(f != null) ((RoadToRingFragment)f).refreshPlayedValue();
	}
}
