/*
 * Runs the first-login welcome sequence as stacked layers. A black backdrop comes first, then a
 * greeting alert that downloads a batch of images while a progress bar fills. A lineup pager
 * follows, and finally a congratulations view that is swapped into the pager layer. show stores
 * the interface, context and end callback in static fields that every later step reads, so it must
 * be called first. Back is disabled from the greeting until the last continue tap, which removes
 * the remaining layers and runs the caller's callback.
 */
package com.fennenex.core;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.AlineacionInicialView;
import com.fennenex.view.HorizontalPager;

import java.util.ArrayList;
import java.util.List;

public class Welcome{
	/**
	 * Caller's callback, run once the last continue is tapped after both remaining layers are
	 * removed.
	 */
	private static Runnable onEnd;
	private static Context ctx;
	private static MiInterfaz miInterfaz;
	/**
	 * Guards the continue-button reveal against the repeated completion calls from updateProgress;
	 * nothing in this class clears it.
	 */
	private static boolean finished = false;
	
	public static void show(MiInterfaz interfaz, Context context, Runnable end){
		onEnd = end;
		miInterfaz = interfaz;
		ctx = context;
		showWelcomeAlert();
	}
	
	private static void showWelcomeAlert(){
		// Added first and removed only by the final continue, so it stays behind every welcome
		// screen.
		final View vBlack = Layer.inflar(ctx, R.layout.inc_black, null, false);
		if (vBlack != null){
			vBlack.setId(R.layout.inc_black);
			miInterfaz.setLayer(vBlack);			
			final View v = Layer.inflar(ctx, R.layout.inc_alta_01, null, false);
			if(v != null){
				v.setId(R.layout.inc_alta_01);
				
				final View character = v.findViewById(R.id.inc_alta_01_iv_jugador);
				
				Functions.setShieldTeam(Config.id_franquicia, (ImageView)v.findViewById(R.id.inc_login_selected_team_iv_team), v.getContext());
		
				TextView tvTexto = (TextView) v.findViewById(R.id.inc_alta_01_tv_texto);
				// "$$$2" is replaced before "$$$". Replacing the shorter token first would eat the
				// start of "$$$2" and leave a stray "2". The longer token becomes the team name
				// plus the franchise name, and the shorter one becomes the user's name.
				tvTexto.setText(com.fennenex.data.Lang.get("animacion", "bienvenido").replace("$$$2", Usuario.getInstance().getNombreEquipo() +" "+ Config.equipos.get(Config.id_franquicia).getNombre())
																							  .replace("$$$", Usuario.getInstance().getNombre()));												
				// Lets a long greeting scroll inside its TextView.
				tvTexto.setMovementMethod(new ScrollingMovementMethod());
				
				((TextView) v.findViewById(R.id.inc_alta_01_tv_pb_title)).setText(Lang.get("login", "confeccionando_plantilla"));
				final TextView tvContinuar = (TextView) v.findViewById(R.id.inc_alta_01_tv_continuar); 
				tvContinuar.setText(Lang.get("comun", "continuar"));
				final TextView tvProgreso = (TextView) v.findViewById(R.id.inc_alta_01_tv_pb_porcentaje); 		
				tvProgreso.setText("0 %");
				final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.inc_alta_01_pb);				
				progressBar.setProgress(0);
				final RelativeLayout rlProgress = (RelativeLayout) v.findViewById(R.id.inc_alta_01_rl_progressbar);
				
				ImageView ball = (ImageView) v.findViewById(R.id.inc_alta_01_iv_pb);
				// Sets the frame-animation drawable and starts it as the progress-bar ball.
				ball.setBackgroundResource(R.drawable.animacion_pelota);												
				AnimationDrawable ballAnim = (AnimationDrawable) ball.getBackground();
				ballAnim.start();
				
				final View bg = v.findViewById(R.id.inc_alta_01_iv_fondo);
				final View content = v.findViewById(R.id.inc_alta_01_content);
				
				// After the exit animation, the transition flag is set and a 500 ms delay runs.
				// The lineup layer is then added before the alert layer is removed, so the
				// backdrop is never shown alone.
				tvContinuar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogsAnimations.showExitAlert(bg, character, content, tvContinuar, new Runnable() {
							public void run(){
								miInterfaz.setTransition(true);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										showWelcomeAlineacion();
										miInterfaz.removeLayerById(R.layout.inc_alta_01);
									}
								}, 500);
							}
						});
					}
				});
				
				miInterfaz.setLayer(v);
				// Back stays disabled until the final continue tap in showWelcomeEnd.
				miInterfaz.setBackEnabled(false);
				
				// Posted so the enter animation runs after the layout has been measured.
				v.findViewById(R.id.inc_alta_01_rl_content).post(new Runnable() {
					@Override
					public void run(){
						DialogsAnimations.showEnterAlertWelcome(bg, character, content, new Runnable() {
							public void run(){
								// Downloads start only after the enter animation ends.
								downloadImages(progressBar, tvProgreso, new Runnable() {
									public void run(){
										// updateProgress can call this many times once the bar
										// reaches 100; the flag lets only the first call hide the
										// bar and reveal continue.
										if(!finished){
											finished = true;
											rlProgress.setVisibility(View.GONE);
											// Posted after rlProgress is gone so getWidth reflects
											// the final layout. The button slides in from one full
											// width to the left while fading from 0 to 1 alpha.
											tvContinuar.post(new Runnable() {
												public void run(){
													new SimpleAnimation()
													.newAnimation(tvContinuar, "translationX", -tvContinuar.getWidth(), 0)
													.addAnimation("alpha", 0, 1)
													.playWithLast()
													.start();
												}
											});
										}
									}
								});
							}
						});
					}
				});
			}
		}
	}
	
	/**
	 * Runs while the transition flag is set; the flag is cleared only when the pager content has
	 * loaded.
	 */
	private static void showWelcomeAlineacion(){
		final View v = Layer.inflar(ctx, R.layout.inc_alta_02, null, false);
		if(v != null){
			v.setId(R.layout.inc_alta_02);
			
			v.findViewById(R.id.inc_alta_01_fl_color).setBackgroundColor(Functions.getColorPrincipalTeam());
			v.findViewById(R.id.inc_alta_02_spotlights_anim).startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.pulse1));
			
			TextView team_name = (TextView)v.findViewById(R.id.inc_alta_02_iv_team_name);
			team_name.setText(Usuario.getInstance().getNombreEquipo());
			team_name.setTextColor(Functions.getColorPrincipalTeam());
			
			final TextView btn_continuar = (TextView)v.findViewById(R.id.inc_alta_02_tv_continuar);
			btn_continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWelcomeEnd();
				}
			});
			// Starts invisible; it is made visible outside this method.
			btn_continuar.setVisibility(View.INVISIBLE);
			btn_continuar.setText(Lang.get("comun", "continuar"));
			
			final AlineacionInicialView hp = (AlineacionInicialView) v.findViewById(R.id.inc_alta_02_hp_container);
			
			final TextView pageName = (TextView)v.findViewById(R.id.inc_alta_02_iv_name_page);
			pageName.setText(Lang.get("comun", "quarterback"));
			// Pages 0 to 8 each map to a localized title; any other index leaves the current title
			// unchanged.
			hp.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {
				@Override
				public void onScreenSwitched(final int screen) {
					switch(screen){
						case 0: pageName.setText(Lang.get("comun", "quarterback")); break;
						case 1: pageName.setText(Lang.get("comun", "offensive_line")); break;
						case 2: pageName.setText(Lang.get("comun", "back_receivers")); break;
						case 3: pageName.setText(Lang.get("comun", "kicker")); break;
						case 4: pageName.setText(Lang.get("comun", "defensive_line")); break;
						case 5: pageName.setText(Lang.get("comun", "linebackers")); break;
						case 6: pageName.setText(Lang.get("comun", "defensive_backs")); break;
						case 7: pageName.setText(Lang.get("animacion", "cash_ini")); break;
						case 8: pageName.setText(Lang.get("animacion", "shields_ini")); break;
					}
				}
			});
			
			miInterfaz.setLayer(v);
			
			// Once the pager content is loaded, the page indicator is attached, the transition
			// flag is cleared and the enter animation plays.
			hp.initContentLoad(new Runnable() {
				@Override
				public void run(){
					hp.setSeparadorView((LinearLayout) v.findViewById(R.id.inc_alta_02_ll_pageindicator));
					miInterfaz.setTransition(false);
					Animations.showHomeEnterBienvenida02(v, hp);
				}
			});
		}
	}
	
	/**
	 * Relies on the last layer being the inc_alta_02 lineup layer. The new inc_alta_03 view
	 * replaces its content area instead of being stacked as a layer of its own.
	 */
	private static void showWelcomeEnd(){
		final View parent = miInterfaz.getLastLayer();
		miInterfaz.setTransition(false);		
		final View v = Layer.inflar(ctx, R.layout.inc_alta_03, null, false);					
		if(v != null){
	      	((TextView) parent.findViewById(R.id.inc_alta_02_iv_team_name)).setText(Lang.get("comun", "enhorabuena"));
					
			((TextView) v.findViewById(R.id.inc_alta_03_tv_enhorabuena_texto)).setText(Lang.get("animacion", "enhorabuena").toUpperCase());
			
			parent.findViewById(R.id.inc_alta_02_ll_pageindicator).setVisibility(View.GONE);
			parent.findViewById(R.id.inc_alta_02_rl_info).setVisibility(View.GONE);
			
			ImageView logo = ((ImageView) v.findViewById(R.id.inc_alta_03_iv_logo));
			Functions.setShieldTeam(Config.id_franquicia, logo, v.getContext());		
			// The same continue button gets a new listener that replaces the one calling
			// showWelcomeEnd, so the next tap finishes the sequence instead of rebuilding this
			// view.
			final TextView btnContinue = (TextView) parent.findViewById(R.id.inc_alta_02_tv_continuar);
			btnContinue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the lineup layer and then the black backdrop, re-enables back and
					// then hands control back to the caller.
					miInterfaz.removeLayerById(R.layout.inc_alta_02);
					miInterfaz.removeLayerById(R.layout.inc_black);
					miInterfaz.setBackEnabled(true);
					onEnd.run();
				}
			});
			
			Animations.showHomeEnterBienvenida03(v.findViewById(R.id.inc_alta_03_rl_logo), btnContinue);
			((RelativeLayout) parent.findViewById(R.id.inc_alta_02_rl_content)).removeAllViews();
			((RelativeLayout) parent.findViewById(R.id.inc_alta_02_rl_content)).addView(v);							
		}
	}
	
	/**
	 * Builds the URL list and starts the downloads. There is one player-head image per roster
	 * player plus 88 fixed entries: 6 single images, 8 shirts, 50 level icons, 1 mega shield, 6
	 * shield packs, 8 equipment images, 8 phase images and 1 shop image. The total is therefore
	 * the number of players plus 88.
	 */
	private static void downloadImages(final ProgressBar pb, final TextView tvProgreso, final Runnable onEnd){
		ArrayList<Jugador> p = Usuario.getInstance().getListaPlantilla();
		String prefix = pb.getResources().getString(R.string.img_cab);
		List<String> imagenes = new ArrayList<String>();
		String img;
		
		for(int i=0; i<p.size(); i++){
			Jugador j = p.get(i);
			// Each player-head URL is the CDN base plus the prefix, ".r_", the player id and
			// ".png".
			img = prefix +".r_"+ j.getIdJugador() +".png";
			imagenes.add(Config.config_cdn_base_url + img);
		}
		
		imagenes.add(Config.config_cdn_base_url + prefix +".menu_background.default.jpg");
		
		//Camiseta
		int idf = Config.id_franquicia;
		// The team color id picks the color-specific variants of the equipment icons below.
		int idc = Functions.getColorIdTeam();
		img = prefix +".shirt_"+idf+".png";
		imagenes.add(Config.config_cdn_base_url + img);
		
		//Iconos equipacion
		img = prefix +".employed_3_1_"+ idc +".png";
		imagenes.add(Config.config_cdn_base_url + img);
					
		//Desconpensa y descpaga
		img = ".employed_0_1.png";
		imagenes.add(Config.config_cdn_base_url + img);
			
		//Equilibrado
		img = prefix +".employed_1_1_"+ idc +".png";
		imagenes.add(Config.config_cdn_base_url + img);
			
		//compensa y paga
		img = prefix +".employed_2_1.png";
		imagenes.add(Config.config_cdn_base_url + img);
			
		//Todas las camisetas
		for(int i=1; i<=8; i++){
			img = prefix +".shirt_"+i+".png";
			imagenes.add(Config.config_cdn_base_url + img);
		}
		
		//Todos logos de nivel
		for(int i=1; i<=50; i++){
			img = prefix +".icon_level"+i+".png";
			imagenes.add(Config.config_cdn_base_url + img);
		}
		
		//Blindaje
		img = prefix +".boxshield_mega.png";
		imagenes.add(Config.config_cdn_base_url + img);
		for(int i=1;i<=6;i++){
			img = prefix +".boxshield_pack"+i+".png";
			imagenes.add(Config.config_cdn_base_url + img);
		}
		
		//Equipación
		for(int i=1;i<=8;i++){
			img = prefix +".directiva_equipamiento.imagen."+i+".jpg";
			imagenes.add(Config.config_cdn_base_url + img);
		}
		
		//Fases
		for(int i=1;i<=8;i++){
			img = prefix +".directiva_general.imagen."+i+".jpg";
			imagenes.add(Config.config_cdn_base_url + img);
		}
		
		imagenes.add(Config.config_cdn_base_url + ".img_tienda_default.jpg");
		
		// Its length is the total that updateProgress divides 100 by.
		final String[] arrayImagenes = imagenes.toArray(new String[imagenes.size()]);

		// The same callback runs for each finished or failed image, so the bar advances even when
		// downloads fail.
		Runnable callbackFailOrComplete = new Runnable() {
			@Override
			public void run(){
				updateProgress(arrayImagenes.length, pb, tvProgreso, onEnd);
			}
		};
		// Each completion or failure of an image in the list calls callbackFailOrComplete.
		ImageDownloader.downloadImagenes(arrayImagenes, callbackFailOrComplete);
	}
	
	/**
	 * Each call adds ceil(100/total). For example, 53 players give total 141 and a step of 1;
	 * total 88 gives 2. ProgressBar clamps values past its max of 100. The call that brings the
	 * bar to 100, and each later call, sets 100 and runs onEnd; the caller's finished flag absorbs
	 * the repeats.
	 */
	private static void updateProgress(int total, ProgressBar pb, TextView tvProgreso, Runnable onEnd){
		// The bar itself holds the running count, so no separate counter is kept.
		int progreso = pb.getProgress();
		if(progreso < 100){
			// Rounding up can reach 100 before every image is done. With a total of 88 the step is
			// 2, so 50 callbacks fill the bar, leaving 38 callbacks still to arrive.
			progreso += (int)Math.ceil(100.0/total);
			pb.setProgress(progreso);
			tvProgreso.setText(progreso +" %");
			Functions.myLog("devlog2", progreso +" %");
		}
		// With a total of 141 the step is 1, so the 100th callback reaches 100 and each of the
		// remaining 41 reruns onEnd.
		if(progreso >= 100){
			pb.setProgress(100);
			tvProgreso.setText("100 %");
			if(onEnd != null)
				onEnd.run();
		}
	}
}
