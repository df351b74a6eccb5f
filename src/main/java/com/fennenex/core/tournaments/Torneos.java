/*
 * Shows the tournament packs of one world as pages of a horizontal pager, with a trophy progress
 * bar, Facebook friends' avatars and a dialog for unlocking locked packs. onActivityCreated reads
 * an optional "mundo" argument and calls loadData, whose server callback either opens the world
 * selector or calls loadPacks for a world. loadPacks stores that world in currentMundo and packs,
 * counts the active packs, and builds one page per pack through createTorneoPack. Each screen
 * switch calls loadAnimationTorneoPack, which also starts the progress bar animation on its first
 * run after loadPacks. Tapping a won or current tournament, or an unlocked pack, opens
 * TorneosMapa; buying an unlock reloads everything through loadData.
 */
package com.fennenex.core.tournaments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.TournamentMissionController;
import com.fennenex.core.MainActivity;
import com.fennenex.core.myaccount.ConnectWithFacebook;
import com.fennenex.data.AmigoFB;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.GPSAchievements;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.interfaces.IBoxPreview;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.views.AutofitTextView;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.BounceBackground;
import com.fennenex.view.FacebookSocialAvatar;
import com.fennenex.view.HorizontalPager;
import com.fennenex.view.ScrollHorizontalPager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Torneos extends CommonFragment {

	private static int OrosContados = 0;
	/**
	 * Holds the "id" string of the first entry in packs, set while loadPacks builds the pages;
	 * updateSocialFriendMarginValues parses it as an int, so it must be numeric.
	 */
	private String firstTournFromThisPack;
	/**
	 * Holds the "id" string of the last entry in packs; it is the upper bound for counting friends
	 * ahead of the current pack.
	 */
	private String lastTournFromThisPack;
	/**
	 * True until the world selector has been shown once, or when a world came in the arguments;
	 * after that, a reload from loadData goes straight to the packs.
	 */
	private boolean showWorldSelection = true;
	/**
	 * Full width of the progress bar in pixels, read from a dimension in loadPacks; each active
	 * pack gets maxWidthBarra / torneosActivos of it.
	 */
	private int maxWidthBarra = 0;
	/**
	 * Width the progress fill reached on the last animation, used as the start value of the next
	 * width animation.
	 */
	private int last_completed = 0;
	/**
	 * Index of the current (first unwon) tournament inside the pack that createTorneoPack is
	 * building; it is reset to -1 for each pack.
	 */
	private int actual = -1;
	/**
	 * World index into the "mundos" array; -1 until it comes from the arguments or from a choice
	 * in the selector.
	 */
	private int mundo = -1;
	/**
	 * Packs of the selected world whose "torneos" is not "0"; it is recounted in loadPacks from
	 * the numbers row and used as the divisor for the bar segments.
	 */
	private int torneosActivos = 0;//numero de torneos activos para el mundo seleccionado
	private double trofeos_conseguidos = 0; //numero de trofeos conseguidos para el mundo seleccionado
	private ConnectToServerAsyncTask dataAT = null;
	/**
	 * JSON object of the selected world, taken from receivedData by loadJSONTorneosPack; it
	 * supplies "progreso", "trofeos_conseguidos" and "ultimo_pack".
	 */
	private JSONObject currentMundo = null;
	private JSONArray packs = null;
	/**
	 * Set true by loadPacks and consumed by the first loadAnimationTorneoPack call, so the
	 * pack-opening, progress bar and arrow animations run once per load.
	 */
	private boolean isFirstTime = true;
	
	//packs ya visitados
	private HashMap<Integer, Boolean> packsAlreadyVisited = new HashMap<Integer, Boolean>();
	
	// metodo auxiliar para construir url de logo de packs
	private static String getUrlImagePack(Context ctx, int idPack, boolean blocked){
		// Builds the pack logo URL from the CDN base, the img_cab string and the pack id; for
		// idPack 7 and blocked true, the name part is "torneos_packs.imagen_bloqueado.7.png".
		String url = Config.config_cdn_base_url + ctx.getResources().getString(R.string.img_cab) + ".";
		String img = "torneos_packs.imagen" + (blocked ? "_bloqueado" : "") + "." + idPack + ".png";
		return url + img;
	}
	
	// metodo auxiliar para construir url de logo de torneos
	private static String getUrlImageTournament(Context ctx, int idTournament, boolean blocked, boolean mini){
		// Tournament icons use the "_bloqued" suffix only in the mini variant; with mini false,
		// the blocked flag is ignored, and for id 12 the name is "icono_torneo_12.png".
		String url = Config.config_cdn_base_url + ctx.getResources().getString(R.string.img_cab) + ".";
		String img = "icono_torneo_" + idTournament;
		if(mini){
			img += "_mini";
			if(blocked)
				img += "_bloqued";
		}
		img += ".png";
		return url + img;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.torneos, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The "mundo" argument defaults to -1 when missing, and that value makes the server
		// callback offer the world selector.
		if(getArguments() != null)
			mundo = getArguments().getInt("mundo", -1);
		
		if(mundo != -1)
			showWorldSelection = false;
		else
			showWorldSelection = true;
		
		// Texts come first because loadTextos also hides the progress bar root before any data
		// arrives; loadPacks and the animation reveal it later.
		loadTextos();
		setListeners();
		loadData();
		
		// Both particle layers drift at the same speed; only the front one is sent to the right,
		// and both fade in together over one second.
		BounceBackground particlesback = (BounceBackground)getView().findViewById(R.id.torneos_bb_particlesback);
        BounceBackground particlesfront = (BounceBackground)getView().findViewById(R.id.torneos_bb_particlesfront);
        particlesback.setSpeed(getResources().getDimension(R.dimen._025dp), 50);
        particlesfront.setSpeed(getResources().getDimension(R.dimen._025dp), 50);
        particlesfront.goToRight();
        new SimpleAnimation().setDurationDefault(1000)
 			.newAnimation(particlesfront, "alpha", 0, 1)
 			.newAnimation(particlesback, "alpha", 0, 1)
 			.playWithLast()
 			.start();
	}
	
	public Torneos(){
		super();
	}
	
	/**
	 * Requests the tournament data from the server; the answer is handled in rData, so nothing
	 * below depends on the data until the callback runs.
	 */
	public void loadData() {
		
		
		// Without a view, there is nothing to fill, so the fragment closes itself instead of
		// starting a request.
		if(getView() == null){
			miInterfaz.finishFragment();
		}else{
			
			Runnable rData = new Runnable() {
				@Override
				public void run() {
					// ErrorManager.check returns true when the response carries an error, so the
					// packs load only on a clean answer.
					if(!ErrorManager.getInstance().check(receivedData)){
						
						//gps achievements
						GPSAchievements.checkTournamentGolds(receivedData.optJSONObject("datos"));
						
						// With exactly two worlds and no preset world, the selector opens;
						// showWorldSelection is cleared first, so a later loadData, such as after
						// an unlock purchase, reloads the chosen world directly. A single world
						// always loads index 0.
						if(showWorldSelection && receivedData.optJSONObject("datos").optJSONArray("mundos").length() == 2){
							showWorldSelection = false;
							loadSelectorMundos();
						}else
							if(receivedData.optJSONObject("datos").optJSONArray("mundos").length() == 2)
								loadPacks(mundo);
							else
								loadPacks(0);
					}
				}
			};
			
			// The task is kept in dataAT so onDestroyView can cancel a request still in flight.
			dataAT = new ConnectToServerAsyncTask();
			dataAT.execute(new Connect_Holder("torneos.php", "op=dame_datos", 2, null, rData));
		}
	}
	
	/**
	 * Animates the trophy progress bar of the selected world; it needs currentMundo, packs,
	 * trofeos_conseguidos and torneosActivos, all set by loadPacks, and does nothing with a single
	 * pack.
	 */
	private void loadAnimationTorneoProgressBar()
	{
		//sin progress bar si solo hay un pack
		if(packs.length()!=1)
		{
			// The bar shows only when the world's "progreso" is 1; otherwise its root is removed
			// from the layout with GONE.
			View vRaiz = getView().findViewById(R.id.torneos_rl_progreso_raiz);
			//solo se muestra la progress bar si el mundo tiene progreso
			if(currentMundo.optInt("progreso")==1)
			{
				// The bar update is posted to the marker view, so it runs after layout, and it
				// checks getView again because the fragment may be gone by then.
				getView().findViewById(R.id.torneos_rl_progreso_marcador).post(new Runnable() {
					@Override
					public void run() {
						if(getView() != null)
						{
							ImageView ivProgreso = (ImageView)getView().findViewById(R.id.torneos_iv_progreso);
							if(ivProgreso != null)
							{
								// Example: 2 trophies, 5 active packs and a 300-pixel bar give
								// completed 40 and width_dp 120, so the fill grows from
								// last_completed to 120.
								float completed = (float)(trofeos_conseguidos*100/torneosActivos);
								float width_dp = maxWidthBarra*completed/100;
								int duration = 1250;
								new SimpleAnimation()
									.newAnimation(ivProgreso, "width", last_completed, width_dp)
										.setDuration(duration)
									.start();
					
								// The "you are here" label slides by one segment width per trophy:
								// with 300 pixels and 5 active packs, each segment is 60, so 2
								// trophies move it 120.
								new SimpleAnimation()
								.newAnimation(getView().findViewById(R.id.torneos_tv_progreso_youhere), "translationX", 0, (float)(maxWidthBarra/(torneosActivos)*trofeos_conseguidos))
									.setDuration(duration)
								.start();
								
								// The reached width is stored so the next animation starts where
								// this one ended instead of from zero.
								last_completed = (int) width_dp;
								
								// The marker layout also takes the fill width, so whatever sits
								// inside it spans the won part of the bar.
								RelativeLayout.LayoutParams rl_progreso_marcador = (RelativeLayout.LayoutParams)getView().findViewById(R.id.torneos_rl_progreso_marcador).getLayoutParams();
								rl_progreso_marcador.width = (int) width_dp;
								getView().findViewById(R.id.torneos_rl_progreso_marcador).setLayoutParams(rl_progreso_marcador);
		
								
							}
						}
					}
				});
				
				// The bar root slides up by its own height and fades in after half a second,
				// starting invisible.
				new SimpleAnimation()
					.setStartDelayGeneral(500)
					.newAnimation(vRaiz, "translationY", vRaiz.getHeight(), 0)
						.addAnimation("alpha", 0, 1)
						.setVisibilityInitial(View.INVISIBLE)
					.start();
				
				// Friend avatars are placed only on the path where the bar is visible.
				loadProgressBarSocialAvatars();
			}
			else
			{
				vRaiz.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Places a small avatar for each Facebook friend above the progress bar segment of the pack
	 * number that friend reports; it runs only when Facebook is enabled and a friend list exists.
	 */
	private void loadProgressBarSocialAvatars(){
		if(MainActivity.facebookEnabled && ConnectWithFacebook.getInstance().getFriends() != null){
			int avatarWidthAndHeight = getResources().getDimensionPixelSize(R.dimen._25dp);
			int leftMargin = (int) this.getResources().getDimension(R.dimen._n16dp);
			
			// Containers 01 to 09 are emptied first so a reload does not add the same avatars twice.
			for(int c=1; c<=9; c++)
				getSocialAvatarContainerLayout(c).removeAllViews();
			
			// Each friend gets a new avatar view; it is added only when its container is visible
			// and the pack number is not "0".
			for (AmigoFB friend : ConnectWithFacebook.getInstance().getFriends()) {
				FacebookSocialAvatar friendAvatar = new FacebookSocialAvatar(getActivity());
				
				android.widget.LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(avatarWidthAndHeight, avatarWidthAndHeight);
				
				// The pack number is parsed as an int; a non-numeric value would throw a
				// NumberFormatException here.
				LinearLayout avatarContainer = getSocialAvatarContainerLayout(Integer.parseInt(friend.getPackNumber()));
				
				// Pack "0" maps to container 09 through the default branch, so the equals("0")
				// check is what keeps those friends off the bar.
				if(avatarContainer.getVisibility() == View.VISIBLE && !friend.getPackNumber().equals("0")){
					// Every avatar after the first in a container gets the _n16dp left margin, so
					// the avatars in one segment overlap; the first sits flush.
					avatarParams.setMargins((avatarContainer.getChildCount() > 0 ? leftMargin : 0), 0, 0, 0);
					avatarContainer.addView(friendAvatar, avatarParams);
					
					String url = "https://graph.facebook.com/" + friend.getFb_id() + "/picture?width=" + avatarWidthAndHeight + "&height="+ avatarWidthAndHeight;
					ImageDownloader.setImageCache(url, friendAvatar);
					
					friendAvatar.setBorderWidth(getResources().getDimensionPixelSize(R.dimen._05dp));
					friendAvatar.setShadow(2.5f, 1f);
				}
			}	
		}
	}
	
	/**
	 * Maps a pack number to its avatar container on the progress bar: 1 to 8 select containers 01
	 * to 08, and any other value, including 0, 9 or larger, selects container 09.
	 */
	private LinearLayout getSocialAvatarContainerLayout(int packNumber){
		LinearLayout layout;
		switch(packNumber){
		case 1:
			layout = (LinearLayout)getView().findViewById(R.id.avatarProgressContainer01);
			break;
		case 2:
			layout = (LinearLayout)getView().findViewById(R.id.avatarProgressContainer02);
			break;
		case 3:
			layout = (LinearLayout)getView().findViewById(R.id.avatarProgressContainer03);
			break;
		case 4:
			layout = (LinearLayout)getView().findViewById(R.id.avatarProgressContainer04);
			break;
		case 5:
			layout = (LinearLayout)getView().findViewById(R.id.avatarProgressContainer05);
			break;
		case 6:
			layout = (LinearLayout)getView().findViewById(R.id.avatarProgressContainer06);
			break;
		case 7:
			layout = (LinearLayout)getView().findViewById(R.id.avatarProgressContainer07);
			break;
		case 8:
			layout = (LinearLayout)getView().findViewById(R.id.avatarProgressContainer08);
			break;
		default:
			layout = (LinearLayout)getView().findViewById(R.id.avatarProgressContainer09);
			break;
		}
		
		return layout;
	}
	
	/**
	 * Plays the entry animations of one pack page: on the first call after loadPacks, it opens the
	 * pack and starts the progress bar, then it brings in the name, flies each trophy out of the
	 * pack image, pulses unlocked packs and shows the "new" badge and arrows.
	 */
	private void loadAnimationTorneoPack(final View view, final JSONObject pack) {
		final ImageView imagenPack = (ImageView)view.findViewById(R.id.item_torneos_pack_iv_packimg);
		final ImageView imagenNew = (ImageView)view.findViewById(R.id.item_torneos_pack_iv_new);
		final View namePack = view.findViewById(R.id.item_torneos_pack_tv_nombre);
		final LinearLayout trofeos = (LinearLayout)view.findViewById(R.id.item_torneos_pack_ll_mini_copas);
		final View flechaDer = view.findViewById(R.id.item_torneos_pack_flecha_der);
		final View flechaIzq = view.findViewById(R.id.item_torneos_pack_flecha_izq);
		final int nuevo = pack.optInt("nuevo");
		final int bloqueado = pack.optInt("bloqueado");
		final int idPack = pack.optInt("id");
		
		// Both logo URLs are built up front; a new pack first shows the locked logo and swaps to
		// the unlocked one after the pulse.
		final String imgPackBloqueado = getUrlImagePack(imagenPack.getContext(), idPack, true);
		final String imgPackDesbloqueado = getUrlImagePack(imagenPack.getContext(), idPack, false);
		
		// The flag is copied into a final local and cleared at once, so the posted runnable keeps
		// the first-time value while later calls see false.
		final boolean isFirstTimeFinal = isFirstTime;
		isFirstTime = false;
		
		//setear imagen del pack (mostrar sobre)
		if(isFirstTimeFinal){
			// The pack image starts invisible on the first run, so the opening animation can
			// reveal it from below.
			imagenPack.setVisibility(View.INVISIBLE);
			loadAnimationTorneoProgressBar();
			//show image pack
			if(nuevo > 0 || bloqueado > 0){
				// New or locked packs show the locked logo first; only runnableShowNewPackImage
				// later switches new packs to the unlocked one.
				ImageDownloader.setImageCache(imgPackBloqueado, imagenPack);
			}else{
				ImageDownloader.setImageCache(imgPackDesbloqueado, imagenPack);
			}
		}else{
			imagenPack.setVisibility(View.VISIBLE);
		}
		
		// Runs as a listener of the pulse animation; it swaps in the unlocked logo only on the
		// first run for a pack marked "nuevo".
		final Runnable runnableShowNewPackImage = new Runnable() {
			
			@Override
			public void run() {
				
				// The pulse that carries this listener is added only when bloqueado <= 0, so a
				// pack that is both new and locked never swaps its logo.
				if(isFirstTimeFinal && nuevo>0){
					ImageDownloader.setImageCache(imgPackDesbloqueado, imagenPack);
					view.invalidate();
				}
				
			}
		};
		
		//launch animations (open pack-pack-trophies)
		trofeos.post(new Runnable() {
			@Override
			public void run() {
				
				// All steps go into one SimpleAnimation; playWithLast runs a step alongside the
				// previous one and playAfterLast runs it after, so the order of the calls below is
				// the order on screen.
				SimpleAnimation simpleAnimation = new SimpleAnimation();
				
				//add animation open pack
				if(isFirstTimeFinal)
					simpleAnimation
						.newAnimation(imagenPack, "translationY", 200, -50)
							.setVisibilityInitial(View.INVISIBLE)
							.setDuration(250)
							.playAfterLast()
						.addAnimation("alpha", 0, 1).playWithLast()
						.newAnimation(imagenPack, "translationY", -50, 0)
							.setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
							.playAfterLast();
				
				
				//animation view pack name
				if(packsAlreadyVisited.containsKey(pack.optInt("id")) && packsAlreadyVisited.get(pack.optInt("id")) == false){
					
				}
				// The name slides up and fades in with the last queued step, taking a third of 250
				// ms, or 83 ms in integer math.
				simpleAnimation.newAnimation(namePack, "translationY", 100, 0)
					.setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
						.setDuration(250/3)
						.setVisibilityInitial(View.INVISIBLE)
					.playWithLast()
					.addAnimation("alpha", 0, 1).playWithLast();
				
				
				//add trophies animations
				for(int k=0; k<trofeos.getChildCount(); k++){
					// Each trophy slot is a RelativeLayout whose child 0 is the shield icon and
					// child 1 is the cup, the same layout createTorneoPack fills.
					RelativeLayout rl = ((RelativeLayout)trofeos.getChildAt(k));
					View escudo = rl.getChildAt(0);
					View start = rl.getChildAt(1);
					
					// Each shield starts at the pack image's center, computed from screen
					// positions, and moves to its own place; its cup then scales in from zero.
					simpleAnimation.newAnimation(escudo, "translationXY", getPosXAbsolute(imagenPack, escudo), 0, getPosYAbsolute(imagenPack, escudo), 0)
						.setVisibilityInitial(View.INVISIBLE)
							.setDuration(250/3)
							.playWithLast()
						.newAnimation(start, "scaleXY", 0, 1)
						.setVisibilityInitial(View.INVISIBLE)
							.setDuration(250/3)
							.playAfterLast();
				}
				
				//pulse the pack image
				if(bloqueado<=0)
					simpleAnimation
						.newAnimation(imagenPack, "scaleXY", 1, 1.1f)
							.setDuration(250/3)
							.setRepeatCount(1)
							.setRepeatMode(ValueAnimator.REVERSE)
						.addListener(runnableShowNewPackImage, false)
						.playAfterLast();
				
				//show the "new" badge
				if(isFirstTimeFinal && nuevo>0)
					simpleAnimation
						.newAnimation(imagenNew, "scaleXY", 4, 1)
						.setVisibilityInitial(View.INVISIBLE)
							.setDuration(250/3)
							.playAfterLast();
				
				//add arrows animations
				if(isFirstTimeFinal)
					simpleAnimation
					.newAnimation(flechaDer, "translationY", 200, 0)
						.setVisibilityInitial(View.INVISIBLE)
						.playAfterLast()
					.addAnimation("alpha", 0, 1).playWithLast()
					.newAnimation(flechaIzq, "translationY", 200, 0)
						.setVisibilityInitial(View.INVISIBLE)
					.playWithLast()
					.addAnimation("alpha", 0, 1).playWithLast();
				

				
				//launch all animations
				simpleAnimation.start();
				// The trophy row is made visible after start, since hideViewsHorizontalPager left
				// it invisible; the first frames hide each child through setVisibilityInitial.
				trofeos.setVisibility(View.VISIBLE);
				// Marks this pack id as visited once its animations are queued.
				packsAlreadyVisited.put(pack.optInt("id"), true);
			}
		});
	}
	
	/**
	 * Returns the horizontal offset from viewDst's left edge to viewSrc's center on screen.
	 * Example: src at x 100 with width 200 has center 200; dst at x 350 gives -150.
	 */
	private int getPosXAbsolute(View viewSrc, View viewDst){
		int[] locationDst = { 0, 0 };
		int[] locationSrc = { 0, 0 };
		
		viewSrc.getLocationOnScreen(locationSrc);
		viewDst.getLocationOnScreen(locationDst);
		// The width is halved with integer division, so an odd width rounds the center down.
		int centerSrc = locationSrc[0]+(viewSrc.getWidth()/2);
		return centerSrc-locationDst[0];
	}
	
	/**
	 * The vertical version of getPosXAbsolute: offset from viewDst's top to viewSrc's vertical
	 * center on screen.
	 */
	private int getPosYAbsolute(View viewSrc, View viewDst){
		int[] locationDst = { 0, 0 };
		int[] locationSrc = { 0, 0 };
		
		viewSrc.getLocationOnScreen(locationSrc);
		viewDst.getLocationOnScreen(locationDst);
		int centerSrc = locationSrc[1]+(viewSrc.getHeight()/2);
		return centerSrc-locationDst[1];
	}
	
	
	/**
	 * Selects world idMundo from receivedData and fills currentMundo and packs; it returns false
	 * when "mundos" or that entry is missing, leaving the old values in place.
	 */
	private boolean loadJSONTorneosPack(int idMundo)
	{
		boolean correcto = false;
		
		if(receivedData.optJSONObject("datos").optJSONArray("mundos")!=null)
		{
			// optJSONObject returns null for an index out of range, so a bad idMundo ends up in
			// the false result rather than an exception.
			currentMundo = receivedData.optJSONObject("datos").optJSONArray("mundos").optJSONObject(idMundo);
			if(currentMundo!=null)
			{
				packs = currentMundo.optJSONArray("packs");
				correcto = true;
			}
		}
		
		return correcto;
	}
		
	/**
	 * Builds the pack pager for one world: it reads the world JSON, counts the active packs for
	 * the bar, creates one page per pack with tournaments, and opens the page of the world's
	 * "ultimo_pack".
	 */
	private void loadPacks(int idMundo) {
		
		// Re-arms the first-time animations, so the pack opening and progress bar play again for
		// every world load.
		isFirstTime = true;
		// The bar width must be set before any segment size below is computed from it.
		maxWidthBarra = (int)getResources().getDimension(R.dimen._290dp);
		
		if(loadJSONTorneosPack(idMundo))
		{
			//Elimina la Progress bar si solo hay un pack
			if (packs.length() == 1) {
				// With a single pack, there is no bar; loadAnimationTorneoProgressBar also skips
				// that case.
				View pb = getView().findViewById(R.id.torneos_rl_progreso_raiz);
				if (pb != null) {
					pb.setVisibility(View.INVISIBLE);
				}
			}
			
			// trofeos_conseguidos is read as a double from the world and drives both the fill
			// width and the label offset.
			if(currentMundo.optInt("progreso")==1)
			{
				//numero de trofeos conseguidos en el mundo seleccionado
				trofeos_conseguidos = currentMundo.optDouble("trofeos_conseguidos");

				// The numbers row, the avatar row and packs are read with the same index i, so all
				// three must list the packs in the same order.
				LinearLayout ll = (LinearLayout)getView().findViewById(R.id.torneos_progreso_ll_numbers);
				//avatar's social progress bar
				LinearLayout progressBarSocialAvatarContainer = (LinearLayout)getView().findViewById(R.id.torneos_ll_avatars);
				//numero de torneos activos en el mundo seleccionado
				torneosActivos = 0;
				// Example: a row of 9 numbers with packs whose "torneos" are "1,2", "0", "3" and
				// two missing entries gives numbers 1 and 3 visible and torneosActivos 2.
				for(int i=0; i<ll.getChildCount(); i++){
					((TextView)ll.getChildAt(i)).setText(""+(i+1));
	
					//controlar el numero de torneos activos
					if(	packs.optJSONObject(i)==null || packs.optJSONObject(i).optString("torneos").equals("0"))
					{
						// A pack with "torneos" equal to "0", or with no entry at that index,
						// hides both its number and its avatar container, and
						// getSocialAvatarContainerLayout then refuses avatars for it.
						ll.getChildAt(i).setVisibility(View.GONE);
						progressBarSocialAvatarContainer.getChildAt(i).setVisibility(View.GONE);
					}
					else
					{
						ll.getChildAt(i).setVisibility(View.VISIBLE);
						progressBarSocialAvatarContainer.getChildAt(i).setVisibility(View.VISIBLE);
						torneosActivos++;
					}
				}
			}
			else
				trofeos_conseguidos =0;
				
			//pager de los packs
			final ScrollHorizontalPager hp = (ScrollHorizontalPager)getView().findViewById(R.id.torneos_hp);
			//cuadrado del tablero
			final ImageView iv_bracket = (ImageView)getView().findViewById(R.id.torneos_iv_square);
			//imagen de fondo con el field
			final ImageView iv_field = (ImageView)getView().findViewById(R.id.torneos_iv_background_yd);
			
			// Moves the square marker as the pager scrolls: its left margin is scrollX /
			// maxScrollX of one segment width.
			hp.setInterface(new IBoxPreview() {
				@Override
				public void titleSeccion(String seccion) {}
				@Override
				public void moveLittleBox(int scrollX, int scrollY, int maxScrollX, int maxScrollY) {
		
					// Integer division: 300 pixels over 4 active packs gives 75, and zero active
					// packs gives 0 instead of dividing by zero.
					float maxWidth = torneosActivos > 0 ? maxWidthBarra / torneosActivos : 0; //get maxWidth
					// Example: maxWidth 75, scrollX 500 and maxScrollX 1000 give a left margin of
					// 37.5, stored as 37.
					float left_margin = (scrollX * maxWidth) / maxScrollX; //get leftMargin
					
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iv_bracket.getLayoutParams();
					lp.leftMargin = (int)left_margin;
					iv_bracket.setLayoutParams(lp);

				}
			});
			
			// Clearing the pager first keeps a reload, such as after a purchase, from stacking a
			// second set of pages.
			hp.setItemDivider(1);
			hp.removeAllViews();
			
			// ultimo_pack is used below as a pager page index, so it counts only pages that were
			// actually created.
			int lastPack = currentMundo.optInt("ultimo_pack");
			
			for(int i=0; i<packs.length(); i++){
				// Building stops at the first missing entry; any later entries get no page.
				if(packs.optJSONObject(i)==null) break;
				
				// The first and last ids are taken from packs by position, whether those packs
				// have tournaments or not.
				if(i==0)
					firstTournFromThisPack = packs.optJSONObject(i).optString("id");
				
				if(i==packs.length() -1) // the last item
					lastTournFromThisPack = packs.optJSONObject(i).optString("id");
				
				// Only packs with tournaments get a page; getPackForScreen repeats this filter to
				// map a page back to its JSON.
				if(!packs.optJSONObject(i).optString("torneos").equals("0")){
					
					final JSONObject pack = packs.optJSONObject(i);
					
					final int posPack = i;
					
					
					// The JSON position posPack is passed in, and createTorneoPack uses it to hide
					// the outer arrows of the first and last entries.
					View item = createTorneoPack(posPack, pack);
					item.findViewById(R.id.item_torneos_pack_iv_new).setVisibility(View.INVISIBLE);
					if(item != null)hp.addView(item);
				}
			}
			
			// On every page switch, all pages hide their trophies and name, then the new page gets
			// its friend counters and its animations.
			hp.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {
				@Override
				public void onScreenSwitched(int screen) {
					// The pack image is left as it is here, since hideEscudoPack is false; only
					// the initial page hides it.
					for(int i=0; i<hp.getChildCount(); i++){
						hideViewsHorizontalPager(hp, i, false);
					}
					
					// The screen index counts pages, so it is translated back to the pack JSON,
					// skipping packs without tournaments.
					JSONObject currentPackJSON = getPackForScreen(screen);
					View currentPackView = hp.getChildAt(screen);
					
					// The friend counters beside the arrows are refreshed only when Facebook is
					// enabled and a friend list exists.
					if (MainActivity.facebookEnabled && ConnectWithFacebook.getInstance().getFriends() != null){
						updateSocialFriendMarginValues(currentPackView, currentPackJSON, firstTournFromThisPack, lastTournFromThisPack);
					}
					
					Functions.myLog("dev", "SCROLL: " + hp.getCurrentScreen()+1);
					// The field background follows the page, numbered from 1.
					Functions.setImgField(iv_field, hp.getCurrentScreen()+1); //set image field
					loadAnimationTorneoPack(currentPackView, currentPackJSON);
				}
			});
			
			// The opening page starts with its logo, trophies, name and arrows hidden, so its
			// entry animation reveals them.
			hideViewsHorizontalPager(hp, lastPack, true);
			View screen = hp.getChildAt(lastPack);
			(screen).findViewById(R.id.item_torneos_pack_flecha_der).setVisibility(View.INVISIBLE);
			(screen).findViewById(R.id.item_torneos_pack_flecha_izq).setVisibility(View.INVISIBLE);
			
			// Scrolls to the world's last pack; the field image is set here too for that page.
			hp.setCurrentScreen(lastPack, true);
			Functions.setImgField(iv_field, lastPack+1);
			
			// The square marker and the "you are here" label both span one bar segment; with no
			// active packs, they get width 0.
			int squareWidth = 0;
			if(torneosActivos>0) squareWidth = maxWidthBarra / torneosActivos;
			iv_bracket.getLayoutParams().width=squareWidth;
			((RelativeLayout.LayoutParams)iv_bracket.getLayoutParams()).leftMargin = 0;
			TextView tvHere = ((TextView)getView().findViewById(R.id.torneos_tv_progreso_youhere));

			tvHere.getLayoutParams().width=squareWidth;
			tvHere.setText(Lang.get("torneos", "estas_aqui"));
		
		}
	}
	
	private void loadProgressBar() {
	}

	// Pack shown on pager page screen. Packs whose "torneos" is "0" have no page.
	private JSONObject getPackForScreen(int screen) {
		// Example: packs with "torneos" "1,2", "0" and "3,4" make pages 0 and 1; screen 1 returns
		// the third entry, and screen 2 returns null.
		int page = -1;
		for(int i=0; i<packs.length(); i++){
			JSONObject p = packs.optJSONObject(i);
			if(p == null) break;
			// The page counter advances only for packs with tournaments, and it is pre-incremented
			// before the comparison with screen.
			if(!p.optString("torneos").equals("0") && ++page == screen)
				return p;
		}
		return null;
	}

	/**
	 * Counts the friends in packs before and after the current one within this world's id range
	 * and shows the counts beside the left and right arrows.
	 */
	private void updateSocialFriendMarginValues(View currentPackView, JSONObject currentPackJSON, String firstTournFromThisPack, String lastTournFromThisPack) {
		int friendsInPreviousTournaments = 0;
		int friendsInFutureTournaments = 0;
		
		// Example: first id "3", last id "7", current id 5, friends in packs 4, 6, 0 and 9 give
		// one previous and one future; 0 and 9 fall outside the ranges.
		for (AmigoFB amigo : ConnectWithFacebook.getInstance().getFriends()) {
			if (Integer.parseInt(amigo.getPackNumber()) < currentPackJSON.optInt("id") 
					&& Integer.parseInt(amigo.getPackNumber()) >= Integer.parseInt(firstTournFromThisPack) 
					&& Integer.parseInt(amigo.getPackNumber()) !=0) {
				friendsInPreviousTournaments++;
			} else if (Integer.parseInt(amigo.getPackNumber()) > currentPackJSON.optInt("id") 
					&& Integer.parseInt(amigo.getPackNumber()) <= Integer.parseInt(lastTournFromThisPack)){
				friendsInFutureTournaments++;
			} 
		}
		
		TextView textViewFriendsIzqda = (TextView)currentPackView.findViewById(R.id.leftArrowFriendsNum);
		TextView textViewFriendsDer  = (TextView)currentPackView.findViewById(R.id.rightArrowFriendsNum);
		AutofitTextView friendsTextDer = (AutofitTextView)currentPackView.findViewById(R.id.item_torneos_pack_flecha_der_tv_friends);
		AutofitTextView friendsTextIzqda = (AutofitTextView)currentPackView.findViewById(R.id.item_torneos_pack_flecha_izq_tv_friends);
			
		// Each side shows "+n" only when its count is positive; at zero, the number and its
		// "friends" label are both hidden.
		if(friendsInPreviousTournaments > 0){
			textViewFriendsIzqda.setVisibility(View.VISIBLE);
			friendsTextIzqda.setVisibility(View.VISIBLE);
			textViewFriendsIzqda.setText("+" + friendsInPreviousTournaments);	
		} else {
			textViewFriendsIzqda.setVisibility(View.INVISIBLE);
			friendsTextIzqda.setVisibility(View.INVISIBLE);
		}
		
		if(friendsInFutureTournaments > 0){
			textViewFriendsDer.setVisibility(View.VISIBLE);
			friendsTextDer.setVisibility(View.VISIBLE);
			textViewFriendsDer.setText("+" + friendsInFutureTournaments);	
		} else {
			textViewFriendsDer.setVisibility(View.INVISIBLE);
			friendsTextDer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the trophy row and name of page index, and also the pack logo when hideEscudoPack is
	 * true; the page must exist, or getChildAt returns null.
	 */
	private void hideViewsHorizontalPager(ScrollHorizontalPager hp, int index, boolean hideEscudoPack) {
		View screen = hp.getChildAt(index);
		if(hideEscudoPack)
			(screen).findViewById(R.id.item_torneos_pack_iv_packimg).setVisibility(View.INVISIBLE);
		(screen).findViewById(R.id.item_torneos_pack_ll_mini_copas).setVisibility(View.INVISIBLE);
		(screen).findViewById(R.id.item_torneos_pack_tv_nombre).setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Inflates and fills one pack page: logo by lock state, name, friend labels and avatars, and
	 * one icon and cup per tournament, with click handlers for unlocked packs and for won or
	 * current tournaments.
	 */
	private View createTorneoPack(final int posPack, final JSONObject pack) {
		// A failed inflate returns null to the caller.
		View item = Layer.inflar(getActivity(), R.layout.item_torneos_pack, null, false);
		if(item == null)
			return null;
			
		//obtener imagen del logo del pack
		final ImageView imgPack = (ImageView)item.findViewById(R.id.item_torneos_pack_iv_packimg);
		// Both logo images are prefetched, so either state can be shown later without waiting.
		int idPack = pack.optInt("id");
		String imgPackBloqueado = getUrlImagePack(imgPack.getContext(), idPack, true);
		String imgPackDesbloqueado = getUrlImagePack(imgPack.getContext(), idPack, false);
		
		//descargar imagenes del logo del pack bloqueado/desbloqueado
		ImageDownloader.downloadImagenes(new String[]{
			imgPackBloqueado,
			imgPackDesbloqueado,
		}, null);
				
		//setear la imagen del pack, teniendo en cuenta si esta bloqueado o no
		if(pack.optInt("bloqueado")>0){
			
			//la imagen es bloqueada 
			ImageDownloader.setImageCache(imgPackBloqueado, imgPack);
			
		
			
			// Only bloqueado 2 shows the unlock button that opens the unlock dialog; other
			// positive values leave the pack locked with no action.
			if(pack.optInt("bloqueado")==2){
				item.findViewById(R.id.item_torneos_pack_tv_desbloquear).setVisibility(View.VISIBLE);
				((TextView)item.findViewById(R.id.item_torneos_pack_tv_desbloquear)).setText(Lang.get("social", "desbloquear"));
				item.findViewById(R.id.item_torneos_pack_tv_desbloquear).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadDesbloquearTorneo(pack);
					}
				});
			}else{
				item.findViewById(R.id.item_torneos_pack_tv_desbloquear).setVisibility(View.GONE);
			}
		}else{
			//la imagen es desbloqueada

			ImageDownloader.setImageCache(imgPackDesbloqueado, imgPack);
			// An unlocked pack opens its map with tournament -1, which loads the map without
			// jumping to a tournament.
			item.findViewById(R.id.item_torneos_pack_tv_desbloquear).setVisibility(View.GONE);
 
			imgPack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToTorneosMap(-1,pack.optInt("id"), pack.optInt("conferencia"));
				}
			});
		}
		
		//setear el nombre del pack
		TextView namePack = (TextView)item.findViewById(R.id.item_torneos_pack_tv_nombre);
		// The pack name is shown in upper case, using the device's default locale.
		namePack.setText(pack.optString("nombre").toUpperCase());

		//find and assign social friend elements
		final TextView tvNumFriendsDer = (TextView)item.findViewById(R.id.rightArrowFriendsNum);
		final TextView tvNumFriendsIzq = (TextView)item.findViewById(R.id.leftArrowFriendsNum);
		TextView tvFriendsDer = (TextView)item.findViewById(R.id.item_torneos_pack_flecha_der_tv_friends);
		TextView tvFriendsIzq = (TextView)item.findViewById(R.id.item_torneos_pack_flecha_izq_tv_friends);
		tvFriendsDer.setText(Lang.get("comun", "amigos"));
		tvFriendsIzq.setText(Lang.get("comun", "amigos"));
		
		//ocultar la flecha izquierda y texto del pack en el pack mas a la izquierda 
		if(posPack==0){
			// hide the left friends counter when facebook friends are available
			if(MainActivity.facebookEnabled && ConnectWithFacebook.getInstance().getFriends() != null){
				// The first JSON entry hides its left friend counter and arrow, since no pack lies
				// before it.
				tvNumFriendsIzq.setVisibility(View.INVISIBLE);
				item.findViewById(R.id.item_torneos_pack_flecha_izq_tv_friends).setVisibility(View.INVISIBLE);
			}
			item.findViewById(R.id.leftArrow).setVisibility(View.INVISIBLE);
		}
		
		//ocultar la flecha derecha y texto del pack en el pack mas a la derecha
		if(posPack==(packs.length()-1)){
			// hide the right friends counter when facebook friends are available
			if(MainActivity.facebookEnabled && ConnectWithFacebook.getInstance().getFriends() != null){
				// The last JSON entry hides its right friend counter and arrow; the position is
				// the JSON index, not the page index.
				tvNumFriendsDer.setVisibility(View.INVISIBLE);
				item.findViewById(R.id.item_torneos_pack_flecha_der_tv_friends).setVisibility(View.INVISIBLE);
			}
			item.findViewById(R.id.rightArrow).setVisibility(View.INVISIBLE);
		}

		//initialize social avatar here
		if(ConnectWithFacebook.getInstance().getFriends() != null){
			// The pack avatars need only a friend list here, unlike the arrow counters, which also
			// check MainActivity.facebookEnabled.
			loadSocialFriendAvatarsForPack(item, pack.optInt("id"));
			
		}
		
		//get trofeos y torneos del pack
		final String trofeos[] = pack.optString("trofeos").split(",");
		// "torneos" holds tournament ids and "trofeos" holds the trophy for each, both
		// comma-separated; trofeos must have at least as many items as torneos.
		final String torneos[] = pack.optString("torneos").split(",");
		
		//recorrer cada torneo del pack 
		LinearLayout ll = (LinearLayout)item.findViewById(R.id.item_torneos_pack_ll_mini_copas);
		// actual becomes the first tournament without a trophy in an unlocked pack, and it stays
		// -1 for locked packs or when every trophy is won.
		actual = -1;
		// Example: trofeos "2,0,0" in an unlocked pack gives actual 1; slot 0 is won, slot 1 is
		// current with a normal icon, and slot 2 gets the blocked mini icon.
		for (int k=0; k<torneos.length; k++) {
			if(actual==-1 && trofeos[k].equals("0") && pack.optInt("bloqueado")==0)
				actual = k;
	
			// The trophy row must already hold a child for each tournament index, or rl is null.
			final RelativeLayout rl = (RelativeLayout)ll.getChildAt(k);
			// z selects the blocked icon for tournaments without a trophy, except the current one.
			boolean z = (trofeos[k].equals("0") && k!=actual);

			// Tournament ids and trophy values are parsed as ints and throw on non-numeric text.
			int idTorneo = Integer.parseInt(torneos[k]);
			String imgTournament = getUrlImageTournament(imgPack.getContext(), idTorneo, z, true);
			ImageDownloader.setImageCache(imgTournament, (ImageView)rl.getChildAt(0));
			((ImageView)rl.getChildAt(1)).setImageResource(Functions.getIdImgCupTorneo(Integer.parseInt(trofeos[k])));
			
			final int finalK = k;

			// Both views start disabled, so a locked or future tournament ignores taps even if the
			// layout made it clickable.
			rl.getChildAt(0).setClickable(false);
			rl.getChildAt(0).setEnabled(false);
			rl.getChildAt(1).setClickable(false);
			rl.getChildAt(1).setEnabled(false);	
			//si tengo el trofeo o el torneo es el actual
			if(!trofeos[k].equals("0") || k==actual){
				
				// Won tournaments and the current one become tappable and open the map directly at
				// that tournament.
				rl.getChildAt(0).setClickable(true);
				rl.getChildAt(0).setEnabled(true);
				rl.getChildAt(1).setClickable(true);
				rl.getChildAt(1).setEnabled(true);
				
				rl.getChildAt(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The pager pages are unbound before leaving, so their drawables are
						// released before the map fragment replaces this one.
						removeHpViews();
						goToTorneosMap(finalK, pack.optInt("id"), pack.optInt("conferencia"));
					}
				});
				rl.getChildAt(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeHpViews();
						goToTorneosMap(finalK, pack.optInt("id"), pack.optInt("conferencia"));
					}
				});
			}
		}
		return item;
	}
	
	/**
	 * Fills the three avatar slots of a pack page with friends playing that pack and shows "(+n)"
	 * for the rest.
	 */
	private void loadSocialFriendAvatarsForPack(View item, int packId){
		FacebookSocialAvatar avatarFriend1 = (FacebookSocialAvatar)item.findViewById(R.id.inc_avatar_image1);
		FacebookSocialAvatar avatarFriend2 = (FacebookSocialAvatar)item.findViewById(R.id.inc_avatar_image2);
		FacebookSocialAvatar avatarFriend3 = (FacebookSocialAvatar)item.findViewById(R.id.inc_avatar_image3);
		
		// Avatars are requested at the _40dp size in pixels for both width and height.
		int avatarWidthAndHeight = getResources().getDimensionPixelSize(R.dimen._40dp);
		
		// Counts the friends left over once all three slots are filled.
		int aditionalFriendsPlayingThisPack = 0;
		
		for (AmigoFB friend : ConnectWithFacebook.getInstance().getFriends()) {
			
			// A friend's pack number is parsed and compared with packId, so pack numbers must be
			// numeric.
			if(friendIsPlayingTournamentFromThisPack(friend.getPackNumber(), packId)){
				FacebookSocialAvatar imageViewToUpdate;
				
				// A slot is used only while it is GONE; filling one makes it VISIBLE, so slots
				// fill in order 1, 2, 3.
				if(avatarFriend1.getVisibility() == View.GONE){
					imageViewToUpdate = avatarFriend1;
					avatarFriend1.setVisibility(View.VISIBLE);
				} else {
					if(avatarFriend2.getVisibility() == View.GONE){
						imageViewToUpdate = avatarFriend2;
						avatarFriend2.setVisibility(View.VISIBLE);
					} else {
						if(avatarFriend3.getVisibility() == View.GONE){
							imageViewToUpdate = avatarFriend3;
							avatarFriend3.setVisibility(View.VISIBLE);
						} else {
							// Example: five matching friends fill three slots and leave two here,
							// so the label reads "(+2)".
							aditionalFriendsPlayingThisPack++;
							continue;
						}
					}
				}

				String url = "https://graph.facebook.com/" + friend.getFb_id() + "/picture?width=" + avatarWidthAndHeight + "&height="+ avatarWidthAndHeight;
				ImageDownloader.setImageCache(url, imageViewToUpdate);
				
				imageViewToUpdate.setBorderWidth(getResources().getDimensionPixelSize(R.dimen._1dp));
				imageViewToUpdate.setShadow(2.5f, 1f);
			}
		}
		
		// The extra count label is shown only when some friends did not fit.
		if(aditionalFriendsPlayingThisPack > 0){
			TextView aditionalFriendsOnThisPackTv = (TextView)item.findViewById(R.id.aditionalFriendsOnThisPack);
			aditionalFriendsOnThisPackTv.setVisibility(View.VISIBLE);
			aditionalFriendsOnThisPackTv.setText("(+" + aditionalFriendsPlayingThisPack + ")");
		}
	}
	
	private boolean friendIsPlayingTournamentFromThisPack(String currentPlayingPackNumber, int packToMatchId){
		// Throws NumberFormatException when the pack number is not an integer.
		return Integer.parseInt(currentPlayingPackNumber) == packToMatchId ? true : false;
	}
	
	//este sirve para seleccionar un torneo en concreto o ir al mapa de un pack
	private void goToTorneosMap(final int posTorneo, final int idPack, final int conferenciaPack){
		
		// Opens the map of a pack; a posTorneo of 0 or more also sets "saltar_mapa" to jump
		// straight to that tournament.
		final TorneosMapa tm = new TorneosMapa();
		Bundle b = new Bundle();
		
		b.putInt("id_torneo", posTorneo);
		b.putBoolean("saltar_mapa", (posTorneo>=0 ? true : false));
		b.putInt("id_pack", idPack);
		b.putInt("mundo", mundo);
		b.putInt("conferencia_pack", conferenciaPack);
		// "ultimo_pack" comes from currentMundo, so loadPacks must have run before any tap reaches
		// here.
		b.putInt("ultimo_pack", currentMundo.optInt("ultimo_pack"));
		tm.setArguments(b);
		
		//start fragment
		miInterfaz.finishFragment();
		// This fragment is finished first, then TorneosMapa is shown in its place.
		miInterfaz.cambiarDeFragment(tm);
		
	}
	
	/**
	 * Builds the unlock dialog for a locked pack, with up to three routes: completing missions,
	 * asking Facebook friends, or paying to unlock right away.
	 */
	private void loadDesbloquearTorneo(final JSONObject torneo) {

		// Nothing is shown when the inflate fails.
		View v = Layer.inflar(getActivity(), R.layout.inc_alerta_desbloquear_torneo, null, false);
		if(v != null){
			
			final LinearLayout completeByMissionsLayout = (LinearLayout)v.findViewById(R.id.inc_alerta_desbloquear_torneo_ll_mission);

			// coste_peticion is the number of friend slots drawn and the denominator in the
			// "(n/cost)" counter.
			final int costePeticion = torneo.optInt("coste_peticion");
			
			// The layer gets its own layout id as view id, so removeLayerById can remove it later
			// by that id.
			v.setId(R.layout.inc_alerta_desbloquear_torneo);
			
			// The missions route shows only when the pack has missions; otherwise its row is
			// hidden.
			if(torneo.optInt("total_misiones")>0){
				completeByMissionsLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vv) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_desbloquear_torneo);
						JSONArray misionesTorneos = torneo.optJSONArray("misiones_torneos");

						// Without missions in the pack JSON, the controller obtains them;
						// otherwise it updates them from the pack and launches one.
						if(misionesTorneos==null || misionesTorneos.length()==0)
							TournamentMissionController.getInstance().obtainMissions(torneo.optInt("id"),miInterfaz, iMisiones,getActivity());
						else{
							JSONArray tournamentMissionsReceivedFromPack = torneo.optJSONArray("misiones_torneos");
							TournamentMissionController.getInstance().updateMissions(torneo.optInt("id"), tournamentMissionsReceivedFromPack);
							TournamentMissionController.getInstance().launchMision(miInterfaz, iMisiones, getActivity(), torneo.optInt("id"));
						}
					}
					
				});
				
				// Example: 2 completed of 5 missions shows "(2/5)".
				String totalMisiones = "(" + torneo.optInt("misiones_completadas") + "/" + torneo.optInt("total_misiones") + ")";
				
				((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_completar_task)).setText(Lang.get("misiones", "completar_misiones"));
				((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_completar_task_total)).setText(totalMisiones);
			}else{
				completeByMissionsLayout.setVisibility(View.GONE);
			}
				
			// Asking friends is disabled when MainActivity.usuarioFacebookRepetido is set: both
			// listeners are cleared and the button gets the disabled animation.
			if(!MainActivity.usuarioFacebookRepetido){	
				View.OnClickListener onClickListenerAmigos = new View.OnClickListener() {
					@Override
					public void onClick(View vv) {
						// With a Facebook user, the request goes out at once; without one, the
						// same request runs after connectWithFacebook succeeds, through
						// onFacebookConnect.
						if(ConnectWithFacebook.getInstance().getCurrentFBUser() != null){
							ConnectWithFacebook.getInstance().requestFriends(Torneos.this, Constant.FACEBOOK_REQUEST_TORNEO, torneo.optInt("id"));
							miInterfaz.removeLayerById(R.layout.inc_alerta_desbloquear_torneo);
						} else {
							Runnable onFacebookConnect = new Runnable(){
								@Override
								public void run() {
									ConnectWithFacebook.getInstance().requestFriends(Torneos.this, Constant.FACEBOOK_REQUEST_TORNEO, torneo.optInt("id"));
									miInterfaz.removeLayerById(R.layout.inc_alerta_desbloquear_torneo);
								}
							};
							Usuario.getInstance().getAccounts().connectWithFacebook((MainActivity)miInterfaz, null, onFacebookConnect);
						}
					}
				};
				// The button and its counter share one listener, so tapping either one starts the
				// request.
				v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos).setOnClickListener(onClickListenerAmigos);
				v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos_total).setOnClickListener(onClickListenerAmigos);
			}else{
				v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos_total).setOnClickListener(null);
				v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos).setOnClickListener(null);
				v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disabled));
			}
			
			//llenar de array de amigos
			String[] amigos = torneo.optString("amigos").trim().split(",");
			LinearLayout ll_amigos = (LinearLayout)v.findViewById(R.id.inc_alerta_desbloquear_torneo_ll_amigos);
			// Splitting an empty string yields one empty item, which counts as zero friends; "a,b"
			// counts as 2, so with a cost of 3 the counter reads "(2/3)".
			int misAmigos = ((amigos.length == 1 && amigos[0].equals(""))  ? 0  : amigos.length );
			String total = "(" + misAmigos + "/" + costePeticion + ")"; 
			((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos_total)).setText(total);
			
			// One slot is drawn per required friend; a slot gets a photo and a tick only when a
			// friend id exists at that index.
			for(int i=0; i<costePeticion; i++){
				View vAmigo = Layer.inflar(getActivity(), R.layout.item_usuario_desbloquear_torneo_facebook, ll_amigos, false);
				if(amigos!=null && amigos.length>i && !amigos[i].equals("")){
					ImageDownloader.setImageCache("https://graph.facebook.com/" + amigos[i] + "/picture?type=square&redirect=true", (ImageView)vAmigo.findViewById(R.id.inc_alerta_desbloquear_torneo_iv_usuario), 
							ImageOptions.getInstance().getImageFacebook((int)getResources().getDimension(R.dimen._40dp)));
					vAmigo.findViewById(R.id.inc_alerta_desbloquear_torneo_iv_tick).setVisibility(View.VISIBLE);
				}else
					vAmigo.findViewById(R.id.inc_alerta_desbloquear_torneo_iv_tick).setVisibility(View.GONE);
				// The slot was inflated without attaching, so it is added to the row here.
				ll_amigos.addView(vAmigo);
				
			}
			
			// Buying opens a second confirmation layer above the unlock dialog, with the access
			// cost put in place of "$$$" in the message.
			v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_comprar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					// This inflated view shadows the outer v inside the listener, so the ids below
					// refer to the confirmation layer.
					View v = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
					if(v != null){
						v.setId(R.layout.inc_alerta_img);
						((ImageView)v.findViewById(R.id.inc_alerta_img_iv)).setImageResource(R.drawable.ff_daily_coins);
						v.findViewById(R.id.inc_alerta_img_iv).setVisibility(View.VISIBLE);
						((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_img);
							}
						});
						v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_img);
							}
						});
						// Accepting sends op=desbloquear_social with the pack id; the answer is
						// handled in rData.
						v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								Runnable rData = new Runnable() {
									@Override
									public void run() {
										// Status 3 closes the confirmation and shows the
										// ErrorHandler dialog, and the unlock dialog stays open.
										if(receivedData.optInt("status")==3){
											miInterfaz.removeLayerById(R.layout.inc_alerta_img);
											ErrorHandler.loadErrorNoEscudos((MainActivity)miInterfaz);
										}else
											if (!ErrorManager.getInstance().check(receivedData)) {
												loadData();
												
												miInterfaz.removeLayerById(R.layout.inc_alerta_img);
												miInterfaz.removeLayerById(R.layout.inc_alerta_desbloquear_torneo);
											}
									}
								};
								
								
								dataAT = new ConnectToServerAsyncTask();
								dataAT.execute(new Connect_Holder("torneos.php", "op=desbloquear_social&id_pack=" + torneo.optString("id"), 2, null, rData));
							}
						});

						((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));
						((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "comprar"));
						((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("social", "msj_pasar_directamente").replace("$$$", torneo.optInt("coste_acceso") + ""));
						((ImageView)v.findViewById(R.id.inc_alerta_img_iv_equip)).setImageResource(R.drawable.ff_daily_cash);
						miInterfaz.setLayer(v);
					}
				}
			});

			// The close icon removes only the unlock dialog, by the id set above.
			v.findViewById(R.id.inc_alerta_desbloquear_torneo_iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_desbloquear_torneo);
				}
			});

			((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_titulo)).setText(Lang.get("social", "tit_desbloquear_nivel"));
			((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_desc)).setText(Lang.get("social", "desbloquear_nivel").replace("$$$", (costePeticion + "")));
			((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos)).setText(Lang.get("social", "pedir_a_amigos"));
			((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_comprar)).setText(Lang.get("social", "desbloquear"));

			// The layer is shown only after all texts and listeners are set.
			miInterfaz.setLayer(v);
			
		}
	}
	
	/**
	 * Shows the world selector layer with two choices, each of which loads its world's packs, and
	 * registers a back action that closes the fragment.
	 */
	private void loadSelectorMundos() {
		View v = Layer.inflar(getActivity(), R.layout.inc_torneos_selector_mundos, null, false);
		if(v != null){
			// The layer id lets the click handlers remove this layer.
			v.setId(R.layout.inc_torneos_selector_mundos);
			
			final TextView tvRegulares = (TextView)v.findViewById(R.id.inc_torneos_selector_mundos_tv_comunes);
			final TextView ivRegulares = (TextView)v.findViewById(R.id.inc_torneos_selector_mundos_iv_comunes);
			final TextView tvEspeciales = (TextView)v.findViewById(R.id.inc_torneos_selector_mundos_tv_especiales);
			final TextView ivEspeciales = (TextView)v.findViewById(R.id.inc_torneos_selector_mundos_iv_especiales);
			
			tvRegulares.setText(Lang.get("torneos", "torneos_regulares"));
			tvEspeciales.setText(Lang.get("torneos", "torneos_especiales"));
			
			// The animation is posted so the button height is measured before it is used as the
			// slide distance.
			ivEspeciales.post(new Runnable() {
				@Override
				public void run() {
					int height = ivEspeciales.getHeight();
					// Steps are staggered at 0, 333, 666 and 999 ms, so the two buttons and then
					// the two labels come in one after another.
					new SimpleAnimation()
						.newAnimation(ivEspeciales, "translationY", height, -20).setVisibilityInitial(View.INVISIBLE)
						.newAnimation(ivEspeciales, "translationY", -20, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).setDuration(166).playAfterLast()
						.newAnimation(ivRegulares, "translationY", height, -20).setStartDelay(333).setVisibilityInitial(View.INVISIBLE)
						.newAnimation(ivRegulares, "translationY", -20, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).setDuration(166).playAfterLast()
						.newAnimation(tvEspeciales, "translationY", height, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).setStartDelay(666).setVisibilityInitial(View.INVISIBLE)
						.newAnimation(tvRegulares, "translationY", height, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).setStartDelay(999).setVisibilityInitial(View.INVISIBLE)
					.start();
				}
			});
			
			// Choosing a world first clears the back action registered below, then removes the
			// layer and loads that world.
			ivEspeciales.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.checkBackRunnable(false, null);
					
					miInterfaz.removeLayerById(R.layout.inc_torneos_selector_mundos);
					// The "especiales" button selects world 0.
					mundo = 0;
					loadPacks(mundo);
				}
			});
			ivRegulares.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.checkBackRunnable(false, null);
					
					miInterfaz.removeLayerById(R.layout.inc_torneos_selector_mundos);
					// The "regulares" button selects world 1.
					mundo = 1;
					loadPacks(mundo);
				}
			});
			
			// Back on the selector removes all views and finishes the fragment instead of leaving
			// an empty pack screen.
			miInterfaz.checkBackRunnable(true, new Runnable() {
				@Override
				public void run() {
					miInterfaz.removeAllViews();
					miInterfaz.finishFragment();
				}
			});
			miInterfaz.setLayer(v);
		}
	}
	
	private void setListeners() {
	}
	
	
	private void loadTextos() {
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "torneos"));
		// The progress bar root starts invisible and is revealed by loadAnimationTorneoProgressBar
		// or kept hidden by loadPacks.
		getView().findViewById(R.id.torneos_rl_progreso_raiz).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		// A request still in flight is cancelled, then the pager pages are released before the
		// view goes away.
		if(dataAT != null) dataAT.cancel(true);
		
		removeHpViews();
		
		super.onDestroyView();
	}

	/**
	 * Unbinds the pager's drawables and removes its pages; it is called before navigating to the
	 * map and again when the view is destroyed.
	 */
	private void removeHpViews() {
		LiberarMemoria.unbindDrawablesSingle(getView().findViewById(R.id.torneos_hp));
		((ScrollHorizontalPager)getView().findViewById(R.id.torneos_hp)).removeAllViews();
	}
	
}
