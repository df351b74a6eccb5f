/*
 * Runs the "other" part of My account: the language choice, the privacy and legal pages, account
 * deletion or logout, and the GPSController sign-in row. onCreateView caches the user's
 * UserAccounts. onActivityCreated then builds the lists, sets the texts, wires the listeners and
 * refreshes the GPS row, in that order. Each server call goes through ConnectToServerAsyncTask
 * with a Runnable that checks receivedData with ErrorManager before it acts. Dialogs and web views
 * are pushed as layers on miInterfaz and removed again by their layout id.
 */
package com.fennenex.core.myaccount;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Idioma;
import com.fennenex.data.Lang;
import com.fennenex.data.Pais;
import com.fennenex.data.Usuario;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.playservices.GPSController;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherFragment extends CommonFragment 
{	
	//selector de idioma
	private List<Idioma> lIdiomas;
	/**
	 * Attached to the spinner each time the change button is clicked; its positions are the
	 * indexes of lIdiomas.
	 */
	private ArrayAdapter<Idioma> dataAdapterIdioma;
	
	private List<Pais> lPaises;
	private ArrayAdapter<Pais> dataAdapterPais;
	
	/**
	 * Lets the onItemSelected fired by setting the adapter and selection be ignored, so only a
	 * real user pick sends a request; reset on every click of the change button.
	 */
	private boolean primera_vez_selector = true;
	/**
	 * Cached in onCreateView and read by both loadTextos and the account button, so the label and
	 * the chosen branch come from the same state.
	 */
	private UserAccounts userAccounts;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		userAccounts = Usuario.getInstance().getAccounts();
		return inflater.inflate(R.layout.my_account_other, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		lPaises = new ArrayList<Pais>();
		for (Map.Entry<String, Pais> entry : Config.paises.entrySet()) lPaises.add(entry.getValue());
		dataAdapterPais = new ArrayAdapter<Pais>(getActivity(), 
				R.layout.item_textview_spinner, lPaises);
		dataAdapterPais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		lIdiomas = new ArrayList<Idioma>();
		// Order follows the map's iteration; getIdiomaPosition and the spinner's pos both index
		// this list, so it must not be reordered after this point.
		for (Map.Entry<String, Idioma> entry : Config.idiomas.entrySet()) lIdiomas.add(entry.getValue());
		dataAdapterIdioma = new ArrayAdapter<Idioma>(this.getActivity(), 
				R.layout.item_textview_spinner, lIdiomas);
		dataAdapterIdioma.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// Must run after lIdiomas is filled, because it looks up the user's language position in
		// it.
		loadTextos();
		setListeners();
		updateGPS();
	}
	
	private void loadTextos()
	{
		TextView tvIdioma = (TextView) getView().findViewById(R.id.mi_cuenta_tv_texto_idioma);
		tvIdioma.setText(Lang.get("mi_cuenta", "idioma"));
		((TextView) getView().findViewById(R.id.mi_cuenta_tv_idioma_cambiar)).setText(Lang.get("comun", "cambiar"));
		TextView tvPolitica = (TextView) getView().findViewById(R.id.mi_cuenta_tv_politica);
		tvPolitica.setText(Lang.get("mi_cuenta", "politica_de"));
		((TextView) getView().findViewById(R.id.mi_cuenta_tv_privacidad)).setText(Lang.get("mi_cuenta", "privacidad"));
		((TextView) getView().findViewById(R.id.mi_cuenta_tv_politica_ver)).setText(Lang.get("comun", "ver"));
		TextView tvAviso = (TextView) getView().findViewById(R.id.mi_cuenta_tv_aviso);
		tvAviso.setText(Lang.get("mi_cuenta", "aviso"));
		((TextView) getView().findViewById(R.id.mi_cuenta_tv_legal)).setText(Lang.get("mi_cuenta", "legal"));
		((TextView) getView().findViewById(R.id.mi_cuenta_tv_aviso_ver)).setText(Lang.get("comun", "ver"));
		// Gives -1 when the user's locale is not in the list; the label then keeps its layout
		// text.
		int posIdioma = getIdiomaPosition(Usuario.getInstance().getIdioma());
		if(posIdioma >= 0) ((TextView) getView().findViewById(R.id.mi_cuenta_tv_idioma)).setText(lIdiomas.get(posIdioma).getNombre());
		
		// Anonymous users (neither FB nor FTB) see "delete account", anyone else "log out",
		// matching the branches of the button's listener.
		if(userAccounts.isLoggedAsAnonymous()) {
			((TextView) getView().findViewById(R.id.mi_cuenta_tv_borrar_cuenta)).setText(Lang.get("mi_cuenta", "borrar_cuenta").toUpperCase());
		}else {
			((TextView) getView().findViewById(R.id.mi_cuenta_tv_borrar_cuenta)).setText(Lang.get("mi_cuenta", "cerrar_ses").toUpperCase());
		}
		TextView tvGPS = (TextView) getView().findViewById(R.id.mi_cuenta_tv_texto_gps);
		// The label is null-checked here because the layout in use may not contain it.
		if(tvGPS != null) {
			tvGPS.setText(Lang.get("mi_cuenta", "conectar").toUpperCase());
		}
		((TextView) getView().findViewById(R.id.mi_cuenta_tv_gps)).setText(Lang.get("mi_cuenta", "conectado_con_google"));
		((TextView) getView().findViewById(R.id.mi_cuenta_tv_gps_logout)).setText(Lang.get("mi_cuenta", "cerrar_ses").toUpperCase());
	}
	
	private void setListeners()
	{
		//Click a botón "Cambiar idioma"
		getView().findViewById(R.id.mi_cuenta_tv_idioma_cambiar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Cargar spinner con adapter
				Spinner spIdioma = (Spinner)getView().findViewById(R.id.mi_cuenta_sp_other);
				spIdioma.setAdapter(dataAdapterIdioma);
				//Seleccionar el idioma del usuario logado
				spIdioma.setSelection(getIdiomaPosition(Usuario.getInstance().getIdioma()));
				//Para que no salten varios OnItemSelected se deja de 
				//escuchar la primera llamada al selector al pasar a estar visible
				primera_vez_selector = true;
				spIdioma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int pos, long id) {
						// The first callback after setSelection is the programmatic one; the flag
						// is cleared so the next callback counts as a user choice.
						if(primera_vez_selector) primera_vez_selector = false;
						else {
							// Resets the label from the language Usuario holds, not from pos, once
							// the reply passes the error check.
							Runnable rCambiarIdioma = new Runnable() {
								@Override
								public void run() {				
									if(!ErrorManager.getInstance().check(receivedData)) {								
										((TextView) getView().findViewById(R.id.mi_cuenta_tv_idioma)).
											setText(lIdiomas.get(getIdiomaPosition(Usuario.getInstance().getIdioma())).getNombre());
									}
								}
							};
							ConnectToServerAsyncTask cambiarIdiomaAT = new ConnectToServerAsyncTask();
							// Sends the locale of the picked item; picking position 2 sends
							// lIdiomas.get(2).getLocale() as the idioma parameter.
							cambiarIdiomaAT.execute(new Connect_Holder("mi_cuenta.php", 
									"op=cambiar_idioma&idioma=" + lIdiomas.get(pos).getLocale(), 
									2, null, rCambiarIdioma));
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parentView) {}
				});
				
				//Abrir el desplegable
				spIdioma.performClick();
			}
		});
		
		// Captured once when the listeners are set, so both help URLs keep this language even
		// after it is changed in this fragment.
		final String idioma = Usuario.getInstance().getIdioma();
		// Close action shared by both web dialogs; it removes the ayuda layer they are shown in.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				miInterfaz.removeLayerById(R.layout.ayuda);
			}
		};
		
		getView().findViewById(R.id.mi_cuenta_tv_politica_ver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = Lang.get("comun", "politica_privacidad");
				// The page URL is Config.gameURL plus the section, the captured language and the
				// franchise id.
				String url = Config.gameURL + "ayuda.php?seccion=politica&idioma="+idioma+"&lic="+Config.id_franquicia;
				
				View webView = Dialogs.createAlertWebView(getActivity(), title, "", url, runnable);
				miInterfaz.setLayer(webView);
			}
		});
		
		getView().findViewById(R.id.mi_cuenta_tv_aviso_ver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String title = Lang.get("comun", "aviso_legal");
				String url = Config.gameURL + "ayuda.php?seccion=aviso&idioma="+idioma+"&lic="+Config.id_franquicia;
				
				View webView = Dialogs.createAlertWebView(getActivity(), title, "", url, runnable);
				miInterfaz.setLayer(webView);
			}
		});	

		// Branches are tried in order FB, FTB, anonymous, so a user logged with both FB and FTB
		// takes the Facebook path.
		getView().findViewById(R.id.mi_cuenta_tv_borrar_cuenta).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userAccounts.isLoggedWith(UserAccounts.FB)) {
					logoutFacebook();
				} else if (userAccounts.isLoggedWith(UserAccounts.FTB)) {
					String title = Lang.get("alertas", "ojo");
					String msg = Lang.get("alertas", "logout_ftb");
					

					View.OnClickListener onClickAceptar = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Runnable rLogout = new Runnable() {
								@Override
								public void run() {
									// The alert layer is removed before the reply is checked, so
									// the dialog closes on error too.
									miInterfaz.removeLayerById(R.layout.inc_alerta);
									if (!ErrorManager.getInstance().check(receivedData)) {
										limpiarPreferences();

										// After an FTB logout, a user who still has a Facebook id
										// also gets the Facebook session closed through logout(),
										// which then calls salir; otherwise salir runs directly.
										if (!Usuario.getInstance().getFB_id().equals("")) {
											logout();
										} else {
											salir();
										}
									}
								}
							};
							ConnectToServerAsyncTask logoutAT = new ConnectToServerAsyncTask();
							logoutAT.execute(new Connect_Holder("usuario_logout.php", 
									null, 2, null, rLogout));
						}
					};
					
					View.OnClickListener onClickCancelar = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							miInterfaz.removeLayerById(R.layout.inc_alerta);
						}
					};
					
					View logoutAlertView = Dialogs.createViewConfirm(getActivity(), title, msg, 0, 
							Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, onClickAceptar, onClickCancelar);
					miInterfaz.setLayer(logoutAlertView);
				} else if (userAccounts.isLoggedAsAnonymous()) {
					String title = Lang.get("alertas", "ojo");
					String msg  = Lang.get("alertas", "borrar_cuenta");
					
					View.OnClickListener onClickAceptar = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Runnable borrarRun = new Runnable() {
								@Override
								public void run() {
									miInterfaz.removeLayerById(R.layout.inc_alerta);
									if(!ErrorManager.getInstance().check(receivedData)) {
										limpiarPreferences();
										// An anonymous account is also cleared of its Facebook
										// session before the exit.
										ConnectWithFacebook.getInstance().clearSession();
										salir();
							   		}
								}
							};
							ConnectToServerAsyncTask borrarAT = new ConnectToServerAsyncTask();
							borrarAT.execute(new Connect_Holder("usuario_baja.php", 
									null, 2, null, borrarRun));
						}
					};
					
					View.OnClickListener onClickCancelar = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta);
						}
					};
					
					View deleteAlertView = Dialogs.createViewConfirm(getActivity(), title, msg, 0, 
							Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, onClickAceptar, onClickCancelar);
					miInterfaz.setLayer(deleteAlertView);
				}
			}
		});

	}
	
	private void salir()
	{
		// Reads status from the latest reply; the app exits only when it is 0.
		int status = Data.getInstance(receivedData).getInt("status").toInt();
		if(status == 0) {// Si hay error no hacemos nada
			Functions.exit();
		}
	}
	
	private void logoutFacebook() {
		String msg = Lang.get("alertas", "logout_fb");
		

		View.OnClickListener onClickAceptar = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Runnable logoutRun = new Runnable() {
					@Override
					public void run() {
						// As with FTB, the alert closes before the reply check, then preferences
						// are wiped and the session closed.
						miInterfaz.removeLayerById(R.layout.inc_alerta);
						if (!ErrorManager.getInstance().check(receivedData)) {
							limpiarPreferences();
							logout();
						}
					}
				};
				ConnectToServerAsyncTask logoutAT = new ConnectToServerAsyncTask();
				logoutAT.execute(new Connect_Holder("usuario_logout.php", 
						null, 2, null, logoutRun));
			}
		};
		
		View.OnClickListener onClickCancelar = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				miInterfaz.removeLayerById(R.layout.inc_alerta);
			}
		};
		
		View logoutView = Dialogs.createViewConfirm(getActivity(), "", msg,
				0, Empleados.TYPE_DIRECTIVO,
				Empleados.MAXLEVEL_DIRECTIVO, onClickAceptar,
				onClickCancelar);
		miInterfaz.setLayer(logoutView);
	}
	
	private void logout()
	{
		// Closes the active Facebook session and clears its tokens before salir decides whether to
		// exit.
		Session.getActiveSession().closeAndClearTokenInformation();
		salir();
	}
	
	private void limpiarPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// clear() removes every key in the default preferences, and commit() writes it before the
		// exit that may follow.
		prefs.edit().clear().commit();
	}
	
	/**
	 * Sets the GPS row to one of three states: hidden when GPS is unavailable, log out when it is
	 * ready, otherwise connect. Each click calls updateGPS again so the label and listener match
	 * the new state.
	 */
	public void updateGPS() 
	{
		GPSController gps = GPSController.GetInstancia();

		final View gps_l = this.getView().findViewById(R.id.mi_cuenta_otros_rl4);
		if(!gps.GPSIsAvailable()) {
			gps_l.setVisibility(View.GONE);
		}else if (gps.GPSIsReady()) {
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_gps_logout)).setText(Lang.get("mi_cuenta", "cerrar_ses").toUpperCase());
			this.getView().findViewById(R.id.mi_cuenta_tv_gps_logout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GPSController.GetInstancia().Logout(miInterfaz);
					updateGPS();
				}
			});
		}else if(gps_l != null) {
			((TextView) this.getView().findViewById(R.id.mi_cuenta_tv_gps_logout)).setText(Lang.get("mi_cuenta", "conectar").toUpperCase());
			this.getView().findViewById(R.id.mi_cuenta_tv_gps_logout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					GPSController.GetInstancia().UserIniciatedLogin(miInterfaz);
					updateGPS();
				}
			});
		}
	}
	
	/**
	 * Linear search by locale that returns the first match's index, or -1 when none matches.
	 */
	private int getIdiomaPosition(String locale)
	{
		for(int i = 0; i < lIdiomas.size(); i++){
			Idioma idioma = lIdiomas.get(i);
			if(idioma.getLocale().equals(locale)) return i;
		}
		
		return -1;
	}
}
