/*
 * Shows a horizontally paged list of timed rounds read from the server, and lets the user enter a
 * round, open its rivals list, browse its reward tiers, collect a finished round's prize and watch
 * an animated end-of-round summary. Each screen is built by inflating a layout into one of two
 * frame containers in an empty shell, after clearViews has emptied both. Prize and summary screens
 * instead go through miInterfaz.setLayer and are later removed by their id. The static rounds
 * array and the ronda field are the shared state: server replies replace rounds, getItemView and
 * the click handlers repoint ronda, and later steps read whatever ronda holds. A one-second Timer
 * counts down the JSON timers in rounds and redraws the clocks on the pages.
 */
package com.fennenex.core.roadtoring;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.MainActivity;
import com.fennenex.core.roadtoring.displayrewardstrategy.CashDisplayRewardStrategy;
import com.fennenex.core.roadtoring.displayrewardstrategy.CoinsDisplayRewardStrategy;
import com.fennenex.core.roadtoring.displayrewardstrategy.EquipmentDisplayRewardStrategy;
import com.fennenex.core.roadtoring.displayrewardstrategy.PhysicalObjDisplayRewardStrategy;
import com.fennenex.core.roadtoring.displayrewardstrategy.PlayerDisplayRewardStrategy;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.HorizontalPager;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CommonFragment, whose miInterfaz, receivedData and ConnectToServerAsyncTask are used
 * throughout. Each request passes a Runnable inside a Connect_Holder, and that Runnable reads
 * receivedData to act on the reply.
 */
