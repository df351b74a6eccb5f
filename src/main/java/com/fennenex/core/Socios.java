/*
 * Runs the socios screen: one socios.php request (op=dame_datos) fills four JSON arrays (socios,
 * premios, enviadas, recibidas) and totalSocios, and the screen then opens on the first section
 * that has data. One ListView is shared by every section and switches between SociosAdapter, which
 * shows socios or invitation rows, and SociosPremiosAdapter, which shows prize rows. Each server
 * callback reads the inherited receivedData field, refreshes the arrays through updateJSONS and
 * redraws the active section and its badges. The socios list asks for more rows as it is scrolled,
 * and a share dialog sends out the user's codigo socio.
 */
package com.fennenex.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennenex.ads.AdsConfig;
import com.fennenex.ads.AdsPercents;
import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.myaccount.ConnectWithFacebook;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.ads.MoPubAdsLoader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.social.SocialHelper;
import com.fennenex.listeners.PlayerTouchListener;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/* 	DESCRIPCIÓN
 *	Pantalla de Socios
 * 	Primero se hace una llamada al server que devolverá toda la información de la pantalla.
 * 	Devuelve:
 * 	- Número de socios
 * 	- Los primeros socios (si hay)
 * 	- Invitaciones enviadas y recibidas
 *  - Premios
 *  
 *  Los socios se podrán estar actualizando a medida que se va scrolleando la lista
 *  
 *  */

public class Socios extends CommonFragment 
{
	//variables para controlar el estado que están sucediendo
	private static final int TIPO_MISOCIO = 1;
	/**
	 * Together with TIPO_MISOCIO, these are the modes for SociosAdapter.add and getView: each
	 * value picks the JSON array that fills the list and the invitation panel each row shows.
	 */
	private static final int TIPO_RECIBIDAS = 2;
	private static final int TIPO_ENVIADAS = 3;
	
	/**
	 * Values passed to selectDropdownItem by the three options of the invitations dropdown; the
	 * tab buttons pass 0 instead.
	 */
	private static final int DD_INVITACION = 1;
	private static final int DD_RECIBIDAS = 2;
	private static final int DD_ENVIADAS = 3;
	
	/**
	 * Reward kinds, compared with recompensa.tipo of each prize: coins and cash read a cantidad,
	 * boost and equipment read a datos object, and any other value gives a row with both reward
	 * panels hidden.
	 */
	private static final int TIPO_PREMIO_COINS = 1;
	private static final int TIPO_PREMIO_CASH = 2;
	private static final int TIPO_PREMIO_BOOST = 3;
	private static final int TIPO_PREMIO_EQUIPMENTS = 4;
	private static final int TIPO_PREMIO_EXP = 5;
	
	/**
	 * Code entry box, found in loadView as the second child of socios_ll_invitar; the invite
	 * button sends its text as codigo_amigo.
	 */
	private EditText socios_et_cod;
	/**
	 * The two adapters are created with the fragment, again when its view is recreated, and reused.
	 * Each add() call empties and refills them.
	 */
	private SociosAdapter socadap = new SociosAdapter();
	private SociosPremiosAdapter premiosAdapter = new SociosPremiosAdapter();
	
	/**
	 * Arrays from the last reply that carried them; updateJSONS replaces each one only when the
	 * reply has that key, so a reply without a key leaves the older array in place. onDestroyView
	 * nulls all four.
	 */
	private JSONArray sociosJSON;
	private JSONArray premiosJSON;
	private JSONArray enviadasJSON;
	private JSONArray recibidasJSON;
	/**
	 * Number of uncollected prizes already reachable with totalSocios, recomputed by
	 * checkPremiosPendientes and shown on the prizes badge.
	 */
	private int premiosPendientes = 0;
	/**
	 * Read from total_socios on the first load and raised by one locally when an invitation is
	 * accepted, so the counter and prize progress change before any new full load.
	 */
	private int totalSocios = 0;
	/**
	 * Paging state for osl: loading is true while a mas_socios request is out, and previousTotal
	 * holds the row count seen when it was sent.
	 */
	private boolean loading = false;
	/**
	 * True only while the socios tab is active; osl stays attached to the shared ListView, so this
	 * flag stops paging in the other sections.
	 */
	private	boolean miSociosVisibles = false;
	private int previousTotal = 0;
	
	/**
	 * Only inflates the layout; every view lookup happens in onActivityCreated, once getView()
	 * returns this view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView;
		rootView = inflater.inflate(R.layout.socios, container, false);
		
        return rootView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // onDestroyView nulls both adapters, so a fragment whose view is rebuilt gets new ones
        // here before any load method fills them.
        if(socadap == null)
        	socadap = new SociosAdapter();
        if(premiosAdapter == null)
        	premiosAdapter = new SociosPremiosAdapter();
        
        // Order matters: loadView grabs the code box and hides the content, listeners and texts
        // are set on the hidden layout, and loadDatos sends the request whose callback makes the
        // content visible.
        loadView();
		loadListeners();
		loadTextos();
		loadDatos();
		
		((TextView)getView().findViewById(R.id.socios_tv_codigo_socio)).setText(Usuario.getInstance().getCodigoSocio());
	}
	
	/**
	 * Called from onResume, so the banner choice is made again each time the screen comes back to
	 * the front. When the ad percentages allow a MoPub fans banner it is shown and its slot set to
	 * 50dp; otherwise the slot height is 0 and it takes no space.
	 */
	private void loadAds(){
		if (AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, AdsPercents.BANNER_FANS)) {
			MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
			moPub.showBanner(getView().findViewById(R.id.adview), 
					moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
			
			getView().findViewById(R.id.adview).getLayoutParams().height 
				= (int)getResources().getDimension(R.dimen._50dp);
		}
		else{
			getView().findViewById(R.id.adview).getLayoutParams().height = 0;
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		loadAds();
	}
	
	private void loadView()
    {
		// getChildAt(1) depends on the child order inside socios_ll_invitar; moving the EditText
		// in the layout breaks this cast.
		socios_et_cod = (EditText)((LinearLayout)getView().findViewById(R.id.socios_ll_invitar)).getChildAt(1);
		
		// Stays hidden until loadDatos gets a valid reply, so a failed first request leaves the
		// screen without content.
		getView().findViewById(R.id.socios_ll_content).setVisibility(View.GONE);
		
		//cambiamos los colores de los botones con el color del equipo
		getView().findViewById(R.id.socios_iv_codigo_de_socio_back).setBackgroundColor(Functions.getColorPrincipalTeam());
    }
	
	/**
	 * Sends op=dame_datos and, in the callback, reads total_socios, fills the arrays, refreshes
	 * both badges and picks the opening section: socios if totalSocios > 0, else received
	 * invitations if any, else the invite form. Example: 0 socios and 2 received invitations open
	 * loadRecibidos.
	 */
	public void loadDatos()
	{
		Runnable rSocios = new Runnable()
		{
			public void run()
			{
				// Goes on only when ErrorManager.check returns false and the reply has a datos
				// object, because updateJSONS reads datos without its own check.
				if(!ErrorManager.getInstance().check(receivedData) && receivedData.optJSONObject("datos") != null)
				{
					totalSocios = receivedData.optJSONObject("datos").optInt("total_socios");
					
					updateJSONS();
					// Both badge checks read recibidasJSON and premiosJSON, so they must run after
					// updateJSONS has filled them.
					checkInvitacionesRestantes();
					checkPremiosPendientes();
					
					//vamos primero a tus socios por defecto. Si no hay mostramos invitaciones y si no hay, invitamos
					if(totalSocios > 0)
						loadTusSocios();
					
					else if(recibidasJSON.length() > 0)
					{
						//hay invitaciones
						loadRecibidos();
					}
					
					else
					{
						//no hay invitaciones y no hay socios
						//le cargamos la pestaña de invitaciones
						loadInvitar();
					}
					
					getView().findViewById(R.id.socios_ll_content).setVisibility(View.VISIBLE);
				}
			}
		};
		
		ConnectToServerAsyncTask sociosAT = new ConnectToServerAsyncTask();
		sociosAT.execute(new Connect_Holder("socios.php", "op=dame_datos", 2, null, rSocios));
	}
	
	/**
	 * Copies socios, premios, enviadas and recibidas out of receivedData.datos, which must exist.
	 * A missing key keeps the previous array: after a reply that lacks premios, for example, the
	 * prize list still shows the older data.
	 */
	private void updateJSONS()
	{
		if(receivedData.optJSONObject("datos").optJSONArray("socios") != null)
			sociosJSON = receivedData.optJSONObject("datos").optJSONArray("socios");
		
		if(receivedData.optJSONObject("datos").optJSONArray("premios") != null)
			premiosJSON = receivedData.optJSONObject("datos").optJSONArray("premios");
		
		if(receivedData.optJSONObject("datos").optJSONArray("enviadas") != null)
			enviadasJSON = receivedData.optJSONObject("datos").optJSONArray("enviadas");
		
		if(receivedData.optJSONObject("datos").optJSONArray("recibidas") != null)
			recibidasJSON = receivedData.optJSONObject("datos").optJSONArray("recibidas");
	}
	
	/**
	 * Shows the socios tab: marks tab 0 active, which turns paging on, rebuilds the adapter from
	 * sociosJSON, reattaches it and the scroll listener, and shows no_socios when totalSocios is
	 * 0.
	 */
	private void loadTusSocios()
	{
		updateFiltros(0);
		checkInvitacionesRestantes();
		
		getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_lv).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.socios_ll_invitar).setVisibility(View.GONE);
		
