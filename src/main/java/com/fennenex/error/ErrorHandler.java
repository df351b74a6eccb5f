/*
 * Turns server replies and in-game shortages into full-screen overlay views that are placed on the
 * hosting activity through setLayer. handler reads the numeric "status" of a reply, sends it to
 * one of the builders below and tells the caller whether to treat the reply as an error. Plain
 * message statuses all end in the five-argument loadOkConMensaje, which asks
 * Dialogs.createViewAlert for an alert whose button removes the layer with id R.layout.inc_alerta.
 * The other builders inflate their own layout with Layer.inflar and tag its root with that layout
 * id so the matching removeLayerById call can find it. They then wire buttons that close the layer
 * and may switch fragment, and finish by calling setLayer.
 */
package com.fennenex.error;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.fennenex.ads.AdsDialogs;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.core.ContratarEmpleado;
import com.fennenex.core.Login;
import com.fennenex.core.MainActivity;
import com.fennenex.core.Tienda;
import com.fennenex.core.TiendaEscudosCash;
import com.fennenex.core.myaccount.ConnectWithFacebook;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

public class ErrorHandler	{
	/**
	 * Returns false only for status 0 and 99; every other value, a null reply and any status not
	 * listed return true. A status of 99 still shows its message but returns false. A status of
	 * 613 shows the same kind of alert and returns true. optInt yields 0 when "status" is absent
	 * or not numeric, so such a reply counts as OK and shows nothing.
	 */
	public static boolean handler(JSONObject receivedData, final CommonActivity miInterfaz)
	{
		boolean trataError = true;
		
		if(receivedData != null)
			switch(receivedData.optInt("status"))
			{
				case 0: trataError = false; break;//Ok
				case 1: loadErrorConMensaje(receivedData, miInterfaz); break;//Error
				case 606: loadErrorConMensaje(receivedData, miInterfaz); break;//Error con mensaje directivo
				case 613: loadOkConMensaje(receivedData, miInterfaz); break;//Ok con mensaje directivo
				case 614: loadErrorConMensaje(receivedData, miInterfaz); break;
				case 607: loadErrorConMensajeContratarEmpleado(receivedData, miInterfaz); break;
				case 609: loadCoach(receivedData, miInterfaz); break;
				case 610: loadCoach(receivedData, miInterfaz); break;
				case 611: loadMarketing(receivedData, miInterfaz); break;
				case 612: loadMarketing(receivedData, miInterfaz); break;
				case 608: loadErrorConMensaje(receivedData, miInterfaz); break;
				case -2: loadErrorConMensaje(receivedData, miInterfaz); break;
				case -1: loadErrorJuegoCerrado(receivedData, miInterfaz); break; // juego cerrado
				case -6: loadErrorBloqueado(receivedData, miInterfaz); break;
				case -7: loadErrorJuegoObsoleto(Constant.OBSOLETIZACION_FUERTE, receivedData, miInterfaz); break; // juego obsoleto
				// Status -5 builds no view and only asks the activity to restart, yet handler
				// still reports it as an error.
				case -5: miInterfaz.reiniciar(); break;
				case 99: loadOkConMensaje(receivedData, miInterfaz); trataError = false; break;
				case -100: loadErrorConMensaje(receivedData, miInterfaz); break;
			}
		
		return trataError;
	}
	
	/**
	 * receivedData must not be null, because optString would be called on null. Absent "titulo" or
	 * "mensaje" keys become empty strings. The alert shows the finance employee at that employee's
	 * current level instead of the director.
	 */
	public static void loadMarketing(JSONObject receivedData, final CommonActivity miInterfaz) {
		String titulo = receivedData.optString("titulo");
		String msg = receivedData.optString("mensaje");

		loadOkConMensaje(titulo, msg, miInterfaz, Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel());
	}
	