public class RoadToRingFragment extends CommonFragment {
    /**
     * Round states as they appear in each round's status field. getItemView builds one layout per
     * value, and updateContadoresUI redraws clocks only for 1, 2 and 3. decrementarContadores
     * compares against the literal 1, which equals STATE_COMMING_SOON.
     */
    public static final int STATE_COMMING_SOON = 1, STATE_OPEN = 2, STATE_OPEN_PLAYING = 3, STATE_FINISH_TO_COLLECT = 4, STATE_FINISH = 5, STATE_PROCESSING = 6;
    static final int RESULT_NONE = 0, RESULT_WIN = 1, RESULT_LOS = 2, RESULT_MATCH_NEED = 3;
    static final int WINS_1_POINTS = 1, WINS_2_POINTS = 4, WINS_3_POINTS = 10;
    /**
     * Static, so every instance of the fragment shares it and it outlives a single view. loadData
     * and the enrol reply replace it, the collect layer's accept button edits a status inside it,
     * and the timer reads it every second.
     */
    public static JSONArray rounds;
    /**
     * The round the current screen works on. getItemView sets it to each round it builds, so after
     * loadRondas it holds the last round built. The reward, collect and rivals paths repoint it
     * before use, and loadRecompensa, loadRecogerPremio and loadResumen read it.
     */
    JSONObject ronda = null;
    /**
     * Timer and its task, both created in onActivityCreated and both cancelled in onDestroyView.
     */
    Timer t;
    TimerTask tt;
    /**
     * Stagger inputs handed to each reward strategy. loadValoresPremios resets them to 1 and 200
     * on every call and raises the multiplier once per prize it shows.
     */
    private int delayMultiplier, delayValue;
    /**
     * Ranks from best to worst. isNewRankBetterThanOldOne compares indexes in this array, so a
     * lower index means a better rank.
     */
    private String[] rankOrder = {"A+", "A", "B+","B","C+","C", "D+","D","E+","E", "F+","F"};
    /**
     * Gate for the summary animation chain. loadResumen sets it true and the summary's close
     * button sets it false, and every stage checks it before starting the next one.
     */
    private boolean continueResumeAnim;
    private RoadToRingOpponentAdapter rivalesAdapter = null;
    /**
     * Compared by reference, not by id. A fresh rounds array from the server yields new objects,
     * and so a new adapter, even for the same round.
     */
    private JSONObject rondaActual;
    /**
     * Running value for animatePoints. It is set to the previous points before counting starts,
     * raised by one per step, and put back to 0 when the count ends.
     */
    private int ptosAnterior = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the empty shell. Its two frame containers, road_ring_vacio_contenedor and
        // road_ring_vacio_reward, are filled later by the load methods, which also reuse the
        // shell's header title and background colour image.
        return inflater.inflate(R.layout.road_ring_vacio, container, false);
    }


    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fires on the Timer's background thread and hands each tick to the main thread. Until the
        // first reply arrives, rounds is null and the tick does nothing. Counters are decremented
        // in the JSON first and then read back by the pages, so each tick shows the new values.
        tt = new TimerTask() {
            @Override
            public synchronized void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (rounds != null) {
                            decrementarContadores();
                            updateContadoresUI();
                        }
                    }
                });
            }
        };
        t = new Timer();
        // The first run is immediate, then one every 1000 ms measured from the planned start
        // times, so a late tick is followed by quicker ones that catch up. Each run takes one
        // second off the counters.
        t.scheduleAtFixedRate(tt, 0, 1000);

        // The request runs asynchronously. Its callback rebuilds the pages through loadRondas once
        // the reply holds datos.rondas.
        loadData();
    }

    /**
     * Asks the server for all rounds and rebuilds the pager from the reply. It is also the back
     * action of the rivals list and the close action of the summary, so both return to a freshly
     * loaded list rather than to the cached rounds.
     */
    public void loadData() {
        Runnable callBackDataReceived = new Runnable() {
            @Override
            public void run() {
                // Nothing happens when ErrorManager's check returns true. Otherwise, a reply
                // without a datos.rondas array closes the fragment through finishFragment. A reply
                // with one replaces the static rounds and rebuilds every page.
                if ( !ErrorManager.getInstance().check(receivedData))
                    if (receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONArray("rondas") != null) {
                        rounds = receivedData.optJSONObject("datos").optJSONArray("rondas");

                        loadRondas();
                    } else
                        miInterfaz.finishFragment();
            }
        };
        CommonFragment.ConnectToServerAsyncTask dataAT = new CommonFragment.ConnectToServerAsyncTask();
        // Sends op=dame_datos to sprints.php. The Runnable above runs with the reply.
        dataAT.execute(new Connect_Holder("sprints.php", "op=dame_datos", 2, null, callBackDataReceived));
    }

    /**
     * Rebuilds the round pages from rounds. It returns at once while the view or its main
     * container is missing, so a reply that arrives after the view is destroyed does nothing.
     */
    private void loadRondas() {
        if (getView() == null || getView().findViewById(R.id.road_ring_vacio_contenedor) == null)
            return;

        // Both containers are cleared first, so a reward screen or rivals list is dropped before
        // the pages appear.
        clearViews();

        // Index of the first page whose round is open or being played. It stays -1 when no round
        // is, and that value is passed to setCurrentScreen unchanged.
        int sprint_activo = -1;
        View vRondas = Layer.inflar(getActivity(), R.layout.road_ring_rondas, (FrameLayout) getView().findViewById(R.id.road_ring_vacio_contenedor), false);
        if(vRondas != null && rounds != null) {
            vRondas.setId(R.layout.road_ring_rondas);

            ((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "road_to_the_superbowl").toUpperCase());
            HorizontalPager hp = (HorizontalPager) vRondas.findViewById(R.id.road_ring_hp);
            hp.setItemDivider(1);

            LinearLayout llContenedorPagIndicator = (LinearLayout) vRondas.findViewById(R.id.road_ring_ll_pageindicator);
            llContenedorPagIndicator.removeAllViews();

            hp.removeAllViews();
            // One page per round, in the array's order. A null entry or a failed inflation adds no
            // page and cannot become the active one.
            for (int i = 0; i < rounds.length(); i++) {
                View v = getItemView(rounds.optJSONObject(i), i);
                if (v != null) {
                    hp.addView(v);

                    // Example: statuses [5, 4, 3, 2] give sprint_activo 2, the first round that is
                    // open or being played. Later matches are ignored because the value is no
                    // longer -1.
                    if (sprint_activo == -1 && (rounds.optJSONObject(i).optInt("status") == STATE_OPEN_PLAYING || rounds.optJSONObject(i).optInt("status") == STATE_OPEN))
                        sprint_activo = i;
                }
            }
            hp.setSeparadorView((LinearLayout) vRondas.findViewById(R.id.road_ring_ll_pageindicator));
            hp.setCurrentScreen(sprint_activo, false);

            FrameLayout frContainer = (FrameLayout) getView().findViewById(R.id.road_ring_vacio_contenedor);
            frContainer.addView(vRondas);

            // isShown is false while the image or any parent is hidden or detached, so the
            // fade-out only runs when the colour is actually visible. The rewards and rivals
            // screens fade it back in when they open.
            ImageView bg = (ImageView) getView().findViewById(R.id.road_ring_vacio_iv_bg_color);
            if (bg.isShown()) {
                new SimpleAnimation()
                        .newAnimation(bg, "alpha", 1, 0)
                        .start();
            }
        }
    }

    /**
     * Builds one page for a round: static texts, the rank block, a status-specific set of controls
     * and click handlers, and finally the rewards link shared by all states. Returns null for a
     * null round or a failed inflation. The listeners capture rondaJSON, which is the element
     * inside rounds, so later edits made through ronda, such as the position keys loadRecompensa
     * adds, land in rounds itself.
     */
    private View getItemView(JSONObject rondaJSON, int idx) {
        if (rondaJSON == null) return null;

        View vRound = Layer.inflar(getActivity().getApplicationContext(), R.layout.item_road_ring_round, null, false);
        if (vRound == null) return null;

        // Repoints the shared ronda on every call. Here it is the same object as rondaJSON, and
        // the status branches below read the banner image keys through it.
        ronda = rondaJSON;
        // updateContadoresUI uses this id string to match a page to its round each second. Id 7
        // gives the tag "7".
        vRound.setTag(ronda.optInt("id") + "");

        // Both animations start as soon as the page is built, whatever the round's state.
        fadeInLiveTime(vRound);

        startLiveCircleAnimation(vRound);

        TextView tvJugar;

        ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_jugar)).setText(Lang.get("retos", "retar"));
        ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_recompensa)).setText(Lang.get("comun", "premios"));
        ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize)).setText(Lang.get("sprints", "recoger_premio"));
        TextView sprintItemName = (TextView) vRound.findViewById(R.id.sprintItemName);
        sprintItemName.setText(rondaJSON.optString("nombre").toUpperCase());

        // A missing posicion_ranking counts as "-". Rounds without a rank show the
        // not-participated text in place of points and position. Otherwise the raw strings are
        // written here, and the playing, collect and finish branches below overwrite them with
        // formatted numbers.
        if ((rondaJSON.optString("posicion_ranking", "-")).equals("-")) {
            vRound.findViewById(R.id.item_road_ring_round_ll_normalrank).setVisibility(View.GONE);
            vRound.findViewById(R.id.item_road_ring_round_ll_norank).setVisibility(View.VISIBLE);

            ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_no_participado)).setText(Lang.get("sprints", "no_has_participado"));
        } else {
            // The rank icon resource is named from the category, with the plus turned into p: "B+"
            // gives ff_ranks_bp and "C" gives ff_ranks_c.
            vRound.findViewById(R.id.item_road_ring_round_ll_normalrank).setVisibility(View.VISIBLE);
            vRound.findViewById(R.id.item_road_ring_round_ll_norank).setVisibility(View.GONE);

            ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_points)).setText(rondaJSON.optString("puntos"));
            ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_rank)).setText(rondaJSON.optString("posicion_ranking") + "º");
            ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_points_text)).setText(Lang.get("sprints", "tus_puntos"));
            ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_rank_text)).setText(Lang.get("sprints", "tu_posicion"));
            ((ImageView) vRound.findViewById(R.id.item_road_ring_round_iv_rank)).setImageResource(Functions.getResIdDrawable("ff_ranks_" + rondaJSON.optString("categoria").replace("+", "p").toLowerCase()));

            vRound.findViewById(R.id.item_road_ring_round_tv_rank_text).setVisibility(View.VISIBLE);
            vRound.findViewById(R.id.item_road_ring_round_tv_rank).setVisibility(View.VISIBLE);
            vRound.findViewById(R.id.item_road_ring_round_tv_points_text).setVisibility(View.VISIBLE);
            vRound.findViewById(R.id.item_road_ring_round_tv_points).setVisibility(View.VISIBLE);

        }

        // Each branch sets the banner image and decides which controls show. The page was just
        // inflated, so any view a branch leaves alone keeps its layout defaults. A new state must
        // set every control it relies on.
        switch (rondaJSON.optInt("status")) {
            case STATE_COMMING_SOON:
                ImageDownloader.setImageSprintBanner((ImageView) vRound.findViewById(R.id.sprintItemSealImage), ronda.optString("imagen_bloqueado"), R.drawable.ff_sprints_slider_img_comingsoon);
                vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);

                // boton jugar visible pero con la animación de deshabilitado
                vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.VISIBLE);
                // The play row shows with the disabled animation. This branch sets no click
                // listener on playButton, so a tap triggers nothing from this code.
                vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disabled));

                vRound.findViewById(R.id.item_road_ring_round_tv_jugar_coste).setVisibility(View.VISIBLE);
                ((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_jugar_coste)).setText(rondaJSON.optString("coste_energia"));

                vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.GONE);

                View clock = vRound.findViewById(R.id.sprintItemLeaderboard);
                clock.setVisibility(View.VISIBLE);
                // Only coming-soon pages get the clock fonts and unit labels. After that, the
                // timer writes tiempo_comienzo into the clock fields each second.
                loadClock(clock);

                vRound.findViewById(R.id.sprintItemSealImage).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.grayInfoContainer).setVisibility(View.GONE);
                vRound.findViewById(R.id.item_road_ring_round_iv_rank).setVisibility(View.GONE);
                break;
            case STATE_OPEN:
                ImageDownloader.setImageSprintBanner((ImageView) vRound.findViewById(R.id.sprintItemSealImage), ronda.optString("imagen"), R.drawable.ff_sprints_slider_img_live);
                vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);

                // Botón jugar
                vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enabled));
                vRound.findViewById(R.id.item_road_ring_round_tv_jugar_coste).setVisibility(View.VISIBLE);
                (vRound.findViewById(R.id.item_road_ring_round_tv_processing)).setVisibility(View.GONE);

                // Botón recoger premio
                vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.GONE);

                vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.GONE);
                vRound.findViewById(R.id.liveTimeContainer).setVisibility(View.VISIBLE);
                ((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_jugar_coste)).setText(rondaJSON.optString("coste_energia"));

                // Reto a este sprint
                vRound.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user's energy must be at least the round's coste_energia, which must
                        // hold an integer string or parseInt throws. With 5 energy and a cost of
                        // "3" the enrol request is sent; with 2 energy the no-energy error shows
                        // instead.
                        if (Usuario.getInstance().getEnergia() >= Integer.parseInt(rondaJSON.optString("coste_energia"))) {
                            Runnable rPartidos = new Runnable() {
                                @Override
                                public void run() {
                                    // After an error-free reply, rounds is replaced when the reply
                                    // holds datos.rondas. The rivals list opens either way, and it
                                    // looks the round up by id in whichever rounds is current.
                                    if (!ErrorManager.getInstance().check(receivedData)) {
                                        if (receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONArray("rondas") != null) {
                                            rounds = receivedData.optJSONObject("datos").optJSONArray("rondas");
                                        }
                                        loadRivales(rondaJSON.optInt("id"));
                                    }
                                }
                            };
                            ConnectToServerAsyncTask partidosAT = new ConnectToServerAsyncTask();
                            // op=inscribir carries the round id; for id 7 the query is
                            // op=inscribir&id_sprint=7.
                            partidosAT.execute(new Connect_Holder("sprints.php", "op=inscribir&id_sprint=" + rondaJSON.optInt("id"), 2, null, rPartidos));
                        } else
                            ErrorHandler.loadErrorNoEnergia(RoadToRingFragment.this);
                    }
                });
                break;
            case STATE_OPEN_PLAYING:
                ImageDownloader.setImageSprintBanner((ImageView) vRound.findViewById(R.id.sprintItemSealImage), ronda.optString("imagen"), R.drawable.ff_sprints_slider_img_live);
                vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);

                vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enabled));
                // The round is already being played, so the cost is hidden. Below, the play label
                // gets layout weight 100 so that it takes most of the row's spare width.
                vRound.findViewById(R.id.item_road_ring_round_tv_jugar_coste).setVisibility(View.GONE);
                vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.GONE);
                (vRound.findViewById(R.id.item_road_ring_round_tv_processing)).setVisibility(View.GONE);

                vRound.findViewById(R.id.item_road_ring_round_tv_rank_text).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_rank).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_points_text).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_points).setVisibility(View.VISIBLE);

                vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.GONE);
                vRound.findViewById(R.id.liveTimeContainer).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.inc_trabajando_ll_coste_complete).setVisibility(View.GONE);

                ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_points)).setText(Functions.formatearNumero(rondaJSON.optInt("puntos")));
                ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_rank)).setText(Functions.formatearNumero(rondaJSON.optInt("posicion_ranking")) + "º");
                ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_points_text)).setText(Lang.get("sprints", "tus_puntos"));
                ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_rank_text)).setText(Lang.get("sprints", "tu_posicion"));

                tvJugar = (TextView)vRound.findViewById(R.id.item_road_ring_round_tv_jugar);
                LinearLayout.LayoutParams tvJugarParams = (LinearLayout.LayoutParams)tvJugar.getLayoutParams();
                tvJugarParams.weight = 100;

                tvJugar.setLayoutParams(tvJugarParams);

                vRound.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Already entered, so play opens the rivals list directly, without another
                        // enrol request.
                        loadRivales(rondaJSON.optInt("id"));
                    }
                });
                break;
            case STATE_FINISH_TO_COLLECT:
                ImageDownloader.setImageSprintBanner((ImageView) vRound.findViewById(R.id.sprintItemSealImage), ronda.optString("imagen_terminado"), R.drawable.ff_sprints_slider_img_finished);
                vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);

                vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.GONE);
                vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_processing).setVisibility(View.GONE);
                vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.GONE);
                vRound.findViewById(R.id.sprintItemSealImage).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_rank_text).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_rank).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_points_text).setVisibility(View.VISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_points).setVisibility(View.VISIBLE);

                ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_points)).setText(Functions.formatearNumero(rondaJSON.optInt("puntos")));
                ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_rank)).setText(Functions.formatearNumero(rondaJSON.optInt("posicion_ranking")) + "º");
                ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_points_text)).setText(Lang.get("sprints", "tus_puntos"));
                ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_rank_text)).setText(Lang.get("sprints", "tu_posicion"));

                // Collecting sends op=recoger_premio. On an error-free reply, ronda is pointed at
                // this round and the prize layer opens; that layer reads the drawn player from the
                // same reply.
                vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Runnable rData = new Runnable() {
                            @Override
                            public void run() {
                                if (!ErrorManager.getInstance().check(receivedData)) {
                                    RoadToRingFragment.this.ronda = rondaJSON;
                                    loadRecogerPremio();
                                }
                            }
                        };
                        ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();
                        dataAT.execute(new Connect_Holder("sprints.php", "op=recoger_premio&id_sprint=" + rondaJSON.optInt("id"), 2, null, rData));
                    }
                });
                break;
            case STATE_FINISH:
                ImageDownloader.setImageSprintBanner((ImageView) vRound.findViewById(R.id.sprintItemSealImage), ronda.optString("imagen_terminado"), R.drawable.ff_sprints_slider_img_finished_off);
                vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);

                vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.GONE);
                vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.GONE);
                vRound.findViewById(R.id.item_road_ring_round_tv_processing).setVisibility(View.GONE);

                vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.GONE);

                // When the rank is "-", the not-participated block set above stays. Otherwise
                // points and position are rewritten as formatted numbers.
                if (!rondaJSON.optString("posicion_ranking").equals("-")) {
                    ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_points)).setText(Functions.formatearNumero(rondaJSON.optInt("puntos")));
                    ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_rank)).setText(Functions.formatearNumero(rondaJSON.optInt("posicion_ranking")) + "º");
                    ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_points_text)).setText(Lang.get("sprints", "tus_puntos"));
                    ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_rank_text)).setText(Lang.get("sprints", "tu_posicion"));
                }
                break;
            case STATE_PROCESSING:
                ImageDownloader.setImageSprintBanner((ImageView) vRound.findViewById(R.id.sprintItemSealImage), ronda.optString("imagen_terminado"), R.drawable.ff_sprints_slider_img_finished);
                vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);

                vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.GONE);
                vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.GONE);

                vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.GONE);
                vRound.findViewById(R.id.sprintItemSealImage).setVisibility(View.VISIBLE);

                vRound.findViewById(R.id.item_road_ring_round_iv_rank).setVisibility(View.GONE);

                // INVISIBLE rather than GONE keeps the space of the rank and points texts, so the
                // page does not change shape while the round is processing.
                vRound.findViewById(R.id.item_road_ring_round_tv_rank_text).setVisibility(View.INVISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_rank).setVisibility(View.INVISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_points_text).setVisibility(View.INVISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_points).setVisibility(View.INVISIBLE);
                vRound.findViewById(R.id.item_road_ring_round_tv_no_participado).setVisibility(View.GONE);

                (vRound.findViewById(R.id.item_road_ring_round_tv_processing)).setVisibility(View.VISIBLE);
                ((TextView) vRound.findViewById(R.id.item_road_ring_round_tv_processing)).setText(Lang.get("sprints", "procesando_ronda"));

                break;
        }

        // The rewards link works in every state. It repoints ronda and passes the round's status,
        // which the reward screen uses to decide whether to mark the user's own tier.
        vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ronda = rondaJSON;
                loadRecompensa(rondaJSON.optInt("status"));
            }
        });

        return vRound;
    }

    /**
     * Shows the collected-prize layer for ronda. ronda must carry a premios array and a categoria.
     * The tier whose categoria equals the round's own supplies the rank art, the headline colour
     * and the prize view. Back stays disabled until the accept button runs.
     */
    private void loadRecogerPremio() {

        View vRecoger = Layer.inflar(getActivity(), R.layout.road_ring_recoger_premio, null, false);
        if (vRecoger == null) return;

        miInterfaz.setBackEnabled(false);

        // The view id is set to the layout id so that removeLayerById in the accept handler can
        // find this layer.
        vRecoger.setId(R.layout.road_ring_recoger_premio);

        // Tiers are scanned in order and only those whose categoria matches the round's are used.
        // The break after a successful prize view stops at the first such tier.
        for (int i = 0; i < ronda.optJSONArray("premios").length(); i++) {
            JSONObject p = ronda.optJSONArray("premios").optJSONObject(i);
            if (p.optString("categoria").equals(ronda.optString("categoria"))) {
                for (int j = 0; j < p.optJSONArray("premios").length(); j++) {
                    // Type 11 is the tipo that loadValoresPremios hands to the player strategy.
                    // When the tier holds one, the prize block's top margin is set to 0.
                    if (p.optJSONArray("premios").optJSONObject(j).optInt("tipo") == 11) {

                        RelativeLayout rl = (RelativeLayout) vRecoger.findViewById(R.id.road_ring_recoger_premio_rl_premio);
                        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) rl.getLayoutParams();
                        p1.topMargin = 0;
                        rl.setLayoutParams(p1);
                    }
                }
                // File names come from the rank. "A+" gives ff_ranks_ap for the icon and
                // ff_hitos_background_a for the background, because the plus becomes p for one and
                // is dropped for the other.
                String rank = p.optString("categoria");

                ((ImageView)vRecoger.findViewById(R.id.road_ring_recoger_premio_iv_back_rank_big)).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_spinner));
                ((ImageView)vRecoger.findViewById(R.id.road_ring_recoger_premio_iv_rank_big)).setImageResource(Functions.getResIdDrawable("ff_ranks_" + rank.replace("+", "p").toLowerCase()));

                ((ImageView)vRecoger.findViewById(R.id.road_ring_recoger_premio_iv_bgcolor)).setImageResource(Functions.getResIdDrawable("ff_hitos_background_" + rank.replace("+", "").toLowerCase()));

                // Ranks pair up as X+ and X for the headline colour. A category outside A to F
                // leaves the colour set by the layout.
                if (rank.equals("A+") || rank.equals("A")) {
                    ((TextView) vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_enhorabuena)).setTextColor(Color.parseColor("#EED062"));
                } else if (rank.equals("B+") || rank.equals("B")) {
                    ((TextView) vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_enhorabuena)).setTextColor(Color.parseColor("#B8BFC7"));
                } else if (rank.equals("C+") || rank.equals("C")) {
                    ((TextView) vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_enhorabuena)).setTextColor(Color.parseColor("#CDA782"));
                } else if (rank.equals("D+") || rank.equals("D")) {
                    ((TextView) vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_enhorabuena)).setTextColor(Color.parseColor("#2BB675"));
                } else if (rank.equals("E+") || rank.equals("E")) {
                    ((TextView) vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_enhorabuena)).setTextColor(Color.parseColor("#358CC2"));
                } else if (rank.equals("F+") || rank.equals("F")) {
                    ((TextView) vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_enhorabuena)).setTextColor(Color.parseColor("#9E8DC4"));
                }

                ((TextView) vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_enhorabuena)).setText(Lang.get("comun", "enhorabuena"));
                ((TextView) vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_enhorabuena_subtitulo)).setText(Lang.get("sprints", "has_conseguido"));

                ((RelativeLayout) vRecoger.findViewById(R.id.road_ring_recoger_premio_rl_textos_premios)).removeAllViews();
                View vPremioGrande = Layer.inflar(getActivity(), getResourcePremio(p), (RelativeLayout) vRecoger.findViewById(R.id.road_ring_recoger_premio_rl_textos_premios), false);
                if (vPremioGrande != null) {
                    // true marks a collection, so the player strategy is also given the drawn
                    // player read from receivedData.
                    loadValoresPremios(vPremioGrande, p, true);
                    ((RelativeLayout) vRecoger.findViewById(R.id.road_ring_recoger_premio_rl_textos_premios)).addView(vPremioGrande);
                    break;
                }
            }
        }

        ((TextView) vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_aceptar)).setText(Lang.get("comun", "btn_aceptar"));
        vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_aceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept marks the round finished inside rounds itself, without a new request, so
                // the rebuilt pages show it in the finish state. It then rebuilds the pages,
                // re-enables back and removes this layer by id.
                for (int i = 0; i < rounds.length(); i++) {
                    if (ronda.optInt("id") == rounds.optJSONObject(i).optInt("id")) {
                        try {
                            rounds.optJSONObject(i).put("status", STATE_FINISH);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                }
                loadRondas();
                miInterfaz.setBackEnabled(true);
                miInterfaz.removeLayerById(R.layout.road_ring_recoger_premio);
            }
        });

        // The layer is added only after it has been completely filled.
        miInterfaz.setLayer(vRecoger);
    }

    /**
     * Fills one prize view from the tier p. Each prize is handed to a display strategy chosen by
     * its tipo. Afterwards, the cash, coins and equipment images are repositioned when no player
     * prize is present. Types other than 11, 1, 2, 4 and 8 are skipped and take no delay slot.
     * With recogiendo false, nothing is read from receivedData.
     */
    private void loadValoresPremios(View vPremios, JSONObject p, boolean recogiendo) {
        boolean containPlayer = false, containEquipment = false, containCash = false, containCoins = false;

        // Reset on each call, so the prizes in one view get slots 1, 2, 3 in order. For prizes of
        // types 1, 5 and 2, the strategies receive multipliers 1 and 2, because type 5 is skipped.
        delayMultiplier = 1;
        delayValue = 200;
        for (int j = 0; j < p.optJSONArray("premios").length(); j++) {
            JSONObject premio = p.optJSONArray("premios").optJSONObject(j);
            if (premio.optInt("tipo") == 11) {  // Jugador

                PlayerDisplayRewardStrategy playerDisplayStrategy;
                JSONObject player = null;
                if (recogiendo) {
                    try {
                        // The drawn player is the datos object inside the first element of
                        // datos_player_random in receivedData. A JSONException, such as from an
                        // empty array or a missing datos, is printed and leaves player null.
                        player = ((JSONObject) receivedData.optJSONArray("datos_player_random").get(0)).getJSONObject("datos");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The player strategy is driven step by step here: visibilities, then texts, then
                // animation. The other strategies run through a single execute call.
                playerDisplayStrategy = new PlayerDisplayRewardStrategy(vPremios, premio, delayMultiplier, delayValue, getActivity());
                playerDisplayStrategy.setRecogiendo(recogiendo, player);

                playerDisplayStrategy.setVisibilities();
                playerDisplayStrategy.setTexts();
                playerDisplayStrategy.animate();
                delayMultiplier++;

                containPlayer = true;
            } else if (premio.optInt("tipo") == 1) {    // Monedas
                CoinsDisplayRewardStrategy coinsDisplayStrategy = new CoinsDisplayRewardStrategy(vPremios, premio, delayMultiplier, delayValue, getActivity());
                coinsDisplayStrategy.execute();
                delayMultiplier++;

                containCoins = true;
            } else if (premio.optInt("tipo") == 2) {    // Billetes
                CashDisplayRewardStrategy cashDisplayStrategy = new CashDisplayRewardStrategy(vPremios, premio, delayMultiplier, delayValue, getActivity());
                cashDisplayStrategy.execute();
                delayMultiplier++;

                containCash = true;
            } else if (premio.optInt("tipo") == 4) {    // Equipo
                EquipmentDisplayRewardStrategy equipmentDisplayStrategy = new EquipmentDisplayRewardStrategy(vPremios, premio, delayMultiplier, delayValue, getActivity());
                equipmentDisplayStrategy.execute();
                delayMultiplier++;
                containEquipment = true;
            } else if (premio.optInt("tipo") == 8) {    // Físico
                PhysicalObjDisplayRewardStrategy physicalObjectDisplayStrategy = new PhysicalObjDisplayRewardStrategy(vPremios, premio, delayMultiplier, delayValue, getActivity());
                physicalObjectDisplayStrategy.execute();
                delayMultiplier++;
            }
        }

        // Repositioning applies only when there is no player prize. Equipment is centred, and if
        // cash is also present, cash moves to the left edge at 35dp. Without equipment, cash plus
        // coins puts cash at the left edge at 50dp and gives coins a 60dp right margin. Any other
        // mix keeps the layout's own placement.
        if (!containPlayer) {
            if (containEquipment) {
                View equipmentImage = vPremios.findViewById(R.id.equipmentImage);

                RelativeLayout.LayoutParams equipIVvParams = (RelativeLayout.LayoutParams) equipmentImage.getLayoutParams();
                equipIVvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                if (containCash) {
                    View cashImage = vPremios.findViewById(R.id.cashImage);
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) cashImage.getLayoutParams();
                    // The LayoutParams are edited in place. Setting CENTER_HORIZONTAL to 0 turns
                    // that rule off, so the left alignment and margin can take effect.
                    rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    rlp.leftMargin = (int) getActivity().getResources().getDimension(R.dimen._35dp);
                }
            } else if (containCash && containCoins) {
                View cashImage = vPremios.findViewById(R.id.cashImage);
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) cashImage.getLayoutParams();
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                rlp.leftMargin = (int) getActivity().getResources().getDimension(R.dimen._50dp);

                View coinsImage = vPremios.findViewById(R.id.coinsImage);
                RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) coinsImage.getLayoutParams();
                rlp2.rightMargin = (int) getActivity().getResources().getDimension(R.dimen._60dp);
            }
        }
    }

    /**
     * Replaces the visible screen with the reward tiers of ronda. Returns at once when ronda is
     * null, and needs a premios array on it. roundStatus is passed on to updateRecompensas, where
     * the processing state suppresses the user's own tier marker.
     */
    private void loadRecompensa(final int roundStatus) {
       if (ronda == null) return;

        clearViews();

        // clearViews has just emptied both containers, so the pages are gone while the rewards
        // show. The back action below rebuilds them.
        View vRecompensa = Layer.inflar(getActivity(), R.layout.road_ring_reward, (FrameLayout) getView().findViewById(R.id.road_ring_vacio_reward), false);
        if (vRecompensa != null) {
            ((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("sprints", "recompensas").toUpperCase());

            TextView selectCategoryText = (TextView) vRecompensa.findViewById(R.id.road_ring_reward_tv_selecciona_texto);
            selectCategoryText.setText(Lang.get("sprints", "selecciona_categoria"));

            for (int i = 0; i < ronda.optJSONArray("premios").length(); i++) {
                // Each tier's posiciones string is split on "-" into start and end keys stored on
                // the tier: "4-10" gives 4 and 10, and "1" gives 1 and 1. Any parts after the
                // second are ignored. The keys are written onto the round object held in rounds,
                // and again on each visit.
                String[] posiciones = ronda.optJSONArray("premios").optJSONObject(i).optString("posiciones").split("-");
                try {
                    if (posiciones.length > 1) {
                        ronda.optJSONArray("premios").optJSONObject(i).put("posicionInicio", posiciones[0]);
                        ronda.optJSONArray("premios").optJSONObject(i).put("posicionFin", posiciones[1]);
                    } else if (posiciones.length == 1) {
                        ronda.optJSONArray("premios").optJSONObject(i).put("posicionInicio", posiciones[0]);
                        ronda.optJSONArray("premios").optJSONObject(i).put("posicionFin", posiciones[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The round's categoria serves as both the first selection and the user's rank. A
            // round without one opens on A+, and its empty rank matches no named tier.
            updateRecompensas(vRecompensa, ronda, ronda.optString("categoria", "A+"), ronda.optString("categoria"), roundStatus);

            FrameLayout frContainer = (FrameLayout) getView().findViewById(R.id.road_ring_vacio_reward);
            frContainer.addView(vRecompensa);

            // Back clears the screen and rebuilds the pages from the cached rounds without a new
            // request, unless the view has gone.
            miInterfaz.checkBackRunnable(true, new Runnable() {
                @Override
                public void run() {
                    if (getView() == null || getView().findViewById(R.id.road_ring_vacio_contenedor) == null) return;
                    clearViews();
                    loadRondas();
                }
            });

            // Posted so the views are laid out and getHeight returns real heights. The tier list
            // then slides down from one list height above, and the prize and rank panels slide up
            // from one prize-panel height below.
            vRecompensa.post(new Runnable() {
                @Override
                public void run() {
                    View premios = getView().findViewById(R.id.road_ring_reward_ll_premios);
                    View premio = getView().findViewById(R.id.road_ring_reward_rl_premio);

                    new SimpleAnimation()
                        .newAnimation(getView().findViewById(R.id.road_ring_vacio_iv_bg_color), "alpha", 0, 1)

                        .newAnimation(premios, "translationY", -premios.getHeight(), 0).setVisibilityInitial(View.INVISIBLE).playAfterLast()
                        .newAnimation(premio, "translationY", premio.getHeight(), 0).setVisibilityInitial(View.INVISIBLE).playWithLast()
                        .newAnimation(getView().findViewById(R.id.road_ring_reward_rl_rank), "translationY", premio.getHeight(), 0).setVisibilityInitial(View.INVISIBLE).playWithLast()

                        .start();
                }
            });
        }
    }

    /**
     * Fills up to twelve tier slots and shows the details of the tier whose categoria equals
     * categoriaSeleccionada. Each tier icon re-runs the method with its own category, so a
     * selection redraws every slot and rebuilds the big prize view. myRank and roundStatus decide
     * which slot carries the your-position marker instead of a selection marker.
     */
    private void updateRecompensas(View vRecompensa, JSONObject ronda, String categoriaSeleccionada, String myRank, final int roundStatus) {
        JSONArray premios = ronda.optJSONArray("premios");
        int premioCargando = 0;
        for (int i = 0; i < premios.length(); i++) {
            // Tiers after index 11 are ignored, so at most twelve slots, numbered 1 to 12, are
            // filled.
            if (i > 11) break;

            final JSONObject p = premios.optJSONObject(i);
            premioCargando++;

            // Slot views are looked up by a generated name; the third tier uses
            // road_ring_reward_ll_premio_3.
            LinearLayout llPremio = (LinearLayout) vRecompensa.findViewById(Functions.getResIdLayout(getActivity(), "road_ring_reward_ll_premio_" + premioCargando));
            if (llPremio != null) {
                ((ImageView)llPremio.findViewById(R.id.sprint_rewards_rank_layout_iv_rankicon)).setImageResource(Functions.getResIdDrawable("ff_ranks_" + p.optString("categoria").replace("+", "p").toLowerCase()));
                ((TextView)llPremio.findViewById(R.id.sprint_rewards_rank_layout_tv_position)).setText(p.optString("posiciones"));
                ((TextView)llPremio.findViewById(R.id.sprint_rewards_rank_layout_tv_clasified)).setText(Lang.get("torneos", "clasificado"));

                ((ImageView)llPremio.findViewById(R.id.sprint_rewards_rank_layout_iv_rankicon)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        updateRecompensas(vRecompensa, ronda, p.optString("categoria"), myRank, roundStatus);
                    }
                });
            }

            if (p.optString("categoria").equals(categoriaSeleccionada)) {
                // A tier counts as the user's when its categoria equals myRank, the round is not
                // processing, and the round's puntos is not "-". Such a tier shows the
                // your-position marker whether or not it is selected.
                if ((p.optString("categoria").equals(myRank)) && (roundStatus != RoadToRingFragment.STATE_PROCESSING) && (!ronda.optString("puntos").equals("-"))) {
                    // Activa indicador rango -> tu "yourpos"
                    updateYourRankPositionInUI(llPremio, roundStatus);
                } else {
                    // A selected tier that is not the user's shows the selection marker.
                    llPremio.findViewById(R.id.sprint_rewards_rank_layout_iv_selectedpos).setVisibility(View.VISIBLE);
                }

                ImageView ivBigRank = (ImageView)vRecompensa.findViewById(R.id.road_ring_reward_iv_back_rank_big);
                ivBigRank.setImageResource(R.drawable.ff_sprints_risingsun);

                ivBigRank.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_spinner_slow));
                ((ImageView)vRecompensa.findViewById(R.id.road_ring_reward_iv_rank_big)).setImageResource(Functions.getResIdDrawable("ff_ranks_" + p.optString("categoria").replace("+", "p").toLowerCase()));
                ((TextView)vRecompensa.findViewById(R.id.road_ring_reward_tv_rank_big)).setText(p.optString("posiciones"));
                ((TextView)vRecompensa.findViewById(R.id.road_ring_reward_tv_clasificado_rank_big)).setText(Lang.get("torneos", "clasificado"));

                ((RelativeLayout) vRecompensa.findViewById(R.id.road_ring_reward_rl_textos_premios)).removeAllViews();
                View vPremioGrande = Layer.inflar(getActivity(), getResourcePremio(p), (RelativeLayout) vRecompensa.findViewById(R.id.road_ring_reward_rl_textos_premios), false);
                if (vPremioGrande != null) {
                    // false means browsing rather than collecting, so the player strategy gets no
                    // drawn player.
                    loadValoresPremios(vPremioGrande, p, false);
                    ((RelativeLayout) vRecompensa.findViewById(R.id.road_ring_reward_rl_textos_premios)).addView(vPremioGrande);
                }
            } else {
                // Same test as for the selected tier. Every other unselected tier has its
                // selection marker hidden, which clears the previous selection when another icon
                // is tapped.
                if ((p.optString("categoria").equals(myRank)) && (roundStatus != RoadToRingFragment.STATE_PROCESSING) && (!ronda.optString("puntos").equals("-"))) {
                    updateYourRankPositionInUI(llPremio, roundStatus);
                } else {
                    llPremio.findViewById(R.id.sprint_rewards_rank_layout_iv_selectedpos).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Swaps a slot's position and classified texts for the your-position marker and its text.
     * INVISIBLE keeps the hidden texts' space, so the slot keeps its size.
     */
    private void updateYourRankPositionInUI(LinearLayout llPremio, int roundStatus) {
        // Activa indicador rango -> tu <- "yourpos"
        llPremio.findViewById(R.id.sprint_rewards_rank_layout_iv_yourpos).setVisibility(View.VISIBLE);
        llPremio.findViewById(R.id.sprint_rewards_rank_layout_iv_selectedpos).setVisibility(View.INVISIBLE);
        TextView myRankText = (TextView)llPremio.findViewById(R.id.sprint_rewards_rank_layout_tv_yourpos);
        myRankText.setText(Lang.get("sprints", "tu_posicion"));
        llPremio.findViewById(R.id.sprint_rewards_rank_layout_tv_position).setVisibility(View.INVISIBLE);

        llPremio.findViewById(R.id.sprint_rewards_rank_layout_tv_clasified).setVisibility(View.INVISIBLE);
    }

    /**
     * Every non-null tier uses the same prize layout; a null tier yields resource id 0.
     */
    private int getResourcePremio(JSONObject p) {
        int id;
        if (p == null) id = 0;
        else id = R.layout.inc_road_ring_reward_premio1;

        return id;
    }

    /**
     * Empties both shell containers; every screen change clears them and then inflates into one.
     * Does nothing while the view or its main container is missing.
     */
    private void clearViews() {
        if (getView() == null || getView().findViewById(R.id.road_ring_vacio_contenedor) == null) return;

        FrameLayout frContainer = (FrameLayout) getView().findViewById(R.id.road_ring_vacio_contenedor);
        frContainer.removeAllViews();
        FrameLayout frReward = (FrameLayout) getView().findViewById(R.id.road_ring_vacio_reward);
        frReward.removeAllViews();
    }

    // **************************************************
    // ************* PARTIDOS ***************************
    // **************************************************
    public void loadRivales(int id) {
        // Shows the rivals list for the round with this id, looked up in rounds, and opens the
        // summary once every match has been played. Returns while the view is missing.
        if (getView() == null || getView().findViewById(R.id.road_ring_vacio_contenedor) == null) return;

        // The scan runs to the end, so the last round with a matching id is used. When none
        // matches, ronda keeps the round it already held.
        for (int i = 0; i < rounds.length(); i++) {
            if (rounds.optJSONObject(i).optInt("id") == id) {
                ronda = rounds.optJSONObject(i);
            }
        }

        // A missing or empty rivales array leaves the current screen as it is.
        if (ronda == null) return;
        if (ronda.optJSONArray("rivales") == null) return;
        if (ronda.optJSONArray("rivales").length() == 0) return;

        clearViews();

        View vPartidos = Layer.inflar(getActivity(), R.layout.inc_road_ring_rivales, (FrameLayout) getView().findViewById(R.id.road_ring_vacio_contenedor), false);
        if(vPartidos != null) {
            vPartidos.setId(R.layout.inc_road_ring_rivales);
            // A rival counts as played when its estado is not 0. Estados [1, 0, 2] give 2, shown
            // as "2/3" after the played label when partidos_totales is 3.
            int jugados = 0;
            for (int i = 0; i < ronda.optJSONArray("rivales").length(); i++) {
                if (ronda.optJSONArray("rivales").optJSONObject(i).optInt("estado") != 0) {
                    jugados++;
                }

            }
            Functions.myLog("SPRINTS", "Jugados:" + jugados);

            TextView opponentsText = (TextView) vPartidos.findViewById(R.id.inc_road_ring_rivales_tv_opponents);
            TextView playedMatchesText = (TextView) vPartidos.findViewById(R.id.inc_road_ring_rivales_tv_played);
            ((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(ronda.optString("nombre").toUpperCase());
            opponentsText.setText(Lang.get("sprints", "oponentes"));
            playedMatchesText.setText(Lang.get("sprints", "jugados") + " " + jugados + "/" + ronda.optInt("partidos_totales"));

            // Created with the current rounds and round, and created again whenever the round
            // object changes; rondaActual tracks that round. Calls for the same round reuse the
            // adapter and pass in the round's rivals.
            if (rivalesAdapter == null || rondaActual != ronda) {
                rivalesAdapter = new RoadToRingOpponentAdapter(getActivity(), miInterfaz, this, rounds, ronda);
                rondaActual = ronda;
            }

            ListView lv = (ListView) vPartidos.findViewById(R.id.inc_road_ring_rivales_lv);
            lv.setAdapter(rivalesAdapter);

            // The round's rivales array is handed to the adapter on every call, whether the
            // adapter is new or reused, followed by a refresh.
            rivalesAdapter.add(ronda.optJSONArray("rivales"));
            rivalesAdapter.notifyDataSetChanged();

            FrameLayout frContainer = (FrameLayout) getView().findViewById(R.id.road_ring_vacio_contenedor);
            frContainer.addView(vPartidos);

            // Back from the rivals list reloads everything from the server instead of reusing
            // rounds.
            miInterfaz.checkBackRunnable(true, new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });

            // When every match is played, the summary opens straight after the list is built.
            if (jugados == ronda.optInt("partidos_totales")) {
                loadResumen(ronda.optString("nombre"));
            }

            // Posted so the heights are known after layout. The header slides down from one header
            // height above and the list up from one list height below, while the background colour
            // fades in.
            lv.post(new Runnable() {
                @Override
                public void run() {
                    View header = getView().findViewById(R.id.inc_road_ring_rivales_ll_header);
                    new SimpleAnimation()
                        .newAnimation(getView().findViewById(R.id.road_ring_vacio_iv_bg_color), "alpha", 0, 1)
                        .newAnimation(header, "translationY", -header.getHeight(), 0).playAfterLast().setVisibilityInitial(View.INVISIBLE)
                        .newAnimation(lv, "translationY", lv.getHeight(), 0).playWithLast().setVisibilityInitial(View.INVISIBLE)

                        .start();
                }
            });
        }
    }

    /**
     * Depends on rondaActual, which is set whenever loadRivales creates the adapter.
     */
    public void refreshPlayedValue() {
        // Rebuilds the list from rounds as they are now, which redraws the played count. If that
        // count has reached the total, loadRivales then opens the summary.
        loadRivales(rondaActual.optInt("id"));
    }

    /**
     * Opens the end-of-round summary for ronda when all its matches are played; otherwise it falls
     * back to the rivals list. The figures come from datos.sprint.resumen_sprint in receivedData,
     * and no layer appears if that path is absent. The layer disables back until its close button
     * runs, which stops the animations and reloads from the server.
     */
    public void loadResumen(final String sprintName) {

        int jugados = 0;
        // Reset to true on each call, so a summary stopped by an earlier close animates again.
        continueResumeAnim = true;
        if (ronda == null) return;

        for (int i = 0; i < ronda.optJSONArray("rivales").length(); i++) {
            if (ronda.optJSONArray("rivales").optJSONObject(i).optInt("estado") != 0) {
                jugados++;
            }
        }
        // The count is checked again, so a call with matches still left reopens the rivals list
        // instead.
        if (jugados < ronda.optInt("partidos_totales")) {
            loadRivales(ronda.optInt("id"));
            return;
        }

        final View vResumen = Layer.inflar(getActivity(), R.layout.inc_road_ring_resume, null, false);
        // Every level of datos.sprint.resumen_sprint must be present, or the method returns before
        // it disables back.
        if (vResumen == null || receivedData == null || receivedData.optJSONObject("datos") == null || receivedData.optJSONObject("datos").optJSONObject("sprint") == null
                || receivedData.optJSONObject("datos").optJSONObject("sprint").optJSONObject("resumen_sprint") == null) return;

        miInterfaz.setBackEnabled(false);

        vResumen.setId(R.layout.inc_road_ring_resume);

        final JSONObject resumenSprint = receivedData.optJSONObject("datos").optJSONObject("sprint").optJSONObject("resumen_sprint");

        TextView sprintResumeTitle = (TextView) vResumen.findViewById(R.id.sprintResumeTitle);
        sprintResumeTitle.setText(sprintName);
        final ImageView sprintResumeIcon = (ImageView) vResumen.findViewById(R.id.sprintResumeIcon);

        ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_points_texto)).setText(Lang.get("sprints", "tus_puntos"));
        ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_level_texto)).setText(Lang.get("sprints", "tu_posicion"));
        ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_reward_texto)).setText(Lang.get("sprints", "recompensas"));

        sprintResumeIcon.setImageResource(Functions.getResIdDrawable("ff_ranks_" + resumenSprint.optString("categoria_anterior_ranking").replace("+", "p").toLowerCase()));

        // Example: ptos_anterior 120 and ptos_actual 150 show 120 with "+30" beside it.
        // animatePoints later counts the 120 up to 150.
        int ptos_anterior = resumenSprint.optInt("ptos_anterior");

        ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_points)).setText(Functions.formatearNumero(resumenSprint.optInt("ptos_anterior")));
        ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_suma_points)).setText("+" + (resumenSprint.optInt("ptos_actual") - resumenSprint.optInt("ptos_anterior")));
        ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_level)).setText(Functions.formatearNumero(resumenSprint.optInt("posicion_anterior_ranking")) + "º");

        // The footer total adds the points of each row shown. With ptos_victoria 30,
        // ptos_victorias_seguidas 10 and no totals row, it reads +40.
        int sumaPuntos = 0;

        // Ids of the rows shown, in display order. startResumeDialogAnimations brings them in one
        // after another.
        final LinkedList<Integer> rowsToAnimate = new LinkedList<>();

        ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_izq_fila1)).setText(Functions.formatearNumero(resumenSprint.optInt("num_victoria")) + " " + Lang.get("sprints", "victorias"));
        ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_der_fila1)).setText(Functions.formatearNumero(resumenSprint.optInt("ptos_victoria")) + " " + Lang.get("sprints", "puntos"));

        // The wins row always shows, even with zero wins, and its points always count toward the
        // total.
        vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila1).setVisibility(View.VISIBLE);
        sumaPuntos += resumenSprint.optInt("ptos_victoria");
        rowsToAnimate.add(R.id.inc_road_ring_resume_ll_fila1);

        // A missing count reads as -1, and a count of zero also hides the row. Only a positive
        // count shows the row and adds its points.
        if (resumenSprint.optInt("num_victoria_seguidas", -1) > 0) {
            ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_izq_fila2)).setText(Functions.formatearNumero(resumenSprint.optInt("num_victoria_seguidas")) + " " + Lang.get("ficha_equipo", "racha_ganados"));
            ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_der_fila2)).setText(Functions.formatearNumero(resumenSprint.optInt("ptos_victorias_seguidas")) + " " + Lang.get("sprints", "puntos"));

            vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila2).setVisibility(View.VISIBLE);
            sumaPuntos += resumenSprint.optInt("ptos_victorias_seguidas");
            rowsToAnimate.add(R.id.inc_road_ring_resume_ll_fila2);
        } else {
            vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila2).setVisibility(View.GONE);
        }

        if (resumenSprint.optInt("num_victoria_totales", -1) > 0) {
            ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_izq_fila3)).setText(Functions.formatearNumero(resumenSprint.optInt("num_victoria_totales")) + " " + Lang.get("ficha_equipo", "total_ganados"));
            ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_der_fila3)).setText(Functions.formatearNumero(resumenSprint.optInt("ptos_victorias_totales")) + " " + Lang.get("sprints", "puntos"));

            vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila3).setVisibility(View.VISIBLE);
            sumaPuntos += resumenSprint.optInt("ptos_victorias_totales");
            rowsToAnimate.add(R.id.inc_road_ring_resume_ll_fila3);
        } else {
            vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila3).setVisibility(View.GONE);
        }

        ((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_total)).setText("+" + sumaPuntos + " " + Lang.get("sprints", "puntos"));

        // Close order matters. continueResumeAnim goes false before the layer is removed, so any
        // stage still pending finds it false and stops. The screen is then cleared and reloaded
        // from the server.
        vResumen.findViewById(R.id.inc_road_ring_resume_iv_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.setBackEnabled(true);
                continueResumeAnim = false;
                miInterfaz.removeLayerById(R.layout.inc_road_ring_resume);
                clearViews();
                loadData();
            }
        });

        // The animations are posted on vResumen, so they run later, after setLayer below has added
        // the layer, even though they are started first.
        startResumeDialogAnimations(vResumen, rowsToAnimate, ptos_anterior, resumenSprint.optInt("ptos_actual"), resumenSprint.optString("categoria_anterior_ranking"), resumenSprint.optString("categoria_ranking"), resumenSprint.optInt("posicion_ranking"));
        miInterfaz.setLayer(vResumen);
    }

    /**
     * Runs the summary reveal in stages: the chained entry animations, then the green point
     * totals, then the count-up from ptosAnterior to ptosActual, then the rank position and rank
     * icon changes. Each stage starts from the previous stage's callback, and only while
     * continueResumeAnim is true.
     */
    private void startResumeDialogAnimations(final View vResumen, final LinkedList<Integer> rowsToAnimate, final int ptosAnterior, final int ptosActual, final String oldRank, final String newRank, final int newPositionValue) {
        vResumen.post(new Runnable() {
            @Override
            public void run() {
                if (continueResumeAnim) {
                    RelativeLayout rankIconContainer = (RelativeLayout) vResumen.findViewById(R.id.rankIconContainer);
                    FrameLayout pointsResume = (FrameLayout) vResumen.findViewById(R.id.inc_road_ring_resume_ll_points);
                    FrameLayout levelResume = (FrameLayout) vResumen.findViewById(R.id.inc_road_ring_resume_ll_level);
                    View sprintResumeBottomSeparator = vResumen.findViewById(R.id.sprintResumeBottomSeparator);
                    View rewardsTitle = vResumen.findViewById(R.id.inc_road_ring_resume_tv_reward_texto);
                    View rewardsRow1 = vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila1);
                    SimpleAnimation resumeDialogAnimation = new SimpleAnimation();
                    // The rank icon comes in from one icon width to the left while fading in, over
                    // 1000 ms with deceleration. Points and level fade in next, then the separator
                    // and the rewards title.
                    resumeDialogAnimation
                        .newAnimation(rankIconContainer, "translationX", -rankIconContainer.getWidth(), 0).setInterpolatorGeneral(new DecelerateInterpolator()).setDurationDefault(1000).addAnimation("alpha", 0, 1).playWithLast()
                        .newAnimation(pointsResume, "alpha", 0, 1).playAfterLast()
                        .newAnimation(levelResume, "alpha", 0, 1).playWithLast()
                        .newAnimation(sprintResumeBottomSeparator, "alpha", 0, 1).setDuration(500).playAfterLast()
                        .newAnimation(rewardsTitle, "alpha", 0, 1).setDuration(500).playAfterLast();
                    // One slide and one fade per shown row, entering from the right by the first
                    // row's width with a bounce. Hidden rows are never animated.
                    for (Integer rowId : rowsToAnimate) {
                        resumeDialogAnimation
                            .newAnimation(vResumen.findViewById(rowId), "translationX", rewardsRow1.getWidth(), 0).setDuration(500).setInterpolator(new BounceInterpolator()).playAfterLast()
                            .newAnimation(vResumen.findViewById(rowId), "alpha", 0, 1).setDuration(500).playWithLast();
                    }
                    resumeDialogAnimation.addListener(new Runnable() {
                        @Override
                        public void run() {
                            if (continueResumeAnim) {
                                animateGreenPoints(vResumen, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (continueResumeAnim) {
                                            // The field takes the parameter's starting value,
                                            // because animatePoints keeps its count in the field
                                            // across its delayed steps.
                                            RoadToRingFragment.this.ptosAnterior = ptosAnterior;
                                            // 20 ms per point: a rise from 120 to 150 takes 30
                                            // steps, about 600 ms, plus one more step that ends
                                            // the count.
                                            animatePoints((TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_points), 20, ptosActual, new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (continueResumeAnim) {
                                                        animateRankPositionValue(vResumen, newPositionValue);
                                                        animateRankChange(vResumen, oldRank, newRank);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }, false);
                    resumeDialogAnimation.start();
                }
            }
        });
    }

    /**
     * Counts the field ptosAnterior up by one every delay ms and writes each value into v until it
     * reaches ptosActual. It then resets the field to 0 and runs the callback. Example: from 148
     * to 150 with delay 20, v shows 149 after 20 ms and 150 after 40 ms, and the callback runs at
     * 60 ms. A start at or above ptosActual ends on the first step without changing the text.
     */
    private void animatePoints(final TextView v, final int delay, final int ptosActual, final Runnable callbackOnAnimationEnd) {
        // new Handler() binds to the calling thread's Looper, so every step runs on the thread
        // that started the count, and that thread must have a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ptosAnterior >= ptosActual) {
                    ptosAnterior = 0;
                    if(callbackOnAnimationEnd != null)
                        callbackOnAnimationEnd.run();
                } else {
                    ptosAnterior++;
                    v.setText( Functions.formatearNumero(ptosAnterior) );
                    animatePoints(v, delay, ptosActual, callbackOnAnimationEnd);
                }
            }
        }, delay);
    }

    /**
     * Fades the big star in over 500 ms while spinning it one full turn every 15 seconds, repeated
     * without end. Both animations start together.
     */
    private void animateBigStar(View vResumen) {
        final ImageView sprintResumeBigStar = (ImageView) vResumen.findViewById(R.id.sprintResumeBigStar);

        // Keyframes 0, 1, 1 reach full opacity at the midpoint and hold it to the end.
        ValueAnimator alphaAnim = ObjectAnimator.ofFloat(sprintResumeBigStar, "alpha", 0, 1, 1);
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnim.setDuration(500L);

        ValueAnimator rotateAnim = ObjectAnimator.ofFloat(sprintResumeBigStar, "rotation", 0, 360);
        rotateAnim.setDuration(15000L);
        // A null interpolator makes the animator run linearly, so the spin keeps a constant speed
        // across repeats.
        rotateAnim.setInterpolator(null);
        rotateAnim.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnim.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnim, rotateAnim);
        animatorSet.start();
    }

    /**
     * Slides the position text 100 px right while fading it out over 500 ms, writes the new value
     * as a bare number, then slides and fades it back in.
     */
    private void animateRankPositionValue(View vResumen, final int newPositionValue) {
        final TextView positionValue = (TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_level);
        SimpleAnimation positionValueAnim = new SimpleAnimation();
        positionValueAnim
            .newAnimation(positionValue, "translationX", 0, 100).setDurationGeneral(500L).setInterpolatorGeneral(new AccelerateDecelerateInterpolator()).addAnimation("alpha", 1, 0).playWithLast()
            .addListener(new Runnable() {
                @Override
                public void run() {
                    positionValue.setText("" + newPositionValue);
                    SimpleAnimation positionValueReturnAnim = new SimpleAnimation();
                    positionValueReturnAnim
                        .newAnimation(positionValue, "translationX", 100, 0).setInterpolatorGeneral(new AccelerateDecelerateInterpolator()).addAnimation("alpha", 0, 1).playWithLast();
                    positionValueReturnAnim.start();
                }
            }, false);
        positionValueAnim.start();
    }

    /**
     * When the new rank is better, the icon slides 100 px left and fades out, switches to the new
     * rank's image, slides back, and starts the big star. Otherwise the current icon only slides
     * in from the left while fading in, and its image stays the same.
     */
    private void animateRankChange(final View vResumen, final String oldRank, final String newRank) {
        final ImageView rankIcon = (ImageView) vResumen.findViewById(R.id.sprintResumeIcon);

        SimpleAnimation changeRankAnim = new SimpleAnimation();

        if(isNewRankBetterThanOldOne(oldRank, newRank)) {
            changeRankAnim
                    .newAnimation(rankIcon, "translationX", 0, -100).setDurationGeneral(500L).setInterpolatorGeneral(new AccelerateDecelerateInterpolator()).addAnimation("alpha", 1, 0).playWithLast()
                    .addListener(new Runnable() {
                        @Override
                        public void run() {
                            rankIcon.setImageResource(Functions.getResIdDrawable("ff_ranks_" + newRank.replace("+", "p").toLowerCase()));

                            SimpleAnimation showAgainRankAnim = new SimpleAnimation();
                            showAgainRankAnim
                                .newAnimation(rankIcon, "translationX", -100, 0).setDurationGeneral(500L).setInterpolatorGeneral(new AccelerateDecelerateInterpolator()).addAnimation("alpha", 0, 1).playWithLast();
                            showAgainRankAnim.start();

                            if(isNewRankBetterThanOldOne(oldRank, newRank)) {
                                animateBigStar(vResumen);
                            }
                        }
                    }, false);
            }
        else {
            changeRankAnim
                .newAnimation(rankIcon, "translationX", -100, 0).setDurationGeneral(500L).setInterpolatorGeneral(new AccelerateDecelerateInterpolator()).addAnimation("alpha", 0, 1);
        }

        changeRankAnim.start();
    }

    /**
     * Compares positions in rankOrder, where a lower index is better. Old "B" at 3 and new "A+" at
     * 0 give true; equal ranks give false. A rank not found in the list keeps position 0, the same
     * as "A+".
     */
    private boolean isNewRankBetterThanOldOne(String oldRank, String newRank) {
        int oldRankPosition = 0, newRankPosition = 0;

        int i = 0;
        while (i < rankOrder.length) {
            if (rankOrder[i].equals(oldRank)) oldRankPosition = i;

            if (rankOrder[i].equals(newRank)) newRankPosition = i;

            i++;
        }

        return (newRankPosition < oldRankPosition);
    }

    /**
     * Both totals get the same call with 100, 0 and 500. Only the lower one passes the callback,
     * which starts the count-up.
     */
    private void animateGreenPoints(View vResumen, Runnable onAnimationEndCallback) {
        TextView totalPoints = (TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_suma_points);
        TextView bottomTotalPoints = (TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_total);

        // Top points animation
        Animations.translationYWithFadeInFromTo(totalPoints, 100, 0, 500, null, 0);
        // Bottom points animation
        Animations.translationYWithFadeInFromTo(bottomTotalPoints, 100, 0, 500, onAnimationEndCallback, 0);
    }

    /**
     * Takes one second off each round's JSON timer: tiempo_comienzo for rounds with status 1, and
     * countdown for every other status. Values stop at 0, and a missing key reads as 0, so nothing
     * is written for it. Example: countdown 61 becomes 60, and 0 stays 0. rounds must not be null,
     * which the timer tick checks before calling.
     */
    public synchronized void decrementarContadores() {
        for (int i = 0; i < rounds.length(); i++) {
            if (rounds.optJSONObject(i).optInt("status") == 1) {
                int tiempo_comienzo = rounds.optJSONObject(i).optInt("tiempo_comienzo");
                if (tiempo_comienzo > 0) {
                    try {
                        rounds.optJSONObject(i).put("tiempo_comienzo", tiempo_comienzo - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                int tiempoRestante = rounds.optJSONObject(i).optInt("countdown");
                if (tiempoRestante > 0) {
                    try {
                        rounds.optJSONObject(i).put("countdown", tiempoRestante - 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Called on the main thread for each timer tick. Views are only looked up and read here;
     * every setText is posted to the view's own thread. Returns quietly once the view is gone,
     * which covers a tick that lands during teardown.
     */
    public synchronized void updateContadoresUI() {
        if (getView() == null || getView().findViewById(R.id.road_ring_vacio_contenedor) == null) return;

        // The pager is searched only inside the main container, so nothing is redrawn while the
        // rewards or rivals screen has replaced the pages.
        HorizontalPager hp = (HorizontalPager) getView().findViewById(R.id.road_ring_vacio_contenedor).findViewById(R.id.road_ring_hp);
        if (hp != null) {
            for (int i = 0; i < hp.getChildCount(); i++) {
                final View v = hp.getChildAt(i);
                if (v != null) {
                    for (int j = 0; j < rounds.length(); j++) {
                        // Pages are matched to rounds by the id tag set in getItemView. Only
                        // coming-soon, open and playing rounds are redrawn; pages in other states
                        // are left as they are. Each page is checked against every round, so the
                        // work grows with pages times rounds.
                        if ((v.getTag().equals("" + rounds.optJSONObject(j).optInt("id"))) && (rounds.optJSONObject(j).optInt("status") == STATE_COMMING_SOON || rounds.optJSONObject(j).optInt("status") == STATE_OPEN_PLAYING || rounds.optJSONObject(j).optInt("status") == STATE_OPEN)) {
                            final TextView sprintItemDays = (TextView)v.findViewById(R.id.sprintItemDays);
                            final TextView sprintItemHours = (TextView)v.findViewById(R.id.sprintItemHours);
                            final TextView sprintItemMinutes = (TextView)v.findViewById(R.id.sprintItemMinutes);
                            final TextView sprintItemSeconds = (TextView)v.findViewById(R.id.sprintItemSeconds);
                            final TextView sprintItemLiveTime = (TextView)v.findViewById(R.id.sprintItemLiveTime);

                            // The values are copied into finals here, so the posted Runnable
                            // writes this tick's numbers even if rounds changes before it runs.
                            final int tiempo = rounds.optJSONObject(j).optInt("tiempo_comienzo");
                            final int tiempoRestante = rounds.optJSONObject(j).optInt("countdown");

                            // The days field decides whether the page is updated. All five fields
                            // are then set together: the four clock fields take the array from
                            // getLeaderboardFormattedTextFromSecs in order, and the live time
                            // takes getFormattedTextFromSecs of countdown.
                            if( sprintItemDays != null ) {
                                sprintItemDays.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (sprintItemDays != null) {
                                            String[] leaderBoardTextArray = Functions.getLeaderboardFormattedTextFromSecs(tiempo);

                                            sprintItemDays.setText("" + leaderBoardTextArray[0]);
                                            sprintItemHours.setText("" + leaderBoardTextArray[1]);
                                            sprintItemMinutes.setText("" + leaderBoardTextArray[2]);
                                            sprintItemSeconds.setText("" + leaderBoardTextArray[3]);

                                            sprintItemLiveTime.setText(Functions.getFormattedTextFromSecs(tiempoRestante));
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Waits one second after the page is built, then fades the live time in over one second.
     */
    private void fadeInLiveTime(View vRound) {
        final View sprintItemLiveTime = vRound.findViewById(R.id.sprintItemLiveTime);
        sprintItemLiveTime.postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleAnimation timeFadeInAnimation = new SimpleAnimation();
                timeFadeInAnimation.newAnimation(sprintItemLiveTime, "alpha", 0, 1).setDuration(1000).start();
            }
        }, 1000);
    }

    private void startLiveCircleAnimation(View vRound) {
        // The pulse starts on every page, whatever the round's state.
        View sprintItemGreenCircle = vRound.findViewById(R.id.sprintItemGreenCircle);
        // The circle pulses in and out without end.
        new SimpleAnimation()
            .newAnimation(sprintItemGreenCircle, "alpha", 0, 1).setDuration(1000).setRepeatMode(android.animation.ValueAnimator.REVERSE).setRepeatCount(android.animation.ValueAnimator.INFINITE).start();
    }

    /**
     * Applies a typeface from the assets to the four clock digit fields and sets their unit
     * labels. The typeface is loaded again for each coming-soon page built, and miInterfaz must be
     * a MainActivity for the asset lookup to succeed.
     */
    private void loadClock(View clock) {
        Typeface tf = Typeface.createFromAsset(((MainActivity)miInterfaz).getAssets(), "helveticaneueultralight.ttf");
        ((TextView) clock.findViewById(R.id.sprintItemDays)).setTypeface(tf);
        ((TextView) clock.findViewById(R.id.sprintItemHours)).setTypeface(tf);
        ((TextView) clock.findViewById(R.id.sprintItemMinutes)).setTypeface(tf);
        ((TextView) clock.findViewById(R.id.sprintItemSeconds)).setTypeface(tf);

        ((TextView) clock.findViewById(R.id.sprintItemLblDays)).setText(Lang.get("oferta_principiante", "dias"));
        ((TextView) clock.findViewById(R.id.sprintItemLblHours)).setText(Lang.get("oferta_principiante", "horas"));
        ((TextView) clock.findViewById(R.id.sprintItemLblMinutes)).setText(Lang.get("oferta_principiante", "minutos"));
        ((TextView) clock.findViewById(R.id.sprintItemLblSeconds)).setText(Lang.get("oferta_principiante", "segundos"));
    }

    @Override
    public void onDestroyView() {
        // Both the Timer and its task are cancelled before super, so no new tick is scheduled once
        // the view is gone.
        if (t != null) {
            t.cancel();
            t = null;
        }

        if (tt != null) {
            tt.cancel();
            tt = null;
        }

        // Hands checkBackRunnable false and null, the counterpart of the calls in loadRecompensa
        // and loadRivales that install back actions pointing into this fragment's views.
        miInterfaz.checkBackRunnable(false, null);
        super.onDestroyView();
    }
}
