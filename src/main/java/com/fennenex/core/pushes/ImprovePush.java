/*
 * Shows an animated popup announcing that a roster player has improved, with the player's name,
 * level, improvement percentage and new fantasy value. A push bundle is resolved to a player and
 * handed to the second show, which inflates the layer, tags it with the popup id, attaches the
 * accept handler and queues the enter animation. Accepting plays the exit animation and removes
 * the layer by that same id once it ends, while at once moving the user to the MejorarJugador
 * screen, or refreshing it if it is already current.
 */
package com.fennenex.core.pushes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.core.MainActivity;
import com.fennenex.core.MejorarJugador;
import com.fennenex.core.Tienda;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

public class ImprovePush {
	public static void show(Bundle b, final MainActivity miInterfaz){
		if(b!=null){
			// tipoid becomes the popup view's id, so removeLayerById can later find this exact
			// layer.
			final int popupId = b.getInt("tipoid");
			final Jugador j = Usuario.getInstance().getJugadorPlantilla(b.getInt("id_jugador"));
			// A player id not found in the user's roster shows nothing; the popup reports the
			// player's current level.
			if(j!=null){
				show(j, j.getNivel(), popupId, miInterfaz);
			}
		}
	}
	/**
	 * Callable without a push: the caller supplies the level to display and the id to tag the
	 * layer with.
	 */
	public static void show(final Jugador j, final int level, final int popupId, final MainActivity miInterfaz){
		final View v = Layer.inflar(miInterfaz, R.layout.inc_alerta_push_entmej, null, false);
		// If inflation yields null, nothing is shown and no listener is attached.
		if(v!=null){
			Functions.myLog("dev","RUNNABLE: TERMINAR2.2");
			v.setId(popupId);
			// The fields below come from the player: the name is first initial plus upper-cased
			// surname, so Jo Lee gives "J. LEE"; the level text has its $$$ placeholder replaced
			// by level; the diff reads like "+12%".
			View inc_jugador_confirm = v.findViewById(R.id.inc_alerta_push_entmej_inc_jugador);
			DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j.getId(), Config.id_franquicia);
			((TextView)v.findViewById(R.id.inc_alerta_push_entmej_tv_playername)).setText(j.getNombre().charAt(0)+". "+j.getApellido().toUpperCase());
			((TextView)v.findViewById(R.id.inc_alerta_push_entmej_tv_subtitulo)).setText(Lang.get("notif_push", "mejora_ok").toUpperCase());
			((TextView)v.findViewById(R.id.inc_alerta_push_entmej_tv_aceptar)).setText(Lang.get("comun", "btn_aceptar"));
			((TextView)v.findViewById(R.id.inc_alerta_push_entmej_tv_level)).setText(Lang.get("mejorar", "level_up_player").replace("$$$", ""+level));
			((TextView)v.findViewById(R.id.inc_alerta_push_entmej_tv_diff)).setText("+"+j.getPct_nivel_mejora()+"%");
			((TextView)v.findViewById(R.id.inc_alerta_push_entmej_tv_value)).setText(Functions.formatearNumero(j.getNuevo_fantasy()));
			
			// The level badge URL joins the CDN base, the device type and the level, so level 4
			// ends in ".icon_level4.png".
			ImageDownloader.setImageCache(	Config.config_cdn_base_url+""+Config.device_type+".icon_level"+level
										+	".png", (ImageView)v.findViewById(R.id.inc_alerta_push_entmej_iv_level));
			v.findViewById(R.id.inc_alerta_push_entmej_tv_aceptar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					// Removal waits for the exit animation to finish, while the navigation below
					// runs immediately alongside it.
					showExitAnim(v, new Runnable(){
						@Override
						public void run(){
							miInterfaz.removeLayerById(popupId);
						}
					});
					FragmentManager fm = miInterfaz.getSupportFragmentManager();
					Fragment frg = fm.findFragmentById(miInterfaz.getCurrentPlaceHolder());
					// If the improve screen is already current, its views are cleared and its data
					// refilled in place instead of opening a second instance.
					if(frg instanceof MejorarJugador){
						final MejorarJugador mejorar = (MejorarJugador) frg;
						miInterfaz.removeAllViews();
						mejorar.fillData();
					}
					else{
						// Coming from Tienda, that fragment is finished and the views cleared
						// before switching to a fresh MejorarJugador.
						if(frg instanceof Tienda){
							miInterfaz.finishFragment();
							miInterfaz.removeAllViews();
						}
						miInterfaz.cambiarDeFragment(new MejorarJugador());
					}
				}
			});
			
			// The layer is attached before the post below so the view is laid out by the time the
			// animation reads its size.
			miInterfaz.setLayer(v);
			
			// Posting defers the enter animation until after layout, so getWidth and getHeight
			// return real sizes; read earlier they would be 0 and the offset-based animations
			// would start at their end positions.
			v.post(new Runnable(){
				@Override
				public void run() {
					showEnterAnim(v);
				}
			});
		}
	}

	/**
	 * Plays over a 500 ms default: the black backdrop slides right by the popup width while
	 * content, grid and level badge fade out, and the accept button drops 50 and fades; onEnd is
	 * registered as the animation's listener before start.
	 */
	private static void showExitAnim(View v, Runnable onEnd) {
		SimpleAnimation anim = new SimpleAnimation();
		anim.setDurationDefault(500);
		
		anim.newAnimation(v.findViewById(R.id.inc_alerta_push_entmej_v_black), "translationX", 0, v.getWidth());
		anim.newAnimation(v.findViewById(R.id.inc_alerta_push_entmej_ll_content), "alpha", 1, 0).playWithLast();
		anim.newAnimation(v.findViewById(R.id.inc_alerta_push_entmej_iv_grid1), "alpha", 1, 0).playWithLast();
		anim.newAnimation(v.findViewById(R.id.inc_alerta_push_entmej_iv_level), "alpha", 1, 0).playWithLast();
		anim.newAnimation(v.findViewById(R.id.inc_alerta_push_entmej_tv_aceptar), "translationY", 0, 50).setVisibilityInitial(View.INVISIBLE)
			.playWithLast().addAnimation("alpha", 1, 0).playWithLast();
		
		anim.addListener(onEnd, false);
		anim.start();
	}

	/**
	 * Builds a 700 ms entry from the popup's laid-out size: the backdrop rises from one full
	 * height below while the content drops from one height above, and the top line widens from 0
	 * to full width after a 200 ms delay.
	 */
	private static void showEnterAnim(final View v) {
		final View content = v.findViewById(R.id.inc_alerta_push_entmej_ll_content);
		final View contentUp = content.findViewById(R.id.inc_alerta_push_entmej_rl_contentup);
		
		SimpleAnimation anim = new SimpleAnimation();
		anim.setDurationDefault(700);
		
		anim.newAnimation(v.findViewById(R.id.inc_alerta_push_entmej_v_black), "translationY", v.getHeight(), 0);
		anim.newAnimation(content, "translationY", -v.getHeight(), 0).playWithLast();
		anim.newAnimation(content.findViewById(R.id.inc_alerta_push_entmej_v_linetop), "width", 0, v.getWidth())
			.playWithLast().setStartDelay(200);
		// The level badge starts at three times its size and bounces down to 1 while fading in,
		// chained with playAfterLast rather than playWithLast.
		anim.newAnimation(v.findViewById(R.id.inc_alerta_push_entmej_iv_level), "scaleXY", 3, 1).playAfterLast()
				.setInterpolator(SimpleAnimation.INTERPOLATOR_BOUNCE).setVisibilityInitial(View.INVISIBLE)
			.addAnimation("alpha", 0, 1).playWithLast();
		anim.newAnimation(v.findViewById(R.id.inc_alerta_push_entmej_tv_titulo), "translationY", -50, 0)
			.playWithLast().setVisibilityInitial(View.INVISIBLE).
			addAnimation("alpha", 0, 1).playWithLast();
		// The player frame grows in height from 0 to the _300dp dimension, which getDimension
		// returns in pixels.
		anim.newAnimation(contentUp.findViewById(R.id.inc_alerta_push_entmej_fl_jugador), "height", 0, v.getResources().getDimension(R.dimen._300dp))
			.playWithLast().setVisibilityInitial(View.INVISIBLE);
		// Both grid images slide down from one popup height above; the value blocks then fade or
		// slide in from 50 to the left, and the text lines and accept button fade in.
		anim.newAnimation(v.findViewById(R.id.inc_alerta_push_entmej_iv_grid1), "translationY", -v.getHeight(), 0)
			.playAfterLast().setVisibilityInitial(View.INVISIBLE);
		anim.newAnimation(contentUp.findViewById(R.id.inc_alerta_push_entmej_iv_grid2), "translationY", -v.getHeight(), 0)
			.playWithLast().setVisibilityInitial(View.INVISIBLE);
		anim.newAnimation(contentUp.findViewById(R.id.inc_alerta_push_entmej_ll_value), "alpha", 0, 1)
			.playWithLast().setVisibilityInitial(View.INVISIBLE);
		anim.newAnimation(contentUp.findViewById(R.id.inc_alerta_push_entmej_ll_valueright), "translationX", -50, 0)
			.playWithLast().setVisibilityInitial(View.INVISIBLE);
		anim.newAnimation(content.findViewById(R.id.inc_alerta_push_entmej_tv_level), "alpha", 0, 1)
			.setVisibilityInitial(View.INVISIBLE).playWithLast();
		anim.newAnimation(content.findViewById(R.id.inc_alerta_push_entmej_tv_subtitulo), "alpha", 0, 1)
			.setVisibilityInitial(View.INVISIBLE).playWithLast();
		anim.newAnimation(content.findViewById(R.id.inc_alerta_push_entmej_tv_playername), "alpha", 0, 1)
			.setVisibilityInitial(View.INVISIBLE).playWithLast();
		anim.newAnimation(v.findViewById(R.id.inc_alerta_push_entmej_tv_aceptar), "translationY", 50, 0).setVisibilityInitial(View.INVISIBLE)
			.playWithLast().addAnimation("alpha", 0, 1).playWithLast();
		anim.start();
	}
}
