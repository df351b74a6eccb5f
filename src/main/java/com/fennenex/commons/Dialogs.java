/*
 * Builds dialog views from layouts inflated through Layer.inflar and returns them for the caller
 * to push as layers, as CommonActivity does with setLayer. Each root gets its layout resource id
 * as view id, which lets removeLayerById find and remove it later. The default close action on
 * alerts removes the alert through the static miInterfaz, so it must be set first. Enter and exit
 * effects come from DialogsAnimations, and the character image from ImageDownloader. Every builder
 * returns null when inflation gives null.
 */
package com.fennenex.commons;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

public class Dialogs {

	/**
	 * Static and shared; while null, a default close plays the exit animation but leaves the view
	 * in place.
	 */
	public static MiInterfaz miInterfaz = null;
	

	public static View createViewAlert(Context ctx, String title, String msg, int msgSize, String txtBtn, View.OnClickListener onClickListener) {
		// Uses the directivo type at its maximum level as the character.
		return createViewAlert(ctx, title, msg, msgSize, txtBtn, onClickListener, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO);
	}

	public static View createViewAlert(Context ctx, String title, String msg, int msgSize, String txtBtn, View.OnClickListener onClickListener, int type, int level) {
		View v = Layer.inflar(ctx, R.layout.inc_alerta, null, false);
		
		if(v != null){
			// Using the layout id as the view id is what removeLayerById(R.layout.inc_alerta)
			// matches.
			v.setId(R.layout.inc_alerta);
			
			if(title != null)
				((TextView)v.findViewById(R.id.inc_alerta_tv_title)).setText(title);
			else
				((TextView)v.findViewById(R.id.inc_alerta_tv_title)).setText("");
			
			// A null or empty title shows the team shield for Config.id_franquicia instead; any
			// other title hides it.
			if(title != null && !title.isEmpty())
				v.findViewById(R.id.inc_alerta_iv_shield).setVisibility(View.GONE);
			else
				Functions.setShieldTeam(Config.id_franquicia, (ImageView)v.findViewById(R.id.inc_alerta_iv_shield), ctx);
			
			final View rlContent = v.findViewById(R.id.inc_alerta_rl_content);
			final TextView tvMsg = ((TextView)v.findViewById(R.id.inc_alerta_tv_msg)); 
			tvMsg.setText(msg);
			
			// Sizes of 10 or less keep the layout's size.
			if(msgSize > 10) tvMsg.setTextSize(msgSize);
			
			((TextView)v.findViewById(R.id.inc_alerta_tv_cancelar)).setVisibility(View.GONE);
			final TextView tvAceptar = ((TextView)v.findViewById(R.id.inc_alerta_tv_aceptar));
			// A null txtBtn falls back to the localized default from Lang.
			tvAceptar.setText(txtBtn == null? Lang.get("comun", "btn_aceptar"): txtBtn);
			
			final ImageView ivEmployed = ((ImageView)v.findViewById(R.id.inc_alerta_iv_character));
			DialogsAnimations.showEnterAlert(rlContent, ivEmployed, tvMsg, tvAceptar, null);
			ImageDownloader.setImageEmployed(ivEmployed, type, level, Functions.getColorIdTeam());
			
			final View.OnClickListener onClickListenerClose = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogsAnimations.showExitAlert(rlContent, ivEmployed, tvMsg, tvAceptar, new Runnable() {
						@Override
						public void run() {
							// Removes the first alert found from the bottom of the layer stack,
							// which may not be this one if several alerts are shown.
							if(Dialogs.miInterfaz != null)
								miInterfaz.removeLayerById(R.layout.inc_alerta);
						}
					});		
				}
			};
			
			// A custom listener replaces closing on the accept button; the close icon always
			// closes.
			tvAceptar.setOnClickListener(onClickListener == null? onClickListenerClose: onClickListener);
			((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(onClickListenerClose);
		}
		
		return v;
	}
	
