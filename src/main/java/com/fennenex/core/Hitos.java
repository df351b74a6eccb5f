/*
 * Turns the milestone list in a fragment's received data into stacked overlay layers. Each
 * milestone gets a color and background chosen by its id, a CDN image, localized texts and its
 * cash reward. Its collect button plays an exit animation, then pops the top layer, refreshes the
 * header and can log an analytics event. Each entry animates in through a posted runnable once its
 * layer is attached.
 */
package com.fennenex.core;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class Hitos {

	public static void show(final CommonFragment fragment) {
		// All three levels, receivedData, "datos" and its "hito" array, must exist. If any is
		// missing, nothing is shown and no error is raised.
		if(fragment.receivedData!=null && fragment.receivedData.optJSONObject("datos")!=null && fragment.receivedData.optJSONObject("datos").optJSONArray("hito")!=null){
			JSONArray hitos = fragment.receivedData.optJSONObject("datos").optJSONArray("hito");
			// Every entry gets its own layer. Each is added before its entry animation is posted,
			// because a view's posted runnable runs only once the view is attached.
			for(int i=0; i<hitos.length(); i++){
				final JSONObject h = hitos.optJSONObject(i);
				
				final View vHito = Layer.inflar(fragment.getActivity(), R.layout.inc_hito, null, false);
				if(vHito != null){
					vHito.setId(R.layout.inc_hito);
					
					// Ids 1 to 4 each set their own title color and background. Any other id,
					// including a missing one that optInt reads as 0, gets a white title and the
					// first background.
					switch(h.optInt("id")){
						case 1:
							((TextView) vHito.findViewById(R.id.inc_hito_tv_hito_titulo)).setTextColor(Color.parseColor("#289967"));
							((ImageView) vHito.findViewById(R.id.inc_hito_iv_bggrad)).setImageResource(R.drawable.ff_hitos_background_1);
						break;
						case 2:
							((TextView) vHito.findViewById(R.id.inc_hito_tv_hito_titulo)).setTextColor(Color.parseColor("#4599CB"));
							((ImageView) vHito.findViewById(R.id.inc_hito_iv_bggrad)).setImageResource(R.drawable.ff_hitos_background_2);
						break;
						case 3:
							((TextView) vHito.findViewById(R.id.inc_hito_tv_hito_titulo)).setTextColor(Color.parseColor("#54C5C4"));
							((ImageView) vHito.findViewById(R.id.inc_hito_iv_bggrad)).setImageResource(R.drawable.ff_hitos_background_3);
						break;
						case 4:
							((TextView) vHito.findViewById(R.id.inc_hito_tv_hito_titulo)).setTextColor(Color.parseColor("#DB8635"));
							((ImageView) vHito.findViewById(R.id.inc_hito_iv_bggrad)).setImageResource(R.drawable.ff_hitos_background_4);
						break;
						default:
							((TextView) vHito.findViewById(R.id.inc_hito_tv_hito_titulo)).setTextColor(Color.parseColor("#FFFFFF"));
							((ImageView) vHito.findViewById(R.id.inc_hito_iv_bggrad)).setImageResource(R.drawable.ff_hitos_background_1);
					}
					
					// The image URL joins the CDN base, the img_cab string, a dot and the "imagen"
					// field. For example, base "B", img_cab "c" and imagen "h.png" give
					// "Bc.h.png".
					ImageDownloader.setImageCache(Config.config_cdn_base_url + fragment.getResources().getString(R.string.img_cab)+"."+h.optString("imagen"), (ImageView) vHito.findViewById(R.id.inc_hito_iv_hito));
					
					((TextView) vHito.findViewById(R.id.inc_hito_tv_completado)).setText(Lang.get("comun", "completado"));
					((TextView) vHito.findViewById(R.id.inc_hito_tv_hito_titulo)).setText(h.optString("titulo"));
					((TextView) vHito.findViewById(R.id.inc_hito_tv_hito_desc)).setText("["+h.optString("descripcion")+"]");
					((TextView) vHito.findViewById(R.id.inc_hito_tv_recompensa)).setText(Functions.formatearNumero(h.optInt("cash")));
					
					final TextView btnRecoger = ((TextView) vHito.findViewById(R.id.inc_hito_tv_recoger));
					btnRecoger.setText(Lang.get("comun", "recoger"));
					// The reward is read once into a final local so the analytics event reports
					// this entry's cash. A missing "cash" field gives 0.
					final int cash = h.optInt("cash");
					btnRecoger.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							View content = vHito.findViewById(R.id.inc_hito_ll_content);
							// On collect, the content fades out while the button slides down by
							// its own height and fades. After that, the background slides left by
							// its full width.
							new SimpleAnimation()
								.newAnimation(content, "alpha", 1f, 0f)
								.newAnimation(btnRecoger, "translationY", 0f, btnRecoger.getHeight()).playWithLast().setVisibilityInitial(View.INVISIBLE)
								.addAnimation("alpha", 1f, 0f).playWithLast()
								.newAnimation(vHito.findViewById(R.id.inc_hito_rl_bg), "translationX", 0f, -vHito.findViewById(R.id.inc_hito_rl_bg).getWidth()).playAfterLast()
								.addListener(new Runnable() {
									@Override
									public void run() {
										// This pops whichever layer is on top, not necessarily
										// vHito. Layers were pushed in array order, so milestones
										// are collected from the last entry back to the first.
										fragment.miInterfaz.removeLastLayer();
										// The header refresh shows the new cash. The "Cash:Hitos"
										// design event with the reward value is sent only when the
										// analytics flag in Config is on.
										fragment.updateHeader(true);
										if(Config.config_gameanalytics_abierto)
										GameAnalytics.newDesignEvent("Cash:Hitos", cash);
									}
								}, false)
							.start();
						}
					});
					
					fragment.miInterfaz.setLayer(vHito);
					final View bg = vHito.findViewById(R.id.inc_hito_rl_bg);
					// After a 300 ms delay, the background slides in from 400dp to the right over
					// 300 ms. Then the content drops in from 200dp above, the shine fades in and
					// the image bounces to full size with the texts fading in alongside. The
					// reward scales up last, and the button rises by its height while fading in.
					// Each view starts INVISIBLE.
					bg.post(new Runnable() {
						@Override
						public void run() {
							View content = vHito.findViewById(R.id.inc_hito_ll_content);
							new SimpleAnimation()
							.newAnimation(bg, "translationX", fragment.getResources().getDimension(R.dimen._400dp), 0f).setDurationDefault(300).setStartDelay(300).setVisibilityInitial(View.INVISIBLE)
							.newAnimation(content, "translationY", -fragment.getResources().getDimension(R.dimen._200dp), 0f).playAfterLast().setVisibilityInitial(View.INVISIBLE)
							.newAnimation(vHito.findViewById(R.id.inc_hito_iv_shine), "alpha", 0f, 1f).playAfterLast().setVisibilityInitial(View.INVISIBLE)
							.newAnimation(vHito.findViewById(R.id.inc_hito_iv_hito), "scaleXY", 0f, 1f).playAfterLast().setInterpolator(SimpleAnimation.INTERPOLATOR_BOUNCE).setVisibilityInitial(View.INVISIBLE)
							.newAnimation(vHito.findViewById(R.id.inc_hito_tv_completado), "alpha", 0f, 1f).playWithLast().setVisibilityInitial(View.INVISIBLE)
							.newAnimation(vHito.findViewById(R.id.inc_hito_tv_hito_titulo), "alpha", 0f, 1f).playWithLast().setVisibilityInitial(View.INVISIBLE)
							.newAnimation(vHito.findViewById(R.id.inc_hito_tv_hito_desc), "alpha", 0f, 1f).playWithLast().setVisibilityInitial(View.INVISIBLE)
							.newAnimation(vHito.findViewById(R.id.inc_hito_tv_hito_titulo), "alpha", 0f, 1f).playWithLast().setVisibilityInitial(View.INVISIBLE)
							.newAnimation(vHito.findViewById(R.id.inc_hito_ll_recompensa), "scaleXY", 0f, 1f).playAfterLast().setVisibilityInitial(View.INVISIBLE)
							.newAnimation(btnRecoger, "translationY", btnRecoger.getHeight(), 0f).playAfterLast().setVisibilityInitial(View.INVISIBLE)
							.addAnimation("alpha", 0f, 1f).playWithLast()
							
							.start();
						}
					}); 
				}
			}
		}
	}

}
