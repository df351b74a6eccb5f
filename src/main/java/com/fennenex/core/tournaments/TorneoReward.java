/*
 * Builds two tournament reward overlays from server JSON and pushes each onto the fragment's layer
 * stack with cf.miInterfaz.setLayer. show renders the reward earned for a finishing position,
 * disables back navigation, and runs a callback when the player taps continue. showAvailable
 * renders a sliding popup with one pager page per medal tier present: gold, then silver, then
 * bronze. Both hand the filling of a reward card to loadPrize, which picks a trophy image by
 * position and reveals only the rows for the prize types listed. Each layer's view id is set to
 * its layout resource id so removeLayerById can find it later.
 */
package com.fennenex.core.tournaments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.HorizontalPager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder; every member is static and works only on the views and JSON passed in.
 */
public class TorneoReward {

    /**
     * Returns without showing anything if datos is null, has no "recompensa" object, or inflation
     * fails; cf.receivedData is read without a null check, so it must already be set.
     */
    public static void show(JSONObject datos, final CommonFragment cf, final Runnable onClose){
        if(datos==null)return;
        JSONObject recompensa = datos.optJSONObject("recompensa");
        if(recompensa==null)return;
        JSONArray premio = recompensa.optJSONArray("premio");
        // A missing "premio" becomes an empty array, so both loops run zero times and the card
        // shows only the trophy.
        if(premio==null)premio = new JSONArray();

        final View v = Layer.inflar(cf.getActivity(), R.layout.inc_torneo_recompensa_overlay, null, false);
        if(v==null)return;
        // The view id equals the layout id so the continue handler can remove exactly this layer
        // by that id.
        v.setId(R.layout.inc_torneo_recompensa_overlay);

        // With back disabled, the continue button is the only exit this method wires up.
        cf.miInterfaz.setBackEnabled(false);

        // The equipment row starts hidden; the first-place loop below reveals it when a tipo 4
        // entry exists.
        v.findViewById(R.id.item_torneo_recompensa_ll_equipamiento).setVisibility(View.GONE);

        // Only a first-place finish scans for equipment here; with several tipo 4 entries, the
        // last one's values remain in the shared views.
        if(recompensa.optInt("posicion")==1){
            for (int i = 0; i < premio.length(); i++) {
                // Each premio element must be an object, and a tipo 4 element must carry a "datos"
                // object, because these calls dereference them directly.
                if(premio.optJSONObject(i).optInt("tipo")==4){
                    v.findViewById(R.id.item_torneo_recompensa_ll_equipamiento).setVisibility(View.VISIBLE);
                    JSONObject equipDatos = premio.optJSONObject(i).optJSONObject("datos");
                    ((TextView) v.findViewById(R.id.item_daily_prize_tv_nombre)).setText(equipDatos.optString("nombre"));
                    ((TextView) v.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setText(Functions.formatearNumero(equipDatos.optInt("team_value")));
                    ((TextView) v.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setTextColor(Functions.getColorPrincipalTeam());
                    ((TextView) v.findViewById(R.id.item_daily_equipamientos_tv_duracion)).setText("x" + Functions.formatearNumero(equipDatos.optInt("partidos_valido")) + " " + Lang.get("comun","partidos"));
                    ((ImageView) v.findViewById(R.id.item_daily_equipamientos_iv_pos)).setImageResource(Functions.getIdImgPosPlayer(equipDatos.optInt("posicion")));
                    // This image URL is the CDN base, the img_cab string resource, a dot, then the
                    // "imagen" file name, and it uses the shop's default image option.
                    ImageDownloader.setImageCache(Config.config_cdn_base_url + cf.getResources().getString(R.string.img_cab) + "." + equipDatos.optString("imagen"), (ImageView) v.findViewById(R.id.item_daily_equipamientos_iv), ImageOptions.getInstance().getImageTiendaGeneralDefault());
                }
            }
        }

        // optInt yields 0 when "posicion" is missing, which makes loadPrize fall back to the
        // default trophy.
        int pos = recompensa.optInt("posicion");
        // loadPrize hides and refills the same exp, coins, cash and equipment rows, so it decides
        // what the card finally shows.
        loadPrize(v, premio, pos);

        // The title colour comes from the franchise of the tournament in the fragment's received
        // data; without that object the layout's default title stays.
        if(cf.receivedData.optJSONObject("datos")!=null && cf.receivedData.optJSONObject("datos").optJSONObject("torneo")!=null) {
            ((TextView) v.findViewById(R.id.inc_recompensa_torneo_tv_titulo2)).setText(Lang.get("comun", "recompensa"));
            ((TextView) v.findViewById(R.id.inc_recompensa_torneo_tv_titulo2)).setTextColor(Functions.getColorPrincipalTeam(cf.receivedData.optJSONObject("datos").optJSONObject("torneo").optInt("franquicia")));
        }
        // The subtitle comes from the reward payload's own "torneo", not from the fragment data
        // checked above.
        if(datos.optJSONObject("torneo")!=null)((TextView) v.findViewById(R.id.inc_recompensa_torneo_tv_titulo3)).setText(datos.optJSONObject("torneo").optString("torneo_nivel"));
        ((TextView) v.findViewById(R.id.inc_recompensa_torneo_tv_recoger)).setText(Lang.get("comun","continuar"));
        v.findViewById(R.id.inc_recompensa_torneo_tv_recoger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is removed before onClose runs, so the callback sees the layer stack
                // without it.
                cf.miInterfaz.removeLayerById(R.layout.inc_torneo_recompensa_overlay);
                if(onClose!=null)onClose.run();
            }
        });

        // Posted so the animation starts after the view is attached. Both titles slide from
        // translationY 50 to 0 together over 300 ms, then the trophy scales from 3 to 1 while
        // fading from alpha 0 to 1.
        v.post(new Runnable() {
            @Override
            public void run() {
                new SimpleAnimation()
                        .newAnimation(v.findViewById(R.id.inc_recompensa_torneo_tv_titulo2), "translationY", 50, 0).setVisibilityInitial(View.INVISIBLE).setDuration(300)
                        .newAnimation(v.findViewById(R.id.inc_recompensa_torneo_tv_titulo3), "translationY", 50, 0).setVisibilityInitial(View.INVISIBLE).playWithLast()
                        .newAnimation(v.findViewById(R.id.item_torneo_recompensa_iv_copa), "scaleXY", 3, 1).setVisibilityInitial(View.INVISIBLE).setDuration(300).playAfterLast()
                        .addAnimation("alpha", 0, 1).playWithLast()
                        .start();
            }
        });

        // The layer is added last, after every view has been filled.
        cf.miInterfaz.setLayer(v);
    }