		socadap.clear();
		socadap.add(TIPO_MISOCIO);
		((ListView)getView().findViewById(R.id.socios_lv)).setAdapter(socadap);
		socadap.notifyDataSetChanged();
		
		((ListView)getView().findViewById(R.id.socios_lv)).setOnScrollListener(osl);
		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setText(Lang.get("socios", "tus_socios"));
		
		if(totalSocios == 0)
		{
			getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.socios_tv_no_datos)).setText(Lang.get("socios", "no_socios"));
		}
	}
	
	 /**
	  * Requests the next page when the user nears the end of the list. Example: 20 rows, 8
	  * visible, first visible 5, so 20-8=12 <= 5+8=13; updateSocios runs, previousTotal becomes 20
	  * and loading true. No further request goes out until a scroll sees more than 20 rows, which
	  * clears loading.
	  */
	 AbsListView.OnScrollListener osl = new AbsListView.OnScrollListener() 
	 {
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) 
	        {
	                
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                        int visibleItemCount, int totalItemCount) 
	        {
	        	if(miSociosVisibles)
	        	{
	        		 if (loading) 
		                {
		                    // A larger total means the last page has arrived, so another request
		                    // may be sent. If a reply adds no rows the total never grows and
		                    // loading stays true, which ends paging.
		                    if (totalItemCount > previousTotal) 
		                    {
		                    	loading = false;
		                    	previousTotal = totalItemCount;
		                    }
		                }
		                
		                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleItemCount)) 
		                {
		                		//pedimos al server la siguiente tanda de socios
		                		updateSocios();
		                		previousTotal = totalItemCount;
		                		loading = true;
		                }
	        	}
	           
	        }
    };
	
    /**
     * Sends op=mas_socios with socios_mostrados set to the number of socios already held, for
     * example 20 after a first page of 20, and appends the returned rows to sociosJSON.
     */
    private void updateSocios()
	{
		Runnable rSocios = new Runnable()
		{
			public void run()
			{
				if(!ErrorManager.getInstance().check(receivedData) && receivedData.optJSONObject("datos").optJSONArray("socios") != null)
				{
					JSONArray masSocios = receivedData.optJSONObject("datos").optJSONArray("socios");
					
					// Creates the array when none is held yet, so the new rows have somewhere to
					// go.
					if(sociosJSON==null)
					{
						sociosJSON = new JSONArray();
					}
					for(int i=0; i<masSocios.length(); i++)
						sociosJSON.put(masSocios.opt(i));
					
					if(socadap==null)
						socadap = new SociosAdapter();
					
					// add() rebuilds every row from sociosJSON, so appending to the array is what
					// adds the new rows to the list.
					socadap.add(TIPO_MISOCIO);
					socadap.notifyDataSetChanged();
				}
			}
		};
		
		ConnectToServerAsyncTask sociosAT = new ConnectToServerAsyncTask(true);
		sociosAT.execute(new Connect_Holder("socios.php", "op=mas_socios&socios_mostrados=" + sociosJSON.length(), 2, null, rSocios));
	}
	
	/**
	 * Shows the invite form under tab 2 and binds its send button. A tap sends the code box text
	 * as codigo_amigo; on success it logs Fans:Enviada when analytics are on, refreshes the arrays
	 * and switches to the sent list.
	 */
	private void loadInvitar()
	{
		updateFiltros(2);
		checkInvitacionesRestantes();
		
		getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_lv).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_ll_invitar).setVisibility(View.VISIBLE);
		
		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setText(Lang.get("socios", "invitar"));
		((TextView)getView().findViewById(R.id.socios_tv_introduce)).setText(Lang.get("socios", "introduce_codigo"));
		((TextView)getView().findViewById(R.id.socios_tv_enviar_inv)).setText(Lang.get("socios", "btn_enviar_inv"));
		
		// The listener is set again each time the form opens; setOnClickListener replaces the
		// earlier one, so one tap sends one request.
		getView().findViewById(R.id.socios_tv_enviar_inv).setOnClickListener
		(new OnClickListener()
		{
			public void onClick(View v)
			{
				Runnable rInvitar = new Runnable()
				{
					public void run()
					{
						// On an error reply, receivedData is replaced with lastReceivedData and
						// the form stays open with the typed code.
						if(ErrorManager.getInstance().check(receivedData))
							receivedData = lastReceivedData;
						
						else
						{
							if(Config.config_gameanalytics_abierto)
								GameAnalytics.newDesignEvent("Fans:Enviada", 1);
							
							updateJSONS();
							loadEnviadas();
						}
					}
				};
				
				ConnectToServerAsyncTask rechazarAT = new ConnectToServerAsyncTask();
				rechazarAT.execute(new Connect_Holder("socios.php", "op=enviar_invitacion&codigo_amigo=" + socios_et_cod.getEditableText().toString(), 2, null, rInvitar));
			}
		});
	}
	
	/**
	 * Tab index: 0 socios, 1 prizes, 2 invitations. Only 0 enables paging for osl; the index is
	 * then passed on to setTabActive.
	 */
	private void updateFiltros(int selected)
	{
		if(selected == 0)
			miSociosVisibles = true;
		
		else
			miSociosVisibles = false;
		
		setTabActive(selected);
	}
	
	/**
	 * Colors each child of socios_ll_selector: the active one gets the team color and an _on
	 * drawable, the others black and _off. Child 2 uses the ff_fans_btn drawables and the rest use
	 * ff_fans_btn2, so the indices must match the child order in the layout.
	 */
	private void setTabActive(int id)
	{
		LinearLayout ll = (LinearLayout)getView().findViewById(R.id.socios_ll_selector);
		
		for(int i = 0; i < ll.getChildCount(); i++)
		{
			if(i != id)
			{
				ll.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.black));
				
				if(i == 2)
					((RelativeLayout)ll.getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.ff_fans_btn_off);
				else
					((RelativeLayout)ll.getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.ff_fans_btn2_off);
			}
			else
			{
				ll.getChildAt(i).setBackgroundColor(Functions.getColorPrincipalTeam());
				
				if(i == 2)
					((RelativeLayout)ll.getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.ff_fans_btn_on);
				else
					((RelativeLayout)ll.getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.ff_fans_btn2_on);
			}
		}
	}
	
	/**
	 * Shows received invitations under tab 2, each with accept and reject buttons, and the
	 * no_hay_inv message when the array is empty. Unlike loadTusSocios, this does not hide
	 * socios_tv_no_datos first; the dropdown listener hides it before the call.
	 */
	private void loadRecibidos()
	{
		updateFiltros(2);
		checkInvitacionesRestantes();
		
		getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_lv).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.socios_ll_invitar).setVisibility(View.GONE);
		
		socadap.clear();
		socadap.add(TIPO_RECIBIDAS);
		((ListView)getView().findViewById(R.id.socios_lv)).setAdapter(socadap);
		socadap.notifyDataSetChanged();

		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setText(Lang.get("socios", "inv_recibidas"));
		
		if(recibidasJSON.length() == 0)
		{
			getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.socios_tv_no_datos)).setText(Lang.get("socios", "no_hay_inv"));
		}
	}
	
	/**
	 * Shows sent invitations under tab 2, each row labelled pending, rejected or accepted; it is
	 * opened from the dropdown and after a successful invite.
	 */
	private void loadEnviadas()
	{
		updateFiltros(2);
		checkInvitacionesRestantes();
		
		getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_lv).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.socios_ll_invitar).setVisibility(View.GONE);
		
		socadap.clear();
		socadap.add(TIPO_ENVIADAS);
		((ListView)getView().findViewById(R.id.socios_lv)).setAdapter(socadap);	
		socadap.notifyDataSetChanged();

		((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setText(Lang.get("socios", "inv_enviadas"));
		
		if(enviadasJSON.length() == 0)
		{
			getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.socios_tv_no_datos)).setText(Lang.get("socios", "no_hay_inv"));
		}
	}
	
	/**
	 * Binds the three tab buttons (the first child of each tab layout), the three dropdown options
	 * and the code share button. Every load method these call also hides the dropdown layer.
	 */
	private void loadListeners()
	{
		((RelativeLayout)getView().findViewById(R.id.socios_rl_tab_tussocios)).getChildAt(0).setOnClickListener
		(new OnClickListener()
		{
			public void onClick(View v)
			{
				selectDropdownItem(0);
				getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.GONE);
				loadTusSocios();
			}
		});
		
		((RelativeLayout)getView().findViewById(R.id.socios_rl_tab_premios)).getChildAt(0).setOnClickListener
		(new OnClickListener()
		{
			public void onClick(View v)
			{
				selectDropdownItem(0);
				loadPremios();
			}
		});
		
		((RelativeLayout)getView().findViewById(R.id.socios_rl_tab_invitaciones)).getChildAt(0).setOnClickListener
		(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The invitations tab only opens or closes the dropdown layer and loads nothing.
				// Opening it refreshes the received label with the current count, the recibidas
				// text followed by " (3)" when three are held.
				if(getView().findViewById(R.id.socios_ll_capa_selector).getVisibility() == View.VISIBLE)
					getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
				
				else
				{
					getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.VISIBLE);
					
					((TextView)getView().findViewById(R.id.socios_tv_option_recibidos)).setText
						(Lang.get("socios", "recibidas") + " (" + recibidasJSON.length() + ")");
				}
			}
		});
		
		getView().findViewById(R.id.socios_tv_option_invitar).setOnClickListener
		(new OnClickListener()
		{
			public void onClick(View v)
			{
				selectDropdownItem(DD_INVITACION);
				getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.GONE);
				loadInvitar();
			}
		});
		
		getView().findViewById(R.id.socios_tv_option_recibidos).setOnClickListener
		(new OnClickListener()
		{
			public void onClick(View v)
			{
				selectDropdownItem(DD_RECIBIDAS);
				getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.GONE);
				loadRecibidos();
			}
		});
		
		getView().findViewById(R.id.socios_tv_option_enviados).setOnClickListener
		(new OnClickListener()
		{
			public void onClick(View v)
			{
				selectDropdownItem(DD_ENVIADAS);
				getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.GONE);
				loadEnviadas();
			}
		});
		
		// Opens a share dialog as a layer. Its id is set to the layout id, so
		// removeLayerById(R.layout.inc_alerta_compartir) finds it, and every action in it closes
		// the layer.
		getView().findViewById(R.id.socios_iv_codigo_de_socio).setOnClickListener
		(new OnClickListener()
		{
			public void onClick(View v)
			{
				View vCompartir=Layer.inflar(getActivity(), R.layout.inc_alerta_compartir, null, false);
				
				if(vCompartir!=null)
				{
					vCompartir.setId(R.layout.inc_alerta_compartir);
					((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_title)).setText(Lang.get("socios", "comparte_codigo"));
					((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_msg)).setText(Lang.get("socios", "consigue_mas_fans"));
					((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_portapapeles)).setText(Lang.get("socios", "copiar_portapapeles"));
					((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_facebook_share)).setText(Lang.get("socios", "comparte_facebook"));
					((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_otros)).setText(Lang.get("mi_cuenta", "otros"));
					((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_twitter)).setText(Lang.get("socios", "comparte_twitter"));
					ImageDownloader.setImageEmployed((ImageView)vCompartir.findViewById(R.id.inc_alerta_compartir_iv_entrenador), Empleados.TYPE_FINANZAS, Empleados.MAXLEVEL_DIRECTIVO, Functions.getColorIdTeam());
					
					vCompartir.findViewById(R.id.inc_alerta_compartir_iv_close).setOnClickListener
					(new OnClickListener()
					{
						public void onClick(View v)
						{
							miInterfaz.removeLayerById(R.layout.inc_alerta_compartir);
						}
					});
					
					vCompartir.findViewById(R.id.inc_alerta_compartir_tv_facebook_share).setOnClickListener
					(new OnClickListener()
					{
						public void onClick(View v)
						{
							ConnectWithFacebook.getInstance().publishStory(null);
							miInterfaz.removeLayerById(R.layout.inc_alerta_compartir);
						}
					});
					
					vCompartir.findViewById(R.id.inc_alerta_compartir_tv_twitter).setOnClickListener
					(new OnClickListener()
					{
						public void onClick(View v)
						{
							// The $$$ placeholder in the publicar_twitter text is replaced with
							// the user's getCodigoSocio(); the generic share below builds the same
							// text.
							String shareBody = Lang.get("socios", "publicar_twitter").replace("$$$", Usuario.getInstance().getCodigoSocio());
							SocialHelper.shareOnTwitter(getActivity(),
									Lang.get("socios", "codigo_socio"),
									shareBody,
									"",
									Lang.get("comun", "compartir"));
							miInterfaz.removeLayerById(R.layout.inc_alerta_compartir);
						}
					});

					vCompartir.findViewById(R.id.inc_alerta_compartir_tv_otros).setOnClickListener
					(new OnClickListener()
					{
						public void onClick(View v)
						{
							miInterfaz.removeLayerById(R.layout.inc_alerta_compartir);
							// Generic share: a plain-text ACTION_SEND intent wrapped in a chooser,
							// so any app that takes text can receive it.
							Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							String shareBody = Lang.get("socios", "publicar_twitter").replace("$$$", Usuario.getInstance().getCodigoSocio());
							sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
									Lang.get("socios", "codigo_socio"));
							sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
									shareBody);
							startActivity(Intent.createChooser(sharingIntent,
									Lang.get("comun", "compartir")));
						}
					});
					
					vCompartir.findViewById(R.id.inc_alerta_compartir_tv_portapapeles).setOnClickListener
					(new OnClickListener()
					{
						public void onClick(View v)
						{
							miInterfaz.removeLayerById(R.layout.inc_alerta_compartir);
							
							// Copies the code from socios_tv_codigo_socio, which onActivityCreated
							// filled from Usuario, then confirms with a toast whose $$$ is the
							// copied text.
							String txt = ((TextView)getView().findViewById(R.id.socios_tv_codigo_socio)).getText().toString();
							ClipboardManager cb = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							cb.setText(txt);
							Toast.makeText(getActivity(),
										   Lang.get("socios", "copiado_ok").replace("$$$", txt),
										   Toast.LENGTH_SHORT).show();
						}
					});
					
					// The layer is added first, then the enter animation runs on its views.
					miInterfaz.setLayer(vCompartir);
					DialogsAnimations.showEnterAlert
					(
							vCompartir.findViewById(R.id.inc_alerta_compartir_rl_content),
							vCompartir.findViewById(R.id.inc_alerta_compartir_iv_entrenador),
							vCompartir.findViewById(R.id.inc_alerta_compartir_tv_msg),
							vCompartir.findViewById(R.id.inc_alerta_compartir_ll_contenedor),
							null
					);
				}
				
			}
		});
	}
	
	private void selectDropdownItem(int tipo)
	{
	}
	
	/**
	 * Shows prize rows under tab 1 when premiosJSON is held; when it is null, only the tab
	 * highlight and the hidden views change and no adapter is attached here.
	 */
	private void loadPremios()
	{
		updateFiltros(1);
		checkInvitacionesRestantes();
		
		getView().findViewById(R.id.socios_ll_capa_selector).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_lv).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.socios_ll_invitar).setVisibility(View.GONE);
		getView().findViewById(R.id.socios_tv_no_datos).setVisibility(View.GONE);
		
		if(premiosJSON != null)
		{
			// add() empties and refills the rows, computing each row's progress from the current
			// totalSocios.
			premiosAdapter.add(premiosJSON);
			((ListView)getView().findViewById(R.id.socios_lv)).setAdapter(premiosAdapter);
			premiosAdapter.notifyDataSetChanged();
			
			premiosPendientes --;
			// Recounts from premiosJSON, so after recogerPremio's reply refreshes the array the
			// badge no longer counts the collected prize.
			checkPremiosPendientes();
			
			((TextView)getView().findViewById(R.id.socios_tv_titulo_seccion)).setText(Lang.get("comun", "premios"));
		}
	}
	
	/**
	 * Fills the static labels from Lang; the tab captions are the first child of each tab's
	 * RelativeLayout, the same views that receive the tab click listeners.
	 */
	private void loadTextos()
	{
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "socios"));
    	
		((TextView)getView().findViewById(R.id.socios_tv_socios)).setText(Lang.get("seccion", "socios"));
    	((TextView)getView().findViewById(R.id.socios_tv_codigo_de_socio)).setText(Lang.get("socios", "codigo_socio"));
    	((TextView)((RelativeLayout)getView().findViewById(R.id.socios_rl_tab_tussocios)).getChildAt(0)).setText(Lang.get("socios", "tus_socios"));
    	((TextView)((RelativeLayout)getView().findViewById(R.id.socios_rl_tab_invitaciones)).getChildAt(0)).setText(Lang.get("socios", "invitaciones"));
    	((TextView)((RelativeLayout)getView().findViewById(R.id.socios_rl_tab_premios)).getChildAt(0)).setText(Lang.get("comun", "premios"));
    	((TextView)getView().findViewById(R.id.socios_tv_option_invitar)).setText(Lang.get("socios", "invitar"));
    	((TextView)getView().findViewById(R.id.socios_tv_option_enviados)).setText(Lang.get("socios", "enviadas"));
	}
	
	/**
	 * Counts prizes whose recogido is not 1 and whose socios threshold is at most totalSocios.
	 * Example: totalSocios 5 with thresholds 3 (collected), 5 and 10 gives 1. A positive count
	 * shows the badge tinted in the team color; zero hides it. premiosJSON must be set.
	 */
	private void checkPremiosPendientes()
	{
		premiosPendientes = 0;
		
		for(int i=0; i<premiosJSON.length(); i++)
		{
			if(premiosJSON.optJSONObject(i).optInt("recogido") != 1 && premiosJSON.optJSONObject(i).optInt("socios") <= totalSocios)
				premiosPendientes ++;
		}
		
		if(premiosPendientes > 0)
		{
			getView().findViewById(R.id.socios_tv_notif_premios).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.socios_iv_notif_premios_back).setVisibility(View.VISIBLE);
			((ImageView)getView().findViewById(R.id.socios_iv_notif_premios_back)).setColorFilter(Functions.getColorPrincipalTeam());
			((TextView)getView().findViewById(R.id.socios_tv_notif_premios)).setText("" + premiosPendientes);
		}
		
		else
		{
			getView().findViewById(R.id.socios_tv_notif_premios).setVisibility(View.GONE);
			getView().findViewById(R.id.socios_iv_notif_premios_back).setVisibility(View.GONE);	
		}
	}
	
	/**
	 * Shows the invitations badge with the number of received invitations, hidden when there are
	 * none, and writes totalSocios into the socios counter. Every load method calls it, so the
	 * counter follows local changes such as the increment after an accepted invitation.
	 */
	private void checkInvitacionesRestantes()
	{
		if(recibidasJSON.length() > 0)
		{
			getView().findViewById(R.id.socios_tv_notif_invitaciones).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.socios_iv_notif_invitaciones_back).setVisibility(View.VISIBLE);
			((ImageView)getView().findViewById(R.id.socios_iv_notif_invitaciones_back)).setColorFilter(Functions.getColorPrincipalTeam());
			((TextView)getView().findViewById(R.id.socios_tv_notif_invitaciones)).setText("" +recibidasJSON.length());
		}
		else
		{
			getView().findViewById(R.id.socios_tv_notif_invitaciones).setVisibility(View.GONE);
			getView().findViewById(R.id.socios_iv_notif_invitaciones_back).setVisibility(View.GONE);
		}

		((TextView)getView().findViewById(R.id.socios_tv_num_socios)).setText("" + totalSocios);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
	}
	
	/**
	 * Drops the adapters and arrays so onActivityCreated builds them anew, and unbinds the
	 * drawables of the code box and the list. This runs before super.onDestroyView, while
	 * getView() still returns the view used here.
	 */
	@Override
    public void onDestroyView() 
	{
		if(socadap != null)
			socadap = null;
		
		if(premiosAdapter != null)
			premiosAdapter = null;
		
		sociosJSON = null;
		recibidasJSON = null;
		premiosJSON = null;
		enviadasJSON = null;
		
		LiberarMemoria.unbindDrawablesSingle(socios_et_cod);
		LiberarMemoria.unbindDrawablesSingle(getView().findViewById(R.id.socios_lv));
		socios_et_cod = null;
		
		idr.updateFinanzas();
    	
    	super.onDestroyView();
    }
 
    //--------------------------------------ADAPTER--------------------------------------//
    
    public class SociosAdapter extends BaseAdapter
    {
        /**
         * Rows built by add(), one Holder per entry of the array chosen by tipo.
         */
        private List<Holder> list = new ArrayList<Holder>();
        /**
         * Mode set by add(), one of the TIPO_ constants; getView reads it to choose the invitation
         * panel. It is 0 until the first add().
         */
        private int tipo = 0;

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
         * Rows are not selectable as list items; taps are handled by listeners that getView sets
         * on views inside each row.
         */
        @Override
        public boolean isEnabled(int position)
        {
        	return false;
        } 
        
        @Override
        public boolean areAllItemsEnabled()
        {
        	return false;
        } 
        
        /**
         * Binds one row, reusing the ViewHolder kept in a recycled view's tag. Listeners are set
         * again on every call because a recycled view may have shown another row; each one
         * captures this row's Holder h.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
        	final Holder h = list.get(position);
        	ViewHolder vh;
        	
        	if(view == null)
            { 
        		view = LayoutInflater.from(getActivity()).inflate(R.layout.item_socios, parent, false);
        		
        		vh = new ViewHolder();
        		
        		vh.item_socios_ll_contenedor = (LinearLayout)view.findViewById(R.id.item_socios_ll_contenedor);
        		vh.item_socios_iv_color_franquicia = (ImageView)view.findViewById(R.id.item_socios_iv_color_franquicia);
        		vh.item_socios_iv_color_franquicia2 = (ImageView)view.findViewById(R.id.item_socios_iv_color_franquicia2);
        		vh.item_socios_iv_shield = (ImageView)view.findViewById(R.id.item_socios_iv_shield);
	            vh.item_socios_tv_nombre_usuario = (TextView)view.findViewById(R.id.item_socios_tv_nombre_usuario);
	            vh.item_socios_tv_level = (TextView)view.findViewById(R.id.item_socios_tv_level);
	            
	            vh.item_socios_tv_player_onfire = (TextView)view.findViewById(R.id.item_socios_tv_player_onfire_nombre);
	            vh.item_socios_rl_player_onfire = (RelativeLayout)view.findViewById(R.id.item_socios_rl_player_onfire);
	            vh.item_socios_tv_player_onfire_nombre = (TextView)view.findViewById(R.id.item_socios_tv_player_onfire_nombre);
	            vh.item_socios_tv_player_onfire_value = (TextView)view.findViewById(R.id.item_socios_tv_player_onfire_value);
	            vh.item_socios_iv_ver_ficha = (ImageView)view.findViewById(R.id.item_socios_iv_verficha);
	            
	            vh.item_socios_ll_pregunta_invitacion = (LinearLayout)view.findViewById(R.id.item_socios_ll_pregunta_invitacion);
	            vh.item_socios_tv_pregunta_rechazar = (TextView)view.findViewById(R.id.item_socios_tv_pregunta_rechazar);
	            vh.item_socios_tv_pregunta_aceptar = (TextView)view.findViewById(R.id.item_socios_tv_pregunta_aceptar);
	            
	            vh.item_socios_ll_respuesta_invitacion = (LinearLayout)view.findViewById(R.id.item_socios_ll_respuesta_invitacion);
	            vh.item_socios_tv_respuesta_invitacion = (TextView)view.findViewById(R.id.item_socios_tv_respuesta_invitacion);

                view.setTag(vh);
            } 
            
            else 
            	vh = (ViewHolder)view.getTag();
        	
        	// Both the shield and the whole row open FichaEquipo for this row's team, with rival
        	// true and the row's id_franquicia, id and server.
        	vh.item_socios_iv_shield.setOnClickListener
    		(new OnClickListener()
    		{
    			public void onClick(View v) 
    			{
    				FichaEquipo fichaEquipo = new FichaEquipo();
					Bundle bundle = new Bundle();
					bundle.putBoolean("rival", true);
					bundle.putInt("id_franquicia", h.id_franquicia);
						
					bundle.putInt("id", h.id);
					bundle.putInt("server", h.server);
					fichaEquipo.setArguments(bundle);
					miInterfaz.cambiarDeFragment(fichaEquipo);
    			}
    		});
        	
        	//ABRIMOS LA FICHA SI SE CLICA EN CUALQUIER PARTE, NO SOLO EL ESCUDO
        	vh.item_socios_ll_contenedor.setOnClickListener
    		(new OnClickListener()
    		{
    			public void onClick(View v) 
    			{
    				FichaEquipo fichaEquipo = new FichaEquipo();
					Bundle bundle = new Bundle();
					bundle.putBoolean("rival", true);
					bundle.putInt("id_franquicia", h.id_franquicia);
						
					bundle.putInt("id", h.id);
					bundle.putInt("server", h.server);
					fichaEquipo.setArguments(bundle);
					miInterfaz.cambiarDeFragment(fichaEquipo);
    			}
    		});
        	
        	vh.item_socios_tv_level.setText(Lang.get("comun", "nivel") + " " + h.nivel);
        	vh.item_socios_tv_nombre_usuario.setText(h.nombre);
        	// These colors come from the row's own franchise, not from the user's team.
        	vh.item_socios_iv_ver_ficha.setBackgroundColor(Functions.getColorPrincipalTeam(h.id_franquicia));
        	vh.item_socios_iv_color_franquicia.setBackgroundColor(Functions.getColorPrincipalTeam(h.id_franquicia));
        	vh.item_socios_iv_color_franquicia2.setColorFilter(Functions.getColorPrincipalTeam(h.id_franquicia));
        	
        	Functions.setShieldTeam(h.id_franquicia, vh.item_socios_iv_shield, getActivity().getApplicationContext());
        	
        	// Rows with a player show it and open FichaJugador in limited mode on tap; rows
        	// without one hide the block and remove its listeners, so a recycled view does not
        	// keep a previous row's player.
        	if(h.player_onfire != null)
        	{
        		vh.item_socios_rl_player_onfire.setVisibility(View.VISIBLE);
        		vh.item_socios_tv_player_onfire.setText(Lang.get("comun", "player_on_fire"));
        		
	        	vh.item_socios_tv_player_onfire_value.setText(Functions.formatearNumero(h.player_onfire.getTotal_fantasy()));
	            vh.item_socios_tv_player_onfire_nombre.setText(h.player_onfire.getApodo());
	            
	            //skin
	            DownloadSkinPlayer.setSkinJugador(vh.item_socios_rl_player_onfire, h.player_onfire);
	            
	            //listeners player
	            view.findViewById(R.id.item_socios_iv_player_onfire).setOnTouchListener(new PlayerTouchListener());
	            view.findViewById(R.id.item_socios_iv_player_onfire).setOnClickListener
	            (new OnClickListener()
	            {
	            	public void onClick(View v) 
	            	{
						FichaJugador.show(h.id_franquicia, FichaJugador.FICHA_JUGADOR_LIMITED, h.player_onfire, Socios.this);
	            	}
	            });
        	}
            
        	else
        	{
        		vh.item_socios_rl_player_onfire.setVisibility(View.GONE);
        		vh.item_socios_tv_player_onfire.setText("");
        		vh.item_socios_tv_player_onfire_value.setText("");
        		vh.item_socios_tv_player_onfire_nombre.setText("");
        		view.findViewById(R.id.item_socios_iv_player_onfire).setOnTouchListener(null);
        		view.findViewById(R.id.item_socios_iv_player_onfire).setOnClickListener(null);
        	}
            
            // The mode picks the panel: socios rows show neither, sent rows show a status label,
            // received rows show accept and reject buttons.
            if(tipo == TIPO_MISOCIO)
            {
            	vh.item_socios_ll_pregunta_invitacion.setVisibility(View.GONE);
            	vh.item_socios_ll_respuesta_invitacion.setVisibility(View.GONE);
            }
            
            else if(tipo == TIPO_ENVIADAS)
            {
            	vh.item_socios_ll_pregunta_invitacion.setVisibility(View.GONE);
            	vh.item_socios_ll_respuesta_invitacion.setVisibility(View.VISIBLE);
            	
            	//estado de la invitación enviada: pendiente, rechazada o aceptada
            	if(h.estado==0)
				{
					vh.item_socios_tv_respuesta_invitacion.setBackgroundResource(R.drawable.ff_fans_cell_fan_awaiting);
					vh.item_socios_tv_respuesta_invitacion.setText(Lang.get("socios", "inv_pendiente"));
				}
				
				else if(h.estado == 1)
				{
					vh.item_socios_tv_respuesta_invitacion.setBackgroundResource(R.drawable.ff_fans_cell_fan_rejected);
					vh.item_socios_tv_respuesta_invitacion.setText(Lang.get("socios", "inv_rechazada"));
				}
				
				else
				{
					// Any estado other than 0 or 1 is shown as accepted.
					vh.item_socios_tv_respuesta_invitacion.setBackgroundResource(R.drawable.ff_fans_cell_fan_accepted);
					vh.item_socios_tv_respuesta_invitacion.setText(Lang.get("socios", "inv_aceptada"));
				}
            }
            
            else if(tipo == TIPO_RECIBIDAS)
            {
            	vh.item_socios_ll_pregunta_invitacion.setVisibility(View.VISIBLE);
            	vh.item_socios_ll_respuesta_invitacion.setVisibility(View.GONE);
            	
				vh.item_socios_tv_pregunta_aceptar.setText(Lang.get("socios", "aceptar_inv").toUpperCase());
				// Reject is offered only to rows with an id above 0; otherwise the button is made
				// INVISIBLE so the row keeps its layout, and accept is bound in every case.
				vh.item_socios_tv_pregunta_rechazar.setText(Lang.get("socios", "rechazar_inv").toUpperCase());
            	
            	if(h.id>0)
            	{
            		vh.item_socios_tv_pregunta_rechazar.setVisibility(View.VISIBLE);
	            	//añade el botón para rechazar la invitación
					vh.item_socios_tv_pregunta_rechazar.setOnClickListener
					(new OnClickListener()
					{
						public void onClick(View v)
						{
							Runnable rRechazar = new Runnable()
							{
								public void run()
								{
									if(ErrorManager.getInstance().check(receivedData))
										receivedData = lastReceivedData;
									
									else
									{
										if(Config.config_gameanalytics_abierto)
											GameAnalytics.newDesignEvent("Fans:Rechazada", 1);
										
										// On success: refreshes the arrays, lowers the user's
										// pending request count by one, updates the interface
										// counter and redraws the received list from the new
										// recibidasJSON.
										updateJSONS();
										Usuario.getInstance().setNumSolicitudesSocios(Usuario.getInstance().getNumSolicitudesSocios()-1);
										miInterfaz.updateNumSolicitudesSocios();
										loadRecibidos();
									}
								}
							};
							
							ConnectToServerAsyncTask rechazarAT = new ConnectToServerAsyncTask();
							// h.id and h.server identify the inviting user in the request.
							rechazarAT.execute(new Connect_Holder("socios.php", "op=rechazar_invitacion&id_usuario=" + h.id + "&server=" + h.server, 2, null, rRechazar));
						}
					});
            	}
            	
            	else
            		vh.item_socios_tv_pregunta_rechazar.setVisibility(View.INVISIBLE);
            	
            	//añade el botón para aceptar la invitación
				vh.item_socios_tv_pregunta_aceptar.setOnClickListener
				(new OnClickListener()
				{
					public void onClick(View v)
					{
						Runnable rAceptar = new Runnable()
						{
							public void run()
							{
								if(ErrorManager.getInstance().check(receivedData))
									receivedData = lastReceivedData;
								
								else
								{
									if(Config.config_gameanalytics_abierto)
										GameAnalytics.newDesignEvent("Fans:Aceptada", 1);
									
									updateJSONS();
									Usuario.getInstance().setNumSolicitudesSocios(Usuario.getInstance().getNumSolicitudesSocios()-1);
									miInterfaz.updateNumSolicitudesSocios();
									
									// Besides the reject steps, adds one to totalSocios, switches
									// to the socios tab and recounts prizes, since the new socio
									// may reach a threshold. Example: with 4 socios and an
									// uncollected 5-socio prize, the badge becomes 1.
									totalSocios++;
									loadTusSocios();
									updateJSONS();
									checkPremiosPendientes();
									Functions.myLog("dev_user", "SOCIOS: PETICIÓN ACEPTADA");
								}
							}
						};
						Functions.myLog("dev_user", "SOCIOS: PETICIÓN ACEPTADA (to server)");
						ConnectToServerAsyncTask rechazarAT = new ConnectToServerAsyncTask();
						rechazarAT.execute(new Connect_Holder("socios.php", "op=aceptar_invitacion&id_usuario=" + h.id + "&server=" + h.server, 2, null, rAceptar));
					}
				});
            	
            }
            
            return view;
        }

		/**
		 * Empties the rows and rebuilds them from sociosJSON, enviadasJSON or recibidasJSON as
		 * tipo says; any other value keeps the new empty array, which gives no rows. Missing
		 * fields read as 0 or an empty string through the opt methods, and a Jugador is built only
		 * when a player object is present. tipo is stored last, for getView.
		 */
		public void add(int tipo) 
		{        	
			clear();
			
			JSONArray j = new JSONArray();
			
			if(tipo == TIPO_MISOCIO)
				j = sociosJSON;
			
			else if(tipo == TIPO_ENVIADAS)
				j = enviadasJSON;
			
			else if(tipo == TIPO_RECIBIDAS)
				j = recibidasJSON;
			
			for(int i=0; i<j.length(); i++)
			{
				JSONObject jj = j.optJSONObject(i);
				
				Holder h = new Holder();
				h.id = jj.optInt("id");
				h.nombre = jj.optString("nombre");
				h.server = jj.optInt("server");
				h.estado = jj.optInt("estado");
				h.nivel = jj.optInt("nivel");
				
				if(jj.optJSONObject("player") != null)
					h.player_onfire = new Jugador(jj.optJSONObject("player"));
				
				h.id_franquicia = jj.optInt("id_franquicia");
				
				list.add(h);
			}
			
			this.tipo = tipo;
        }
		
		/**
		 * One row's values copied from JSON, so getView reads no JSON.
		 */
		private class Holder
        {
        	private int id;
		    private String nombre;
		    private int server;
		    private int estado;
		    private int nivel;
		    private Jugador player_onfire;
		    private int id_franquicia;
        }
       
        /**
         * Cached child views of item_socios, stored as the row view's tag.
         */
        public class ViewHolder
        {
	        LinearLayout item_socios_ll_contenedor;
			ImageView item_socios_iv_color_franquicia;
			ImageView item_socios_iv_color_franquicia2;
	        ImageView item_socios_iv_shield;
	        TextView item_socios_tv_nombre_usuario;
	        TextView item_socios_tv_level;
	        TextView item_socios_tv_player_onfire;
	        RelativeLayout item_socios_rl_player_onfire;
	        TextView item_socios_tv_player_onfire_nombre;
	        TextView item_socios_tv_player_onfire_value;
	        ImageView item_socios_iv_ver_ficha;
	        
	        LinearLayout item_socios_ll_pregunta_invitacion;
	        TextView item_socios_tv_pregunta_rechazar;
	        TextView item_socios_tv_pregunta_aceptar;
	        
	        LinearLayout item_socios_ll_respuesta_invitacion;
	        TextView item_socios_tv_respuesta_invitacion;
        }
    }
    
    //ADAPTER
    
    public class SociosPremiosAdapter extends BaseAdapter
    {
        /**
         * Prize rows, rebuilt by add() from premiosJSON.
         */
        private List<Holder> list = new ArrayList<Holder>();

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
         * Binds one prize row. At 100 percent the progress views are hidden and the ok background
         * is used; a reached prize not yet collected shows the recoger button. Below 100 the bar
         * grows from 0 to that share of its background's width.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
        	final Holder h = list.get(position);
        	ViewHolder vh;
        	if(view == null)
            { 
        		view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_socios_premio, parent, false);
        		
        		vh = new ViewHolder();
        		
        		vh.item_socios_premio_rl_back = (RelativeLayout)view.findViewById(R.id.item_socios_premio_rl);
        		vh.item_socios_premio_tv_num_socios = (TextView)view.findViewById(R.id.item_socios_premio_tv_num_socios);
        		vh.item_socios_premio_iv_barra_back = (ImageView)view.findViewById(R.id.item_socios_premio_iv_barra_back);
	            vh.item_socios_premio_fl_barra = (FrameLayout)view.findViewById(R.id.item_socios_premio_fl_barra);
	            vh.item_socios_premio_ll_coins = (LinearLayout)view.findViewById(R.id.item_socios_premio_ll_coins);
	            vh.item_socios_premio_ll_equip = (LinearLayout)view.findViewById(R.id.item_socios_premio_ll_equip);

	            vh.item_socios_premio_tv_recoger = (TextView)view.findViewById(R.id.item_socios_premio_tv_recoger);
	            vh.item_socios_premio_tv_progreso = (TextView)view.findViewById(R.id.item_socios_premio_tv_percent);
	            vh.item_socios_premio_iv_coin = (ImageView)view.findViewById(R.id.item_socios_premio_iv_coin);
	            vh.item_socios_premio_tv_coin = (TextView)view.findViewById(R.id.item_socios_premio_tv_coin);
	            vh.item_socios_premio_iv_equip = (ImageView)view.findViewById(R.id.item_socios_premio_iv_equip);
	            vh.item_socios_premio_tv_nombre_equip = (TextView)view.findViewById(R.id.item_socios_premio_tv_nombre_equip);
	            vh.item_socios_premio_tv_partidos_equip = (TextView)view.findViewById(R.id.item_socios_premio_tv_partidos_equip);
	            
                view.setTag(vh);
            } 
            
            else 
            	vh = (ViewHolder)view.getTag();
        	
        	// These four depend on the percentage alone; the branch below may show recoger again.
        	vh.item_socios_premio_tv_recoger.setVisibility(h.porcentaje == 100 ? View.GONE : View.VISIBLE);
            vh.item_socios_premio_tv_progreso.setVisibility(h.porcentaje == 100 ? View.GONE : View.VISIBLE);
            vh.item_socios_premio_fl_barra.setVisibility(h.porcentaje == 100 ? View.GONE : View.VISIBLE);
            vh.item_socios_premio_iv_barra_back.setVisibility(h.porcentaje == 100 ? View.GONE : View.VISIBLE);
            
           	vh.item_socios_premio_tv_num_socios.setText(h.socios+"");
           	vh.item_socios_premio_iv_barra_back.setBackgroundResource(R.color.white);
           	
           	if(h.porcentaje == 100)
           		vh.item_socios_premio_rl_back.setBackgroundResource(R.drawable.ff_fans_prizes_ok);
           	
           	else
           		vh.item_socios_premio_rl_back.setBackgroundResource(R.drawable.ff_fans_prizes_incomplete);
           		
            // The recoger listener is set only here; the other branch hides the button, so a
            // recycled view's old listener cannot be tapped.
            if(h.porcentaje==100 && !h.isRecogido)
            {
            	vh.item_socios_premio_tv_recoger.setVisibility(View.VISIBLE);
            	vh.item_socios_premio_tv_recoger.setText(Lang.get("comun", "recoger"));
            	vh.item_socios_premio_tv_recoger.setOnClickListener
            	(new OnClickListener()
            	{
    				public void onClick(View v) 
	    			{
            			SociosPremiosAdapter.this.recogerPremio(h);
	    			}
            	});
            }
            
            else
            {
            	vh.item_socios_premio_tv_recoger.setVisibility(View.GONE);
            	
            	if(h.porcentaje < 100)
            	{	
	            	//animación de la barra
            		final ViewHolder holder = vh;
					// Posted so it runs after layout, when barra_back has a measured width.
					// Example: a 300 px background at 70 percent animates the bar width from 0 to
					// 210.
					vh.item_socios_premio_fl_barra.post(new Runnable() {
						public void run() {
								float portion = h.porcentaje / 100f;
								float max = holder.item_socios_premio_iv_barra_back.getWidth();
				            	
								final float width = max * portion;
				
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.item_socios_premio_fl_barra.getLayoutParams();
								lp.width = 0;
								holder.item_socios_premio_fl_barra.setLayoutParams(lp);
			
								SimpleAnimation fadeAnimation = new SimpleAnimation();
								fadeAnimation.newAnimation(
										holder.item_socios_premio_fl_barra, "width", 0, width).start();
								
							}
					});

	            	
            	}
            	vh.item_socios_premio_tv_progreso.setText(h.porcentaje+"%");
            }
            
            // Coins and cash show an amount with a store icon; boost and equipment show the datos
            // name, its partidos_valido count and a CDN image; exp shows an amount with a CDN
            // image; any other kind hides both panels.
            switch (h.tipo_recompensa)
            {
            	case TIPO_PREMIO_COINS:
            		vh.item_socios_premio_ll_coins.setVisibility(View.VISIBLE);
            		vh.item_socios_premio_ll_equip.setVisibility(View.GONE);
            		vh.item_socios_premio_tv_coin.setText("x"+Functions.formatearNumero(h.cantidad_recompensa) + " " + Lang.get("comun", "escudos").toUpperCase());
            		vh.item_socios_premio_iv_coin.setImageResource(R.drawable.ff_store_coins);
            		break;
            		
            	case TIPO_PREMIO_CASH:
            		vh.item_socios_premio_ll_coins.setVisibility(View.VISIBLE);
            		vh.item_socios_premio_ll_equip.setVisibility(View.GONE);
            		vh.item_socios_premio_tv_coin.setText("x"+Functions.formatearNumero(h.cantidad_recompensa) + " " + Lang.get("comun", "cash").toUpperCase());
            		vh.item_socios_premio_iv_coin.setImageResource(R.drawable.ff_store_cash);
            		break;
            	
            	case TIPO_PREMIO_BOOST:
            	case TIPO_PREMIO_EQUIPMENTS:
            		vh.item_socios_premio_ll_coins.setVisibility(View.GONE);
            		vh.item_socios_premio_ll_equip.setVisibility(View.VISIBLE);
            		vh.item_socios_premio_tv_nombre_equip.setText(h.recompensa.optString("nombre").toUpperCase());
            		vh.item_socios_premio_tv_partidos_equip.setText("x"+Functions.formatearNumero(h.recompensa.optInt("partidos_valido")));
            		// The image URL joins the CDN base, the img_cab string, a dot and the reward's
            		// imagen value.
            		ImageDownloader.setImageCache(Config.config_cdn_base_url + getResources().getString(R.string.img_cab) + "." + h.recompensa.optString("imagen"), vh.item_socios_premio_iv_equip, ImageOptions.getInstance().getImageTiendaGeneralDefault());
            		break;
            		
            	case TIPO_PREMIO_EXP:
            		vh.item_socios_premio_ll_coins.setVisibility(View.VISIBLE);
            		vh.item_socios_premio_ll_equip.setVisibility(View.GONE);
            		vh.item_socios_premio_tv_coin.setText("+"+Functions.formatearNumero(h.cantidad_recompensa) + " " + Lang.get("comun", "experiencia").toUpperCase());
            		ImageDownloader.setImageCache(Config.config_cdn_base_url + getResources().getString(R.string.img_cab) + ".prizeexp.jpg", vh.item_socios_premio_iv_coin);
            		break;
            		
            	default:
            		vh.item_socios_premio_ll_coins.setVisibility(View.GONE);
            		vh.item_socios_premio_ll_equip.setVisibility(View.GONE);
            }

            return view;
        }

		/**
		 * Empties and refills the rows from the prize array. Every entry needs a recompensa
		 * object; cantidad is read for coins and cash, and the datos object for boost and
		 * equipment. Progress uses integer math against totalSocios and is capped at 100.
		 */
		public void add(JSONArray premios) 
		{
			clear();
			
			for(int i = 0; i<premios.length(); i++)
			{
				Holder h = new Holder();
				
				JSONObject j = premios.optJSONObject(i);
				
				h.socios = j.optInt("socios");
				h.tipo_recompensa = j.optJSONObject("recompensa").optInt("tipo");
				
				switch (h.tipo_recompensa)
	            {
	            	case TIPO_PREMIO_COINS:
	            	case TIPO_PREMIO_CASH:
	            		h.cantidad_recompensa = j.optJSONObject("recompensa").optInt("cantidad");
	            		break;
	            		
	            	case TIPO_PREMIO_BOOST:
	            	case TIPO_PREMIO_EQUIPMENTS:
		            	h.recompensa = j.optJSONObject("recompensa").optJSONObject("datos");
	            		break;

	            }
				
				h.isRecogido = j.optInt("recogido") == 1;
				
				// Example: 7 socios for a 10-socio prize gives 700/10 = 70; 15 socios gives 150,
				// which is capped to 100 below.
				h.porcentaje = totalSocios * 100 / h.socios;
				if(h.porcentaje > 100)
					h.porcentaje = 100;
				
				list.add(h);
			}
        }
        
		/**
		 * Claims a prize by sending its socios threshold as cantidad_socios. On success it logs
		 * Coins:Fans or Cash:Fans with the amount when analytics are on, refreshes the arrays from
		 * the reply and redraws the prize tab with the new recogido values.
		 */
		private void recogerPremio(final Holder h)
		{
			Runnable rRecoger = new Runnable()
			{
				public void run()
				{
					if(!ErrorManager.getInstance().check(receivedData))
					{
						if(Config.config_gameanalytics_abierto)
						{
							if(h.tipo_recompensa == TIPO_PREMIO_COINS)
								GameAnalytics.newDesignEvent("Coins:Fans", h.cantidad_recompensa);
							
							else if(h.tipo_recompensa == TIPO_PREMIO_CASH)
								GameAnalytics.newDesignEvent("Cash:Fans", h.cantidad_recompensa);
						}
						
						updateJSONS();
						loadPremios();
					}
				}
			};
			
			ConnectToServerAsyncTask recogerAT = new ConnectToServerAsyncTask();
			recogerAT.execute(new Connect_Holder("socios.php", "op=recoger_premio&cantidad_socios=" + h.socios, 2, null, rRecoger));
		}
		
		/**
		 * Prize row values: socios is the threshold, porcentaje the capped progress, and
		 * recompensa the datos object for boost and equipment.
		 */
		private class Holder
        {
        	int socios;
		    int porcentaje;
		    int tipo_recompensa;
		    int cantidad_recompensa;
		    JSONObject recompensa;
		    boolean isRecogido;
        }
       
        /**
         * Cached child views of item_socios_premio, kept in the row's tag.
         */
        private class ViewHolder
        {
        	RelativeLayout item_socios_premio_rl_back;
			TextView item_socios_premio_tv_num_socios;
	        FrameLayout item_socios_premio_fl_barra;
	        ImageView item_socios_premio_iv_barra_back;
	        TextView item_socios_premio_tv_progreso;
	        TextView item_socios_premio_tv_recoger;
	        
	        LinearLayout item_socios_premio_ll_coins;
	        ImageView item_socios_premio_iv_coin;
	        TextView item_socios_premio_tv_coin;
	        
	        LinearLayout item_socios_premio_ll_equip;
	        ImageView item_socios_premio_iv_equip;
	        TextView item_socios_premio_tv_nombre_equip;
	        TextView item_socios_premio_tv_partidos_equip;
        }
    }
}
