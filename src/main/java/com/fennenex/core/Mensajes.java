/*
 * Shows the player's inbox in two tabs: server messages fetched from mensajes.php, and Facebook
 * friend requests fetched from facebook.php when the account is linked to Facebook.
 * onActivityCreated wires the two ListViews, swipe-to-delete, the back handler and the buttons,
 * and onResume starts both downloads. Each reply is read from receivedData and parsed into
 * mensajes or peticionesFB, and populateList copies whichever set belongs to tab_activa into its
 * adapter. Opening a message slides a detail view over the list, and the state field follows that
 * slide so back closes the message before leaving the section. Deletions and accepted requests go
 * to the server, and the lists are rebuilt from the data the server sends back.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.TransitionsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.myaccount.ConnectWithFacebook;
import com.fennenex.core.myaccount.UserAccounts;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.PeticionFB;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import de.timroes.swipetodismiss.SwipeDismissList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mensajes extends CommonFragment implements OnItemClickListener{

	// Estados de la sección
	private static int
		TAB_FACEBOOK 	    = 0,
		TAB_MESSAGES 	    = 1;
	
	// Tipo de mensaje
	private static final int
	    TYPE_COMPETITION = 1,
	    TYPE_TEAM        = 2,
	    TYPE_FINANCES    = 3;
	
	/**
	 * Child index of the highlighted tab in mensajes_ll_sections, -1 until setTabActive first
	 * runs; populateList reads it to decide which of the two lists to fill.
	 */
	private int tab_activa = -1;
	
	/**
	 * content holds the message list and contentmensaje holds the opened message; openMensaje and
	 * closeMensaje slide one over the other.
	 */
	private RelativeLayout content, contentmensaje;
	
	private ListView lvAmigos;
	private ListView lvMensajes;
	/**
	 * Both adapters are created once and refilled in place by populateList, so the ListViews keep
	 * the same adapter objects for the fragment's life.
	 */
	private MensajesAdapter menadapter = new MensajesAdapter();
	private AmigosAdapter amigosAdapter = new AmigosAdapter();
	/**
	 * Parsed Facebook requests; AmigosAdapter builds its rows from this list in the same order, so
	 * row i and element i describe the same request.
	 */
	private ArrayList<PeticionFB> peticionesFB = new ArrayList<PeticionFB>();
	/**
	 * Last message array received; it is only replaced when a reply actually carries a "mensajes"
	 * array, so a reply without one keeps the old list.
	 */
	private JSONArray mensajes = new JSONArray();
	/**
	 * NONE at start and while closing a message, MESSAGE_LIST once a close slide has ended,
	 * MESSAGE once an open slide has ended; the back handler only checks for MESSAGE.
	 */
	private MenssagesState state = MenssagesState.NONE;
	
	
	private enum MenssagesState {
		NONE,
		MESSAGE_LIST,
		MESSAGE
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mensajes, container, false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Runs after onActivityCreated, so the Facebook tab picked here replaces the messages tab
		// chosen there; both downloads then start and fill their lists when they answer.
		setTabActive(getView(), TAB_FACEBOOK);
		showFacebook();
		loadMensajes();
		loadPeticiones();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Lists are looked up and given adapters before setListeners and populateList touch them.
		lvAmigos = (ListView) getView().findViewById(R.id.amigos_lv);
		lvAmigos.setAdapter(amigosAdapter);
		lvMensajes = (ListView) getView().findViewById(R.id.mensajes_lv);
		lvMensajes.setOnItemClickListener(this);
		lvMensajes.setAdapter(menadapter);
		// Crear delete list
		SwipeDismissList.OnDismissCallback callback = new SwipeDismissList.OnDismissCallback() {
			// Gets called whenever the user deletes an item.
			public SwipeDismissList.Undoable onDismiss(ListView listView, int position) {
				// The swipe position maps straight to the MensajesAdapter row; the row is only
				// removed through the confirmation dialog and the list that the server returns,
				// not locally here.
				MensajesAdapter.Holder h = menadapter.getItem(position);
				loadEliminarUno(h);
				return null;
			}
		};
		// Constructing SwipeDismissList attaches the swipe handling to mensajes_lv; the object
		// itself is not kept.
		@SuppressWarnings("unused")
		SwipeDismissList mSwipeList = new SwipeDismissList(
				(ListView) getView().findViewById(R.id.mensajes_lv), callback, SwipeDismissList.UndoMode.SINGLE_UNDO);
		// Definimos que pasa con la tecla back
		miInterfaz.checkBackRunnable(true, new Runnable() {
			@Override
			public void run() {
				// Si el jugador estaba viendo un mensaje
				Functions.myLog("josue", "BACK: "+state);
				if(state == MenssagesState.MESSAGE){
					// Cierra el mensaje y ponemos de la misma forma el check back
					closeMensaje();
					// Passes this same runnable again, so the same check handles the next back
					// press after the message is closed.
					miInterfaz.checkBackRunnable(true, this);
				// Si el jugador estaba en la lista de mensajes
				} else {
					// Cierra la sección por completo y dejamos back predeterminado
					miInterfaz.finishFragment();
					// Passing null gives back its default behaviour after the section has been
					// finished.
					miInterfaz.checkBackRunnable(true, null);
				}
			}
		});
		// Both containers must be set before showMessages, since populateList shows and hides
		// content.
		content = (RelativeLayout) getView().findViewById(R.id.mensajes_rl_mensajes);
		contentmensaje = (RelativeLayout) getView().findViewById(R.id.mensajes_rl_mensaje_opened);
		setListeners();
		loadTextos();
		// Starts on the messages tab; onResume switches to the Facebook tab afterwards.
		setTabActive(getView(), TAB_MESSAGES);
		showMessages();
	}
	
	/**
	 * The id is used as a child index of mensajes_ll_sections: TAB_FACEBOOK 0 is the first tab and
	 * TAB_MESSAGES 1 the second, and each tab's child 1 is its label. For id 1, child 0 gets the
	 * black background and the off drawable, child 1 the team colour and the on drawable. Label
	 * text is white in both cases.
	 */
	private void setTabActive(View v, int id){
		tab_activa = id;
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.mensajes_ll_sections);
		for (int i=0; i<ll.getChildCount(); i++){
			RelativeLayout c = (RelativeLayout)  ll.getChildAt(i);
			if(i == id){
				c.setBackgroundColor(Functions.getColorPrincipalTeam());
				((TextView)c.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
				c.getChildAt(1).setBackgroundResource(R.drawable.ff_store_button_on);
			}else{
				c.setBackgroundResource(R.color.nfl_black);
				((TextView)c.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
				c.getChildAt(1).setBackgroundResource(R.drawable.ff_store_button_off);
			}
		}
	}
	
	/**
	 * Does nothing unless the account is linked to Facebook. It asks ConnectWithFacebook for the
	 * friends, then sends the Facebook id and getFriendsAsString to facebook.php so the server can
	 * list requests.
	 */
	void loadPeticiones(){
		if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB))
		{
			// FACEBOOK
			ConnectWithFacebook.getInstance().getFriendsFB();
			Runnable rAmigos = new Runnable() {
				@Override
				public void run() {
					// On a reply without a "peticiones" array the previous peticionesFB is kept
					// and only the view is refreshed.
					if(!ErrorManager.getInstance().check(receivedData)){
						if(receivedData.optJSONObject("datos") != null &&
						   receivedData.optJSONObject("datos").optJSONArray("peticiones") != null)
						updatePeticionesFB(receivedData.optJSONObject("datos").optJSONArray("peticiones"));
						// showFacebook sets tab_activa to TAB_FACEBOOK again, so when this reply
						// arrives the Facebook tab is shown even if the user has switched to
						// messages in the meantime.
						tab_activa = -1;
						showFacebook();
					}
				}
			};
			ConnectToServerAsyncTask amigosAT = new ConnectToServerAsyncTask();
			amigosAT.execute(new Connect_Holder(
					"facebook.php",
					"op=listar_mensajes"+
					"&id_fb="+Usuario.getInstance().getAccounts().getFBId()+
					"&lista_amigos="+ConnectWithFacebook.getInstance().getFriendsAsString()
				, 2, rError, rAmigos));
		}
	}
	
	/**
	 * Fetches the message list with op=dame_datos; populateList then draws it if the messages tab
	 * is active.
	 */
	private void loadMensajes(){
		Runnable rData = new Runnable() {
			@Override
			public void run() {
				if(ErrorManager.getInstance().check(receivedData)){
					// On an error reply the previous payload is put back into receivedData, then
					// the section is closed.
					receivedData = lastReceivedData;
					miInterfaz.finishFragment();
				} else {
					if(receivedData.optJSONObject("datos") != null && 
					   receivedData.optJSONObject("datos").optJSONArray("mensajes") != null)
					mensajes = receivedData.optJSONObject("datos").optJSONArray("mensajes");
					populateList();
				}
			}
		};
		ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();
		dataAT.execute(new Connect_Holder("mensajes.php", "op=dame_datos", 2, rError, rData));
	}
	
	/**
	 * Wires the two tab buttons, the Facebook login button, delete all, accept, and select all; it
	 * needs getView() to be available.
	 */
	private void setListeners(){
		// Botón facebook
		((RelativeLayout) getView().findViewById(R.id.mensajes_rl_tab_amigos)).getChildAt(1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vv) {
				// An open message is slid away first, so the detail view does not stay over the
				// list of the other tab.
				if(state == MenssagesState.MESSAGE){
					closeMensaje();
				}
				// When linked, showFacebook only runs from loadPeticiones' reply; when not linked
				// it runs now and shows the connect panel.
				if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB)){
					loadPeticiones();
				} else {
					showFacebook();
				}
				setTabActive(getView(), TAB_FACEBOOK);
			}
		});
		// Botón Mensajes
		((RelativeLayout) getView().findViewById(R.id.mensajes_rl_tab_mensajes)).getChildAt(1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vv) {
				if(state == MenssagesState.MESSAGE){
					closeMensaje();
				}
				setTabActive(getView(), TAB_MESSAGES);
				showMessages();
			}
		});
		TextView fbButton = (TextView) getView().findViewById(R.id.mensajes_tv_facebook_login);
		// The login button is only wired when the account is not linked and
		// MainActivity.usuarioFacebookRepetido is false; otherwise the button and its explaining
		// text are hidden.
		if(!Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB)
		   && !MainActivity.usuarioFacebookRepetido){
			fbButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Runnable onConnectFacebookSuccess = new Runnable() { //Se ejecuta cuando el login ha sido realizado con exito
						@Override
						public void run() {
							// Login account success
							getView().findViewById(R.id.mensajes_ll_connect_facebook).setVisibility(View.GONE); // Eliminar boton login con facebook
							getView().findViewById(R.id.mensajes_ll_botones_social).setVisibility(View.VISIBLE);
							// Once linked, the requests are fetched at once, which redraws the
							// Facebook tab with them.
							loadPeticiones();
						}
					};
					Runnable onConnectFacebookFail = new Runnable() { //Se ejecuta cuando el login no ha sido realizado con exito
						@Override
						public void run() {
							// No hemos podido conectar
							getView().findViewById(R.id.mensajes_ll_connect_facebook).setVisibility(View.VISIBLE); // Mostrar boton login con facebook
							getView().findViewById(R.id.mensajes_ll_botones_social).setVisibility(View.GONE);
						}
					};
					//Hacer el login con facebook
					Usuario.getInstance().getAccounts().connectWithFacebook(miInterfaz, onConnectFacebookFail, onConnectFacebookSuccess);
				}
			});
		} else {
			fbButton.setOnClickListener(null);
			fbButton.setVisibility(View.GONE);
			getView().findViewById(R.id.mensajes_tv_texto_facebook).setVisibility(View.GONE);
		}
		// Borrar todos
		getView().findViewById(R.id.mensajes_tv_deleteall).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadEliminarTodos();
			}
		});
		// Aceptar
		getView().findViewById(R.id.mensajes_tv_aceptar_social).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both selections come from the tick flags on peticionesFB, which the row clicks
				// and select all keep in step.
				JSONArray recoger_otros = getRecogerOtros();
				String recoger = getRecoger();
				// When no row is ticked nothing is sent.
				if(recoger.length()!= 0 || recoger_otros.length() != 0){
					
					Runnable rAmigos = new Runnable() {
						@Override
						public void run() {
							if(!ErrorManager.getInstance().check(receivedData)){
								// Each id_fb_request may hold several ids separated by commas; a
								// value of "11,12" deletes two Facebook requests.
								for(int i = 0; i < recoger_otros.length(); i++){
									String[] request = recoger_otros.optJSONObject(i).optString("id_fb_request").split(",");
									for(String r: request) Functions.deleteFBRequest(r);
								}
								if(receivedData.optJSONObject("datos") != null &&
								   receivedData.optJSONObject("datos").optJSONArray("peticiones") != null)
								updatePeticionesFB(receivedData.optJSONObject("datos").optJSONArray("peticiones"));
								// The rebuilt rows all start unticked, because updatePeticionesFB
								// and AmigosAdapter.add both clear the tick.
								populateList();
							} 
						}
					};
					ConnectToServerAsyncTask amigosAT = new ConnectToServerAsyncTask();
					// Optional parts are left out when empty. With only two ticked requests to
					// collect, ids 7 and 9, the query becomes op=procesar_peticiones, the Facebook
					// id, then &recoger=7,9; recoger_otros is sent as JSON text.
					amigosAT.execute(new Connect_Holder(
							"facebook.php",
							 "op=procesar_peticiones"+
							 "&id_fb="+Usuario.getInstance().getAccounts().getFBId()+
							 (recoger_otros.length() == 0 ? "" : "&recoger_otros="+recoger_otros.toString())+
							 (recoger.length() == 0 ? "" : "&recoger="+recoger.toString())
							, 2, rError, rAmigos));
					
				}
			}
		});
		// Seleccionar todos
		getView().findViewById(R.id.mensajes_ll_seleccionar_todos_social).setBackgroundColor(Functions.getColorPrincipalTeam());
		getView().findViewById(R.id.mensajes_tv_seleccionar_todos_social).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// selTodos only flips the flags; notifyDataSetChanged is what redraws the ticks.
				amigosAdapter.selTodos();
				amigosAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Collects the ticked requests with tipoPeticion 1 as objects carrying user_id, tipo and
	 * id_fb_request. An empty or null list gives an empty array, and an entry whose object cannot
	 * be built is logged and skipped.
	 */
	protected JSONArray getRecogerOtros() {
		JSONArray recogerOtros = new JSONArray();
		if(peticionesFB == null || peticionesFB.size() == 0) return recogerOtros;
		for (PeticionFB peti: peticionesFB){
			if(!peti.isTick() || peti.getTipoPeticion() != 1) continue;
			try {
				JSONObject o = new JSONObject();
				o.putOpt("user_id", peti.getAmigo().getUser_id());
				o.putOpt("tipo", peti.getTipo());
				o.putOpt("id_fb_request", peti.getFb_request());
				recogerOtros.put(o);
			} catch (Exception e) {
				Functions.myLog("error",e.getMessage());
			}
		}
		return recogerOtros;
	}

	/**
	 * Joins the ids of ticked requests with tipoPeticion 2 by commas. coma starts empty so the
	 * first id has no leading comma: ticked ids 7 and 9 give "7,9", none gives "".
	 */
	protected String getRecoger() {
		StringBuilder result = new StringBuilder();
		String coma = "";
		if(peticionesFB == null || peticionesFB.size() == 0) return result.toString();
		for (PeticionFB peti: peticionesFB){
			if(!peti.isTick() || peti.getTipoPeticion() != 2) continue;
			result.append(coma);
			coma = ",";
			result.append(peti.getId());
		}
		return result.toString();
	}

	/**
	 * Shows the friends list and hides the message list, its subheader and the header delete icon;
	 * the connect panel is shown only when not linked. The accept and select all buttons are left
	 * to populateList.
	 */
	private void showFacebook(){
		setTabActive(getView(), TAB_FACEBOOK);
		getView().findViewById(R.id.mensajes_rl_subheader).setVisibility(View.GONE);
		getView().findViewById(R.id.mensajes_lv).setVisibility(View.GONE);
		getView().findViewById(R.id.amigos_lv).setVisibility(View.VISIBLE);
		if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB)){
			getView().findViewById(R.id.mensajes_ll_connect_facebook).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.mensajes_ll_connect_facebook).setVisibility(View.VISIBLE);
		}
		getView().findViewById(R.id.cabecera_02_iv_historico_borrar).setVisibility(View.GONE);
		populateList();
	}

	/**
	 * Shows the message list and hides the friends list, the connect panel and the social buttons,
	 * then redraws from mensajes.
	 */
	private void showMessages(){
		setTabActive(getView(), TAB_MESSAGES);
		getView().findViewById(R.id.mensajes_rl_subheader).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.mensajes_lv).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.amigos_lv).setVisibility(View.GONE);
		getView().findViewById(R.id.mensajes_ll_connect_facebook).setVisibility(View.GONE);
		getView().findViewById(R.id.mensajes_ll_botones_social).setVisibility(View.GONE);
		populateList();
	}
	
	/**
	 * Back is disabled while the confirmation is shown and stays disabled until the user cancels
	 * or the delete reply arrives.
	 */
	private void loadEliminarTodos(){
		miInterfaz.setBackEnabled(false);	
		View v = Dialogs.createViewConfirm(
			getActivity(),
			Lang.get("alertas", "borrar_mensajes"),
			Lang.get("mensajes", "eliminar_todos"),
			0,
			Empleados.TYPE_DIRECTIVO,
			Empleados.MAXLEVEL_DIRECTIVO,
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog layer is removed before the request starts, so the reply updates
					// the list with no dialog over it.
					miInterfaz.removeLayerById(R.layout.inc_alerta);
					Runnable rEliminarTodos = new Runnable() {
						@Override
						public void run() {
							// comprobamos errores
							if(ErrorManager.getInstance().check(receivedData)){
								// On an error the previous payload goes back into receivedData, so
								// later populateList calls keep working from the data shown
								// before.
								receivedData = lastReceivedData;
								miInterfaz.setBackEnabled(true);
							} else {
								// comprobamos mensajes nuevos
								if(receivedData.optJSONObject("datos").optInt("num_mensajes_no_leidos", -1) != -1){
									Usuario.getInstance().setNum_mensajes_no_leidos(
											receivedData.optJSONObject("datos").optInt("num_mensajes_no_leidos")
									);
								}
								// Cargar el array de mensajes
								if(receivedData.optJSONObject("datos") != null &&
								   receivedData.optJSONObject("datos").optJSONArray("mensajes") != null)
								mensajes = receivedData.optJSONObject("datos").optJSONArray("mensajes");
								populateList();
								miInterfaz.setBackEnabled(true);
							}
						}
					};
					ConnectToServerAsyncTask eliminarTodosAT = new ConnectToServerAsyncTask();
					// No error runnable is given here; the success runnable checks the reply with
					// ErrorManager itself.
					eliminarTodosAT.execute(new Connect_Holder("mensajes.php", "op=eliminar_mensajes", 2, null, rEliminarTodos));
				}
			},
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta);
					miInterfaz.setBackEnabled(true);
				}
			});
		miInterfaz.setLayer(v);
	}
	
	/**
	 * Called both from a swipe on the list and from the delete button of an opened message; h
	 * gives the id and the especial value that identify the message on the server.
	 */
	private void loadEliminarUno(final MensajesAdapter.Holder h){
		miInterfaz.setBackEnabled(false);	
		View v = Dialogs.createViewConfirm(
			getActivity(),
			"",
			Lang.get("mensajes", "eliminar_uno"),
			0,
			Empleados.TYPE_DIRECTIVO,
			Empleados.MAXLEVEL_DIRECTIVO,
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta);
					Runnable rEliminarTodos = new Runnable() {
						@Override
						public void run() {
							// comprobamos errores
							if(ErrorManager.getInstance().check(receivedData)){
								receivedData = lastReceivedData;
								miInterfaz.setBackEnabled(true);
							} else {
								// comprobamos mensajes nuevos
								if(receivedData.optJSONObject("datos").optInt("num_mensajes_no_leidos", -1) != -1){
									Usuario.getInstance().setNum_mensajes_no_leidos(
											receivedData.optJSONObject("datos").optInt("num_mensajes_no_leidos")
									);
								}
								// Cargar el array de mensajes
								if(receivedData.optJSONObject("datos") != null &&
								   receivedData.optJSONObject("datos").optJSONArray("mensajes") != null)
								mensajes = receivedData.optJSONObject("datos").optJSONArray("mensajes");
								populateList();
								// closeMensaje slides the detail view away, which also applies
								// when the delete came from a swipe on the list.
								closeMensaje();
								miInterfaz.setBackEnabled(true);
							}
						}
					};
					ConnectToServerAsyncTask eliminarTodosAT = new ConnectToServerAsyncTask();
					eliminarTodosAT.execute(new Connect_Holder("mensajes.php", 
							"op=eliminar_mensaje&id_mensaje="+h.id+"&especial="+h.especial
							, 2, null, rEliminarTodos));
				}
			},
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta);
					miInterfaz.setBackEnabled(true);
				}
			});
		miInterfaz.setLayer(v);
	}

	/**
	 * Rebuilds peticionesFB from the server array. Entries with tipo_peticion 1 take the friend
	 * from id_usuario_solicitante, the Facebook request from "extra" and the item id from the JSON
	 * string in "peticion". The other entries take friend, tipo and request id from that JSON
	 * string, and the id and item id from the outer object.
	 */
	private void updatePeticionesFB(JSONArray peticionesJSON) {
        // The old list is cleared first, so an empty or null array leaves no requests.
        if(peticionesFB != null) peticionesFB.clear();
        Functions.myLog("FB", "Obtenidas peticiones de amigos");
        if (peticionesJSON == null || peticionesJSON.length() == 0) return;
        for(int i = 0; i < peticionesJSON.length(); i++){
            PeticionFB peti = new PeticionFB();
            if(peticionesJSON.optJSONObject(i).optInt("tipo_peticion") == 1){ //Peticiones por recibir
                // The numeric id is turned into text for the lookup; 42 becomes "42".
                peti.setAmigo(ConnectWithFacebook.getInstance().getFriendByID(""+peticionesJSON.optJSONObject(i).optInt("id_usuario_solicitante")));
                if(peti.getAmigo() != null){
                    peti.setTipo(peticionesJSON.optJSONObject(i).optInt("tipo"));
                    peti.setFb_request(peticionesJSON.optJSONObject(i).optString("extra"));
                    try {
						peti.setItem_id(new JSONObject(peticionesJSON.optJSONObject(i).optString("peticion")).optInt("id_item"));
					} catch (JSONException e) {
						Functions.myLog("errro", "No se ha podido obtener el id del item en una peticion de FB");
					}
                }
            } else { //Peticiones para recoger
                try {
                    // A "peticion" string that is not valid JSON throws here, the stack trace is
                    // printed and the entry is dropped because no friend was set.
                    JSONObject peticionJSON = new JSONObject(peticionesJSON.optJSONObject(i).optString("peticion"));
                    peti.setAmigo(ConnectWithFacebook.getInstance().getFriendByID(""+peticionJSON.optJSONObject("amigo").optInt("user_id")));
                    if(peti.getAmigo() != null){
                        peti.setId(peticionesJSON.optJSONObject(i).optInt("id"));
                        peti.setTipo(peticionJSON.optInt("tipo"));
                        peti.setFb_request(peticionJSON.optString("id_fb_request"));
                        peti.setItem_id(peticionesJSON.optJSONObject(i).optInt("id_item"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Functions.myLog("error", "no se ha creado un amigoFB correctamente");
                }
            }
            // Only entries whose friend was found in the Facebook friend list are kept, and each
            // one starts unticked.
            if(peti.getAmigo() != null){
                peti.setTiempo(peticionesJSON.optJSONObject(i).optString("tiempo"));
                peti.setFecha(peticionesJSON.optJSONObject(i).optInt("fecha"));
                peti.setTipoPeticion(peticionesJSON.optJSONObject(i).optInt("tipo_peticion"));
                peti.setTick(false);
                peticionesFB.add(peti);
            }
        }
    }

    /**
     * Fills the adapter of the active tab and shows or hides the empty text. It stops when there
     * is no payload, the payload has no "datos", or the view is gone.
     */
    private void populateList() {
		if(receivedData == null || receivedData.optJSONObject("datos") == null || getView() == null) return;
		TextView nomsgs = (TextView) getView().findViewById(R.id.mensajes_tv_no_mensajes);
		if(tab_activa == TAB_FACEBOOK){
			getView().findViewById(R.id.mensajes_ll_botones_social).setVisibility(View.GONE);
			if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB)){
				// An empty request list shows the no_peticiones text and hides the list container;
				// nothing is drawn here for an account that is not linked.
				if(peticionesFB.size() == 0){
					getView().findViewById(R.id.mensajes_ll_botones_social).setVisibility(View.GONE);
					nomsgs.setText(Lang.get("social", "no_peticiones"));
					nomsgs.setVisibility(View.VISIBLE);
					amigosAdapter.clear();
					amigosAdapter.notifyDataSetChanged();
					menadapter.notifyDataSetChanged();
					content.setVisibility(View.GONE);
				} else if(peticionesFB.size() > 0){
					getView().findViewById(R.id.mensajes_ll_botones_social).setVisibility(View.VISIBLE);
					nomsgs.setVisibility(View.GONE);
					menadapter.clear();
					menadapter.notifyDataSetChanged();
					amigosAdapter.add();
					amigosAdapter.notifyDataSetChanged();
					content.setVisibility(View.VISIBLE);
				}
			}
		} else if(tab_activa == TAB_MESSAGES){
			// The unread counter text is refreshed each time the message list is redrawn.
			updateNumMensajesNoLeidos();
			menadapter.add(mensajes);
			menadapter.notifyDataSetChanged();
			amigosAdapter.clear();
			amigosAdapter.notifyDataSetChanged();
			if(mensajes.length() == 0){
				content.setVisibility(View.GONE);
				nomsgs.setVisibility(View.VISIBLE);
				nomsgs.setText(Lang.get("mensajes", "sin_mensajes"));
			} else {
				content.setVisibility(View.VISIBLE);
				nomsgs.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Writes the unread count from Usuario into the subheader by replacing "$$$" in the translated
	 * text, so a count of 3 puts 3 where "$$$" stood; with no message array it shows 0. miInterfaz
	 * is told to update its own counter as well.
	 */
	public void updateNumMensajesNoLeidos(){
		if(getView() == null) return;
		if(mensajes != null)
		{
			int m = Usuario.getInstance().getNum_mensajes_no_leidos();
			((TextView) getView().findViewById(R.id.mensajes_tv_subheader_nummsgs))
				.setText(Lang.get("mensajes", "mensajes_sin_leer").replace("$$$", m+""));
		}
		else
		{
			((TextView) getView().findViewById(R.id.mensajes_tv_subheader_nummsgs))
				.setText(Lang.get("mensajes", "mensajes_sin_leer").replace("$$$", "0"));
		}
		
		miInterfaz.updateNumMensajesNoLeidos();
	}

	/**
	 * Fills every fixed label of the section from Lang; the tab labels are child 1 of each tab's
	 * RelativeLayout.
	 */
	private void loadTextos(){
		// Subsecciones
		((TextView)((RelativeLayout) getView().findViewById(R.id.mensajes_rl_tab_amigos)).getChildAt(1)).setText(Lang.get("comun", "amigos"));
		((TextView)((RelativeLayout) getView().findViewById(R.id.mensajes_rl_tab_mensajes)).getChildAt(1)).setText(Lang.get("seccion", "mensajes"));
		// Header
		((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("mensajes", "bandeja_entrada"));
		// Boton aceptar
		((TextView) getView().findViewById(R.id.mensajes_tv_aceptar_social)).setText(Lang.get("comun", "btn_aceptar"));
		// Boton seleccionar todos
		((TextView) getView().findViewById(R.id.mensajes_tv_seleccionar_todos_social)).setText(Lang.get("social", "seleccionar_todos"));
		// Texto conecta tu cuenta con facebook
		((TextView) getView().findViewById(R.id.mensajes_tv_texto_facebook)).setText(Lang.get("social", "conecta_cuenta"));
		// Boton borrar todos
		((TextView) getView().findViewById(R.id.mensajes_tv_deleteall)).setText(Lang.get("alertas", "borrar_mensajes"));
		// Boton Conectar Facebook
		((TextView) getView().findViewById(R.id.mensajes_tv_facebook_login)).setText(Lang.get("social", "conectar_con_facebook"));
	}

	/**
	 * Rows are built from peticionesFB in the same order, so row position i and peticionesFB index
	 * i always describe the same request while the lists are unchanged.
	 */
	private class AmigosAdapter extends BaseAdapter{
		
		private List<Holder> list = new ArrayList<Holder>();

		private class ViewHolder{
			ImageView 
				item_amigos_iv_tick,
				item_amigos_iv_tick_back,
				item_amigos_iv_img;
			View
				item_amigos_v_nuevo;
			TextView
				item_amigos_tv_titulo,
				item_amigos_tv_desc,
				item_amigos_tv_hace;
		}
		
		/**
		 * Display copy of a PeticionFB; tick is mirrored into the PeticionFB at the same index on
		 * each change.
		 */
		public class Holder {
			String titulo, desc, id_fb, fecha;
			boolean tick;
			int id, id_usu, tipo, tipo_peticion;
		}
		
		public void clear(){
			list.clear();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Holder getItem(int position) {
			return list.get(position);
		}

		/**
		 * Every row reports id 0; rows are found by position instead.
		 */
		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final Holder h = list.get(position);
			final ViewHolder vh;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_amigos, parent, false);
				vh = new ViewHolder();
				vh.item_amigos_v_nuevo 			= view.findViewById(R.id.item_amigos_v_nuevo);
				vh.item_amigos_iv_tick 			= (ImageView) view.findViewById(R.id.item_amigos_iv_icon);
				vh.item_amigos_iv_tick_back 	= (ImageView) view.findViewById(R.id.item_amigos_iv_icon_back);
				vh.item_amigos_iv_img 			= (ImageView) view.findViewById(R.id.item_amigos_iv_picture);
				vh.item_amigos_tv_desc 			= (TextView)  view.findViewById(R.id.item_amigos_tv_desc);
				vh.item_amigos_tv_hace 			= (TextView)  view.findViewById(R.id.item_amigos_tv_hace);
				vh.item_amigos_tv_titulo		= (TextView)  view.findViewById(R.id.item_amigos_tv_titulo);
				view.setTag(vh);
			}else{
				vh = (ViewHolder) view.getTag();
			}
			vh.item_amigos_v_nuevo.setBackgroundColor(Functions.getColorPrincipalTeam());
			vh.item_amigos_iv_tick_back.setColorFilter(Functions.getColorPrincipalTeam());
			// A ticked row shows the selected button and the team-coloured marker; an unticked row
			// hides the marker.
			if(h.tick){
				vh.item_amigos_iv_tick.setImageResource(R.drawable.ff_message_button_selected);
				vh.item_amigos_v_nuevo.setVisibility(View.VISIBLE);
			} else {
				vh.item_amigos_iv_tick.setImageResource(R.drawable.ff_message_button_unselected);
				vh.item_amigos_v_nuevo.setVisibility(View.GONE);
			}
			final int pos = position;
			final ViewHolder holder = vh;
			// Toggles both the Holder and the PeticionFB at the same index, because the accept
			// button reads the selection from peticionesFB, not from the rows.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!h.tick){
						holder.item_amigos_iv_tick.setImageResource(R.drawable.ff_message_button_selected);
						peticionesFB.get(pos).setTick(true);
						h.tick = true;
						holder.item_amigos_v_nuevo.setVisibility(View.VISIBLE);
					} else {
						holder.item_amigos_iv_tick.setImageResource(R.drawable.ff_message_button_unselected);
						peticionesFB.get(pos).setTick(false);
						h.tick = false;
						holder.item_amigos_v_nuevo.setVisibility(View.GONE);
					}
				}
			});
			// fecha holds the getTiempo text of the request, shown in capitals.
			vh.item_amigos_tv_hace.setText(h.fecha.toUpperCase());
			vh.item_amigos_tv_titulo.setText(h.titulo);
			vh.item_amigos_tv_desc.setText(h.desc);
			// The friend's picture comes from the Facebook Graph picture URL built from the
			// friend's Facebook id.
			ImageDownloader.setImageCache("https://graph.facebook.com/"+h.id_fb+"/picture?type=square&redirect=true", vh.item_amigos_iv_img, ImageOptions.getInstance().getImageMensaje());
			return view;
		}
		
		/**
		 * Walks peticionesFB by index and ticks the row at the same index, so it depends on list
		 * having been built by add from that same list.
		 */
		public void selTodos() {
			for (int i=0; i<peticionesFB.size(); i++){
				Holder h = list.get(i);
				h.tick= true;
				peticionesFB.get(i).setTick(true);
			}
		}
		
		/**
		 * Clears the rows, then builds one per request: tipoPeticion 1 uses the received texts and
		 * any other value the collect texts, with "$$$" replaced by the friend's name; every row
		 * starts unticked.
		 */
		public void add(){
			clear();
			for(int i = 0; i < peticionesFB.size(); i++){
				PeticionFB peti = peticionesFB.get(i);
				Holder h = new Holder();
				if(peti.getTipoPeticion() == 1){
					h.titulo = Lang.get("social", "msj_tit_recibido");
					h.desc = Lang.get("social", "msj_recibido_"+peti.getTipo()).replace("$$$", peti.getAmigo().getNombre());
				} else {
					h.titulo = Lang.get("social", "msj_tit_recoger");
					h.desc = Lang.get("social", "msj_recoger_"+peti.getTipo()).replace("$$$", peti.getAmigo().getNombre());
				}
				h.id = peti.getId();
				h.id_usu = peti.getAmigo().getUser_id();
				h.id_fb = peti.getAmigo().getFb_id();
				h.fecha = peti.getTiempo();
				h.tipo = peti.getTipo();
				h.tipo_peticion = peti.getTipoPeticion();
				h.tick = false;
				list.add(h);
			}
		}
	}
	
	/**
	 * Rows are rebuilt from the server message array on each add call; getItem is used by both
	 * item clicks and swipes.
	 */
	private class MensajesAdapter extends BaseAdapter{
		
		private List<Holder> list = new ArrayList<Holder>();

		private class ViewHolder{
			ImageView 
				item_mensajes_iv_icon,
				item_mensajes_iv_icon_back;
			View
				item_mensajes_v_nuevo;
			TextView 
				item_mensajes_tv_titulo,
				item_mensajes_tv_desc,
				item_mensajes_tv_hace;
		}
		
		/**
		 * One message from the server; enlace_seccion and enlace are the target passed to goTo,
		 * and especial is sent back with read and delete requests.
		 */
		public class Holder {
			String titulo, desc, imagen, fecha, enlace;
			int id, tipo, enlace_seccion, especial;
			boolean leido;
		}
		
		public void clear(){
			list.clear();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Holder getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder h = list.get(position);
			ViewHolder vh;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_mensajes, parent, false);
				vh = new ViewHolder();
				vh.item_mensajes_v_nuevo 		= view.findViewById(R.id.item_mensajes_v_nuevo);
				vh.item_mensajes_iv_icon_back 	= (ImageView) view.findViewById(R.id.item_mensajes_iv_icon_back);
				vh.item_mensajes_iv_icon 		= (ImageView) view.findViewById(R.id.item_mensajes_iv_icon);
				vh.item_mensajes_tv_desc 		= (TextView)  view.findViewById(R.id.item_mensajes_tv_desc);
				vh.item_mensajes_tv_hace 		= (TextView)  view.findViewById(R.id.item_mensajes_tv_hace);
				vh.item_mensajes_tv_titulo		= (TextView)  view.findViewById(R.id.item_mensajes_tv_titulo);
				view.setTag(vh);
			}else{
				vh = (ViewHolder) view.getTag();
			}
			// Unread rows show the marker and the icon background in the team colour; read rows
			// hide both.
			if(h.leido) {
				vh.item_mensajes_v_nuevo.setVisibility(View.GONE);
				vh.item_mensajes_iv_icon_back.setVisibility(View.GONE);
			} else { 
				vh.item_mensajes_v_nuevo.setVisibility(View.VISIBLE);
				vh.item_mensajes_v_nuevo.setBackgroundColor(Functions.getColorPrincipalTeam());
				vh.item_mensajes_iv_icon_back.setVisibility(View.VISIBLE);
				vh.item_mensajes_iv_icon_back.setColorFilter(Functions.getColorPrincipalTeam());
			}
			updateIcon(h.tipo, h.leido, vh.item_mensajes_iv_icon);
			// The description is rendered as HTML, both here and in the opened message.
			vh.item_mensajes_tv_desc.setText(Html.fromHtml(h.desc));
			vh.item_mensajes_tv_hace.setText(h.fecha.toUpperCase());
			vh.item_mensajes_tv_titulo.setText(h.titulo.toUpperCase());
			return view;
		}
		
		/**
		 * Clears the rows, then adds one per array element; a null array leaves the list empty.
		 */
		public void add(JSONArray msgs){
			clear();
			if(msgs != null) {
				for(int i = 0; i < msgs.length(); i++){
					JSONObject msg = msgs.optJSONObject(i);
					Holder h = new Holder();
					h.id = msg.optInt("id");
					h.tipo = msg.optInt("tipo");
					h.titulo = msg.optString("titulo");
					// Only a value of 1 counts as read; a missing field gives 0, so the message
					// shows as unread.
					h.leido = msg.optInt("leido") == 1 ? true : false;
					h.enlace_seccion = msg.optInt("enlace_seccion");
					h.imagen = msg.optString("imagen");
					h.enlace = msg.optString("enlace");
					h.especial = msg.optInt("especial");
					h.fecha = msg.optString("fecha");
					h.desc = msg.optString("desc");
					list.add(h);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long idItem) {
		// The item comes from the adapter, and v is the row view, whose unread markers openMensaje
		// hides.
		MensajesAdapter.Holder h = (MensajesAdapter.Holder) adapter.getItemAtPosition(pos);
		openMensaje(h, v);
	}
	
	@Override
	public void onDestroyView()
	{
		// Refreshes the home and header before the view is torn down.
		idr.updateHome();
		idr.updateHeader();
        // Drawables of the message list are unbound and the reference dropped before the
        // superclass destroys the view.
        LiberarMemoria.unbindDrawablesSingle(lvMensajes);
        lvMensajes = null;
        super.onDestroyView();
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
	 * Returns the first request whose friend has user id id_usu and whose tipoPeticion equals
	 * tipo, as an object with user_id, tipo and id_fb_request; it returns null when nothing
	 * matches or the list is empty.
	 */
	private JSONObject getItemRecogerOtros(int id_usu, int tipo) {
		JSONObject o = null;
		if(peticionesFB == null || peticionesFB.size() == 0) return o;
		for (int i = 0; i < peticionesFB.size(); i++){
			if(peticionesFB.get(i).getAmigo().getUser_id() != id_usu) continue;
			if(peticionesFB.get(i).getTipoPeticion() != tipo) continue;
			o = new JSONObject();
			try {
				o.putOpt("user_id", peticionesFB.get(i).getAmigo().getUser_id());
				o.putOpt("tipo", peticionesFB.get(i).getTipo());
				o.putOpt("id_fb_request", peticionesFB.get(i).getFb_request());
				return o;
			} catch (JSONException e) {
				e.printStackTrace();
				return o;
			}
		}
		return o;
	}

	/**
	 * Types 1, 2 and 3 pick the competition, team or finances drawable, using the on variant for
	 * unread and off for read; any other type leaves the ImageView's image unchanged.
	 */
	private void updateIcon(int tipo, boolean leido, ImageView v){
		switch (tipo){
			case TYPE_COMPETITION:
				if(!leido) 
					v.setImageResource(R.drawable.ff_message_button_competition_on);
				else
					v.setImageResource(R.drawable.ff_message_button_competition_off);
				break;
			case TYPE_TEAM:
				if(!leido) 
					v.setImageResource(R.drawable.ff_message_button_team_on);
				else
					v.setImageResource(R.drawable.ff_message_button_team_off);
				break;
			case TYPE_FINANCES:
				if(!leido) 
					v.setImageResource(R.drawable.ff_message_button_finances_on);
				else
					v.setImageResource(R.drawable.ff_message_button_finances_off);
				break;
		}
	}
	
	private void closeMensaje(){
		// State is NONE while sliding, so a back press during the slide finishes the section; it
		// becomes MESSAGE_LIST once the slide ends.
		state = MenssagesState.NONE;
		TransitionsAnimations.slideRight(contentmensaje, content, new Runnable() {
			@Override
			public void run() {
				state = MenssagesState.MESSAGE_LIST;
			}
		});
	}
	
	/**
	 * Builds the detail view for h, marks the message read on the server if needed, and slides it
	 * in over the list.
	 */
	private void openMensaje(final MensajesAdapter.Holder h, View v){
		// The tapped row's unread markers are hidden at once, before any server reply.
		v.findViewById(R.id.item_mensajes_v_nuevo).setVisibility(View.GONE);
		v.findViewById(R.id.item_mensajes_iv_icon_back).setVisibility(View.GONE);
		View vMensaje = Layer.inflar(getActivity(), R.layout.inc_mensaje, null, false);
		if(vMensaje != null){
			vMensaje.setId(R.layout.inc_mensaje);
			// Only unread messages are reported as read; the reply's unread count then updates
			// Usuario and the subheader.
			if(!h.leido){
				ConnectToServerAsyncTask updateMensajeAT = new ConnectToServerAsyncTask(true);
				Runnable rUpdateMensaje = new Runnable() {
					@Override
					public void run() {
						if(!ErrorManager.getInstance().check(receivedData)){
							Usuario.getInstance().setNum_mensajes_no_leidos(
								receivedData.optJSONObject("datos").optInt("num_mensajes_no_leidos")
							);
							updateNumMensajesNoLeidos();
						}
					}
				};
				updateMensajeAT.execute(new Connect_Holder("mensajes.php", "op=lee_mensaje&id_mensaje="+h.id+"&especial="+h.especial, 2, null, rUpdateMensaje));
			}
			// The row icon switches to its read variant, while the detail view always uses the
			// unread variant of the same type.
			updateIcon(h.tipo, true, (ImageView) v.findViewById(R.id.item_mensajes_iv_icon));
			updateIcon(h.tipo, false, (ImageView) vMensaje.findViewById(R.id.inc_mensaje_iv_icon));
			((ImageView) vMensaje.findViewById(R.id.inc_mensaje_iv_icon_back)).setColorFilter(Functions.getColorPrincipalTeam());
			((TextView) vMensaje.findViewById(R.id.inc_mensaje_tv_titulo)).setText(h.titulo.toUpperCase());
			((TextView) vMensaje.findViewById(R.id.inc_mensaje_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
			// The header image URL is the CDN base, then the img_cab string, a dot and the
			// message's imagen value.
			ImageDownloader.setImageCache(
				Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+"."+h.imagen,
				(ImageView) vMensaje.findViewById(R.id.inc_mensaje_iv_imagen),
				ImageOptions.getInstance().getImageMensaje()
			);
			((TextView) vMensaje.findViewById(R.id.inc_mensaje_tv_hace)).setText(h.fecha.toUpperCase());
			((TextView) vMensaje.findViewById(R.id.inc_mensaje_tv_descripcion)).setText(Html.fromHtml(h.desc));
			((TextView) vMensaje.findViewById(R.id.inc_mensaje_tv_delete)).setText(Lang.get("comun", "borrar").toUpperCase());
			vMensaje.findViewById(R.id.inc_mensaje_tv_delete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vv) {
					loadEliminarUno(h);
				}
			});
			// The link button is only shown when enlace_seccion is neither -1 nor 1; it closes the
			// section before going to the linked one.
			if(h.enlace_seccion != -1 && h.enlace_seccion != 1){
				vMensaje.findViewById(R.id.inc_mensaje_tv_ir).setVisibility(View.VISIBLE);
				vMensaje.findViewById(R.id.inc_mensaje_tv_ir).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeAllViews();
						miInterfaz.finishFragment();
						goTo(h.enlace_seccion, h.enlace);
					}
				});
			} else {
				vMensaje.findViewById(R.id.inc_mensaje_tv_ir).setVisibility(View.GONE);
			}
			// Any previously opened message view is removed so contentmensaje holds only the
			// current one.
			contentmensaje.removeAllViews();
			contentmensaje.addView(vMensaje);
			// Kept invisible until laid out, so it does not flash at its final place before the
			// slide.
			contentmensaje.setVisibility(View.INVISIBLE);
			// post runs after layout, when getWidth returns the real width needed to place the
			// view just off the right edge.
			vMensaje.post(new Runnable() {
				@Override
				public void run() {
					// Shown off-screen on the right, where the slide brings it in from.
					contentmensaje.setTranslationX(contentmensaje.getWidth());
					contentmensaje.setVisibility(View.VISIBLE);
					TransitionsAnimations.slideLeft(content, contentmensaje, new Runnable() {
						@Override
						public void run() {
							// MESSAGE is set only when the slide has finished, so back during the
							// slide-in still finishes the section.
							state = MenssagesState.MESSAGE;	
						}
					});
				}
			});
		}
	}
	
}
