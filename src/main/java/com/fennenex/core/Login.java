/*
 * Runs the app's login screen. On a clean entry it sets up cookies, the database, the cache folder
 * and device metrics in Config. It then posts a configuration request whose reply loads config and
 * texts and either resumes an existing session or shows a sign-in menu with anonymous, FTB account
 * and Facebook routes. Every route ends in a reply that either opens franchise selection or
 * reaches launchHome, which starts the cache service if needed and, after a short delay, opens
 * MainActivity and finishes. State is shared through receivedData/lastReceivedData from
 * CommonActivity, static Config fields and the default SharedPreferences.
 */
package com.fennenex.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.fennenex.ads.AdsConfig;
import com.fennenex.animations.LoginAnimations;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.MissionController;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.GestorAlarmas;
import com.fennenex.data.Lang;
import com.fennenex.data.Pais;
import com.fennenex.data.Promotions;
import com.fennenex.data.Usuario;
import com.fennenex.db.Database;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.services.UpdateCacheService;
import com.fennenex.lib.views.FontTextView;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks handed to ConnectToServerAsyncTask through a Connect_Holder read the server reply from
 * receivedData, so every runnable below assumes receivedData holds the reply of its own request.
 */
public class Login extends CommonActivity {
	protected int _splashTime = 5000;

	/**
	 * Taken from the launching intent's "notificacion" extra and forwarded unchanged to
	 * MainActivity by launchHome when not null.
	 */
	private Bundle notificacion = null;
	/**
	 * Application context above GINGERBREAD_MR1, the activity itself otherwise; used to inflate
	 * and animate the anonymous sign-up form.
	 */
	private Context cxt = null;
	
	/**
	 * Menu views are only looked up on onCreate's initialisation branch, so they stay null when
	 * that branch is skipped; loadMenuBotones, the button listeners and quitarMenuAnonimo all
	 * depend on them.
	 */
	View menu;
	View menu_buttons;
	View extra_shields;
	View btn_facebook;
	View btn_ftb;
	View btn_anonimo;
	/**
	 * Default preferences shared across the class; keys written here are id_team, id_franquicia,
	 * tipo_login and last_user_id, and id_fb is removed.
	 */
	SharedPreferences sharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		cxt = Compatibility.version() > Build.VERSION_CODES.GINGERBREAD_MR1 ? this.getApplicationContext() : this;
		setContentView(R.layout.login);

		/* isDebuggable */
		Compatibility.debuggable = (0 != (getApplicationInfo().flags
				& ApplicationInfo.FLAG_DEBUGGABLE));

		/* notificacion */
		Bundle b = this.getIntent().getExtras();
		// Stays false when the intent carries no extras.
		boolean logout = false;
		if (b != null) {
			logout = b.getBoolean("logout");
			notificacion = b.getBundle("notificacion");
		}

