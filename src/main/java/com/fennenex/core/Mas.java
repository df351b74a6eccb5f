/*
 * Builds the "more" menu screen: a grid of option tiles whose labels and icons come from a
 * MenuMasAdapter, plus a MoPub banner slot that is sized again on every resume. Tapping a tile's
 * icon goes through abrirSeccion to a fragment change, a web-view layer, a news request or a
 * Google Play Games action. The ranking and achievement tiles exist only when GPSController
 * reports Play Games available, so updateGPS rebuilds the adapter when that changes. Leaderboard
 * submission shares the gps_esperandoN counter between openRanking and the score callbacks, and
 * the unread-messages badge view is captured by the adapter and refreshed by
 * updateNumMensajesNoLeidos.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.ads.AdsPercents;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.myaccount.MyAccountFragment;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.ads.MoPubAdsLoader;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.playservices.GPSController;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.nineoldandroids.view.ViewHelper;

public class Mas extends CommonFragment implements GPSController.GPSStateListener {
	MenuMasAdapter adapter;
	/**
	 * Badge container of the messages tile, captured in getView when the MENSAJES row is bound; it
	 * stays null until then, so updateNumMensajesNoLeidos only forwards the update to miInterfaz.
	 */
	private View msg_badge;
	
	/**
	 * Set by openRanking to the number of configured leaderboard ids and decremented in each
	 * submit callback, e.g. two ids give 2, then 1, then 0; the callback that reaches 0 finishes
	 * the ranking flow.
	 */
	private int gps_esperandoN = 0; //Cuantos puntuaciones faltan de mandar antes de desbloquear

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mas, container, false);
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);
		loadResources();
		// The adapter must exist before populateList, which attaches it to the grid.
		adapter = new MenuMasAdapter();
		populateList();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadAds();
	}
	
	/**
	 * Does nothing while the fragment has no view. Otherwise the ad slot gets height R.dimen._50dp
	 * when AdsPercents permits a MoPub banner for BANNER_MAS, or height 0 so the empty slot takes
	 * no space.
	 */
	private void loadAds() {
		if(getView() != null){
			if (AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, AdsPercents.BANNER_MAS)) {
				MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
				moPub.showBanner(getView().findViewById(R.id.adview),
						moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
				getView().findViewById(R.id.adview).getLayoutParams().height = (int) getResources()
						.getDimension(R.dimen._50dp);
			} else {
				getView().findViewById(R.id.adview).getLayoutParams().height = 0;
			}
		}
	}	
	
	/**
	 * A no-op before the view exists, so the call in onActivityCreated relies on onCreateView
	 * having inflated R.layout.mas.
	 */
	protected void populateList() {
		if(getView() != null){
			((GridView)getView().findViewById(R.id.mas_gv)).setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateGPS() {
		//Llamar al refresco de google play games
		if(GPSController.GetInstancia().GPSIsAvailable()) {
			// A fresh adapter is needed because the tile set is fixed in the constructor; the new
			// one includes RANKING and LOGROS.
			adapter = new MenuMasAdapter();
			populateList();
		}
	}

	private void loadResources() {}

	/**
	 * Requests noticias.php through the fragment's async task; the runnable reads receivedData and
	 * only when ErrorManager.check reports no error passes it to Newspaper.checkNews and then
	 * shows the newspaper over this fragment.
	 */
	private void loadMasPeriodico(){
		Runnable rNews = new Runnable(){
			@Override public void run() {
				if(!ErrorManager.getInstance().check(receivedData)) {
					Newspaper.checkNews(receivedData);
					Newspaper.show(Mas.this);
				}
			}			
		};
		CommonFragment.ConnectToServerAsyncTask newsAT = new ConnectToServerAsyncTask();
		newsAT.execute(new Connect_Holder("noticias.php", null, 2, null, rNews));
	}
	
	//Ranking
	private void openRanking() {
		// Without a ready Play Games session the tap starts a login instead of submitting scores.
		if(!GPSController.GetInstancia().GPSIsReady()) { //Login
			GPSController.GetInstancia().UserIniciatedLogin(miInterfaz);
		} else {
			// The transition stays on until the last submit callback, or the branch below when
			// nothing is sent, turns it off.
			miInterfaz.setTransition(true);
			
			//Saber cuantas vamos a mandar
			boolean bExp = Config.config_gms_leaderboard_experiencia_id != null && !Config.config_gms_leaderboard_experiencia_id.isEmpty();
			boolean bVal = Config.config_gms_leaderboard_teamvalue_id != null && !Config.config_gms_leaderboard_teamvalue_id.isEmpty();
			
			//Contarlas
			gps_esperandoN = 0;
			// Only ids that sendRanking will actually use are counted, matching its null/empty
			// check, so the counter reaches 0 after the last real submission's callback.
			if(bExp) {
				gps_esperandoN++;
			}
			if(bVal) {
				gps_esperandoN++;
			}
			
			//Mandarlas
			sendRanking(Usuario.getInstance().getExperiencia(), Config.config_gms_leaderboard_experiencia_id);
			// Both calls are made unconditionally; sendRanking itself skips an id that is null or
			// empty.
			sendRanking(Usuario.getInstance().getTeamValue(), Config.config_gms_leaderboard_teamvalue_id);
			
			//No vamos a mandar nada, y por tanto nunca nos van a devolver el progreso
			if(!bVal && !bExp) {
				// With no configured leaderboard no callback will ever arrive, so the transition
				// is ended here.
				miInterfaz.setTransition(false);
			}
		}
	}
	/**
	 * Submits one score when idRank is non-empty. Only the callback that brings the counter to 0
	 * acts, and only its own result decides: if experience fails but team value succeeds and
	 * arrives last, the leaderboards still open. The transition is ended whether or not that
	 * result succeeded.
	 */
	private void sendRanking(int score, String idRank) {
		if(idRank != null && !idRank.isEmpty()) {
			//Si el endpoint está definido
			Functions.myLog("GPS", "Mandando puntuacion a ranking: " + idRank);
			GPSController.GetInstancia().GPSReportScore(score, idRank, miInterfaz, new ResultCallback<Leaderboards.SubmitScoreResult>() {
	             @Override public void onResult(Leaderboards.SubmitScoreResult result) {
	            	 Functions.myLog("GPS", "Mandada puntuacion de experiencia.");
	            	 
	            	 //Una menos por mandar
	            	 gps_esperandoN--;
	            	 
	            	 //Progreso
	            	 if(gps_esperandoN == 0) {
	            		 if(result != null) {
	            			 if(result.getStatus().isSuccess()) {
		            			 //Si ha ido, mostrar
		            			 GPSController.GetInstancia().GPSShowLeaderboards(miInterfaz);
	            			 }
	            		 }
	            		 
	         			miInterfaz.setTransition(false);
	            	 }
	             }
	         });
		}
	}
	
	
	/**
	 * Writes the unread count into the badge and shows it only for a count above 0, then forwards
	 * the update to miInterfaz even when no badge has been bound yet.
	 */
	public void updateNumMensajesNoLeidos(){
		//Marcamos el que afecta a esta vista
		if(msg_badge != null) {
			((TextView)msg_badge.findViewById(R.id.item_menu_mas_tv_badge_icon)).setText("" + Usuario.getInstance().getNum_mensajes_no_leidos());
			if(Usuario.getInstance().getNum_mensajes_no_leidos() > 0) {
				msg_badge.setVisibility(View.VISIBLE);
			} else {
				msg_badge.setVisibility(View.GONE);
			}
		}

		miInterfaz.updateNumMensajesNoLeidos();
	}

	/**
	 * Option keys double as grid positions, so getItem and getView look entries up by position.
	 * This works because keys run contiguously from 0 with the Play Games keys 8 and 9 last:
	 * without Play Games the count is 8 and positions 0 to 7 all resolve.
	 */
	private class MenuMasAdapter extends BaseAdapter{
		private SparseArray<String> opcionesTexto;
		private SparseIntArray opcionesImg;
		
		//Opciones del menu
		private static final int FICHA_EQUIPO = 0;
		private static final int PUNTOS = 1;
		private static final int MI_CUENTA = 2;
		private static final int AJUSTES = 3;
		private static final int MENSAJES = 4;
		private static final int PERIODICO = 5;
		private static final int AYUDA = 6;
		private static final int SOPORTE = 7;
		private static final int RANKING = 8;
		private static final int LOGROS = 9;
		
		/**
		 * Insertion order does not matter, since every lookup is by key.
		 */
		public MenuMasAdapter() {
			opcionesTexto = new SparseArray<String>();
			opcionesImg = new SparseIntArray();

			//Cargar los paneles de opciones
			opcionesTexto.put(MI_CUENTA, Lang.get("seccion",     "mi_cuenta"));
			opcionesImg.put(MI_CUENTA, R.drawable.ff_more_myaccount);
			opcionesTexto.put(FICHA_EQUIPO, Lang.get("seccion",  "ficha_equipo"));
			opcionesImg.put(FICHA_EQUIPO, R.drawable.ff_more_teaminfo);
			opcionesTexto.put(PERIODICO, Lang.get("seccion",     "periodico"));
			opcionesImg.put(PERIODICO, R.drawable.ff_more_news);
			opcionesTexto.put(AYUDA, Lang.get("seccion",         "ayuda"));
			opcionesImg.put(AYUDA, R.drawable.ff_more_help);
			opcionesTexto.put(SOPORTE, Lang.get("seccion",       "soporte"));
			opcionesImg.put(SOPORTE, R.drawable.ff_more_support);
			opcionesTexto.put(PUNTOS, Lang.get("seccion",        "tabla_puntos"));
			opcionesImg.put(PUNTOS, R.drawable.ff_more_recentperformance);
			opcionesTexto.put(MENSAJES, Lang.get("seccion",      "mensajes"));
			opcionesImg.put(MENSAJES, R.drawable.ff_more_messages);
			opcionesTexto.put(AJUSTES, Lang.get("seccion",       "ajustes"));
			opcionesImg.put(AJUSTES, R.drawable.ff_more_settings);
			
			//GPS
			if(GPSController.GetInstancia().GPSIsAvailable()) {
				opcionesTexto.put(RANKING, Lang.get("seccion",       "ranking"));
				opcionesImg.put(RANKING, R.drawable.ff_more_leaderboards);
				// Only the achievements label is upper-cased.
				opcionesTexto.put(LOGROS, Lang.get("seccion",        "logros").toUpperCase());
				opcionesImg.put(LOGROS, R.drawable.ff_more_achievements);
			}
		}

		@Override
		public int getCount() {return opcionesTexto.size();}

		@Override
		public Object getItem(int position) {return opcionesTexto.get(position);}

		/**
		 * Ids are not used; every row reports 0.
		 */
		@Override
		public long getItemId(final int id) {return 0;}
		
		/**
		 * Rows are recycled through the ViewHolder kept in the tag, and icon, label and team-color
		 * tint are rebound on every call because a recycled row may have shown another option.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder vh;
			
			//Holder
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_mas, parent, false);
				vh = new ViewHolder();
				vh.iv_icon   = (ImageView) view.findViewById(R.id.item_menu_mas_iv_icon);
				vh.tv_nombre = (TextView)  view.findViewById(R.id.item_menu_mas_tv_texto);
				vh.tv_badge  =              view.findViewById(R.id.item_menu_mas_rl_badge);
				vh.iv_b_color= (ImageView) view.findViewById(R.id.item_menu_mas_tv_badge_color);
				vh.iv_color  = (ImageView) view.findViewById(R.id.item_menu_mas_iv_color);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			
			//Parchear
			vh.iv_icon.setImageResource(this.opcionesImg.get(position));
			vh.tv_nombre.setText(this.opcionesTexto.get(position));
			ViewHelper.setAlpha(vh.iv_color, 0.6F);
			vh.iv_color.setColorFilter(Functions.getColorPrincipalTeam());
			Functions.tintCircle(vh.iv_b_color, getResources().getColor(R.color.white));
			
			//Msg_Badge
			if(position == MENSAJES) {
				// The most recently bound messages row becomes the badge target, and its count is
				// refreshed right away.
				msg_badge = vh.tv_badge;
				updateNumMensajesNoLeidos();
			} else {
				// Badge views are hidden explicitly because a recycled row may previously have
				// been the messages row.
				vh.tv_badge.setVisibility(View.GONE);
				vh.iv_b_color.setVisibility(View.GONE);
			}
			
			//OnClick
			vh.iv_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the icon is clickable, not the whole row; the captured position is the
					// option key.
					abrirSeccion(position);
				}
			});
			return view;
		}
		
		/**
		 * Dispatches on the option key; a key with no case does nothing, and r is used only by
		 * PUNTOS.
		 */
		private void abrirSeccion(int position){      
			Runnable r = null;
			switch(position){
				case MI_CUENTA:
					miInterfaz.cambiarDeFragment(new MyAccountFragment(), false, R.anim.entrada_horizontal_der,R.anim.salida_horizontal_izq);
					break;
				case FICHA_EQUIPO:
					miInterfaz.cambiarDeFragment(new FichaEquipo());
					break;
				case PERIODICO:
					loadMasPeriodico();
					break;
				case AYUDA:
					// Help opens as a web-view layer whose close runnable removes the layer with
					// id R.layout.ayuda.
					miInterfaz.setLayer(Dialogs.createAlertWebView(
							getActivity(),
							Lang.get("seccion", "ayuda"),
							"",
							Config.gameURL + "ayuda.php?seccion=ayuda&idioma=" + Usuario.getInstance().getIdioma() + "&lic=" + Config.id_franquicia,
							new Runnable() {
								@Override
								public void run() {
									miInterfaz.removeLayerById(R.layout.ayuda);
								}
							}
						)
					);
					break;
				case SOPORTE:
					miInterfaz.cambiarDeFragment(new Soporte());
					break;
				case PUNTOS:
					r = new Runnable() {
						@Override
						public void run() {
							miInterfaz.removeLayerById(R.layout.ayuda);
						}
					};
					
					// The last parameter comes from the team's main color: %06X prints the int in
					// upper-case hex and substring(2) drops the first two digits, so an opaque
					// 0xFF1A2B3C gives "FF1A2B3C" and then "1A2B3C".
					String dynUrl = Config.gameURL + "ayuda.php?seccion=rendimiento&idioma=" + Usuario.getInstance().getIdioma() + "&id_franquicia=" + String.format("%06X", Functions.getColorPrincipalTeam()).substring(2);
					miInterfaz.setLayer(Dialogs.createAlertWebView(getActivity(), Lang.get("puntos", "ptos_fantasy"), "", dynUrl, r));
					break;
				case MENSAJES:
					miInterfaz.cambiarDeFragment(new Mensajes(), false, R.anim.entrada_horizontal_der,R.anim.salida_horizontal_izq);
					break;
				case RANKING:
					openRanking();
					break;
				case LOGROS:
					// Achievements open directly when signed in; otherwise the tap starts a login,
					// and unlike RANKING no scores are submitted.
					if(GPSController.GetInstancia().GPSIsReady()) { //Las abrimos
						GPSController.GetInstancia().GPSShowAchievements(miInterfaz);
					} else { //Login
						GPSController.GetInstancia().UserIniciatedLogin(miInterfaz);
					}
					break;
				case AJUSTES:
					miInterfaz.cambiarDeFragment(new Settings(), false, R.anim.entrada_horizontal_der,R.anim.salida_horizontal_izq);
					break;
			}
		}

		private class ViewHolder {
			ImageView iv_icon, iv_b_color, iv_color;
			View tv_badge;
			TextView tv_nombre;
		}
	}
}
