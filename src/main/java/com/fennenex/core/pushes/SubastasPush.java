/*
 * Builds and shows the auction alert overlay on the main activity from a Bundle whose "estado"
 * value selects one of three layouts: a won bid ("OK"), a bid that was outbid ("KO"), or a player
 * sold to another manager ("OK2"). show inflates the layer, fills its texts, colours and skin from
 * the bundle, and wires the accept and cancel buttons. It then vibrates, attaches the layer with
 * setLayer and schedules an entry animation once the views have sizes. Every button first runs
 * showExit, and only that animation's end callback removes the layer and, for accept, moves to
 * another fragment.
 */
package com.fennenex.core.pushes;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.core.Alineacion;
import com.fennenex.core.MainActivity;
import com.fennenex.core.Subastas;
import com.fennenex.core.Tienda;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

public class SubastasPush 
{
	/**
	 * Builds an "OK" bundle with escudos set to true, so show treats the purchase as a won bid and
	 * picks the coins icon instead of the cash one. The amount is passed through as text because
	 * show parses "cantidad" itself.
	 */
	public static void showCoinsBuyed(Jugador j, MainActivity ma, String amount)
	{
		Bundle b = new Bundle();
		b.putString("jugador", j.getNombre());
		// Stored as a String because show reads it back with getString and Integer.parseInt; an
		// int put here would come back as null from getString.
		b.putString("id_jugador", j.getId()+"");
		b.putString("estado", "OK");
		b.putString("cantidad", amount);
		b.putBoolean("escudos", true);
		show(b, ma);
	}
	/**
	 * A null bundle does nothing. The keys "jugador", "id_jugador" and "estado" are read without
	 * checks in every case, and "cantidad" is read in all three branches. A missing or non-numeric
	 * id or amount throws NumberFormatException from Integer.parseInt. An "estado" outside
	 * OK/KO/OK2 skips all branches, so only the name, the skin and the cancel handler get set.
	 */
	public static void show(Bundle b, MainActivity ma)
	{
		if(b != null)
		{
			// Inflated with the activity's parent container but not attached (false); the view
			// only joins the screen later through ma.setLayer.
			View v = Layer.inflar(ma.getApplicationContext(), R.layout.inc_alerta_subastas, ma.getParentViewContainer(), false);
			if(v != null)
			{
				// The layout resource id is reused as the view id so that each
				// removeLayerById(R.layout.inc_alerta_subastas) below can find this layer. The two
				// values must stay the same.
				v.setId(R.layout.inc_alerta_subastas);
				((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_jugador)).setText(Lang.get("subasta", "jugador"));
				((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_nombre_jugador)).setText(b.getString("jugador").toUpperCase());
				DownloadSkinPlayer.setSkinJugador(v.findViewById(R.id.inc_alerta_subastas_rl_jugador), Integer.parseInt(b.getString("id_jugador")), Config.id_franquicia);
				
				// String.equals is called on the bundle value, so a bundle with no "estado" throws
				// before any branch runs.
				if(b.getString("estado").equals("OK"))
				{
					((ImageView)v.findViewById(R.id.inc_alerta_subastas_iv_bg)).setImageResource(R.drawable.ff_push_background_congrats);
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_titulo)).setText(Lang.get("comun", "enhorabuena"));
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_subtitulo)).setText(Lang.get("subasta", "ganado_puja").toUpperCase());
					
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_aceptar)).setText(Lang.get("seccion", "alineacion"));
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));

					// Each branch uses one accent colour for the title and both separator lines:
					// green for a win, orange for outbid, red for sold.
					int c = Color.parseColor("#4ACE99");
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_titulo)).setTextColor(c);
					v.findViewById(R.id.inc_alerta_subastas_v_jugador_line).setBackgroundColor(c);
					v.findViewById(R.id.inc_alerta_subastas_v_coste_line).setBackgroundColor(c);
					
					// On a won bid, accept leads to the lineup screen after the exit animation.
					v.findViewById(R.id.inc_alerta_subastas_tv_aceptar).setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View vv) 
						{
							showExit(v, new Runnable() 
							{
								@Override
								public void run() 
								{
									// The layer is removed first, then the current fragment
									// decides the navigation. If it is already Alineacion, nothing
									// else happens. If it is Tienda, the shop is finished and its
									// views cleared before switching.
									ma.removeLayerById(R.layout.inc_alerta_subastas);
									FragmentManager fm = ma.getSupportFragmentManager();
									Fragment frg = fm.findFragmentById(ma.getCurrentPlaceHolder());
									if(!(frg instanceof Alineacion))
									{
										if(frg instanceof Tienda)
										{
											ma.finishFragment();
											ma.removeAllViews();
										}
										ma.cambiarDeFragment(new Alineacion());
									}
								}
							});
						} 
					});
					
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_coste)).setText(Lang.get("subasta", "tu_oferta"));
					// The amount is kept as an int so that the same value feeds both the formatted
					// label and the analytics event below.
					int cantidad = Integer.parseInt(b.getString("cantidad"));
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_num_coste)).setText(Functions.formatearNumero(cantidad));
					// escudos defaults to false, so pushes that do not set it show the cash icon;
					// showCoinsBuyed sets it to true to get the coins icon.
					if(!b.getBoolean("escudos", false))
						((ImageView)v.findViewById(R.id.inc_alerta_subastas_iv_coste)).setImageResource(R.drawable.ff_iconmini_cash);
					else
						((ImageView)v.findViewById(R.id.inc_alerta_subastas_iv_coste)).setImageResource(R.drawable.ff_iconmini_coins);
					
					// The spent amount is sent as the design event's value only when the analytics
					// flag in Config is on.
					if(Config.config_gameanalytics_abierto)
						GameAnalytics.newDesignEvent("CashGastado:Subasta", cantidad);
				}
				else if(b.getString("estado").equals("KO"))
				{
					((ImageView)v.findViewById(R.id.inc_alerta_subastas_iv_bg)).setImageResource(R.drawable.ff_push_background_off);
					// The shines view is hidden in both non-win states and is left visible only
					// for a win.
					v.findViewById(R.id.inc_alerta_subastas_sa_shines).setVisibility(View.INVISIBLE);
					
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_titulo)).setText(Lang.get("subasta", "oferta_superada"));
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_subtitulo)).setText(Lang.get("subasta", "vuelve_pujar").toUpperCase());
					
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_aceptar)).setText(Lang.get("subasta", "repujar"));
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));

					int c = Color.parseColor("#F2953E");
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_titulo)).setTextColor(c);
					v.findViewById(R.id.inc_alerta_subastas_v_jugador_line).setBackgroundColor(c);
					v.findViewById(R.id.inc_alerta_subastas_v_coste_line).setBackgroundColor(c);
					
					// Parsed outside the listener so that the click handler captures a final int
					// instead of reading the bundle again later.
					final int id_jugador = Integer.parseInt(b.getString("id_jugador"));
					v.findViewById(R.id.inc_alerta_subastas_tv_aceptar).setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View vv) 
						{
							showExit(v, new Runnable() 
							{
								@Override
								public void run() 
								{
									ma.removeLayerById(R.layout.inc_alerta_subastas);
									FragmentManager fm = ma.getSupportFragmentManager();
									Fragment frg = fm.findFragmentById(ma.getCurrentPlaceHolder());
									// If the auction screen is already showing, it is reused. The
									// player id is set as the overlay target before loadDatos
									// reloads, so the reload can open that player.
									if(frg instanceof Subastas)
									{
										Subastas subastas = (Subastas)frg;
										subastas.setIdJugadorOverlay(id_jugador);
										ma.removeAllViews();
										subastas.loadDatos();
									}
									else
									{
										if(frg instanceof Tienda)
										{
											ma.finishFragment();
											ma.removeAllViews();
										}
										// Otherwise a new auction fragment gets the player id
										// through its arguments under "id_jugador", the same key
										// the bundle uses.
										Fragment subastas = new Subastas();
										Bundle bundle = new Bundle();
										bundle.putInt("id_jugador", id_jugador);
										subastas.setArguments(bundle);
										ma.cambiarDeFragment(subastas);
									}
								}
							});
						} 
					});
					
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_jugador)).setText(Lang.get("subasta", "jugador"));
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_coste)).setText(Lang.get("subasta", "ultima_oferta"));
					int cantidad = Integer.parseInt(b.getString("cantidad"));
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_num_coste)).setText(Functions.formatearNumero(cantidad));
					((ImageView)v.findViewById(R.id.inc_alerta_subastas_iv_coste)).setImageResource(R.drawable.ff_iconmini_cash);
				}
				else if(b.getString("estado").equals("OK2"))
				{
					// The sold player's area is drawn at half opacity to mark the player as lost.
					v.findViewById(R.id.inc_alerta_subastas_rl_jugador).setAlpha(0.5f);
					v.findViewById(R.id.inc_alerta_subastas_sa_shines).setVisibility(View.INVISIBLE);
					
					((ImageView)v.findViewById(R.id.inc_alerta_subastas_iv_bg)).setImageResource(R.drawable.ff_push_background_off);
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_titulo)).setText(Lang.get("subasta", "jugador_vendido"));
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_subtitulo)).setText(Lang.get("subasta", "comprado_por").replace("$$$", b.getString("manager")).toUpperCase());
					
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_aceptar)).setText(Lang.get("seccion", "subasta"));
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_cancelar)).setText(Lang.get("comun", "cerrar"));

					int c = Color.parseColor("#C60032");
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_titulo)).setTextColor(c);
					v.findViewById(R.id.inc_alerta_subastas_v_jugador_line).setBackgroundColor(c);
					v.findViewById(R.id.inc_alerta_subastas_v_coste_line).setBackgroundColor(c);
					
					v.findViewById(R.id.inc_alerta_subastas_tv_aceptar).setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View vv) 
						{
							showExit(v, new Runnable()
							{
								@Override
								public void run() 
								{
									ma.removeLayerById(R.layout.inc_alerta_subastas);
									// The layer is removed before the fragment switch, the same
									// order used by the other accept handlers.
									ma.cambiarDeFragment(new Subastas(), true);
								}
							});
						} 
					});
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_coste)).setText(Lang.get("subasta", "coste"));
					int cantidad = Integer.parseInt(b.getString("cantidad"));
					((TextView)v.findViewById(R.id.inc_alerta_subastas_tv_num_coste)).setText(Functions.formatearNumero(cantidad));
					((ImageView)v.findViewById(R.id.inc_alerta_subastas_iv_coste)).setImageResource(R.drawable.ff_iconmini_coins);
				}
				
				// Cancel is wired after the branch, so it works for every "estado" value,
				// including unknown ones, and only removes the layer after the exit animation.
				v.findViewById(R.id.inc_alerta_subastas_tv_cancelar).setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View vv) 
					{
						showExit(v, new Runnable() 
						{
							@Override
							public void run() 
							{
								ma.removeLayerById(R.layout.inc_alerta_subastas);
							}
						});
					} 
				});
				
				//vibramos el móvil al mostrar la alerta
				Vibrator vibrator = (Vibrator)ma.getSystemService(Context.VIBRATOR_SERVICE);
		        // Vibrates for 300 ms. The vibrator is looked up through the activity's system
		        // service each time an alert is shown.
		        vibrator.vibrate(300);
		        
		        //primero seteamos la capa a la activity, pero luego mostramos las vistas en el callback
		        ma.setLayer(v);
		        
		        //esperamos a que se dibuje para ver el ancho de cada vista y poder colocarla
		        //a la posición desde donde se animará
		        //esto se hace en el momento en que la vista se dibuja (en el siguiente ciclo de pintado)
		        if(v.isShown())
		        {
		        	//referencias a las vistas a animar
		        	final View black = v.findViewById(R.id.inc_alerta_subastas_v_black);
		        	// Only the view references are taken here. Their widths and heights are read
		        	// inside the posted Runnable, because before layout getWidth and getHeight
		        	// return 0. With 0, the lines would animate from 0 to 0 and the panels would
		        	// not move.
		        	final View color = v.findViewById(R.id.inc_alerta_subastas_iv_bg);
		        	final View line1 = v.findViewById(R.id.inc_alerta_subastas_v_linetop);
		        	final View line2 = v.findViewById(R.id.inc_alerta_subastas_v_linebottom);
		        	final View player = v.findViewById(R.id.inc_alerta_subastas_fl_jugador);
		        	final View title = v.findViewById(R.id.inc_alerta_subastas_tv_titulo);
		        	final View desc = v.findViewById(R.id.inc_alerta_subastas_tv_subtitulo);
		        	final View info_left = v.findViewById(R.id.inc_alerta_subastas_ll_infoplayer);
		        	final View info_right = v.findViewById(R.id.inc_alerta_subastas_ll_infocost);
		        	final View buttons = v.findViewById(R.id.inc_alerta_subastas_ll_buttons);
		        	
		        	//las ajustamos en el callback
			        buttons.post(new Runnable() 
					{
			        	@Override
						public void run() 
			        	{
		        			//dimensiones para cada vista
			        		int dimen = (int)ma.getResources().getDimension(R.dimen._200dp);
			        		// Both values are dimension resources converted to pixels and
			        		// truncated to int. The player block grows to dimenPlayer in height,
			        		// and the text and info panels start dimen pixels off their final
			        		// positions.
			        		int dimenPlayer = (int)ma.getResources().getDimension(R.dimen._350dp);
			        		
			        		//creación de animación
			        		new SimpleAnimation()
			        		
			        				//misma duración para todas las animaciones
			        				.setDurationDefault(300L)
			        				
			        				//translación en y
									.newAnimation(black, "translationY", black.getHeight(), 0)
									.newAnimation(color, "translationY", -color.getHeight(), 0).playWithLast()
									
									//anchura
									.newAnimation(line1, "width", 0, line1.getWidth()).playAfterLast().setVisibilityInitial(View.INVISIBLE)
									.newAnimation(line2, "width", 0, line2.getWidth()).playWithLast().setVisibilityInitial(View.INVISIBLE)
									
									//altura
									.newAnimation(player, "height", 0, dimenPlayer).playAfterLast().setVisibilityInitial(View.INVISIBLE)
									
									//translación en y y en x
									.newAnimation(title, "translationY", -dimen, 0).playWithLast().setVisibilityInitial(View.INVISIBLE)
									.newAnimation(desc, "translationY", -dimen, 0).playWithLast().setVisibilityInitial(View.INVISIBLE)
									.newAnimation(info_left, "translationX", -dimen, 0).playAfterLast().setVisibilityInitial(View.INVISIBLE)
									.newAnimation(info_right, "translationX", dimen, 0).playWithLast().setVisibilityInitial(View.INVISIBLE)
									.newAnimation(buttons, "translationY", dimen, 0).playWithLast().setVisibilityInitial(View.INVISIBLE)
									
									//arrancamos la animación
									.start();
			        	}
			        });
		        }
			}
		}
	}
	/**
	 * Plays the shared exit animation on the alert view v and runs onEnd once it finishes. Callers
	 * put the layer removal and navigation in onEnd, so the layer stays on screen until the
	 * animation is done. Posting on buttons delays the sizes until layout, as in the entry
	 * animation.
	 */
	private static void showExit(final View v, final Runnable onEnd)
	{
		//referencias a las vistas a animar
    	final View black = v.findViewById(R.id.inc_alerta_subastas_v_black);
    	// Only the content block is faded, while the backdrop slides out sideways by its own width
    	// and the info panels and buttons move back to the offsets they entered from.
    	final View content = v.findViewById(R.id.inc_alerta_subastas_ll_content);
    	final View info_left = v.findViewById(R.id.inc_alerta_subastas_ll_infoplayer);
    	final View info_right = v.findViewById(R.id.inc_alerta_subastas_ll_infocost);
    	final View buttons = v.findViewById(R.id.inc_alerta_subastas_ll_buttons);
    	
    	//las ajustamos en el callback
        buttons.post(new Runnable() 
		{
        	@Override
			public void run() 
        	{
        		//dimensiones para cada vista
        		int dimen = (int)v.getResources().getDimension(R.dimen._200dp);
        		
        		//creación de animación
        		new SimpleAnimation()
        		
        				//misma duración para todas las animaciones
        				.setDurationDefault(300L)
        				
        				//translación en x y alpha
						.newAnimation(black, "translationX", 0, black.getWidth())
						.newAnimation(content, "alpha", 1, 0).playWithLast()
						.newAnimation(info_left, "translationX", 0, -dimen).playWithLast()
						.newAnimation(info_right, "translationX", 0, dimen).playWithLast()
						.newAnimation(buttons, "translationY", 0, dimen).playWithLast()
						
						//cuando acaba la animación ejecutamos onEnd
						.addListener(new Runnable() 
						{
							@Override
							public void run() 
							{
								// onEnd runs from the animation listener; if the animation never
								// ends, the layer is never removed.
								onEnd.run();
							}
						}, false)
						
						//arrancamos la animación
						.start();
        	}
        });
	}
}