	/**
	 * Same as loadMarketing, but the alert shows the assistant coach at the coach's current level.
	 */
	public static void loadCoach(JSONObject receivedData, final CommonActivity miInterfaz) {
		String titulo = receivedData.optString("titulo");
		String msg = receivedData.optString("mensaje");

		loadOkConMensaje(titulo, msg, miInterfaz, Empleados.TYPE_ENTRENADOR, Empleados.getSegundoEntrenadorEmp().getNivel());
	}
	
	/**
	 * The banned screen has no close button: a tap anywhere on the root view calls Functions.exit.
	 * An absent or empty "mensaje", or a null reply, falls back to the localized "txt_bloqueado"
	 * text.
	 */
	protected static void loadErrorBloqueado(JSONObject receivedData, final CommonActivity miInterfaz)	{		
		View v = Layer.inflar(miInterfaz, R.layout.inc_juego_banneado, null, false);
		
		if(v != null)	{
			if(receivedData != null && receivedData.optString("mensaje") != null && !receivedData.optString("mensaje").equals(""))
				((TextView)v.findViewById(R.id.inc_juego_baneado_tv_texto)).setText(receivedData.optString("mensaje"));
			else
				((TextView)v.findViewById(R.id.inc_juego_baneado_tv_texto)).setText(Lang.get("consejos", "txt_bloqueado"));
			
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Functions.exit();
				}
			});
			
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Same shape as loadErrorBloqueado, but the fallback text comes from the Android string
	 * resource texto_mantenimiento instead of Lang.
	 */
	public static void loadErrorJuegoCerrado(JSONObject receivedData, final CommonActivity miInterfaz)	{		
		View v = Layer.inflar(miInterfaz, R.layout.inc_juego_cerrado, null, false);
		
		if(v != null)	{
			if(receivedData != null && receivedData.optString("mensaje") != null && !receivedData.optString("mensaje").equals(""))
				((TextView)v.findViewById(R.id.inc_juego_cerrado_tv_texto)).setText(receivedData.optString("mensaje"));
			else
				((TextView)v.findViewById(R.id.inc_juego_cerrado_tv_texto)).setText(miInterfaz.getString(R.string.texto_mantenimiento));
			
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Functions.exit();
				}
			});
			
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Error statuses build exactly the same director alert as loadOkConMensaje, at the director's
	 * maximum level. Only handler's return value tells an error from an OK message.
	 */
	private static void loadErrorConMensaje(JSONObject receivedData, final CommonActivity miInterfaz) {
		String titulo = receivedData.optString("titulo");
		String msg = receivedData.optString("mensaje");

		loadOkConMensaje(titulo, msg, miInterfaz, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO);
	}

	private static void loadOkConMensaje(JSONObject receivedData, final CommonActivity miInterfaz)	{
		String titulo = receivedData.optString("titulo");
		String msg = receivedData.optString("mensaje");

		loadOkConMensaje(titulo, msg, miInterfaz, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO);
	}

	/**
	 * The accept button only removes the layer with id R.layout.inc_alerta. So the view returned
	 * by createViewAlert must carry that id, or the alert stays on screen.
	 */
	private static void loadOkConMensaje(String titulo, String msg, final CommonActivity miInterfaz, int emp_type, int emp_level)	{
		android.content.Context ctx 	= miInterfaz;
		int msgSize 					= 0;
		String txtBtn 					= Lang.get("comun", "btn_aceptar");
		View.OnClickListener onClickListener= new View.OnClickListener()	{
												@Override
												public void onClick(View v)	{
													miInterfaz.removeLayerById(R.layout.inc_alerta);
												}
											};
		View v = Dialogs.createViewAlert(ctx, titulo, msg, msgSize, txtBtn, onClickListener, emp_type, emp_level);

		miInterfaz.setLayer(v);
	}
	
	/**
	 * The root is tagged with its layout id so the "later" button can remove it again with
	 * removeLayerById. receivedData is read only in the forced branch, so the weak branch also
	 * works with a null reply.
	 */
	public static void loadErrorJuegoObsoleto(int tipo, JSONObject receivedData, final CommonActivity miInterfaz)	{
		final Context ctx = miInterfaz;
		View v = Layer.inflar(ctx, R.layout.inc_juego_obsoleto, null, false);
		
		if(v != null)	{
			v.setId(R.layout.inc_juego_obsoleto);
			
			// Tries the store app's market: URI first. When no activity handles that scheme,
			// startActivity throws ActivityNotFoundException and the web store URL for the same
			// package name is opened instead. A failure on that second launch is not caught.
			View.OnClickListener oclUpdate = new View.OnClickListener()	{
				@Override
				public void onClick(View v) {
					try	{
						final String market = "market://details?id=";
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market+ctx.getPackageName()));
						ctx.startActivity(intent);
					}
					catch (android.content.ActivityNotFoundException anfe)	{
						final String playstore = "http://play.google.com/store/apps/details?id=";
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playstore+ctx.getPackageName()));
						ctx.startActivity(intent);
					}
				}
			};

			// OBSOLETIZACION_FUERTE is the forced update and offers no way to dismiss it.
			// OBSOLETIZACION_DEBIL adds a "later" button. Any other value leaves both sections as
			// inflated and wires no listener. handler passes OBSOLETIZACION_FUERTE; Login passes
			// OBSOLETIZACION_DEBIL.
			if(tipo == Constant.OBSOLETIZACION_FUERTE)	{
				// The forced branch shows the server's "mensaje" and wires only the update link,
				// so the user can only update or leave the screen.
				v.findViewById(R.id.inc_juego_obsoleto_ll_obligatorio).setVisibility(View.VISIBLE);
				v.findViewById(R.id.inc_juego_obsoleto_ll_actualizable).setVisibility(View.GONE);
				
				((TextView)v.findViewById(R.id.inc_juego_obsoleto_tv_obsoleto)).setText(receivedData.optString("mensaje"));
				v.findViewById(R.id.inc_juego_obsoleto_tv_googleplay_obsoleto).setOnClickListener(oclUpdate);
			}
			else if(tipo == Constant.OBSOLETIZACION_DEBIL)	{
				v.findViewById(R.id.inc_juego_obsoleto_ll_obligatorio).setVisibility(View.GONE);
				v.findViewById(R.id.inc_juego_obsoleto_ll_actualizable).setVisibility(View.VISIBLE);

				((TextView)v.findViewById(R.id.inc_juego_obsoleto_tv_actualizable)).setText(Lang.get("error", "version_obsoleta"));
				v.findViewById(R.id.inc_juego_obsoleto_iv_googleplay_update).setOnClickListener(oclUpdate);
				v.findViewById(R.id.inc_juego_obsoleto_tv_mastarde).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When the host is the login screen, the login choice is loaded before the
						// overlay is removed, so the user lands on that step and not on an empty
						// screen.
						if(miInterfaz instanceof Login)
							((Login)miInterfaz).loadTipoLogin();
						miInterfaz.removeLayerById(R.layout.inc_juego_obsoleto, true);
					}
				});
			}
			
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * The title is empty and no employee portrait is passed, so the six-argument alert is used.
	 * Accepting clears every view and opens the hire-employee fragment instead of only closing the
	 * alert.
	 */
	private static void loadErrorConMensajeContratarEmpleado(JSONObject receivedData, final CommonActivity miInterfaz) {
		android.content.Context ctx = miInterfaz;
		String titulo = "";
		String msg = receivedData.optString("mensaje");
		int msgSize = 0;
		String txtBtn = Lang.get("comun", "btn_aceptar");
		View.OnClickListener onClickListener= new View.OnClickListener()	{
													@Override
													public void onClick(View v)	{
														miInterfaz.removeAllViews();
														miInterfaz.cambiarDeFragment(new ContratarEmpleado());
													}
												};
		View v = Dialogs.createViewAlert(ctx, titulo, msg, msgSize, txtBtn, onClickListener);
		
		miInterfaz.setLayer(v);
	}
	
	/**
	 * The active Facebook session is closed and its token information cleared before the alert is
	 * built. The alert uses the application context rather than the activity. The overload with
	 * the swapped parameter order leaves the session alone.
	 */
	public static void loadErrorFacebook(String msg, final CommonActivity commonActivity) {
		String titulo = "";
		int msgSize = 0;
		String txtBtn = Lang.get("comun", "btn_aceptar");
		
		View.OnClickListener onClickListener = new View.OnClickListener()	{
				@Override
				public void onClick(View v)	{
					commonActivity.removeLayerById(R.layout.inc_alerta);
				}
			};
		
		Session.getActiveSession().closeAndClearTokenInformation();
		
		View v = Dialogs.createViewAlert(commonActivity.getApplicationContext(), titulo, msg, msgSize, txtBtn, onClickListener);
		commonActivity.setLayer(v);
	}

	/**
	 * The message comes from the fragment's own receivedData, not from the player. The cancel
	 * button is hidden, so the close icon and accept both just remove the layer. The name is
	 * upper-cased and then trimmed, so a first name "joe" with an empty last name gives "JOE " and
	 * is shown as "JOE".
	 */
	public static void loadOkConJugador(final CommonFragment cf, Jugador j) {
		View v = Layer.inflar(cf.getActivity(), R.layout.inc_alerta_img, null, false);

		if(v != null)	{
			v.setId(R.layout.inc_alerta_img);
			v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);

			View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
			DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);

			String nombre = j.getNombre() + " " + j.getApellido();
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());

			((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cf.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			});

			v.findViewById(R.id.inc_alerta_img_tv_cancelar).setVisibility(View.GONE);
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "btn_aceptar"));
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cf.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			});

			((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(cf.receivedData.optString("mensaje"));

			cf.miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Both the close icon and cancel remove the layer, but cancel also shows the out-of-currency
	 * ad offer after removing it. Accept opens TiendaEscudosCash with no arguments.
	 */
	public static void loadErrorNoEscudos(final MainActivity ma)	{
		View v = Layer.inflar(ma, R.layout.inc_alerta_img, null, false);
		
		if(v != null)	{
			v.setId(R.layout.inc_alerta_img);
			
			((ImageView)v.findViewById(R.id.inc_alerta_img_iv)).setImageResource(R.drawable.ff_daily_coins);
			v.findViewById(R.id.inc_alerta_img_iv).setVisibility(View.VISIBLE);

			((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ma.removeLayerById(R.layout.inc_alerta_img);
				}
			});
			
			v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ma.removeLayerById(R.layout.inc_alerta_img);
					AdsDialogs.showOnOutOfCurrency(ma);
				}
			});
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));
			
			v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ma.removeLayerById(R.layout.inc_alerta_img);
					ma.cambiarDeFragment(new TiendaEscudosCash());
				}
			});
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "comprar"));
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("error", "msg_ko_escudos"));
			
			((ImageView)v.findViewById(R.id.inc_alerta_img_iv_equip)).setImageResource(R.drawable.ff_daily_coins);
			
			ma.setLayer(v);
		}
	}
	
	/**
	 * Mirrors loadErrorNoEscudos with the cash image and message, but it is driven by a fragment.
	 * Here cancel only closes the layer and shows no ad offer.
	 */
	public static void loadErrorNoCash(final CommonFragment cf) {
		View v = Layer.inflar(cf.getActivity(), R.layout.inc_alerta_img, null, false);

		if(v != null)	{
			v.setId(R.layout.inc_alerta_img);

			((ImageView)v.findViewById(R.id.inc_alerta_img_iv)).setImageResource(R.drawable.ff_daily_cash);
			v.findViewById(R.id.inc_alerta_img_iv).setVisibility(View.VISIBLE);

			((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cf.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			});

			v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cf.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			});
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));

			v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cf.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					TiendaEscudosCash tiendaEscudosCash = new TiendaEscudosCash();
					Bundle bundle = new Bundle();
					// The only difference from the navigation in loadErrorNoEscudos is this
					// argument, set before the fragment is switched in.
					bundle.putBoolean("is_escudos", false);
					tiendaEscudosCash.setArguments(bundle);
					cf.miInterfaz.cambiarDeFragment(tiendaEscudosCash);
				}
			});
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "comprar"));
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("error", "msg_ko_dinero"));

			((ImageView)v.findViewById(R.id.inc_alerta_img_iv_equip)).setImageResource(R.drawable.ff_daily_cash);

			cf.miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Builds the same empty-title alert as the other loadErrorFacebook, using the activity as
	 * context and without touching the Facebook session.
	 */
	public static void loadErrorFacebook(final CommonActivity miInterfaz, String msg)	{
		String titulo = "";
		int msgSize = 0;
		String txtBtn = Lang.get("comun", "btn_aceptar");
		View.OnClickListener onClickListener= new View.OnClickListener()	{
												@Override
												public void onClick(View v)	{
													miInterfaz.removeLayerById(R.layout.inc_alerta);
												}
											};
		View v = Dialogs.createViewAlert(miInterfaz, titulo, msg, msgSize, txtBtn, onClickListener);
		
		miInterfaz.setLayer(v);
	}
	
	/**
	 * A null mensaje shows nothing. It must carry "id_equipamiento", "imagen", "antes_team_value"
	 * and "nombre". A missing key gives 0 or an empty string through optInt and optString.
	 */
	public static void loadNoEquipamientos(final CommonFragment cf, final JSONObject mensaje) {		
		if(mensaje != null) {
			View v = Layer.inflar(cf.getActivity(), R.layout.inc_alerta_pedir_equipamiento, null, false);

			if(v != null)
			{
				v.setId(R.layout.inc_alerta_pedir_equipamiento);

				v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_pedir_amigos).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(ConnectWithFacebook.getInstance().getCurrentFBUser() != null) {
							// The request type and the equipment id are passed through unchanged. The dialog
							// is closed only after the request is issued.
							ConnectWithFacebook.getInstance().requestFriends(cf, Constant.FACEBOOK_REQUEST_EQUIPAMIENTO, mensaje.optInt("id_equipamiento"));
							cf.miInterfaz.removeLayerById(R.layout.inc_alerta_pedir_equipamiento);
						}else{
							// Without a Facebook user, a connection is started and the button is
							// disabled for this dialog. Its listener is cleared and the disabled
							// animation is applied, so the user must reopen the dialog to ask
							// again. Here v is the clicked button, and findViewById on it matches
							// the button itself.
							ConnectWithFacebook.getInstance().connect(null, null);
							v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_pedir_amigos).setOnClickListener(null);
							v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_pedir_amigos).setAnimation(AnimationUtils.loadAnimation(cf.getActivity(), R.anim.disabled));
						}
					}
				});

				// Buying closes the dialog first and then opens the general shop fragment.
				v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_comprar).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cf.miInterfaz.removeLayerById(R.layout.inc_alerta_pedir_equipamiento);
						cf.miInterfaz.cambiarDeFragment(new Tienda());
					}
				});
				
				v.findViewById(R.id.inc_alerta_pedir_equipamiento_iv_close).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cf.miInterfaz.removeLayerById(R.layout.inc_alerta_pedir_equipamiento);
					}
				});
				
				// Imagen
				ImageView ivEmployed = (ImageView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_iv_entrenador);
				// The coach portrait uses the assistant coach's current level and the team colour
				// id.
				int level = Empleados.getSegundoEntrenadorEmp().getNivel();
				ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_ENTRENADOR, level, Functions.getColorIdTeam());
				
				// Imagen de equipamiento
				ImageDownloader.setImageCache(
					Config.config_cdn_base_url + Config.device_type + "." + mensaje.optString("imagen"),
					(ImageView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_iv_item)
				);
				
				((TextView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_antes)).setText(Functions.formatearNumero(mensaje.optInt("antes_team_value")));
				((TextView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_despues)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
				((TextView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_titulo)).setText(Lang.get("social", "equipamiento_agotado"));
				((TextView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_item)).setText(mensaje.optString("nombre"));
				((TextView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_pedir_amigos)).setText(Lang.get("social", "pedir_a_amigos"));
				((TextView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_comprar)).setText(Lang.get("comun", "comprar_mas"));
				((TextView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_desc)).setText(Lang.get("social", "equipamiento_agotado_desc"));

				cf.miInterfaz.setLayer(v);
			}
		}
	}
	
	/**
	 * Asking friends is enabled only when MainActivity.usuarioFacebookRepetido is false. Otherwise
	 * the button gets no listener and shows the disabled animation from the start.
	 */
	public static void loadErrorNoEnergia(final CommonFragment cf) {
		View v = Layer.inflar(cf.getActivity(), R.layout.inc_alerta_energia, null, false);
		
		if(v != null)	{
			v.setId(R.layout.inc_alerta_energia);
			
			if(!MainActivity.usuarioFacebookRepetido)	{
				v.findViewById(R.id.inc_alerta_energia_tv_pedir).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ConnectWithFacebook.getInstance().getCurrentFBUser() != null) {
							// An energy request carries 0 as its item id, unlike the equipment
							// request, which passes the server's "id_equipamiento".
							ConnectWithFacebook.getInstance().requestFriends(cf, Constant.FACEBOOK_REQUEST_ENERGY, 0);
							cf.miInterfaz.removeLayerById(R.layout.inc_alerta_energia);
						}else{
							ConnectWithFacebook.getInstance().connect(null, null);
							v.findViewById(R.id.inc_alerta_energia_tv_pedir).setOnClickListener(null);
							v.findViewById(R.id.inc_alerta_energia_tv_pedir).setAnimation(AnimationUtils.loadAnimation(cf.getActivity(), R.anim.disabled));
						}
					}
				});
			}
			else {
				v.findViewById(R.id.inc_alerta_energia_tv_pedir).setOnClickListener(null);
				v.findViewById(R.id.inc_alerta_energia_tv_pedir).setAnimation(AnimationUtils.loadAnimation(cf.getActivity(), R.anim.disabled));
			}
			
			((TextView)v.findViewById(R.id.inc_alerta_energia_tv_pedir)).setText(Lang.get("social", "pedir_a_amigos"));
			
			// The "yes" button, labelled from comun/si, closes the dialog and opens the shop
			// fragment.
			v.findViewById(R.id.inc_alerta_energia_tv_aceptar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cf.miInterfaz.removeLayerById(R.layout.inc_alerta_energia);
					cf.miInterfaz.cambiarDeFragment(new Tienda());
				}
			});
			
			// Closing offers the out-of-energy ad, which casts the host to MainActivity. This
			// throws ClassCastException if the fragment lives in any other activity.
			v.findViewById(R.id.inc_alerta_energia_iv_cerrar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cf.miInterfaz.removeLayerById(R.layout.inc_alerta_energia);
					AdsDialogs.showOnOutOfEnergy((MainActivity)cf.miInterfaz);
				}
			});
			
			((TextView)v.findViewById(R.id.inc_alerta_energia_tv_aceptar)).setText(Lang.get("comun", "si"));
			((TextView)v.findViewById(R.id.inc_alerta_energia_tv_msg)).setText(Lang.get("error", "msg_ko_energia"));

			cf.miInterfaz.setLayer(v);
		}
	}
}