    /**
     * torneo must be non-null. Its "recompensas" object holds one array per tier; without it
     * nothing is shown.
     */
    public static void showAvailable(final JSONObject torneo, final CommonFragment cf){
        JSONObject recompensa = torneo.optJSONObject("recompensas");
        if(recompensa==null)return;

        final View v = Layer.inflar(cf.getActivity(), R.layout.inc_torneo_recompensa, null, false);
        if(v==null)return;
        v.setId(R.layout.inc_torneo_recompensa);
        // Posted so the entry slide runs once the popup's header and content views are attached.
        v.post(new Runnable() {
            @Override
            public void run() {
                DialogsAnimations.showEnterSlidePopup(
                        v.findViewById(R.id.inc_popup_header_rl_bar),
                        v.findViewById(R.id.inc_popup_header_rl_title),
                        v.findViewById(R.id.inc_torneo_recompensa_content),
                        v.findViewById(R.id.inc_popup_header_iv_shield)
                );
            }
        });

        // The handler's parameter is named vv so that v still refers to the popup root captured by
        // the closure.
        v.findViewById(R.id.inc_popup_header_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vv) {
                // The layer is removed only in the exit animation's completion callback, so the
                // popup stays on screen until the slide-out ends.
                DialogsAnimations.showExitSlidePopup(
                    v.findViewById(R.id.inc_popup_header_rl_bar),
                    v.findViewById(R.id.inc_popup_header_rl_title),
                    v.findViewById(R.id.inc_torneo_recompensa_content),
                    v.findViewById(R.id.inc_popup_header_iv_shield),
                    new Runnable() {
                        @Override
                        public void run() {
                            cf.miInterfaz.removeLayerById(R.layout.inc_torneo_recompensa);
                        }
                    }
                );
            }
        });

        // INVISIBLE rather than GONE keeps the icon's space in the header layout.
        v.findViewById(R.id.inc_popup_header_iv_employed).setVisibility(View.INVISIBLE);

        v.findViewById(R.id.inc_popup_header_iv_shield).setVisibility(View.VISIBLE);
        // For tournament id 7 the URL is the CDN base, then the device type, then
        // ".icono_torneo_7.png".
        ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + ".icono_torneo_" + torneo.optInt("id") + ".png", (ImageView) v.findViewById(R.id.inc_popup_header_iv_shield));

        v.findViewById(R.id.inc_popup_header_rl_title).setBackgroundColor(Functions.getColorPrincipalTeam());

        ((TextView)v.findViewById(R.id.inc_popup_header_tv_titulo)).setText(Lang.get("torneos","recompensa").toUpperCase());
        ((TextView)v.findViewById(R.id.inc_popup_header_tv_titulo_desc)).setText(torneo.optString("torneo_nivel").toUpperCase());

        HorizontalPager hp = (HorizontalPager)v.findViewById(R.id.inc_torneo_recompensa_hp);
        hp.setItemDivider(1.0f);

        // Cleared first so the pager holds only the tier pages added below.
        hp.removeAllViews();

        // A tier gets a page only if its array exists. Gold, silver and bronze are added in that
        // order, with positions 1, 2 and 3 choosing their trophy images.
        JSONArray jOro = recompensa.optJSONArray("oro");
        if(jOro!=null){
            View oro = Layer.inflar(cf.getActivity(), R.layout.item_torneo_recompensa, null, false);
            if(oro!=null){
                loadPrize(oro, jOro, 1);
                hp.addView(oro);
            }
        }

        JSONArray jPlata = recompensa.optJSONArray("plata");
        if(jPlata!=null){
            View plata = Layer.inflar(cf.getActivity(), R.layout.item_torneo_recompensa, null, false);
            if(plata!=null){
                loadPrize(plata, jPlata, 2);
                hp.addView(plata);
            }
        }

        JSONArray jBronce = recompensa.optJSONArray("bronce");
        if(jBronce!=null){
            View bronce = Layer.inflar(cf.getActivity(), R.layout.item_torneo_recompensa, null, false);
            if(bronce!=null){
                loadPrize(bronce, jBronce, 3);
                hp.addView(bronce);
            }
        }

        hp.setSeparadorView((LinearLayout)v.findViewById(R.id.inc_torneo_recompensa_ll_pageindicator));

        cf.miInterfaz.setLayer(v);
    }

    /**
     * item must contain the trophy image and the four reward rows; j must be non-null and hold
     * JSON objects.
     */
    private static void loadPrize(View item, JSONArray j, int pos){
        // Positions 1 to 3 map to the prize1 to prize3 drawables; any other value, such as 0 from
        // a missing "posicion", gets prize0.
        switch (pos){
            case 1:((ImageView)item.findViewById(R.id.item_torneo_recompensa_iv_copa)).setImageResource(R.drawable.ff_tournaments_prize1);break;
            case 2:((ImageView)item.findViewById(R.id.item_torneo_recompensa_iv_copa)).setImageResource(R.drawable.ff_tournaments_prize2);break;
            case 3:((ImageView)item.findViewById(R.id.item_torneo_recompensa_iv_copa)).setImageResource(R.drawable.ff_tournaments_prize3);break;
            default:((ImageView)item.findViewById(R.id.item_torneo_recompensa_iv_copa)).setImageResource(R.drawable.ff_tournaments_prize0);break;
        }
        // All rows are hidden first so only prize types present in j appear, whatever the layout's
        // defaults are.
        item.findViewById(R.id.item_torneo_recompensa_ll_exp).setVisibility(View.GONE);
        item.findViewById(R.id.item_torneo_recompensa_ll_coins).setVisibility(View.GONE);
        item.findViewById(R.id.item_torneo_recompensa_ll_cash).setVisibility(View.GONE);
        item.findViewById(R.id.item_torneo_recompensa_ll_equipamiento).setVisibility(View.GONE);
        // Tipo 5 fills experience, 1 coins, 2 cash and 4 equipment; other tipo values are skipped,
        // and a repeated type overwrites the earlier values.
        for(int i = 0 ; i < j.length(); i++){
            if(j.optJSONObject(i).optInt("tipo")==5){
                item.findViewById(R.id.item_torneo_recompensa_ll_exp).setVisibility(View.VISIBLE);
                ((TextView) item.findViewById(R.id.item_torneo_recompensa_tv_exp)).setText(Functions.formatearNumero(j.optJSONObject(i).optInt("cantidad")));
            }else if(j.optJSONObject(i).optInt("tipo")==1){
                item.findViewById(R.id.item_torneo_recompensa_ll_coins).setVisibility(View.VISIBLE);
                ((TextView) item.findViewById(R.id.item_torneo_recompensa_tv_coins)).setText(Functions.formatearNumero(j.optJSONObject(i).optInt("cantidad")));
            }else if(j.optJSONObject(i).optInt("tipo")==2){
                item.findViewById(R.id.item_torneo_recompensa_ll_cash).setVisibility(View.VISIBLE);
                ((TextView) item.findViewById(R.id.item_torneo_recompensa_tv_cash)).setText(Functions.formatearNumero(j.optJSONObject(i).optInt("cantidad")));
            }else if(j.optJSONObject(i).optInt("tipo") == 4){
                item.findViewById(R.id.item_torneo_recompensa_ll_equipamiento).setVisibility(View.VISIBLE);
                JSONObject equipDatos = j.optJSONObject(i).optJSONObject("datos");
                ((TextView) item.findViewById(R.id.item_daily_prize_tv_nombre)).setText(equipDatos.optString("nombre"));
                ((TextView) item.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setText("+" + Functions.formatearNumero(equipDatos.optInt("team_value")));
                ((TextView) item.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setTextColor(Functions.getColorPrincipalTeam());
                ((TextView) item.findViewById(R.id.item_daily_equipamientos_tv_duracion)).setText("x" + Functions.formatearNumero(equipDatos.optInt("partidos_valido")) + " " + Lang.get("comun","partidos"));
                ((ImageView) item.findViewById(R.id.item_daily_equipamientos_iv_pos)).setImageResource(Functions.getIdImgPosPlayer(equipDatos.optInt("posicion")));
                // This URL uses the device type rather than the img_cab resource and passes no
                // default image option.
                ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + "." + equipDatos.optString("imagen"), (ImageView) item.findViewById(R.id.item_daily_equipamientos_iv));
            }
        }
    }

}
