/*
 * Builds and animates a full-screen level-up overlay from the server data held by a
 * CommonFragment, then tears it down when the user closes it. show reads usuario.sube_nivel, fills
 * an optional "unlocked section" card and an optional bonus card, and stores the key views and two
 * flags in static fields before starting a chained entry animation. close relies on those same
 * static fields, so it must only run after show has built the overlay. Its end listener re-enables
 * back navigation, drops sube_nivel from the data, removes the layer and nulls the fields, which
 * allows one level-up overlay at a time.
 */
package com.fennenex.core;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.fennenex.ads.AdsConfig;
import com.fennenex.ads.AdsPercents;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.GPSAchievements;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.animations.Flip3dAnimation;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import org.json.JSONObject;

/**
 * Stateless apart from its static fields; every member is static and shared between the show and
 * close calls.
 */
public class LevelUp {
    private static View vDesbloqueado; //Cartel se ha desbloqueado
    private static View vParticles;
    private static View vBg;
    private static View vCharacter;
    private static View vConseguido; //Cartel has conseguido
    private static View vHeader;
    /**
     * True when a bonus card is shown; it starts true in show and is cleared only when the bonus
     * type is missing or unknown.
     */
    private static boolean hasPrize;
    /**
     * True when the unlocked-section card is shown; it is cleared when desbloqueado is absent or
     * refers to liga or trabajos.
     */
    private static boolean hasUnlocked;