		// Because of the short-circuit, a logout skips isPreviousError, so the intent's
		// received_data is not parsed and receivedData keeps whatever CommonActivity already
		// holds; otherwise setup runs only if the passed data passes the error check.
		if (logout || !isPreviousError()) {
			/* cookies manager */
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			// The database is initialised before loadApns issues any request.
			Database.initialize(this);

			Config.setCacheDir(getApplicationContext());

			// Guardamos DisplayMetrics e información del dispositivo para poderlo consultar en toda la app
			Config.displayMetrics = getResources().getDisplayMetrics();
			// Screen density factor, e.g. 1.5 on an hdpi screen, kept for scaling elsewhere.
			Config.scale = getResources().getDisplayMetrics().density;
			Config.device_type = getResources().getString(R.string.img_cab);
			// True only when the resource string is exactly "1".
			Config.isTablet = getResources().getString(R.string.tablet).equals("1");
			Config.version_name = Compatibility.getAppVersionName(this);
			if (Compatibility.debuggable){
				Toast.makeText(getApplicationContext(), "WARNING: DEBUG ON", Toast.LENGTH_LONG).show();
			}
			// The reply callback of this request uses the menu views assigned just below, through
			// loadTipoLogin and loadMenuBotones.
			loadApns();

			menu = findViewById(R.id.login_rl_menu);
			menu_buttons = menu.findViewById(R.id.login_ll_menu_botones);
			extra_shields = menu.findViewById(R.id.login_ll_extra_shields);
			btn_facebook = menu_buttons.findViewById(R.id.login_rl_facebook);
			btn_ftb = menu_buttons.findViewById(R.id.login_rl_ftb_account);
			btn_anonimo = menu_buttons.findViewById(R.id.login_rl_anonimo);
		}else{
			// The previous data failed the check, so it goes back to ErrorManager and none of the
			// setup above runs.
			ErrorManager.getInstance().check(receivedData);
		}

	}
	
	@Override
	public void onActivityResult(int request, int response, Intent data){
		super.onActivityResult(request, response, data);
	}
	
	@Override 
	public void onBackPressed(){
		// A reply status of -7 finishes the activity; the default back handling still runs
		// afterwards.
		if(receivedData.optInt("status") == -7) finish();
		super.onBackPressed();		
	}

	@Override
	protected void onDestroy() {
		// Drawables under login_container are unbound before the view tree is torn down.
		LiberarMemoria.unbindDrawablesSingle(findViewById(R.id.login_container));
		super.onDestroy();
	}

	/**
	 * Parses the "received_data" extra into both receivedData and lastReceivedData and returns
	 * ErrorManager's verdict; any exception, such as a missing extra or bad JSON, leaves the
	 * result true, so onCreate treats it as an error.
	 */
	private boolean isPreviousError(){
		String receivedString = this.getIntent().getStringExtra("received_data");
		boolean isError = true;
		try {
			JSONObject json = new JSONObject(receivedString);
			receivedData=lastReceivedData=json;
			isError = ErrorManager.getInstance().check(receivedData);
		} catch (Exception e) {}
		return isError;
	}

	/**
	 * Reads the key from Config, so it only works after the configuration reply has been added to
	 * Config, as rApns does first.
	 */
	private void loadAppflyer(){
		// APPFLYER
		AppsFlyerLib.setAppsFlyerKey(Config.config_appflyer_key);
		AppsFlyerLib.setAppUserId(Compatibility.getUniqueUserID(this.getApplicationContext()));
		AppsFlyerLib.sendTracking(this.getApplicationContext());
	}
	
	/**
	 * Posts configuration_login.php and, through rApns, turns the reply into Config values and
	 * texts before deciding which login flow to show.
	 */
	private void loadApns() {
		// Definimos AsyncTask y runnable de la peticion al servidor
		final ConnectToServerAsyncTask apnsAT = new ConnectToServerAsyncTask();
		
		// Lado de IU, definimos acción a realizar en postEjecucion del AT
		final Runnable rApns = new Runnable() {
			public void run() {
				// When the reply passes the check, config is loaded before Lang is built, since
				// the tracking, obsolescence and login steps below all read Config.
				if (!ErrorManager.getInstance().check(receivedData)) {
					Config.add(receivedData.optJSONObject("datos"));
					new Lang(receivedData.optJSONObject("datos").optJSONObject("textos"));

					// APPFLYER 
					if(Config.config_appflyer_abierto){
						loadAppflyer();
						AppsFlyerLib.sendTrackingWithEvent(Login.this.getApplicationContext(), Config.config_appflyer_key, "registration", "");
					}
					
					// Only OBSOLETIZACION_DEBIL is routed to the obsolete-game screen here; any
					// other value carries on to loadTipoLogin.
					if (Config.config_version_obsoleta == Constant.OBSOLETIZACION_DEBIL) {
						//Versión obsoleta -> pantalla de error de juego obsoleto
						ErrorHandler.loadErrorJuegoObsoleto(Constant.OBSOLETIZACION_DEBIL, receivedData, Login.this);
					} else {
						loadTipoLogin();
					}
				}
			}
		};

		sharedPreferences.edit().remove("id_fb").apply();

		// Desde el CAS lanzamos la petición con los datos necesarios
		String post = "fechaUpdate="+sharedPreferences.getString("updatesImagenes", "-1");
        post = Functions.getPost(this, post);
        apnsAT.execute(new Connect_Holder("configuracion_login.php", post, 2, null, rApns));
	}	
	
	/**
	 * A non-empty "login" object in the reply means a session already exists: its ticket and
	 * franchise id (0 when absent) go into Config and the id is saved as id_team. User, ads and
	 * missions load when "usuario" is present, then id 0 opens franchise selection and any other
	 * id goes home. An absent or empty "login" shows the sign-in menu instead.
	 */
	public void loadTipoLogin() {
		JSONObject fieldLogin = receivedData.optJSONObject("login");
		if (fieldLogin != null && fieldLogin.length() > 0) {

			Config.ticket = receivedData.optJSONObject("login").optString("ticket");
			Config.id_franquicia = receivedData.optJSONObject("login").optInt("id_franquicia", 0);
			Editor edit = sharedPreferences.edit();
			edit.putInt("id_team", Config.id_franquicia);
			edit.apply();
			
			if(receivedData != null && receivedData.optJSONObject("usuario") != null) {
				Usuario.getInstance().updateUsuario(receivedData.optJSONObject("usuario"));
				AdsConfig.add(receivedData.optJSONObject("publicidad"));
				MissionController.getInstance().loadMisiones(receivedData.optJSONObject("usuario"));
			}

			// Promotions are read from login.datos.promociones and only applied when present.
			JSONObject promo = fieldLogin.optJSONObject("datos").optJSONObject("promociones");
			if(promo != null) Promotions.getInstance().update(promo);
			
			
			// Id 0 means no franchise has been chosen yet; false marks that selection did not come
			// from a connect flow.
			if(Config.id_franquicia == 0){
				showSeleccionFranquicia(false);
			}else{
				launchHome(receivedData);
			}
		}else{
			// A new player's ads config comes with the login config too: a Facebook sign-up opens
			// the game with the friends' reply, which has none.
			AdsConfig.add(receivedData.optJSONObject("publicidad"));
			loadMenuBotones();
		}
		// Team shields are fetched on both branches.
		descargarLogosEquipos();
	}

	//>> Alta usuarios
	Runnable callbackLoginSuccess = new Runnable() { public void run() { onSignUp(); }};

	/**
	 * Unlike loadTipoLogin, reads id_franquicia from the top level of receivedData: 0 opens
	 * franchise selection with fromConnect true, anything else goes home. The id is then saved
	 * under id_franquicia and in Config, and launchHome's main work runs 700 ms later, after this.
	 */
	protected void onSignUp() {
		if(receivedData.optInt("id_franquicia") == 0){
			if(receivedData != null){				
				showSeleccionFranquicia(true);
			}
		}else{
			launchHome(receivedData);
		}
		// The local preferences object shadows the field; both refer to the app's default
		// preferences.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor spEditor = sharedPreferences.edit();
		spEditor.putInt("id_franquicia", receivedData.optInt("id_franquicia", 0));
		Config.id_franquicia = receivedData.optInt("id_franquicia", 0);
		spEditor.apply();
	}

	/**
	 * Button texts come from Lang, so this must run after rApns has built Lang from the
	 * configuration reply.
	 */
	private void loadMenuBotones() {
		//Textos de los botones
		((TextView) btn_ftb.findViewById(R.id.login_tv_ftb_account)).setText(Lang.get("comun", "btn_login_ftb"));
		((TextView) btn_anonimo.findViewById(R.id.login_tv_anonimo)).setText(Lang.get("comun", "btn_login_anonimo"));
		((TextView) btn_facebook.findViewById(R.id.login_tv_facebook)).setText(Lang.get("comun", "btn_login_facebook"));
		
		//Listeners
		setMenuButtonsListeners();
		
		//Animaciones
		LoginAnimations.showEnterHeader(findViewById(R.id.login_iv_logo), new Runnable() {
			public void run() {
				// Once the logo has entered, the spotlights start a pulse animation.
				findViewById(R.id.inc_alta_02_spotlights_anim).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse2));
			}
		}, -500);
		LoginAnimations.showEnterMenuButtons(menu, menu_buttons, extra_shields, btn_ftb, btn_facebook, btn_anonimo);
	}
	
	/**
	 * Listeners sit on the text views found by id, not on the container views. Each one first
	 * animates the buttons out and acts only in that animation's end callback. Each connect call
	 * gets a runnable that brings the menu buttons back, plus callbackLoginSuccess.
	 */
	private void setMenuButtonsListeners() {
		///Botón Anonimo
		findViewById(R.id.login_tv_anonimo).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoginAnimations.showExitMenuButtons(menu_buttons, new Runnable() {
					public void run() {
						loadMenuAltaAnonimo();
					}
				});
			}
		});
		
		//Botón cuenta FTB
		findViewById(R.id.login_tv_ftb_account).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoginAnimations.showExitMenuButtons(menu_buttons, new Runnable() {
					public void run() {
						Usuario.getInstance().getAccounts().connectWithFTB(Login.this, new Runnable() {
							public void run() {
								LoginAnimations.showEnterMenuButtons(menu, menu_buttons, extra_shields, btn_ftb, btn_facebook, btn_anonimo);
							}
						}, callbackLoginSuccess);						
					}
				});
			}
		});
			
		//Botón Facebook
		findViewById(R.id.login_tv_facebook).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoginAnimations.showExitMenuButtons(menu_buttons, new Runnable() {
					public void run() {
						Usuario.getInstance().getAccounts().connectWithFacebook(Login.this, new Runnable() {
							public void run() {
								LoginAnimations.showEnterMenuButtons(menu, menu_buttons, extra_shields, btn_ftb, btn_facebook, btn_anonimo);
							}
						}, callbackLoginSuccess);
					}
				});
			}
		});
	}
	
	/**
	 * Inflates the anonymous sign-up form without attaching it, fills its texts and wires its
	 * buttons, checkbox and country spinner, then adds it to login_ll_login_anonimo.
	 */
	private void loadMenuAltaAnonimo(){
		final View v = Layer.inflar(cxt, R.layout.inc_login_anonimo, (LinearLayout) findViewById(R.id.login_ll_login_anonimo), false);

		// When inflation returns null, no form is shown and the menu buttons stay animated out.
		if(v != null){
			// The layout id is reused as the view id so that removeViewAnonymousLogin can find
			// this form by R.layout.inc_login_anonimo.
			v.setId(R.layout.inc_login_anonimo);
			Animation anim = AnimationUtils.loadAnimation(cxt, R.anim.entrada_vertical_bottom);

			v.startAnimation(anim);

			TextView tvLogin = (TextView) v.findViewById(R.id.login_ll_login_anonimo_tv_login);
			tvLogin.setText(Lang.get("login", "btn_login")); 
			TextView tvCancelar = (TextView) v.findViewById(R.id.login_ll_login_anonimo_tv_cancelar);
			tvCancelar.setText(Lang.get("comun", "btn_cancelar")); 

			TextView tvTitulo = (TextView) v.findViewById(R.id.login_ll_login_anonimo_tv_titulo_bases);
			tvTitulo.setText(Lang.get("comun", "acepto_terms_cond")); 
			TextView tvAviso = (TextView) v.findViewById(R.id.login_ll_login_anonimo_tv_aviso);
			tvAviso.setText("-"+Lang.get("comun", "aviso_legal"));
			TextView tvPolitica = (TextView) v.findViewById(R.id.login_ll_login_anonimo_tv_politica);
			tvPolitica.setText("-"+Lang.get("comun", "politica_privacidad"));

			EditText etNombre = (EditText) v.findViewById(R.id.login_ll_login_anonimo_et_nombre);
			etNombre.setHint("*" + Lang.get("login", "entrenador"));

			// The checkbox keeps its state in its tag as 0 or 1; the starting tag comes from the
			// layout and has to parse as an integer.
			final ImageView ivCheckPolitica = (ImageView) v.findViewById(R.id.login_ll_login_anonimo_cb);

			//btn cancelar
			tvCancelar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					quitarMenuAnonimo();
				}
			});

			//btn login
			tvLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					int checkPolitica = Integer.parseInt(ivCheckPolitica.getTag().toString());
					String nombreUsuario = ((EditText) v.findViewById(R.id.login_ll_login_anonimo_et_nombre)).getEditableText().toString().trim();

					// A null team name skips the team-name rule, so only the policy box and the
					// manager name are checked.
					if (!checkForErrors(checkPolitica, nombreUsuario, null)) {
						Functions.hideKeyboard(Login.this);
						// true adds the name, country and alta_usuario=1 to the request.
						loadUsuarioAltaAnonima(true);
					}
				}
			});

			//btn aviso legal
			tvAviso.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					cargarAyuda("aviso");
				}
			});

			//btn política de privacidad
			tvPolitica.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					cargarAyuda("politica");
				}
			});

			//botón checkbox
			ivCheckPolitica.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Toggles the state: tag 0 becomes 1 and shows the check_on image, tag 1
					// becomes 0 and shows check_off.
					int tag = Integer.parseInt(v.getTag().toString());
					if(tag == 0)	tag = 1;
					else			tag = 0;

					((ImageView)v)
					.setImageResource(tag==0 ? R.drawable.ff_login_check_off : R.drawable.ff_login_check_on);
					v.setTag(tag);
				}
			});

			//Inicializar el spinner que carga la lista de paises
			List<Pais> lPaises = new ArrayList<Pais>();
			// The list follows Config.paises iteration order; loadUsuarioAltaAnonima rebuilds it
			// the same way to turn the spinner position back into a country, so both lists must
			// come from the same map contents.
			for(Map.Entry<String, Pais> entry : Config.paises.entrySet()){
				lPaises.add(entry.getValue());
			}
			ArrayAdapter<Pais> dataAdapter = new ArrayAdapter<Pais>(getApplicationContext(), R.layout.item_textview_spinner, lPaises);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner sppais = (Spinner) v.findViewById(R.id.login_ll_login_anonimo_sp_pais);
			sppais.setAdapter(dataAdapter);

			//getLocaleSelection devuelve el index del spinner una vez comprueba el pais local del movil
			int sel = getLocaleSelection(lPaises);
			sppais.setSelection(sel);

			EditText txNombre = (EditText) v.findViewById(R.id.login_ll_login_anonimo_et_nombre);
			txNombre.setTypeface(FontTextView.DefaultFont);

			((LinearLayout)findViewById(R.id.login_ll_login_anonimo)).addView(v);
		}
	}
	
	/**
	 * Shows a web view dialog with a help page; the title stays empty for any section other than
	 * "aviso" or "politica". The URL carries the section, the user's language and the current
	 * franchise id, which is 0 before one is chosen. Closing the dialog removes the R.layout.ayuda
	 * layer.
	 */
	private void cargarAyuda(String tipo) {
		String title = "";
		if(tipo=="aviso")			title = Lang.get("comun", "aviso_legal");		
		else if (tipo=="politica") 	title = Lang.get("comun", "politica_privacidad");

		String url = Config.gameURL + "ayuda.php?seccion=" + tipo + "&idioma="+Usuario.getInstance().getIdioma() + "&lic="+Config.id_franquicia;
		View v = Dialogs.createAlertWebView(getApplicationContext(), title, "", url, new Runnable() {
			public void run() {
				removeLayerById(R.layout.ayuda);     
			}
		});
		setLayer(v);        
	}
	
	/**
	 * The first failing rule wins: unchecked policy, then a manager name under 3 characters, then
	 * a team name under 3 characters; a null name skips its rule. For example, checked policy with
	 * name "Al" (2 characters) gives the manager_vacio alert. On any error an alert layer is shown
	 * whose button removes inc_alerta, and true is returned.
	 */
	boolean checkForErrors(int checkPolitica, String nombreUsuario, String nombreEquipo){
		boolean haHabidoError = false;
		String error = "";

		if(checkPolitica == 0){
			error = Lang.get("error", "politica_ko");
			haHabidoError = true;
		}
		else if(nombreUsuario!=null && nombreUsuario.length() < 3){
			error = Lang.get("alertas", "manager_vacio");
			haHabidoError = true;
		}
		else if(nombreEquipo!=null && nombreEquipo.length() < 3){
			error = Lang.get("alertas", "nombre_equipo_vacio");
			haHabidoError = true;
		}

		if(haHabidoError){
			String titulo = Lang.get("alertas","un_momento");
			String txtBtn = Lang.get("comun","btn_aceptar");
			OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeLayerById(R.layout.inc_alerta);
				}
			};
			View v = Dialogs.createViewAlert(getApplicationContext(), titulo, error, 0, txtBtn, onClickListener);
			setLayer(v);
		}

		return haHabidoError;
	}
	
	//Obtiene la posicion del spinner del pais configurado en el telefono para poder ser utilizado en el spinner paises.
	//Si no lo encuentra, simplemente elige el primero de la lista como predeterminado.
	private int getLocaleSelection(List<Pais> l) {
		// The country code is lower-cased to match getAbreviatura, e.g. "ES" becomes "es"; the
		// part before any hyphen is kept.
		String locale = Locale.getDefault().getCountry().split("-")[0].toLowerCase();
		int sel = 0;

		for(int i=0 ; i<l.size() ; i++){
			Pais p = l.get(i);
			if(p.getAbreviatura().equals(locale)){
				sel = i;
				break;
			}
		}
		return sel;
	}
	
	/**
	 * Posts usuario_login.php with the device id, tipo_login=1, the stored access token and
	 * language, plus the form fields when alta_usuario is true. On a clean reply the ticket,
	 * tipo_login 1 and franchise id are saved. Id 0 updates the user, animates the form out,
	 * removes it and opens franchise selection; any other id goes home.
	 */
	private void  loadUsuarioAltaAnonima(boolean alta_usuario){
		Runnable rAlta = new Runnable(){
			public void run(){
				if (!ErrorManager.getInstance().check(receivedData)) {
					Config.ticket = receivedData.optString("ticket");
					Editor edit = sharedPreferences.edit();
					edit.putInt("tipo_login", 1);
					edit.putInt("id_franquicia", receivedData.optInt("id_franquicia", 0));
					Config.id_franquicia = receivedData.optInt("id_franquicia", 0);
					edit.apply();

					if(receivedData.optInt("id_franquicia") == 0){
						if(receivedData != null){
							Usuario.getInstance().updateUsuario(receivedData.optJSONObject("usuario"));							
						}
						
						LoginAnimations.showExitMenuAnonimo(findViewById(R.id.login_ll_login_anonimo), new Runnable() {
							public void run() {
								removeViewAnonymousLogin();
								showSeleccionFranquicia(false);
							}
						});
						
					}else{
						launchHome(receivedData);
					}


				}
			}
		};

		ConnectToServerAsyncTask altaAT = new ConnectToServerAsyncTask();
		String post = "deviceuid="+Compatibility.getUniqueUserID(this.getApplicationContext()) +
				"&tipo_login=1&access_token="+Config.facebook_accesstoken+"&idioma="+Functions.getDefaultLanguage();


		if (alta_usuario) {
			List<Pais> lPaises = new ArrayList<Pais>();
			for(Map.Entry<String, Pais> entry : Config.paises.entrySet()){
				lPaises.add(entry.getValue());
			}

			EditText etNombre = (EditText) findViewById(R.id.login_ll_login_anonimo_et_nombre);
			// The name is URL-encoded so spaces and symbols survive the post string, e.g. "Ana Li"
			// becomes "Ana%20Li".
			String nombre = Uri.encode(etNombre.getEditableText().toString());

			// The spinner position indexes a list rebuilt in the same map order as the spinner's
			// adapter.
			String pais = lPaises.get(((Spinner)findViewById(R.id.login_ll_login_anonimo_sp_pais)).getSelectedItemPosition()).getAbreviatura();

			post += "&nombre="+nombre+"&pais="+pais+"&alta_usuario=1";			
		} 

		altaAT.execute(new Connect_Holder("usuario_login.php", post , 2, null, rAlta));
	}
	
	/**
	 * Finds the form through the view id set in loadMenuAltaAnonimo; if the container or form is
	 * missing, the resulting NullPointerException is caught and only logged.
	 */
	private void removeViewAnonymousLogin(){
		try {
			View namebar =findViewById(R.id.login_ll_login_anonimo).findViewById(R.layout.inc_login_anonimo);
			((LinearLayout)namebar.getParent()).removeView(namebar);
		} catch (NullPointerException e) {
			e.printStackTrace();	
		}

	}
	
	/**
	 * Starts UpdateCacheService with the cache path, CDN and game URLs, ticket and device image
	 * prefix, unless a service with that class name is already running. After 700 ms it loads
	 * employees, control group, user, ads, missions and alarms from datosAlta, then opens
	 * MainActivity and finishes. With a null datosAlta only the transition is cleared.
	 */
	public void launchHome(final JSONObject datosAlta) {
		setTransition(true);
		if(!Functions.isServiceRunning(this.getApplicationContext(), "com.fennenex.lib.services.UpdateCacheService")) {
			Functions.myLog("UpdateCacheService", "Service initialized");

			Intent intent = new Intent(this, UpdateCacheService.class);
			intent.putExtra("cachePathExtra", Config.ruta_images_cache);
			intent.putExtra("cdnUrlExtra", Config.config_cdn_base_url);
			intent.putExtra("ticketExtra", Config.ticket);
			intent.putExtra("gameUrlExtra", Config.gameURL);
			intent.putExtra("imagePreExtra", Config.device_type);
			// Files are named as the image loader names them (see Launcher), so it reads them.
			intent.putExtra("nameGeneratorExtra", UpdateCacheService.MD5_FILENAME_GENERATOR);
			this.startService(intent);
		}else{
			Functions.myLog("UpdateCacheService", "The service already exists");
		}

		//cargar siguiente activity
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				setTransition(false);
				if(datosAlta != null){


					// Employees are taken from the first of three places that holds them:
					// login.empleados, login.datos.empleados, or top-level datos.empleados.
					if(datosAlta.optJSONObject("login") != null && datosAlta.optJSONObject("login").optJSONObject("empleados") != null) {
						Empleados.loadEmpleados(datosAlta.optJSONObject("login").optJSONObject("empleados"));
					} else if(datosAlta.optJSONObject("login") != null && datosAlta.optJSONObject("login").optJSONObject("datos") != null
							&& datosAlta.optJSONObject("login").optJSONObject("datos").optJSONObject("empleados") != null) {
						Empleados.loadEmpleados(datosAlta.optJSONObject("login").optJSONObject("datos").optJSONObject("empleados"));
					} else if(datosAlta.optJSONObject("datos") != null && datosAlta.optJSONObject("datos").optJSONObject("empleados") != null) {
						Empleados.loadEmpleados(datosAlta.optJSONObject("datos").optJSONObject("empleados"));
					}

					//GRUPO CONTROL
					if(datosAlta.optJSONObject("login") != null) {
						// Config.config_grupo_control is only overwritten when the reply carries a
						// non-empty value.
						if(!datosAlta.optJSONObject("login").optJSONObject("datos").optString("grupo_control").equals("")){
							Config.config_grupo_control = datosAlta.optJSONObject("login").optJSONObject("datos").optString("grupo_control");
						}	            	
					}

					Usuario.getInstance().updateUsuario(datosAlta.optJSONObject("usuario"));
					AdsConfig.add(datosAlta.optJSONObject("publicidad"));
					MissionController.getInstance().loadMisiones(datosAlta.optJSONObject("usuario"));

					sharedPreferences.edit().putInt("last_user_id", Usuario.getInstance().getUserId()).apply();

					// Recuperar las alarmas existentes y actualizarlas
					GestorAlarmas.getInstance().loadSharedPref(sharedPreferences);
					GestorAlarmas.getInstance().loadJson();

					//Lanzamos el menú principal
					Intent intent = new Intent(Login.this, MainActivity.class);

					// The check reads receivedData, the latest reply, while the flag is written
					// into datosAlta: into its login object when present, otherwise at the top
					// level.
					if(receivedData.optJSONObject("plantilla") != null) {
						// Añadimos al JSON un campo de control para forzar la carga de la bienvenida
						try {
							if(datosAlta.optJSONObject("login") != null) {
								datosAlta.optJSONObject("login").putOpt("loadBienvenida", "1");
							} else {
								datosAlta.putOpt("loadBienvenida", "1");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// MainActivity gets the login object as text when one exists, otherwise the
					// whole datosAlta.
					if(datosAlta.optJSONObject("login") != null) {
						intent.putExtra("datos_home", datosAlta.optJSONObject("login").toString());
					} else {
						intent.putExtra("datos_home", datosAlta.toString());
					}
					if(notificacion != null) intent.putExtra("notificacion", notificacion);

					Login.this.startActivity(intent);
					finish();

				}
			}

		}, 700);
	}
	
	/**
	 * While false, the back key is not acted on; set through the setBackEnabled override.
	 */
	private boolean isBackEnabled = true;
	@Override
	public void setBackEnabled(boolean enabled){
		isBackEnabled = enabled;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isBackEnabled){
				return false; 
			}else if(getLastLayer() != null){
				if (getLastLayer() == getLayerById(R.layout.inc_juego_obsoleto)){
					Functions.exit();
				}
				if(SelectFranchise.isVisible){
					SelectFranchise.goBack();
				}else{
					removeLastLayer();
				}
			}else if(findViewById(R.id.login_rl_ftb_account_web).getVisibility() == View.VISIBLE){
				findViewById(R.id.login_rl_ftb_account_web).setVisibility(View.GONE);
			}else{	
				if(findViewById(R.id.login_ll_menu_botones).getVisibility() == View.GONE){
					quitarMenuAnonimo();
				}else{
					Functions.exit();
				}
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}
	
	/**
	 * Animates the anonymous form out, clears its container and brings the menu buttons back in.
	 */
	private void quitarMenuAnonimo() {
		LoginAnimations.showExitMenuAnonimo(findViewById(R.id.login_ll_login_anonimo), new Runnable() {
			public void run() {
				((LinearLayout)findViewById(R.id.login_ll_login_anonimo)).removeAllViews();
				LoginAnimations.showEnterMenuButtons(menu, menu_buttons, extra_shields, btn_ftb, btn_facebook, btn_anonimo);
			}
		});
	}
	
	/**
	 * Runs franchise selection with its own request task; once it completes, launchHome receives
	 * lastReceivedData rather than receivedData.
	 */
	public void showSeleccionFranquicia(boolean fromConnect){
		SelectFranchise.show(this, fromConnect, new Runnable() {
			public void run() {
				launchHome(lastReceivedData);
			}
		}, new ConnectToServerAsyncTask());
	}
	
	/**
	 * Queues 30 shield images for download, numbered 1 to 30: for i = 7 the URL is the CDN base
	 * plus the device prefix plus ".shield_7.png".
	 */
	private void descargarLogosEquipos() {
		String prefix = getResources().getString(R.string.img_cab);
		List<String> imagenes = new ArrayList<String>();
		for(int i=1 ; i<=30 ; i++){
			String img = prefix+".shield_"+i+".png";
			imagenes.add(Config.config_cdn_base_url + img);
		}

		ImageDownloader.downloadImagenes(imagenes.toArray(new String[imagenes.size()]), null);
	}

}
