/*
 * Shows a list of rival users who can be challenged, loaded from the server and filtered by
 * franchise or by a league-wide filter. When the view is ready, the fragment sets the texts, the
 * user's own shield and the listeners, attaches RetosAdapter to the ListView and requests the
 * rivals from "retos.php" with the current filtro_id. The request's callback reads the inherited
 * receivedData, and two steps depend on it: populateList rebuilds the rows and setNumHistorico
 * shows the unread-challenges badge. Picking a filter in the team-selector layer changes
 * filtro_id, requests the list again and updates the second shield; each row can open a player
 * card or team card, or start a match.
 */
package com.fennenex.core.challenges;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.FichaEquipo;
import com.fennenex.core.FichaJugador;
import com.fennenex.data.Config;
import com.fennenex.data.Equipo;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.listeners.PlayerTouchListener;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.TeamSelectorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Retos extends CommonFragment
{

	List<Integer> tipo_rivales = new ArrayList<Integer>();
	
	
	private ListView lv;
	
	@Override
	public View onCreateView( LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState )
	{
		return layoutInflater.inflate(R.layout.retos, container, false);
	}
	
	/**
	 * The order matters: the three setup calls all rely on getView(), which onCreateView has
	 * already supplied by now. The adapter is created before loadRivales because populateList does
	 * nothing while adapter is null.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		loadTextos();
		loadResources();
		setListeners();
		
		lv = (ListView) getView().findViewById(R.id.retos_lv);
		
		adapter = new RetosAdapter();
		lv.setAdapter(adapter);
		
		
		// The list slides in from the left over 500 ms at constant speed.
		Animation con_animacion = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_left);
		con_animacion.setDuration(500);
		con_animacion.setInterpolator(new LinearInterpolator());
		lv.setAnimation(con_animacion);
		
		loadRivales();
	}
	
	private void loadTextos()
	{
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText( Lang.get("seccion", "retos") );
		((TextView)getView().findViewById(R.id.retos_tv_cambiar)).setText( Lang.get("comun", "cambiar") );
		((TextView)getView().findViewById(R.id.retos_tv_shield_eq2)).setText(Lang.get("retos", "todos_equipos"));
		((TextView)getView().findViewById(R.id.retos_tv_no_retos)).setText( Lang.get("retos", "no_rivales") );
	}
	
	/**
	 * A negative id is shown through the Functions.getShield resource path, and an id of zero or
	 * more is treated as a franchise and drawn with setShieldTeam. The label is set to the given
	 * text either way.
	 */
	public void setCambioRival(int id, String texto)
	{
		if(id < 0)
			((ImageView)getView().findViewById(R.id.retos_iv_shield_eq2)).setImageResource(Functions.getShield(id));
		else 
			Functions.setShieldTeam(id, (ImageView)getView().findViewById(R.id.retos_iv_shield_eq2), getView().getContext());
		((TextView)getView().findViewById(R.id.retos_tv_shield_eq2)).setText(texto);
	}
		

	/**
	 * Current rival filter, sent as the id_franquicia parameter on every request. It starts as
	 * FILTER_ALL and is changed only by the selector layer's listeners.
	 */
	private int filtro_id = TeamSelectorView.FILTER_ALL;
	/**
	 * Each call sends a new request with the filter as it is now, so the reload button and every
	 * filter choice all come through here. The callback fills the list only when ErrorManager
	 * reports no error for receivedData; otherwise the rows on screen stay as they were.
	 */
	private void loadRivales()
	{
		String salida = "&id_franquicia="+filtro_id;
		
		Runnable rDatos = new Runnable()
		{
			public void run()
			{
				if(!ErrorManager.getInstance().check(receivedData))
				{
					populateList();
					setNumHistorico();
				}
			}
		};
		
		ConnectToServerAsyncTask datosAT = new ConnectToServerAsyncTask();
		datosAT.execute(new Connect_Holder("retos.php", "op=lista_rivales"+salida, 2, null, rDatos));
	}
	
	/**
	 * The rows are rebuilt from receivedData, replacing the old ones. Because add returns early
	 * when "datos" or "rivales" is missing, a bad response leaves the list empty and the no-rivals
	 * text is shown. For example, an empty "rivales" array hides the ListView and shows that text.
	 */
	private void populateList()
	{
		if(adapter != null)
		{
			adapter.clear();
			adapter.add(receivedData);
			
			if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONArray("rivales")!=null && receivedData.optJSONObject("datos").optJSONArray("rivales").length()!=0 )
			{
				getView().findViewById(R.id.retos_tv_no_retos).setVisibility(View.GONE);
				getView().findViewById(R.id.retos_lv).setVisibility(View.VISIBLE);
			}
			else
			{
				getView().findViewById(R.id.retos_tv_no_retos).setVisibility(View.VISIBLE);
				((TextView)getView().findViewById(R.id.retos_tv_no_retos)).setText( Lang.get("retos", "no_rivales") );
				getView().findViewById(R.id.retos_lv).setVisibility(View.GONE);
			}
			
			adapter.notifyDataSetChanged();
			
			if(lv != null)
			{
				// Jumps back to the first row so a newly filtered list does not open at the old
				// scroll position.
				lv.setSelection(0);
				lv.setSelectionAfterHeaderView();
			}
		}
	}
	

	
	/**
	 * Builds the team-selector layer each time it is clicked and hooks up its close button, the
	 * per-team choice and the three filter rows.
	 */
	private android.view.View.OnClickListener oclMostrarSelectTeam = new View.OnClickListener() {
		
		@Override
		public void onClick(View view)
		{
			
			View v_layer = Layer.inflar(getActivity(), R.layout.inc_select_team, null, false);
			if(v_layer != null)
			{
				// The layer's id is set to the layout id because every handler below removes it
				// with removeLayerById(R.layout.inc_select_team).
				v_layer.setId(R.layout.inc_select_team);
				
				final View header_bar = v_layer.findViewById(R.id.inc_popup_header_rl_bar);
				final View header_title = v_layer.findViewById(R.id.inc_popup_header_rl_title);
				final TeamSelectorView select_team = (TeamSelectorView) v_layer.findViewById(R.id.inc_select_team_rl_teams);
				select_team.loadTeams(getActivity(), true, filtro_id);
				final View ll_inc_teams_filter_2 =  v_layer.findViewById(R.id.inc_popup_header_iv_employed);


				
			    ((TextView) v_layer.findViewById(R.id.inc_popup_header_tv_titulo)).setText( Lang.get("retos", "cambiar_equipo").toUpperCase() ); 
			    ((TextView) v_layer.findViewById(R.id.inc_popup_header_tv_titulo_desc)).setText( Lang.get("retos", "elige_grupo") ); 
				
				// The close button plays the exit animation on the same four views that slide in,
				// and removes the layer only after that animation's callback runs.
				v_layer.findViewById(R.id.inc_popup_header_iv_close).setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DialogsAnimations.showExitSlidePopup(header_bar, header_title, select_team, ll_inc_teams_filter_2, new Runnable() {
							
							@Override
							public void run() {
								miInterfaz.removeLayerById(R.layout.inc_select_team);
								
							}
						});
						

						
					}
				});
				
				// A chosen team becomes the filter. The list is reloaded, the layer is closed, and
				// the second shield shows that team's id and name.
				select_team.addListener(new TeamSelectorView.TeamSelectorListener() {
					
					@Override
					public void onSelect(Equipo equipo) {
						filtro_id = equipo.getId();
						loadRivales();

						miInterfaz.removeLayerById(R.layout.inc_select_team);
						setCambioRival(filtro_id, equipo.getNombre());
					}
				});
				
				// Each of the three filter rows follows the same steps as a team choice: set
				// filtro_id to its constant, reload, close the layer and label the shield. They
				// differ only in the constant and the Lang text.
				RelativeLayout rl_inc_teams_filter_1 = (RelativeLayout) select_team.findViewById(R.id.inc_teams_filter_1);
				rl_inc_teams_filter_1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						filtro_id = TeamSelectorView.FILTER_ALL;
						loadRivales();

						miInterfaz.removeLayerById(R.layout.inc_select_team);
						setCambioRival(filtro_id, Lang.get("comun", "todos"));
					}
				});
				
				RelativeLayout rl_inc_teams_filter_2 = (RelativeLayout) select_team.findViewById(R.id.inc_teams_filter_2);
				rl_inc_teams_filter_2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						filtro_id = TeamSelectorView.FILTER_RED;
						loadRivales();

						miInterfaz.removeLayerById(R.layout.inc_select_team);
						setCambioRival(filtro_id, Lang.get("comun", "liga_americana"));
					}
				});
				
				RelativeLayout rl_inc_teams_filter_3 = (RelativeLayout) select_team.findViewById(R.id.inc_teams_filter_3);
				rl_inc_teams_filter_3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						filtro_id = TeamSelectorView.FILTER_BLUE;
						loadRivales();

						miInterfaz.removeLayerById(R.layout.inc_select_team);
						setCambioRival(filtro_id, Lang.get("comun", "liga_nacional"));
					}
				});

				
				
				// The header title takes the user's own team color, while row stripes use each
				// rival's color.
				header_title.setBackgroundColor(Functions.getColorPrincipalTeam());
				
				miInterfaz.setLayer(v_layer);
				
				
				// Posted so that the enter animation runs on a later pass of the UI thread, after
				// setLayer has added the layer.
				v_layer.post(new Runnable() {
					
					@Override
					public void run() {
						DialogsAnimations.showEnterSlidePopup(header_bar, header_title, select_team, ll_inc_teams_filter_2);
						
					}
				});
			}
			
		}
	};

	
	/**
	 * The badge shows only when datos.num_retos_no_leidos is above zero. For example, a value of 3
	 * shows "3" on a circle tinted with the team color; a missing or 0 value hides the badge.
	 */
	private void setNumHistorico()
	{
		if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optInt("num_retos_no_leidos",0)>0)
		{
			((TextView)getView().findViewById(R.id.cabecera_02_tv_badge_historico_retos)).setText(receivedData.optJSONObject("datos").optInt("num_retos_no_leidos")+"");
			getView().findViewById(R.id.cabecera_02_rl_badge_historico_retos).setVisibility(View.VISIBLE);
			
			((ImageView)getView().findViewById(R.id.cabecera_02_iv_badge_historico_retos_circle)).setColorFilter(Functions.getColorPrincipalTeam());
		}
		else
			getView().findViewById(R.id.cabecera_02_rl_badge_historico_retos).setVisibility(View.GONE);
	}
	
	/**
	 * Both the second shield and the "change" text open the same selector listener.
	 */
	private void setListeners()
	{
		getView().findViewById(R.id.retos_ll_shield_eq2).setOnClickListener(oclMostrarSelectTeam);
		getView().findViewById(R.id.retos_tv_cambiar).setOnClickListener(oclMostrarSelectTeam);
	
		getView().findViewById(R.id.retos_iv_reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRivales();
			}
		});
		
		
		// The history icon starts visible. Tapping it hides the badge, removes the unread count
		// from the current data, and opens RetosHistorico with a horizontal slide.
		getView().findViewById(R.id.cabecera_02_iv_historico_retos).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.cabecera_02_iv_historico_retos).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getView().findViewById(R.id.cabecera_02_rl_badge_historico_retos).setVisibility(View.GONE);
				
				// Once the key is gone, setNumHistorico run against this same object would hide
				// the badge.
				if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").remove("num_retos_no_leidos") != null)
					receivedData.optJSONObject("datos").remove("num_retos_no_leidos");

				
				miInterfaz.cambiarDeFragment(new RetosHistorico(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);
			}
		});
		
		
	}
	
	/**
	 * Fills the user's side: team name, the shield for Config.id_franquicia, and the "all teams"
	 * shield as the rival side's starting image to match filtro_id.
	 */
	private void loadResources()
	{
		//carga el escudo del equipo y el nombre 
		((TextView)getView().findViewById(R.id.retos_tv_shield_eq1)).setText(Usuario.getInstance().getNombreEquipo());
		Functions.setShieldTeam(Config.id_franquicia, (ImageView)getView().findViewById(R.id.retos_iv_shield_eq1), getActivity());
		((ImageView)getView().findViewById(R.id.retos_iv_shield_eq2)).setImageResource(Functions.getShield(TeamSelectorView.FILTER_ALL));
	}

	private RetosAdapter adapter = null;
	/**
	 * Keeps one Holder per rival parsed from the response and binds each to an item_reto row using
	 * the ViewHolder pattern.
	 */
	private class RetosAdapter extends BaseAdapter
	{

		/**
		 * Values parsed from one entry of the "rivales" array. player_onfire stays null when the
		 * entry has no "player" object.
		 */
		private class Holder
		{
			int id_franquicia;
			int id;
			String nombre;
			int nivel;
			int server;
			int team_value;
			int presupuesto;
			Jugador player_onfire;
		
		}
		

		private class ViewHolder 
		{
			TextView tv_nombre_usuario;
			TextView tv_level;
			TextView tv_coste_reto;
			TextView tv_player_onfire;
			TextView tv_nombre_player_onfire;
			TextView tv_value_player_onfire;
			TextView tv_play;
			View v_play;
			ImageView iv_escudo;
			ImageView iv_franja;
			ImageView iv_franja2;
			View viewJugador;
			RelativeLayout rl_player_onfire;
			LinearLayout item_reto_ll_contenedor;
		}
		
		private List<Holder> list = new ArrayList<RetosAdapter.Holder>();
		
		public void clear()
		{
			list.clear();
		}
		
		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public Holder getItem(int position) 
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int id) 
		{
			return 0;
		}

		/**
		 * New rows are inflated and their child views cached in the tag, while recycled rows reuse
		 * that cache. Every field and listener is set again on each bind, so a recycled row never
		 * keeps data from its previous rival.
		 */
		@Override
		public View getView(int position, View view, final ViewGroup parent) 
		{
			final Holder holder = list.get(position);
			ViewHolder viewHolder;
			
			if (view == null) 
			{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_reto, parent, false);
			    viewHolder = new ViewHolder();
			    viewHolder.item_reto_ll_contenedor = ((LinearLayout)view.findViewById(R.id.item_reto_ll_contenedor));
			    
		    	viewHolder.iv_franja = ((ImageView)view.findViewById(R.id.item_reto_iv_color_franquicia));
		    	viewHolder.iv_franja2 = ((ImageView)view.findViewById(R.id.item_reto_iv_color_franquicia2));
		    	viewHolder.iv_escudo = ((ImageView)view.findViewById(R.id.item_reto_iv_shield));
		    	
		    	viewHolder.tv_coste_reto = (TextView)view.findViewById(R.id.item_reto_tv_coste_reto);
		    	viewHolder.tv_nombre_usuario = (TextView)view.findViewById(R.id.item_reto_tv_nombre_usuario);
		    	viewHolder.tv_level = (TextView)view.findViewById(R.id.item_reto_tv_level);
		    	viewHolder.tv_player_onfire = (TextView)view.findViewById(R.id.item_reto_player_onfire);
		    	viewHolder.tv_nombre_player_onfire = (TextView)view.findViewById(R.id.item_reto_tv_player_onfire_nombre);
		    	viewHolder.tv_value_player_onfire = (TextView)view.findViewById(R.id.item_reto_tv_player_onfire_value);
		    	viewHolder.viewJugador = view.findViewById(R.id.item_reto_iv_player_onfire);
		    	viewHolder.tv_play = (TextView)view.findViewById(R.id.item_reto_tv_play);
		    	viewHolder.v_play = view.findViewById(R.id.item_reto_ll_retar);
		    	viewHolder.rl_player_onfire = (RelativeLayout) view.findViewById(R.id.item_reto_rl_player_onfire);
		    	
		    	
		        view.setTag(viewHolder);
		    } 
			else 
		    {
		    	viewHolder = (ViewHolder) view.getTag();
		    }
			
			viewHolder.tv_coste_reto.setText(Config.config_coste_reto_energia+"");
			viewHolder.tv_nombre_usuario.setText(holder.nombre);
			viewHolder.tv_play.setText(Lang.get("retos", "retar"));
			viewHolder.tv_level.setText(Lang.get("comun","nivel") +" "+ holder.nivel);
			
			int color = Functions.getColorPrincipalTeam(holder.id_franquicia);
			// The team color is given alpha 178 out of 255, about 70 percent opaque. For example,
			// 0xFF123456 becomes 0xB2123456, so the stripe lets the background show through.
			int acolor = Color.argb(178, Color.red(color), Color.green(color), Color.blue(color));
			
			viewHolder.iv_franja.setBackgroundColor(acolor);
			
			viewHolder.iv_franja2.setColorFilter(Functions.getColorPrincipalTeam(holder.id_franquicia));
			
			Functions.setShieldTeam(holder.id_franquicia, viewHolder.iv_escudo, view.getContext());
			
			viewHolder.tv_player_onfire.setText(Lang.get("comun", "player_on_fire"));
			
			
			// With no player, the texts are cleared, the image is made invisible but keeps its
			// space, and both listeners are removed. Without this, a recycled row would still open
			// the previous rival's player.
			if(holder.player_onfire!=null)
			{
				viewHolder.tv_value_player_onfire.setText(Functions.formatearNumero(holder.player_onfire.getTotal_fantasy()));
				viewHolder.tv_nombre_player_onfire.setText(holder.player_onfire.getApodo().toUpperCase());
				viewHolder.viewJugador.setVisibility(View.VISIBLE);
				DownloadSkinPlayer.setSkinJugador(viewHolder.viewJugador, holder.player_onfire.getIdJugador(), holder.id_franquicia );
				viewHolder.rl_player_onfire.setOnTouchListener(new PlayerTouchListener());
				viewHolder.rl_player_onfire.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FichaJugador.show(holder.id_franquicia, FichaJugador.FICHA_JUGADOR_LIMITED, holder.player_onfire, Retos.this);
						
					}
				});
			}
			else
			{
				viewHolder.tv_value_player_onfire.setText("");
				viewHolder.tv_nombre_player_onfire.setText("");
				viewHolder.viewJugador.setVisibility(View.INVISIBLE);
				viewHolder.rl_player_onfire.setOnTouchListener(null);
				viewHolder.rl_player_onfire.setOnClickListener(null);
			}
			
			
			// The match request uses the rival's id and server from the Holder captured for this
			// position.
			viewHolder.v_play.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					procesarPartido(holder.id, holder.server );
				}
			});
			
			// Opens the rival's team card, passing rival=true with the franchise, id and server as
			// arguments.
			viewHolder.iv_escudo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					FichaEquipo fe = new FichaEquipo( );
					Bundle args = new Bundle();
					args.putBoolean   ("rival", true);
					args.putInt       ("id_franquicia", holder.id_franquicia);
					args.putInt   	  ("id", holder.id);
					args.putInt 	  ("server", holder.server);
					fe.setArguments(args);
					miInterfaz.cambiarDeFragment(fe);
				}
			});
				
			
			
			
			// Plays a slide from 100dp left together with a fade-in. This runs on every bind, so
			// rows also animate when they scroll back into view.
			SimpleAnimation sa= new SimpleAnimation();
			sa.newAnimation(view, "translationX", -getResources().getDimension(R.dimen._100dp), 0)
				.addAnimation("alpha", 0, 1)
				.playWithLast()
				.start();
			return view;
		}
		
		/**
		 * Appends the response's rivals in array order without clearing, so callers clear first to
		 * avoid duplicate rows. A null response, missing "datos" or missing "rivales" adds
		 * nothing.
		 */
		public void add(JSONObject response)
		{
			if(response == null)
				return;
			
			JSONObject data = response.optJSONObject("datos");
			if(data == null)
				return;
			
			JSONArray array = data.optJSONArray("rivales");
			if(array == null)
				return;
			
			for(int i = 0; i < array.length(); i++)
			{
				Holder holder = new Holder();
				JSONObject o = array.optJSONObject(i);
				holder.id_franquicia = o.optInt("id_franquicia");
				holder.id = o.optInt("id");
				holder.nombre = o.optString("nombre");
				holder.nivel = o.optInt("nivel");
				holder.server = o.optInt("server");
				holder.team_value = o.optInt("team_value");
				holder.presupuesto = o.optInt("presupuesto");
				// A Jugador is built only when the entry has a "player" object. That null check is
				// what decides which branch getView takes for the player block.
				if(o.optJSONObject("player")!=null)
				{
					holder.player_onfire = new Jugador(o.optJSONObject("player"));
				}
				
				
				
				list.add(holder);
			}
		}
		
	}
	/**
	 * Drawables are unbound and lv is cleared before the view is destroyed, so no reference to the
	 * old list is kept. populateList skips the scroll step while lv is null.
	 */
	@Override
	public void onDestroyView()
	{
		LiberarMemoria.unbindDrawablesSingle(lv);
		lv = null;
		super.onDestroyView();
	}
}