    /**
     * Does nothing unless receivedData, usuario and usuario.sube_nivel are all present, and the
     * layout inflates.
     */
    public static void show(final CommonFragment cf){
        if(cf.receivedData != null) {
            JSONObject usuario = cf.receivedData.optJSONObject("usuario");
            if(usuario != null) {
                final JSONObject sube = usuario.optJSONObject("sube_nivel");
                if(sube != null) {
                    // Inflated with a null parent; it is attached later through setLayer.
                    final View v = Layer.inflar(cf.getActivity(), R.layout.inc_subirnivel, null, false);
                    if(v != null){
                        // Back stays disabled until the end listener of close runs, so an
                        // interrupted close leaves back navigation off.
                        cf.miInterfaz.setBackEnabled(false);
                        // The layout resource id doubles as the view id, so that removeLayerById
                        // in close can find this overlay.
                        v.setId(R.layout.inc_subirnivel);
                        // Both flags are reset to true on every show before the branches below
                        // clear them, so values from an earlier overlay never carry over.
                        hasPrize = true;
                        hasUnlocked = true;

                        vDesbloqueado = v.findViewById(R.id.inc_subirnivel_fr_desbloqueado);
                        vConseguido = v.findViewById(R.id.inc_subirnivel_fr_conseguido);

                        // optString returns an empty string for a missing referencia, so a
                        // desbloqueado object without one still passes this test.
                        if(sube.optJSONObject("desbloqueado") != null && !sube.optJSONObject("desbloqueado").optString("referencia").equals("liga") &&
                                !sube.optJSONObject("desbloqueado").optString("referencia").equals("trabajos")){
                            v.findViewById(R.id.inc_subirnivel_tv_desbloqueado_texto).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.inc_subirnivel_tv_desbloqueado).setVisibility(View.VISIBLE);
                            ((TextView)v.findViewById(R.id.inc_subirnivel_tv_desbloqueado_texto)).setText(Lang.get("levelup", "has_desbloqueado"));
                            if(sube.optJSONObject("desbloqueado").optString("referencia").equals("liga")) ((TextView)v.findViewById(R.id.inc_subirnivel_tv_desbloqueado)).setText(Lang.get("seccion", "liga"));
                            else if(sube.optJSONObject("desbloqueado").optString("referencia").equals("socios")) ((TextView)v.findViewById(R.id.inc_subirnivel_tv_desbloqueado)).setText(Lang.get("seccion", "socios"));
                            else if(sube.optJSONObject("desbloqueado").optString("referencia").equals("mejorar_jugador")) ((TextView)v.findViewById(R.id.inc_subirnivel_tv_desbloqueado)).setText(Lang.get("seccion", "mejorar_jugador"));
                            else if(sube.optJSONObject("desbloqueado").optString("referencia").equals("torneos")) ((TextView)v.findViewById(R.id.inc_subirnivel_tv_desbloqueado)).setText(Lang.get("seccion", "torneos"));
                            else if(sube.optJSONObject("desbloqueado").optString("referencia").equals("mejorar_empleado")) ((TextView)v.findViewById(R.id.inc_subirnivel_tv_desbloqueado)).setText(Lang.get("seccion", "contratar_empleado"));
                        }
                        else hasUnlocked = false;


                        // The level is compared as a string, so nivel "7" fires the event and
                        // numeric forms such as "07" do not.
                        if(Config.config_appflyer_abierto && cf.receivedData.optJSONObject("usuario").optString("nivel").equals("7")){
                            String eventName = "loyal_user_level_7";
                            AppsFlyerLib.sendTrackingWithEvent(cf.getActivity(), Config.config_appflyer_key, eventName, "");
                        }

                        ((TextView) v.findViewById(R.id.inc_subirnivel_tv_nivel)).setText(Lang.get("comun", "nivel") + " " + cf.receivedData.optJSONObject("usuario").optString("nivel"));
                        ((TextView) v.findViewById(R.id.inc_subirnivel_tv_conseguido_texto)).setText(Lang.get("levelup", "has_conseguido"));
                        
                        // A missing bonus object gives type 0, which falls to the default branch
                        // and hides the prize card.
                        final JSONObject bonus = sube.optJSONObject("bonus");
                        View premio = null;
                        // Types 1 and 2 show an amount of shields or cash, type 3 shows a named
                        // item with description and image, and type 4 shows equipment with team
                        // value, match count and position icon.
                        switch (bonus != null ? bonus.optInt("tipo") : 0) {
                            case 1:
                                if(Config.config_gameanalytics_abierto) {
                                    // Logs the coin amount as the value of a design event, so a
                                    // bonus of 500 is reported as Coins:LevelUp with 500.
                                    GameAnalytics.newDesignEvent("Coins:LevelUp", bonus.optInt("cantidad"));
                                }
                                // The container is passed only for layout parameters, with
                                // attachToRoot false, so the card is added by hand further down.
                                premio = Layer.inflar(cf.getActivity(), R.layout.item_daily_escudos, ((LinearLayout)v.findViewById(R.id.inc_subirnivel_ll_conseguido)), false);
                                if(premio != null) {
                                    ((TextView) premio.findViewById(R.id.item_daily_escudos_tv_cantidad)).setText("+" + Functions.formatearNumero(bonus.optInt("cantidad")));
                                    ((TextView) premio.findViewById(R.id.item_daily_escudos_tv_shields)).setText(Lang.get("comun", "escudos"));
                                    ((TextView) premio.findViewById(R.id.item_daily_escudos_tv_cantidad)).setTextColor(Color.parseColor("#ffffff"));
                                    ((TextView) premio.findViewById(R.id.item_daily_escudos_tv_shields)).setTextColor(Color.parseColor("#ffffff"));
                                }
                                // Break keeps the shield card from being replaced by the cash card
                                // below.
                                break;
                            case 2:
                                if(Config.config_gameanalytics_abierto) {
                                    GameAnalytics.newDesignEvent("Cash:LevelUp", bonus.optInt("cantidad"));
                                }
                                premio = Layer.inflar(cf.getActivity(), R.layout.item_daily_presupuesto, ((LinearLayout)v.findViewById(R.id.inc_subirnivel_ll_conseguido)), false);
                                if(premio != null) {
                                    ((TextView) premio.findViewById(R.id.item_daily_presupuesto_tv_cantidad)).setText("+" + Functions.formatearNumero(bonus.optInt("cantidad")));
                                    ((TextView) premio.findViewById(R.id.item_daily_presupuesto_tv_cash)).setText(Lang.get("comun", "cash"));
                                    ((TextView) premio.findViewById(R.id.item_daily_presupuesto_tv_cantidad)).setTextColor(Color.parseColor("#ffffff"));
                                    ((TextView) premio.findViewById(R.id.item_daily_presupuesto_tv_cash)).setTextColor(Color.parseColor("#ffffff"));
                                }
                                break;
                            case 3:
                                premio = Layer.inflar(cf.getActivity(), R.layout.item_daily_estimulos, ((LinearLayout)v.findViewById(R.id.inc_subirnivel_ll_conseguido)), false);
                                if(premio != null){
                                    ((TextView)premio.findViewById(R.id.item_daily_prize_tv_nombre)).setText(bonus.optJSONObject("datos").optString("nombre"));
                                    ((TextView)premio.findViewById(R.id.item_daily_estimulos_tv_desc)).setText(bonus.optJSONObject("datos").optString("desc"));
                                    // The image URL joins the CDN base, the device type and the
                                    // item id, so id 12 gives base + device +
                                    // ".directiva_general.imagen.12.jpg".
                                    ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + ".directiva_general.imagen." + bonus.optJSONObject("datos").optString("id") + ".jpg", (ImageView) premio.findViewById(R.id.item_daily_estimulos_iv));
                                    ((TextView)premio.findViewById(R.id.item_daily_prize_tv_nombre)).setTextColor(Color.parseColor("#cccccc"));
                                    ((TextView)premio.findViewById(R.id.item_daily_estimulos_tv_desc)).setTextColor(Color.parseColor("#cccccc"));
                                }
                                break;
                            case 4:
                                premio = Layer.inflar(cf.getActivity(), R.layout.item_daily_equipamientos, ((LinearLayout)v.findViewById(R.id.inc_subirnivel_ll_conseguido)), false);
                                if(premio != null){
                                    ((TextView)premio.findViewById(R.id.item_daily_prize_tv_nombre)).setText(bonus.optJSONObject("datos").optString("nombre"));
                                    ((TextView)premio.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setText(Functions.formatearNumero(bonus.optJSONObject("datos").optInt("team_value")));
                                    ((TextView)premio.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setTextColor(Functions.getColorPrincipalTeam());
                                    ((TextView)premio.findViewById(R.id.item_daily_equipamientos_tv_duracion)).setText("x" + Functions.formatearNumero(bonus.optJSONObject("datos").optInt("partidos_valido")) + " " + Lang.get("comun", "partidos"));
                                    ((ImageView)premio.findViewById(R.id.item_daily_equipamientos_iv_pos)).setImageResource(Functions.getIdImgPosPlayer(bonus.optJSONObject("datos").optInt("posicion")));
                                    // Uses the same URL pattern as the type 3 card but with the
                                    // directiva_equipamiento prefix.
                                    ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + ".directiva_equipamiento.imagen." + bonus.optJSONObject("datos").optString("id") + ".jpg", (ImageView) premio.findViewById(R.id.item_daily_equipamientos_iv));
                                }
                                break;
                            default:
                                // A prize flag of false makes the reveal step and close skip the
                                // conseguido card completely.
                                hasPrize = false;
                                break;
                        }
                        
                        // Clears whatever the layout already holds in the container so that only
                        // the inflated bonus card is left.
                        if(premio != null) {
                            ((LinearLayout)v.findViewById(R.id.inc_subirnivel_ll_conseguido)).removeAllViews();
                            ((LinearLayout)v.findViewById(R.id.inc_subirnivel_ll_conseguido)).addView(premio);
                        }
                        
                        // Both cards start hidden; the end listener reveals the ones whose flags
                        // are set, using a flip.
                        vDesbloqueado.setVisibility(View.GONE);
                        vConseguido.setVisibility(View.GONE);
                        
                        vBg = v.findViewById(R.id.inc_subirnivel_iv_bg);
                        vHeader = v.findViewById(R.id.inc_subirnivel_header);
                        vCharacter = v.findViewById(R.id.inc_subirnivel_iv_character);
                        vParticles = v.findViewById(R.id.inc_subirnivel_particles);
                        // The close button is found once and captured by the listener, so hiding
                        // it needs no further lookup.
                        final View btnClose = v.findViewById(R.id.inc_subirnivel_tv_close);
                        View.OnClickListener onCloseListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View vv) {
                                // Hides the button once closing has begun; the overlay itself
                                // still has this listener.
                                btnClose.setVisibility(View.GONE);
                                close(cf, v);
                            }
                        };
                        // Kept hidden until its own fade-in at the end of the entry animation.
                        btnClose.setVisibility(View.GONE);
                        btnClose.setOnClickListener(onCloseListener);
                        // A tap anywhere on the overlay also closes it, even while the entry
                        // animation is still running.
                        v.setOnClickListener(onCloseListener);

                        // Posting defers the animation until the overlay has been laid out,
                        // because vBg.getHeight() is still zero before layout.
                        vBg.post(new Runnable() {
                            @Override
                            public void run() {
                                // getDimension returns pixels, so the offsets scale with screen
                                // density: 300dp for the entry distances and 80dp for the slow
                                // drift.
                                float firstY = cf.getResources().getDimension(R.dimen._300dp);
                                float secondY = cf.getResources().getDimension(R.dimen._80dp);

                                // The background rises from one full height below after a 300 ms
                                // delay, and the character and particles rise 300dp while the
                                // particles fade in. Then the background and character drift up
                                // 80dp linearly over 40000 ms, while the header drops from 300dp
                                // above and scales from 3 to 1.
                                new SimpleAnimation()
                                        .newAnimation(vBg, "translationY", vBg.getHeight(), 0)
                                            .setVisibilityInitial(View.INVISIBLE).setStartDelay(300).setDuration(1000)
                                        .newAnimation(vCharacter, "translationY", firstY, 0)
                                            .setVisibilityInitial(View.INVISIBLE).setDuration(1000).setStartDelay(500).playWithLast()
                                        .newAnimation(vParticles, "translationY", firstY, 0)
                                            .setDuration(1000).setVisibilityInitial(View.INVISIBLE).playWithLast()
                                        .addAnimation("alpha", 0, 1).playWithLast()
                                        .newAnimation(vBg, "translationY", 0, -secondY)
                                            .setInterpolator(SimpleAnimation.INTERPOLATOR_LINEAR)
                                            .setDuration(40000)
                                            .playAfterLast()
                                        .newAnimation(vCharacter, "translationY", 0, -secondY)
                                            .setInterpolator(SimpleAnimation.INTERPOLATOR_LINEAR).setDuration(40000).playWithLast()
                                        .newAnimation(vHeader, "translationY", -firstY, 0).setVisibilityInitial(View.INVISIBLE).playWithLast()
                                        .addAnimation("scaleXY", 3, 1).playWithLast()
                                        .addListener(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reveals the cards only if the overlay is still
                                                // displayed; isShown turns false once the view is
                                                // detached or hidden, for example after an early
                                                // close.
                                                if(v != null && v.isShown()){
                                                    if (hasPrize) {
                                                        // Set to INVISIBLE rather than VISIBLE so the card
                                                        // takes part in layout while still hidden before the
                                                        // flip begins.
                                                        vConseguido.setVisibility(View.INVISIBLE);
                                                        // Posting lets the flip start on a later pass of the
                                                        // message queue, after the card has been laid out.
                                                        vConseguido.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                vConseguido.setVisibility(View.VISIBLE);
                                                                // Rotates the card from 90 degrees to flat over 300
                                                                // ms while a 200 ms fade brings its alpha from 0 to
                                                                // 1.
                                                                Flip3dAnimation.start(vConseguido, 300, null, 90, 0);
                                                                new SimpleAnimation().newAnimation(vConseguido, "alpha", 0, 1).setDuration(200).start();
                                                            }
                                                        });
                                                    }

                                                    if (hasUnlocked) {
                                                        vDesbloqueado.setVisibility(View.INVISIBLE);
                                                        vDesbloqueado.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                vDesbloqueado.setVisibility(View.VISIBLE);
                                                                // Turns from -90 degrees, the opposite direction to
                                                                // the conseguido card, so the two cards flip in from
                                                                // mirrored sides.
                                                                Flip3dAnimation.start(vDesbloqueado, 300, null, -90, 0);
                                                                new SimpleAnimation().newAnimation(vDesbloqueado, "alpha", 0, 1).setDuration(200).start();
                                                            }
                                                        });
                                                    }
                                                    // The close button fades in 500 ms after the cards
                                                    // start their reveal.
                                                    new SimpleAnimation().newAnimation(btnClose, "alpha", 0, 1).setDuration(200).setStartDelay(500).start();
                                                }
                                            }
                                        }, false)
                                        .start();
                            }
                        });
                        // Attaching the layer is what triggers the layout that the posted
                        // animation waits for.
                        cf.miInterfaz.setLayer(v);
                        // The interstitial is loaded here so that close can display it, depending
                        // on the percentage check.
                        AdsManager.getInstance().getChartboost().loadInterstitial(AdsConfig.LOCATION_LEVEL_UP);
                        //Comprueba los logros ligados al nivel del usuario
                        GPSAchievements.checkUserLevel();
                    }
                }
            }
        }
    }

    /**
     * Reads the static views set by show, so it must follow a completed show and must not run
     * again once the end listener has nulled them.
     */
    public static void close(final CommonFragment cf, final View v){
        if (hasPrize) {
            // Fades out only the cards that show revealed, following the same flags.
            new SimpleAnimation().newAnimation(vConseguido, "alpha", 1, 0).start();
        }
        if (hasUnlocked) {
            new SimpleAnimation().newAnimation(vDesbloqueado, "alpha", 1, 0).start();
        }

        // The character, header and particles fade together, and only then does the background
        // slide right by its own width.
        new SimpleAnimation()
                .newAnimation(vCharacter, "alpha", 1, 0)
                .newAnimation(vHeader, "alpha", 1, 0).playWithLast()
                .newAnimation(vParticles, "alpha", 1, 0).playWithLast()
                .newAnimation(vBg, "translationX", 0, vBg.getWidth())
                    .playAfterLast()
                    .addListener(new Runnable() {
                        @Override
                        public void run() {
                            // Runs only when the exit animation ends; until then back stays
                            // disabled and the layer stays in place.
                            cf.miInterfaz.setBackEnabled(true);
                            // receivedData and its nested objects are checked again here because
                            // they may have changed since show read them.
                            if (cf.receivedData != null && cf.receivedData.optJSONObject("usuario") != null && cf.receivedData.optJSONObject("usuario").optJSONObject("sube_nivel") != null) {
                                // Removing sube_nivel means a later show on the same data finds
                                // nothing and returns without building an overlay.
                                cf.receivedData.optJSONObject("usuario").remove("sube_nivel");
                            }

                            // Matches the id given to the overlay in show.
                            cf.miInterfaz.removeLayerById(R.layout.inc_subirnivel);

                            // Clearing the static references stops them from holding on to the
                            // removed view tree after the overlay is gone.
                            vDesbloqueado = null;
                            vParticles = null;
                            vBg = null;
                            vCharacter = null;
                            vConseguido = null;
                            vHeader = null;
                        }
                    }, false)
                .start();

        // Checked when closing begins rather than after the exit animation, so the interstitial
        // can appear while the overlay is still fading out.
        if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.Chartboost, AdsPercents.INTERS_LEVEL_UP)) {
            AdsManager.getInstance().getChartboost().showInterstitial(AdsConfig.LOCATION_LEVEL_UP);
        }
    }

}
