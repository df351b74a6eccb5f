/*
 * Builds and shows a full-screen player profile card for one player and franchise. It fills the
 * card's views from a Jugador and colours them with the franchise's main colour. Depending on the
 * card type it adds a value/bonus panel, an auction panel, a release panel and a recent-games
 * chart with a per-game breakdown. show() inflates the card, fills the header, delegates to
 * loadPlayerValue and loadPlayerStats, plays the slide-in animation and hands the view to the
 * fragment's layer host. Two static fields, animating and last_game_opened, are shared by every
 * card's click handlers to block clicks while a stats panel animates and to remember the selected
 * game.
 */
package com.fennenex.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.utils.UnitLocale;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.FichaJugadorStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FichaJugador {

	// stat types
	static int STAT_TYPE_SEASSON = 1;
	static int STAT_TYPE_GAME = 2;
	static int STAT_TYPE_CAREER = 3;

	// QB
	static int MAX_COMPLETION_PERCENTAGE = 100;
	/**
	 * Each MAX_* value is the denominator in fillGameStat's bar width, width = available width ×
	 * pts / max. With MAX_PASSING_YARDS = 300 and 150 points, the bar fills half the track.
	 */
	static int MAX_PASSING_YARDS = 300;
	static int MAX_RUSHING_YARDS_QB = 30;
	static int MAX_TOUCHDOWNS_QB = 300;
	static int MAX_SACKS_QB = -15;
	static int MAX_INTERCEPTIONS_QB = -90;
	// OL
	static int MAX_PLAYTIME_PERCENTAGE = 100;
	static int MAX_WEIGHT = 340;
	static int MAX_SACKS_ALLOWED = 150;
	static int MAX_TOUCHDOWNS_OL = 120;
	// RB and WR
	static int MAX_RUSHING_YARDS_BR = 50;
	static int MAX_RECEPTIONS = 60;
	static int MAX_RECEPTION_YARDS = 100;
	static int MAX_FUMBLES = 60;
	static int MAX_TOUCHDOWNS_BR = 180;
	// DEFENSIVES
	static int MAX_TACKLES = 300;
	static int MAX_TACKLES_ASSIST = 100;
	static int MAX_SACKS_DLLBDB = 150;
	static int MAX_FORCED_FUMBLES = 200;
	static int MAX_INTERCEPTIONS_DLBLDB = 300;
	static int MAX_DEFENSIVE_TOUCHDOWNS = 120;
	// KICKERS
	static int MAX_FIELD_GOALS = 360;
	static int MAX_FIELD_GOALS_MISS = 30;
	static int MAX_EXTRA_POINTS = 120;
	static int MAX_EXTRA_POINTS_MISS = 10;

	/**
	 * Card types passed as tipo to show(); each selects which extra panels are built below the
	 * header.
	 */
	public static int FICHA_JUGADOR_NORMAL = 1;
	public static int FICHA_JUGADOR_SUBASTA = 2;
	public static int FICHA_JUGADOR_PLANTILLA = 3;
	public static int FICHA_JUGADOR_LIMITED = 4;

	/**
	 * Shared by all cards: set true when a stats panel starts expanding or collapsing and cleared
	 * when that animation ends; the click handlers in loadPlayerStats ignore taps while it is
	 * true.
	 */
	private static boolean animating = false;
	/**
	 * Index into the player's info array of the game whose breakdown the expand button opens.
	 * loadPlayerStats sets it to the last entry, and tapping a chart label replaces it.
	 */
	private static int last_game_opened = -1;

	/**
	 * Returns the inflated card, already handed to cf.miInterfaz.setLayer, or null if inflation
	 * failed. cf must already have a view, because its context is taken from cf.getView().
	 */
	public static View show(final int id_franquicia, final int tipo,
			final Jugador j, final CommonFragment cf) {
		// Digit images indexed 0 to 9; each of the two shirt-number digits is drawn by picking the
		// entry at its numeric value.
		int dorsales[] = { R.drawable.ff_playerprofile_player_0,
				R.drawable.ff_playerprofile_player_1,
				R.drawable.ff_playerprofile_player_2,
				R.drawable.ff_playerprofile_player_3,
				R.drawable.ff_playerprofile_player_4,
				R.drawable.ff_playerprofile_player_5,
				R.drawable.ff_playerprofile_player_6,
				R.drawable.ff_playerprofile_player_7,
				R.drawable.ff_playerprofile_player_8,
				R.drawable.ff_playerprofile_player_9 };
		// Height as a two-element array read as feet then inches: {6, 2} is shown as 6' 2''.
		final Context ctx = cf.getView().getContext();
		final int[] alturaPies = j.getAlturaPies();
		// Inflated with no parent; the card is attached only at the end, through setLayer.
		final View vFichaJugador = Layer.inflar(ctx, R.layout.inc_ficha_jugador,
															null, false);
		if (vFichaJugador == null) {
			return null;
		}

		// Main colour of the franchise, reused for labels and for the total value.
		int teamcolor = Functions.getColorPrincipalTeam(id_franquicia);

		// The layout resource id is reused as the view id so that
		// removeLayerById(R.layout.inc_ficha_jugador) can find and remove this card later.
		vFichaJugador.setId(R.layout.inc_ficha_jugador);
		vFichaJugador.setAnimation(AnimationUtils.loadAnimation(ctx, R.anim.fade_in_quick));

		// INFORMACION GENERAL
		vFichaJugador.findViewById(R.id.inc_ficha_jugador_rl_info).setBackgroundColor(Functions.getColorPrincipalTeam(id_franquicia));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_nombre)).setText(j.getNombre().toUpperCase());
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_apellido)).setText(j.getApellido().toUpperCase());
		((ImageView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_pos)).setImageResource(Functions.getIdImgPosPlayer(j.getPosicion()));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_exp)).setText(Lang.get("ficha_jugador", "anyos_experiencia").replace("$$$", j.getAnyosPro() + ""));
		// Positions 1 and 7 hide the detailed-position text; every other position shows
		// getPosicionReal().
		if (j.getPosicion() == 1 || j.getPosicion() == 7) {
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_posreal)).setVisibility(View.GONE);
		} else {
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_posreal)).setText(j.getPosicionReal());
		}
		// Imperial locales get feet/inches and pounds; every other locale gets metres and
		// kilograms from the player's own conversions.
		if ( UnitLocale.getDefault() == UnitLocale.Imperial ) {
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_height)).setText(alturaPies[0] + "' " + alturaPies[1] + "''");
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_weight)).setText(j.getPesoLbs() + " LBS");
		} else {
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_height)).setText(j.getStringAlturaMetros() + "M");
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_weight)).setText(j.getPesoKg() + "KG");
		}
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_city)).setText(j.getSchool().toUpperCase());
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_date_born)).setText(j.getNacimientoString() + " " + Lang.get("ficha_jugador", "anyos_edad").replace("$$$", Functions.calcularEdad(j.getNacimiento()) + "").toUpperCase());

		// altura y peso
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_height_lbl)).setText("[" + Lang.get("ficha_jugador", "altura") + "]");
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_height_lbl)).setTextColor(teamcolor);
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_weight_lbl)).setText("[" + Lang.get("ficha_jugador", "peso") + "]");
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_weight_lbl)).setTextColor(teamcolor);

		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_total_value)).setText("" + j.getTotal_fantasy());
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_total_value)).setTextColor(teamcolor);

		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_fp)).setText("" + j.getPtos_fantasy());

		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_level)).setText("" + j.getNivel_fantasy());
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_training)).setText("" + j.getEf_fantasy());
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_equipment)).setText("" + j.getVg_fantasy());

		// dorsal
		((ImageView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_dorsal1)).setImageResource(dorsales[Integer.parseInt(j.getDorsalString().charAt(0) + "")]);
		((ImageView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_dorsal2)).setImageResource(dorsales[Integer.parseInt(j.getDorsalString().charAt(1) + "")]);

		// descripcion de la zona flekys
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_value)).setText(Lang.get("ficha_jugador", "player_value"));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_fp)).setText(Lang.get("puntos","ptos_fantasy"));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_level)).setText(Lang.get("ficha_jugador", "bonus_nivel").replace("$$$", j.getNivel()+""));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_training)).setText(Lang.get("ficha_jugador", "bonus_entrenamiento"));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_texto_equipment)).setText(Lang.get("ficha_jugador", "bonus_equipamiento"));

		// foto zona flekys
		ImageView ivLvl = (ImageView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_nivel);
		// The level image is requested by URL built from the CDN base, the device type and the
		// player's level; the same ImageView is passed again to setImagePlayerLevel below.
		ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + ".icon_level" + j.getNivel() + ".png", ivLvl);

		View jugador = vFichaJugador.findViewById(R.id.inc_jugador);

		// Loads the player's kit/skin into the included player view for this franchise.
		DownloadSkinPlayer.setSkinJugador(jugador, j.getIdJugador(), id_franquicia);
		ImageDownloader.setImagePlayerLevel(((ImageView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_nivel)), j.getNivel());

		Functions.setShieldTeam(id_franquicia, (ImageView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_logo), ctx);

		// Close button: reverses the entrance. The extra panel slides up and fades, then the
		// flekys zone and the header slide left by the header's width one after another. Only when
		// the last animation ends is the card removed from the layer host.
		vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_cerrar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final View v1 = vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_rl_info);
				final View v2 = vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_ll_zona_flekys);
				final View v3 = vFichaJugador
						.findViewById(R.id.inc_ficha_jugador_ll_more);

				// Posted so the extra panel has been laid out and getHeight()/getWidth() return
				// real sizes for the animation distances.
				v3.post(new Runnable() {
					@Override
					public void run() {
						v3.setVisibility(View.GONE);
						new SimpleAnimation()
								.setDurationDefault(200)
								.newAnimation(v3, "translationY", 0,
										-v3.getHeight()).addAnimation("alpha", 1, 0).playWithLast()
								.newAnimation(v2, "translationX", 0, -v1.getWidth()).playAfterLast()
								.newAnimation(v1, "translationX", 0, -v1.getWidth()).playAfterLast()
								.addListener(new Runnable() {
									@Override
									public void run() {
										// Removal waits for this end listener, so the card stays
										// on screen until the exit animation has finished.
										cf.miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
									}
								}, false).start();
					}
				});
			}
		});

		//A\u00F1adimos las stats y los datos de fantasy football
		if(tipo==FICHA_JUGADOR_NORMAL) {
			// Normal cards show the value panel with the add-training/add-equipment shortcuts
			// enabled, then the recent-games stats.
			loadPlayerValue(cf, vFichaJugador, j, id_franquicia, true);
			loadPlayerStats(ctx, vFichaJugador, j, id_franquicia);
		} else if(tipo==FICHA_JUGADOR_LIMITED) {
			// Limited cards get the same panels but with allowAdd false, so neither add shortcut
			// can appear.
			loadPlayerValue(cf, vFichaJugador, j, id_franquicia, false);
			loadPlayerStats(ctx, vFichaJugador, j, id_franquicia);
		} else if(tipo==FICHA_JUGADOR_SUBASTA) {

        	// Auction cards skip loadPlayerValue, so the bonus-circles expander is hidden because
        	// nothing would wire it.
        	vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_expand_circles).setVisibility(View.GONE);
        	LayoutInflater inflate = LayoutInflater.from(ctx);

        	// inflate(resource, root) with a non-null root attaches the auction layout to the
        	// extra panel directly and returns that parent.
        	inflate.inflate(R.layout.inc_ficha_jugador_fichajes, (LinearLayout)vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_more));
        	//Si es limitado
			if (j.isLimitado()) {
				// Limited players cannot be bid on: the bid section is hidden. The time field
				// shows a countdown to auction end when a limited date is set (non-zero),
				// otherwise the number of units left.
				vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_ll_fichar).setVisibility(View.GONE);
				if (j.getFecha_limited() != 0) {
					((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades)).setText(Functions.getAuctionSecsChrono(j.getFin_subasta()));
				} else {
					((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades)).setText(j.getUnidades() + " " + Lang.get("comun", "unidades"));
				}
			} else {
				//Lang of auction
				((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_tu_oferta)).setText(Lang.get("subasta", "tu_oferta"));
		    	((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_elige_metodo)).setText(Lang.get("subasta", "elige_metodo"));
		    	((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_pujar)).setText(Lang.get("subasta", "pujar"));
		    	((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_banco)).setText(Lang.get("seccion", "banco"));
		    	((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_presupuesto)).setText(Lang.get("comun", "cash"));
		    	((TextView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_banco_pujar)).setText(Lang.get("subasta", "pujar"));
		    	((TextView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_presupuesto_pujar)).setText(Lang.get("subasta", "pujar"));
		    	((TextView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_tienes_banco)).setText(Lang.get("comun", "tienes").toUpperCase());
		    	((TextView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_tienes_presupuesto)).setText(Lang.get("comun", "tienes").toUpperCase());
		    	((TextView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tienes_banco)).setText(Functions.formatearNumero(Usuario.getInstance().getBanco()));
		    	((TextView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tienes_pres)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
		    	((TextView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_puja_banco)).setText(Config.config_coste_puja_subastas+"");
		    	((TextView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_puja_pres)).setText(Config.config_coste_puja_subastas+"");

		    	((TextView) vFichaJugador.findViewById(R.id.item_ficha_jugador_fichajes_tv_coste)).setText(Functions.formatearNumero(j.getPrecio_siguiente()));

				((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_termina_en)).setText(Lang.get("subasta", "subasta_termina_en").toUpperCase());
				// The payment-method chooser (bank or budget) starts hidden; tapping the bid text
				// reveals it.
				vFichaJugador.findViewById(R.id.inc_ficha_jugador_subastas_ll_elige_metodo).setVisibility(View.GONE);
				((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades)).setText(Functions.getAuctionSecsChrono(j.getFin_subasta()));
				
			}
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_compra_ya)).setText(Lang.get("subasta", "compra_ya_por"));
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_coste_compra_ya)).setText(j.getEscudos()+" "+Lang.get("comun", "escudos"));

			//Eventos de clic
			vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_pujar).setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			// Swaps the bid button for the chooser and plays an expand-from-top animation
        			// on the chooser.
        			vFichaJugador.findViewById(R.id.inc_ficha_jugador_subastas_ll_elige_metodo).setVisibility(View.VISIBLE);
            		vFichaJugador.findViewById(R.id.inc_ficha_jugador_fichajes_tv_texto_pujar).setVisibility(View.GONE);

            		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.expand_from_top_alpha);
                	vFichaJugador.findViewById(R.id.inc_ficha_jugador_subastas_ll_elige_metodo).setAnimation(anim);
        		}
        	});

			// Auction cards still get the recent-games chart below the auction block, because both
			// are added to the same extra panel.
			loadPlayerStats(ctx, vFichaJugador, j, id_franquicia);

        }else if(tipo==FICHA_JUGADOR_PLANTILLA) {
			// Squad cards show the value panel without add shortcuts and append a release section.
			loadPlayerValue(cf, vFichaJugador, j, id_franquicia, false);

        	// Inflated with attachToRoot false so the parent only supplies layout params; the view
        	// is added by hand with addView after its texts and listener are set.
        	final View vDespedir = Layer.inflar(ctx, R.layout.inc_ficha_jugador_despedir, (LinearLayout)vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_more), false);
			if (vDespedir != null) {
				((TextView) vDespedir.findViewById(R.id.inc_ficha_jugador_despedir_tv_despedir)).setText(Lang.get("ficha_equipo", "vender"));
				((TextView) vDespedir.findViewById(R.id.inc_ficha_jugador_despedir_tv_descripcion)).setText(Lang.get("ficha_equipo", "recupera_ficha").replace("$$$", j.getNombre() + " " + j.getApellido()));

				// Selling is delegated to the fragment, which receives this card's layer id so it
				// can close the card.
				vDespedir.findViewById(R.id.inc_ficha_jugador_despedir_tv_despedir).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cf.venderJugador(R.layout.inc_ficha_jugador, j);
					}
				});
			
				((LinearLayout) vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_more)).addView(vDespedir);
			}
			
			//Cargamos los datos del jugador
			loadPlayerStats(ctx, vFichaJugador, j, id_franquicia);
        }
        
        // Entrance animation: the header slides in from the right by its own width, then the
        // flekys zone, then the extra panel drops from above by its own height. Each step is
        // chained with playAfterLast, and the later views start invisible until their turn.
        final View v1 = vFichaJugador.findViewById(R.id.inc_ficha_jugador_rl_info);
        final View v2 = vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_zona_flekys);
        final View v3 = vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_more);
        v3.post(new Runnable() {
			@Override
			public void run() {
		        // Hidden first and then animated in from its measured height; the post makes sure
		        // that height is known.
		        v3.setVisibility(View.GONE);
		        new SimpleAnimation()
		        	.setDurationDefault(200)
		        	.newAnimation(v1, "translationX", v1.getWidth(), 0)
		        	.newAnimation(v2, "translationX", v1.getWidth(), 0).playAfterLast()
					.setVisibilityInitial(View.INVISIBLE)
		        	.newAnimation(v3, "translationY", -v3.getHeight(), 0).playAfterLast()
					.setVisibilityInitial(View.INVISIBLE)
		        	.start();
				// Keeps the header and flekys zone drawn above the extra panel while it slides
				// down from behind them.
				v1.bringToFront();
				v2.bringToFront();
			}
		});

		// The card becomes visible only here, after all panels and listeners are built.
		cf.miInterfaz.setLayer(vFichaJugador);

		return vFichaJugador;
	}
	

	/**
	 * Fills the value/bonus area colours and wires its shortcuts. With allowAdd false, both "add"
	 * links stay hidden whatever the player's state. The expand listener at the end toggles the
	 * bonus circles and grows or shrinks the shield.
	 */
	private static void loadPlayerValue(final CommonFragment cf, final View vFichaJugador, final Jugador j, final int id_franquicia, boolean allowAdd) {
		TextView tvAddTrain = (TextView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_add_train);
		TextView tvAddEquip = (TextView)vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_add_equip);

		// Both shortcuts start hidden; the checks below make visible only those that apply.
		tvAddTrain.setVisibility(View.GONE);
		tvAddEquip.setVisibility(View.GONE);

		if (allowAdd) {
			tvAddEquip.setText(Lang.get("ficha_jugador", "anyadir"));
			tvAddTrain.setText(Lang.get("ficha_jugador", "anyadir"));

			// The training shortcut appears only when the player is not already training and his
			// state is neither 3 nor 5.
			if (j.getEstadoJugador() != 3 && !j.isEntrenando() && j.getEstadoJugador() != 5) {
				tvAddTrain.setVisibility(View.VISIBLE);
				tvAddTrain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The card is removed and the current fragment finished before switching,
						// so the training screen opens with this player passed in its arguments
						// under PLAYER_TO_ADD.
						cf.miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
						cf.miInterfaz.finishFragment();
						Entrenamiento	entrenamiento = new Entrenamiento();
						Bundle			bundle = new Bundle();
						bundle.putParcelable(Entrenamiento.PLAYER_TO_ADD, j);
						entrenamiento.setArguments(bundle);
						cf.miInterfaz.cambiarDeFragment(entrenamiento);
					}
				});
			}
		}

		// Every value text is first set to the muted colour; totals, fantasy points and each bonus
		// above zero are then recoloured with the team colour, so zero bonuses stay muted.
		int disabledColor = Color.parseColor("#6F6D6E");
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_total_value)).setTextColor(disabledColor);
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_level)).setTextColor(disabledColor);
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_training)).setTextColor(disabledColor);
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_equipment)).setTextColor(disabledColor);
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_total_value)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));

		((ImageView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_circulo_fp_color)).setColorFilter(Functions.getColorPrincipalTeam(id_franquicia));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_fp)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));

		// A level bonus above zero colours its circle and number; zero or negative leaves them
		// muted.
		if (j.getNivel_fantasy() > 0) {
			((ImageView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_circulo_level_color)).setColorFilter(Functions.getColorPrincipalTeam(id_franquicia));
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_level)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		}

		if (j.getEf_fantasy() > 0) {
			((ImageView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_circulo_training_color)).setColorFilter(Functions.getColorPrincipalTeam(id_franquicia));
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_training)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		}

		// A positive equipment bonus is coloured. Otherwise, and only when allowAdd is true, the
		// shortcut to the shop is offered instead.
		if (j.getVg_fantasy() > 0) {
			((ImageView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_circulo_equipment_color)).setColorFilter(Functions.getColorPrincipalTeam(id_franquicia));
			((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_equipment)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		} else if (allowAdd) {
			tvAddEquip.setVisibility(View.VISIBLE);
			tvAddEquip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cf.miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
					cf.miInterfaz.cambiarDeFragment(new Tienda());
				}
			});
		}

		// Shield heights in pixels for the collapsed (40dp) and expanded (80dp) states, converted
		// through the device's resources.
		final int shieldClosedH = (int) vFichaJugador.getResources().getDimension(R.dimen._40dp);
		final int shieldOpenedH = (int) vFichaJugador.getResources().getDimension(R.dimen._80dp);
		final View vExpand = vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_expand_circles);
		View.OnClickListener onClickListener = new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		// Opening: show the circles and their background with an expand animation, grow
        		// the shield from closed to open height and rotate the expander 45°. Closing runs
        		// the same steps in reverse.
        		if (vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_circulos).getVisibility() != View.VISIBLE) {
        			vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_circulos).setAnimation(AnimationUtils.loadAnimation(cf.getActivity(), R.anim.expand_from_top_alpha));
        			vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_circulos).setVisibility(View.VISIBLE);
                	vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_circulos_bg).setAnimation(AnimationUtils.loadAnimation(cf.getActivity(), R.anim.expand_from_top_alpha));
                	vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_circulos_bg).setVisibility(View.VISIBLE);
                	new SimpleAnimation()
                		.newAnimation(vFichaJugador.findViewById(R.id.inc_ficha_jugador_fl_shield), "height", shieldClosedH, shieldOpenedH).start();
                	new SimpleAnimation().newAnimation(vExpand, "rotation", 0, 45).start();
        		} else {
        			// One contract animation is shared by the circles and their background; its
        			// end listener hides both.
        			Animation anim = AnimationUtils.loadAnimation(cf.getActivity(), R.anim.contra_from_top_alpha);
        			vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_circulos).startAnimation(anim);
        			vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_circulos_bg).startAnimation(anim);
                	new SimpleAnimation()
            			.newAnimation(vFichaJugador.findViewById(R.id.inc_ficha_jugador_fl_shield), "height", shieldOpenedH, shieldClosedH).start();
                	new SimpleAnimation().newAnimation(vExpand, "rotation", 45, 0).start();
                    // Views are set GONE only after the contract animation ends; hiding them
                    // earlier would cut the animation off.
                    anim.setAnimationListener(new Animation.AnimationListener() {
						@Override public void onAnimationStart(Animation animation) {}
						@Override public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
		        			vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_circulos).setVisibility(View.GONE);
		        			vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_circulos_bg).setVisibility(View.GONE);
						}
					});
        		}
        	}
		};
		// The expander icon and the whole value row share one listener, so tapping either toggles
		// the same state.
		vExpand.setOnClickListener(onClickListener);
		vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_value).setOnClickListener(onClickListener);
	}

	/**
	 * Collapses the stats panel by animating its height to 0, then restores the original height in
	 * the layout params before hiding it. This lets the next showGameStats measure the full height
	 * again.
	 */
	private static void hideGameStats(final View vStats) {
		final int h = vStats.getHeight();
   		// Raised before the animation; it is lowered only in the end listener, so taps during the
   		// collapse are ignored.
   		animating = true;
		new SimpleAnimation().newAnimation(vStats, "height", h, 0).addListener(new Runnable() {
			@Override
			public void run() {
				// Without this reset, the height would stay at 0 and the next expand would animate
				// from 0 to 0.
				vStats.getLayoutParams().height = h;
        		vStats.setVisibility(View.GONE);
           		animating = false;
			}
		}, false).start();
	}

	/**
	 * Expands the stats panel if it is hidden, then fills it with the breakdown of one game. Seven
	 * stat rows are reset, row 0 always shows the result and the remaining rows depend on
	 * position. The title text is chosen by the entry's type: season and game types append
	 * titulo2, career has no suffix, and other types leave the title as it was.
	 */
	private static void showGameStats(final View vStats, final Jugador j, final int game_index, final int id_franquicia) {
		// Expects a JSON object at game_index in the player's info array; missing fields read as 0
		// or an empty string through optInt/optString.
		JSONObject game_info = j.getInfo().optJSONObject(game_index);

		// Only a hidden panel is animated. If it is already shown, the rows are just refilled in
		// place.
		if ( !vStats.isShown() ) {
	   		animating = true;
       		vStats.setVisibility(View.VISIBLE);
       		// Made visible first and animated on the next frame, after layout has given it a
       		// height to grow to.
       		vStats.post(new Runnable() {
				@Override
				public void run() {
		    		new SimpleAnimation().newAnimation(vStats, "height", 0, vStats.getHeight()).addListener(new Runnable() {
						@Override
						public void run() {
			           		animating = false;
						}
					}, false).start();
				}
			});
		}

		int statsViewsIds[] = {
			R.id.inc_recent_games_inc_stat1,
			R.id.inc_recent_games_inc_stat2,
			R.id.inc_recent_games_inc_stat3,
			R.id.inc_recent_games_inc_stat4,
			R.id.inc_recent_games_inc_stat5,
			R.id.inc_recent_games_inc_stat6,
			R.id.inc_recent_games_inc_stat7
		};
		View statsViews[] = new View[statsViewsIds.length];

		// All seven rows start GONE; fillGameStat makes each row it fills visible again, so unused
		// rows for a position stay hidden.
		for (int i = 0; i < statsViews.length; i++) {
			statsViews[i] = vStats.findViewById(statsViewsIds[i]);
			statsViews[i].setVisibility(View.GONE);
		}

		// type decides the title and the OL play-time mapping below; total is shown as the overall
		// performance number.
		int type = game_info.optInt("tipo");
		int total = game_info.optInt("total");

		
		// Row 0 is the match result for every position, measured against a fixed maximum of 100.
		fillGameStat(statsViews[0], id_franquicia, 100, Lang.get("ficha_jugador", "victoria"), game_info.optInt("m_result"), game_info.optInt("m_result_pts"));

		// The rows used depend on the position: QB fills rows 1 to 6, OL rows 1 to 4, position 3
		// rows 1 to 5, kickers rows 1 to 4, and every other position the six defensive rows.
		switch (j.getPosicion()) {
		case 1: // QB
			fillGameStat(statsViews[1], id_franquicia, MAX_COMPLETION_PERCENTAGE, Lang.get("ficha_jugador", "porcentaje_comple"), game_info.optInt("m_pass_perc"), game_info.optInt("m_pass_perc_pts"));
			fillGameStat(statsViews[2], id_franquicia, MAX_PASSING_YARDS, Lang.get("ficha_jugador", "yardas_pase"), game_info.optInt("m_pass_yds"), game_info.optInt("m_pass_yds_pts"));
			fillGameStat(statsViews[3], id_franquicia, MAX_RUSHING_YARDS_QB, Lang.get("ficha_jugador", "yardas_avance"), game_info.optInt("m_rush_yds"), game_info.optInt("m_rush_yds_pts"));
			fillGameStat(statsViews[4], id_franquicia, MAX_TOUCHDOWNS_QB, Lang.get("ficha_jugador", "touchdowns"), game_info.optInt("m_td"), game_info.optInt("m_td_pts"));
			fillGameStat(statsViews[5], id_franquicia, MAX_SACKS_QB, Lang.get("ficha_jugador", "sacks"), game_info.optInt("m_sk"), game_info.optInt("m_sk_pts"));
			fillGameStat(statsViews[6], id_franquicia, MAX_INTERCEPTIONS_QB, Lang.get("ficha_jugador", "intercepcion"), game_info.optInt("m_int"), game_info.optInt("m_int_pts"));
			break;
		case 2: // OL
			// For per-game entries the play-time field is a code: 1 maps to 50, 2 to 100 and
			// anything else to 0. For other types the stored number is shown as is.
			fillGameStat(statsViews[1], id_franquicia, MAX_PLAYTIME_PERCENTAGE, Lang.get("ficha_jugador", "porcentaje_tiempo_juego"), type == STAT_TYPE_GAME ? ( game_info.optInt("m_playt_perc") == 1 ? 50 : ( game_info.optInt("m_playt_perc") == 2 ? 100 : 0 ) ) : game_info.optInt("m_playt_perc"), game_info.optInt("m_playt_perc_pts"));
			fillGameStat(statsViews[2], id_franquicia, MAX_WEIGHT, Lang.get("ficha_jugador", "peso"), game_info.optInt("nflpa_peso"), game_info.optInt("nflpa_peso_pts"));
			fillGameStat(statsViews[3], id_franquicia, MAX_SACKS_ALLOWED, Lang.get("ficha_jugador", "sacks"), game_info.optInt("m_sk"), game_info.optInt("m_sk_pts"));
			fillGameStat(statsViews[4], id_franquicia, MAX_TOUCHDOWNS_OL, Lang.get("ficha_jugador", "touchdowns"), game_info.optInt("m_td"), game_info.optInt("m_td_pts"));
			break;
		case 3:
			fillGameStat(statsViews[1], id_franquicia, MAX_RUSHING_YARDS_BR, Lang.get("ficha_jugador", "yardas_avance"), game_info.optInt("m_rush_yds"), game_info.optInt("m_rush_yds_pts"));
			fillGameStat(statsViews[2], id_franquicia, MAX_RECEPTIONS, Lang.get("ficha_jugador", "recepciones"), game_info.optInt("m_rec"), game_info.optInt("m_rec_pts"));
			fillGameStat(statsViews[3], id_franquicia, MAX_RECEPTION_YARDS, Lang.get("ficha_jugador", "yardas_recepcion"), game_info.optInt("m_rec_yds"), game_info.optInt("m_rec_yds_pts"));
			fillGameStat(statsViews[4], id_franquicia, MAX_FUMBLES, Lang.get("ficha_jugador", "fumbles"), game_info.optInt("m_fum"), game_info.optInt("m_fum_pts"));
			fillGameStat(statsViews[5], id_franquicia, MAX_TOUCHDOWNS_BR, Lang.get("ficha_jugador", "touchdowns"), game_info.optInt("m_td"), game_info.optInt("m_td_pts"));
			break;
		case 7: // kicker
			fillGameStat(statsViews[1], id_franquicia, MAX_FIELD_GOALS, Lang.get("ficha_jugador", "gol_campo"), game_info.optInt("m_fg_t"), game_info.optInt("m_fg_t_pts"));
			fillGameStat(statsViews[2], id_franquicia, MAX_FIELD_GOALS_MISS, Lang.get("ficha_jugador", "gol_campo_perdido"), game_info.optInt("m_fg_miss"), game_info.optInt("m_fg_miss_pts"));
			fillGameStat(statsViews[3], id_franquicia, MAX_EXTRA_POINTS, Lang.get("ficha_jugador", "puntos_extra"), game_info.optInt("m_xp_t"), game_info.optInt("m_xp_t_pts"));
			fillGameStat(statsViews[4], id_franquicia, MAX_EXTRA_POINTS_MISS, Lang.get("ficha_jugador", "puntos_extra_perdidos"), game_info.optInt("m_xp_miss"), game_info.optInt("m_xp_miss_pts"));
			break;
		// Every position not matched above is treated as defensive and shows tackles, assisted
		// tackles, sacks, forced fumbles, interceptions and defensive touchdowns.
		default:
			fillGameStat(statsViews[1], id_franquicia, MAX_TACKLES, Lang.get("ficha_jugador", "placajes"), game_info.optInt("m_tkl"), game_info.optInt("m_tkl_pts"));
			fillGameStat(statsViews[2], id_franquicia, MAX_TACKLES_ASSIST, Lang.get("ficha_jugador", "placaje_asistencia"), game_info.optInt("m_tkl_ast"), game_info.optInt("m_tkl_ast_pts"));
			fillGameStat(statsViews[3], id_franquicia, MAX_SACKS_DLLBDB, Lang.get("ficha_jugador", "sacks"), game_info.optInt("m_sk"), game_info.optInt("m_sk_pts"));
			fillGameStat(statsViews[4], id_franquicia, MAX_FORCED_FUMBLES, Lang.get("ficha_jugador", "fumbles_forzados"), game_info.optInt("m_ffmb"), game_info.optInt("m_ffmb_pts"));
			fillGameStat(statsViews[5], id_franquicia, MAX_INTERCEPTIONS_DLBLDB, Lang.get("ficha_jugador", "intercepcion"), game_info.optInt("m_int"), game_info.optInt("m_int_pts"));
			fillGameStat(statsViews[6], id_franquicia, MAX_DEFENSIVE_TOUCHDOWNS, Lang.get("ficha_jugador", "touchdowns_defensivos"), game_info.optInt("m_td"), game_info.optInt("m_td_pts"));
			break;
		}
		
		// total
		if(type == STAT_TYPE_SEASSON) {
			((TextView) vStats.findViewById(R.id.inc_ficha_jugador_tv_titulostats)).setText(Lang.get("ficha_jugador", "media_puntos_temporada") + " " + game_info.optString("titulo2"));
		} else if(type == STAT_TYPE_GAME) {
			((TextView) vStats.findViewById(R.id.inc_ficha_jugador_tv_titulostats)).setText(Lang.get("ficha_jugador", "media_puntos_partidos") + " " + game_info.optString("titulo2"));
		} else if (type == STAT_TYPE_CAREER){
			((TextView) vStats.findViewById(R.id.inc_ficha_jugador_tv_titulostats)).setText(Lang.get("ficha_jugador", "media_puntos_carrera"));
		}

		((TextView) vStats.findViewById(R.id.inc_ficha_jugador_tv_est_total_texto)).setText(Lang.get("ficha_jugador", "rendimiento_total"));
		((TextView) vStats.findViewById(R.id.inc_ficha_jugador_tv_est_total_num)).setText(total + "");
	}

	/**
	 * Fills one stat row: name, raw value and points. The bar width is driven by pts, not value,
	 * as a fraction of max.
	 */
	public static void fillGameStat(final View v, final int id_franquicia, final int max, final String name, int value, final int pts) {
		v.setVisibility(View.VISIBLE);
		((TextView) v.findViewById(R.id.item_recent_games_stats_tv_name)).setText(name);
		((TextView) v.findViewById(R.id.item_recent_games_stats_tv_value)).setText(value + "");
		((TextView) v.findViewById(R.id.item_recent_games_stats_tv_total)).setText(pts + "");

		// Zero or positive points use the team colour for the number and the bar; negative points
		// use grey tones.
		if(pts >= 0) ((TextView) v.findViewById(R.id.item_recent_games_stats_tv_total)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		else ((TextView) v.findViewById(R.id.item_recent_games_stats_tv_total)).setTextColor(Color.GRAY);

		final View bar = v.findViewById(R.id.item_recent_games_stats_fl_barrita);
		final View bariv = v.findViewById(R.id.item_recent_games_stats_iv_barrita);

		if (pts >= 0) bariv.setBackgroundColor(Functions.getColorPrincipalTeam(id_franquicia));
		else bariv.setBackgroundColor(Color.parseColor("#525252"));

		// Posted so the track has been laid out and getWidth() is not 0.
		bariv.post(new Runnable() {
			@Override
			public void run() {
				float totalWidth = bariv.getWidth();
				// Fraction of the track the bar should fill. With a 200px track, pts 60 and max
				// 120, the result is 200 × 0.5 = 100px, animated from the bar's current width.
				float finalWidth = totalWidth * (((pts * 1F) / max) * 1F);
				Functions.myLog("rowan", "FJBAR: " + name + " :: " + bar.getWidth() + " to " + finalWidth + " - " + pts + ", max : " + max);
				SimpleAnimation barAnim = new SimpleAnimation();
				barAnim.newAnimation(bar, "width", bar.getWidth(), finalWidth);
				barAnim.start();
			}
		});
	}

	/**
	 * Appends the recent-games block to the extra panel. It builds the chart from the player's
	 * info array and wires the expand button and chart labels to the shared stats panel. It also
	 * makes sure the info array exists before last_game_opened is derived from it.
	 */
	private static void loadPlayerStats(Context ctx, final View vFichaJugador, final Jugador j, final int id_franquicia) {
		LayoutInflater inflate = LayoutInflater.from(ctx);
		// Attached directly to the extra panel, so lookups on vFichaJugador below find the new
		// views.
		inflate.inflate(R.layout.inc_ficha_jugador_recent_games, (LinearLayout) vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_more));

		final View vStats = vFichaJugador.findViewById(R.id.inc_ficha_jugador_ll_stats);
		final View vExpand = vFichaJugador.findViewById(R.id.inc_ficha_jugador_iv_expand_stats);

		vExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are dropped while any stats panel animation is running, so show and hide
				// cannot overlap.
				if (!animating) {
					// Opening uses last_game_opened; after the icon turns, the outer scroll view
					// jumps to the bottom so the new panel is in view.
					if (!vStats.isShown()) {
						showGameStats(vStats, j, last_game_opened, id_franquicia);
						new SimpleAnimation().newAnimation(vExpand, "rotation", 0, 45)
								.addListener(new Runnable() {
									@Override
									public void run() {
									((android.widget.ScrollView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_sv_general)).fullScroll(ScrollView.FOCUS_DOWN);
									}
								}, false).start();
					} else {
						hideGameStats(vStats);
						new SimpleAnimation().newAnimation(vExpand, "rotation", 45, 0).start();
					}
				}
			}
		});

		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_last5)).setText(Lang.get("ficha_jugador", "ultimos_juegos"));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_last5)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_recent_titulo)).setText(Lang.get("ficha_jugador", "redimiento_vida_real"));
		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_games)).setText(Lang.get("ficha_jugador", "fecha"));

		try {
			// A missing info array is replaced with one placeholder entry holding a blank title
			// and a total of 0, so the chart and the index below have one game to work with.
			// org.json accepts the single-quoted text.
			if (j.getInfo() == null) {
				j.setInfo(new JSONArray());
				j.getInfo().put(new JSONObject("{'titulo':' ', 'total': 0}"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Defaults the selected game to the newest entry: with five entries, index 4.
		last_game_opened = j.getInfo().length() - 1;

		// statistics
		final FichaJugadorStats stats = (FichaJugadorStats) vFichaJugador.findViewById(R.id.inc_ficha_jugador_stats);
		// The chart is drawn from the same info array that showGameStats reads, so a label's index
		// points at the matching game object.
		stats.generate(j.getInfo(), Functions.getColorPrincipalTeam(id_franquicia));
		// After layout, the bar strip scrolls fully right so the most recent games are visible
		// first.
		stats.post(new Runnable() {
			@Override
			public void run() {
				HorizontalScrollView hsv = (HorizontalScrollView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_hsv_barras);
				if (hsv != null)
					hsv.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
		// Tapping a chart label selects that game, scrolls down to the panel (turning the expander
		// first if the panel was closed) and then shows its breakdown.
		stats.setOnLabelClick(new FichaJugadorStats.OnLabelClickListener() {
			@Override
			public void onClick(final int index) {
				if (!animating && vFichaJugador != null) {
					last_game_opened = index;

					// no anim if visible
					if (vStats.isShown()) {
						((ScrollView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_sv_general)).fullScroll(ScrollView.FOCUS_DOWN);
					} else {
						// Only the icon turn is animated here; showGameStats below expands the
						// panel itself.
						new SimpleAnimation().newAnimation(vExpand, "rotation", 0, 45)
											 .addListener(new Runnable() {
											 	@Override public void run() {
											 		((ScrollView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_sv_general)).fullScroll(ScrollView.FOCUS_DOWN);
											 	}
											 }, false)
											 .start();
					}

					// Runs whether or not the panel was open: an open panel is refilled for the
					// new index, a closed one is expanded and filled.
					showGameStats(vStats, j, index, id_franquicia);
				}
			}
		});

		((TextView) vFichaJugador.findViewById(R.id.inc_ficha_jugador_tv_media)).setText("" + stats.getAverage());
		((TextView) vStats.findViewById(R.id.inc_ficha_jugador_tv_est_total_num)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		((TextView) vStats.findViewById(R.id.inc_ficha_jugador_tv_est_total_texto)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		// The average comes from the chart after generate(), so this must stay below the generate
		// call; the lines that follow colour the stats panel's total, line and arrows with the
		// team colour.
		vStats.findViewById(R.id.inc_ficha_jugador_v_performance_line).setBackgroundColor(Functions.getColorPrincipalTeam(id_franquicia));
		((ImageView) vStats.findViewById(R.id.inc_ficha_jugador_iv_arrows)).setColorFilter(Functions.getColorPrincipalTeam(id_franquicia));
	}

}