	public static View createViewConfirm(Context ctx, String title, String msg, int msgSize, int typeEmployed, int levelEmployed, View.OnClickListener onAcceptClickListener, View.OnClickListener onCancelClickListener) {
		View v = Layer.inflar(ctx, R.layout.inc_alerta, null, false);
		if(v != null){
			v.setId(R.layout.inc_alerta);
			// title must be non-null here, since isEmpty is called on it directly.
			if(!title.isEmpty())
				v.findViewById(R.id.inc_alerta_iv_shield).setVisibility(View.GONE);
			else
				Functions.setShieldTeam(Config.id_franquicia, (ImageView)v.findViewById(R.id.inc_alerta_iv_shield), ctx);
			
			((TextView)v.findViewById(R.id.inc_alerta_tv_title)).setText(title);
			
			final TextView tvMsg = ((TextView)v.findViewById(R.id.inc_alerta_tv_msg)); 
			tvMsg.setText(msg);
			
			if(msgSize > 10) tvMsg.setTextSize(msgSize);
			
			final TextView tvAccept = ((TextView)v.findViewById(R.id.inc_alerta_tv_aceptar));
			tvAccept.setText(Lang.get("comun", "si"));
			// Neither button gets a default close and the close icon is hidden, so the given
			// listeners decide dismissal.
			tvAccept.setOnClickListener(onAcceptClickListener);
			
			final TextView tvCancel = ((TextView)v.findViewById(R.id.inc_alerta_tv_cancelar));
			tvCancel.setText(Lang.get("comun", "no"));
			tvCancel.setOnClickListener(onCancelClickListener);
									
			((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setVisibility(View.GONE);
			
			ImageView ivEmployed = ((ImageView)v.findViewById(R.id.inc_alerta_iv_character));
			DialogsAnimations.showEnterConfirm(v.findViewById(R.id.inc_alerta_rl_content), ivEmployed, tvMsg, tvAccept, tvCancel);
			ImageDownloader.setImageEmployed(ivEmployed, typeEmployed, levelEmployed, Functions.getColorIdTeam());
		}
		return v;
	}

	public static View createAlertWebView(Context ctx, String title, String desc, String url, final Runnable runnable) {
		View v = Layer.inflar(ctx, R.layout.ayuda, null, false);
		final View v1, v2, v3;
		WebView w;
		
		if(v != null){
			v.setId(R.layout.ayuda);
			// Blue while no franchise is picked (no team colour yet).
			int color;
			if(Config.id_franquicia == 0) color = ctx.getResources().getColor(R.color.blue);
			else color = Functions.getColorPrincipalTeam();
			v1 = v.findViewById(R.id.inc_popup_header_rl_bar);
			v2 = v.findViewById(R.id.inc_popup_header_rl_title);
			v3 = v.findViewById(R.id.ayuda_rl_wv);
			w = ((WebView)v.findViewById(R.id.ayuda_wv));
			w.getSettings();
			w.setBackgroundColor(Color.TRANSPARENT);
			final ImageView ivEmployed = ((ImageView)v.findViewById(R.id.inc_popup_header_iv_employed));
			int level = Empleados.MAXLEVEL_DIRECTIVO;
			ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_DIRECTIVO, level, Functions.getColorIdTeam());

			TextView tv = ((TextView)v.findViewById(R.id.inc_popup_header_tv_titulo));
			tv.setText(title);
			tv = ((TextView)v.findViewById(R.id.inc_popup_header_tv_titulo_desc));
			tv.setText(desc);

			v.findViewById(R.id.inc_popup_header_iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					// The runnable is handed to the exit animation.
					DialogsAnimations.showExitSlidePopup(v1, v2, v3, ivEmployed, runnable);
				}});

			w.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					Functions.myLog("loadUrl", "Finish");
				}
			});
			// JavaScript is enabled before loadUrl, so the page loads with scripts on.
			w.getSettings().setJavaScriptEnabled(true);
			w.loadUrl(url);

			// The title bar takes the chosen colour.
			v2.setBackgroundColor(color);
			
			// Posting runs the enter animation on a later pass of the UI queue, after the caller
			// can add the view.
			ivEmployed.post(new Runnable() {
                @Override
                public void run() {
                    DialogsAnimations.showEnterSlidePopup(v1, v2, v3, ivEmployed);
                }
            });
		}
		return v;
	}
}
