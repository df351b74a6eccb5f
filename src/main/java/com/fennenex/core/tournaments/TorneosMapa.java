/*
 * Shows one tournament pack as an animated map: it requests the pack's tournaments from the
 * server, then fills in each tournament slot and the road pieces between the slots.
 * onActivityCreated reads the arguments, sets the header and calls loadData. The server callback
 * either jumps straight into one tournament or runs loadEsquina, loadTorneos and the entry
 * animation. A tournament that is not locked opens TorneoEntrada when tapped. Before switching
 * fragments, its icon drawables are released. When Facebook friends are available, their avatars
 * are stacked on the slot of the tournament each friend is playing, and with two or more friends
 * the stack can be fanned open and closed.
 */
package com.fennenex.core.tournaments;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.CollapsableAnimationTypes;
import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.MainActivity;
import com.fennenex.core.myaccount.ConnectWithFacebook;
import com.fennenex.data.AmigoFB;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.FacebookSocialAvatar;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorneosMapa extends CommonFragment{

    /**
     * Argument key. When true, the map is skipped and the tournament at index ID_TORNEO is opened
     * as soon as the data arrives.
     */
    public static final String SALTAR_MAPA = "saltar_mapa";
    public static final String ID_TORNEO = "id_torneo";

    /**
     * A tournament whose "estado" equals this value is drawn locked: it gets the blocked icon and
     * the off road piece, and it has no click handler.
     */
    private final int STATE_LOCKED = 1;

    /**
     * The "torneos" array from the server response. It stays null until loadData's callback
     * succeeds, and most of the methods below depend on it.
     */
    private JSONArray torneos = null;
    /**
     * Read from the "ultimo_pack" argument and passed on unchanged to TorneoEntrada.
     */
    private int ultimo_torneo = 0;
    private int id_pack;
    /**
     * Used as an index into torneos, not as a tournament id, when saltarMapa opens a tournament
     * directly.
     */
    private int id_torneo = -1;
    private int conferenciaPack = -1;
    private int mundo = 0;
    private boolean saltarMapa = false;
    /**
     * Reassigned for every tournament that gets an avatar toggle, so they end up holding only the
     * last tournament's pair; the click handlers themselves use their own local array.
     */
    private OnClickListener unCollapseListener, collapseListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.torneos_mapa, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The whole road stays hidden until loadAnimationTorneosMap has set every item's initial
        // invisible state, so nothing flashes at its final position first.
        getView().findViewById(R.id.torneos_mapa_rl_road).setVisibility(View.INVISIBLE);
        if(getArguments() != null){
            // Arguments that are missing read as false, -1 or 0. Because ultimo_torneo defaults to
            // 0, the ultimo_torneo query parameter is still sent.
            saltarMapa = getArguments().getBoolean(SALTAR_MAPA,false);
            id_torneo = getArguments().getInt(ID_TORNEO,-1);
            id_pack = getArguments().getInt("id_pack");
            conferenciaPack = getArguments().getInt("conferencia_pack");
            ultimo_torneo = getArguments().getInt("ultimo_pack");
            mundo = getArguments().getInt("mundo");
        }
        loadTextos();
        loadData();
    }

    public void loadData(){
        Runnable rData = new Runnable() {
            @Override
            public void run() {
                // The callback does nothing on a server error or when datos.torneos is missing, so
                // the road stays invisible.
                if(!ErrorManager.getInstance().check(receivedData)){
                    if(receivedData.optJSONObject("datos")!=null && receivedData.optJSONObject("datos").optJSONArray("torneos")!=null){
                        torneos = receivedData.optJSONObject("datos").optJSONArray("torneos");
                        if (saltarMapa){
                            // The flag is cleared so that a later loadData on this instance shows
                            // the map instead of jumping again.
                            saltarMapa = false;
                            liberarMemoriaDrawables();
                            TorneoEntrada te = new TorneoEntrada();
                            Bundle b = new Bundle();
                            b.putInt("id_pack",id_pack);
                            b.putInt("conferencia_pack", conferenciaPack);
                            b.putInt("ultimo_pack", ultimo_torneo);
                            // optJSONObject returns null for an index out of range, and toString
                            // then throws, so id_torneo must be a valid position in the array.
                            b.putString("torneo",torneos.optJSONObject(id_torneo).toString());
                            te.setArguments(b);
                            // The map fragment is finished first and then replaced, and the Bundle
                            // carries the same keys as the tap handler in updateTorneo.
                            miInterfaz.finishFragment();
                            miInterfaz.cambiarDeFragment(te);
                        } else {
                            // Posting to the view's queue runs the view updates on the UI thread
                            // after any pending layout pass.
                            getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    loadEsquina();
                                    loadTorneos();
                                }
                            });
                        }
                    }
                }
            }
        };
        ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();
        // For example, id_pack 3 and ultimo_torneo 2 send
        // "op=dame_datos&id_pack=3&ultimo_torneo=2". A negative ultimo_torneo leaves the parameter
        // out.
        dataAT.execute(new Connect_Holder("torneos.php", "op=dame_datos&id_pack=" + id_pack + (ultimo_torneo >= 0? "&ultimo_torneo=" + ultimo_torneo : ""), 2, null, rData));
    }

    private void loadEsquina(){
        // The corner image is built per pack from the CDN base. The header name is always taken
        // from the first tournament's "torneo_cabecera".
        ImageDownloader.setImageCache(Config.config_cdn_base_url + "mobile.torneos_packs.esquina_" + id_pack + ".png", (ImageView)getView().findViewById(R.id.torneos_mapa_iv_mapa_esquina));
        ((TextView)getView().findViewById(R.id.torneos_mapa_tv_nombre)).setText(torneos.optJSONObject(0).optString("torneo_cabecera"));
    }

    /**
     * Child i of the map layout is paired with tournament i, so the layout needs at least as many
     * slot children as the array has entries.
     */
    private void loadTorneos(){
        RelativeLayout rlTorneos = (RelativeLayout) getView().findViewById(R.id.torneos_mapa_rl_mapa);
        RelativeLayout rlCaminos = (RelativeLayout) getView().findViewById(R.id.torneos_mapa_rl_mapa_camino);
        for(int i=0; i<torneos.length(); i++){
            RelativeLayout rlTorneo = (RelativeLayout) rlTorneos.getChildAt(i);
            JSONObject t = torneos.optJSONObject(i);
            boolean locked = (t.optInt("estado") == STATE_LOCKED);
            if(locked){
            }
            // The slot number passed on is 1-based, to match the friend's current tournament in
            // socialFriendPlayingThisTournament.
            updateTorneo(rlTorneo, t, i+1);
            // Road piece i-1 joins slot i-1 to slot i, and its on or off look follows the
            // destination tournament i. The first tournament has no road leading into it.
            if (i> 0)
                updateCamino(rlCaminos, i-1, t);
        }
        loadAnimationTorneosMap();
        Functions.setImgField ( (ImageView) getView().findViewById(R.id.torneos_iv_background_yd), id_pack);
    }

    private void loadAnimationTorneosMap() {
        final RelativeLayout rlTorneos = (RelativeLayout) getView().findViewById(R.id.torneos_mapa_rl_mapa);
        // The setup is posted so that it runs after the slots have been filled and laid out.
        rlTorneos.post(new Runnable() {
            @Override
            public void run() {
                // The corner image slides in from 100dp to the left and finishes at its layout
                // position.
                SimpleAnimation simpleAnimation = new SimpleAnimation().newAnimation(
                        getView().findViewById(R.id.torneos_mapa_iv_mapa_esquina), "translationX", -getResources().getDimension(R.dimen._100dp), 0)
                        .setVisibilityInitial(View.INVISIBLE);

                int heightScreen = Functions.getScreenDimensions(rlTorneos.getContext())[1];
                // numItems keeps counting across both loops, so the road pieces start fading in
                // only after every slot has begun its entry.
                int duration = 250, delay = 166, numItems = 0;

                for (int k=0; k < rlTorneos.getChildCount(); k++){
                    numItems++;
                    final RelativeLayout rlTorneo = (RelativeLayout) rlTorneos.getChildAt(k);

                    // Each slot rises from one screen height below, with its start staggered by
                    // 166 ms times its 1-based position.
                    simpleAnimation.newAnimation(rlTorneo, "translationY", heightScreen, 0)
                            .setVisibilityInitial(View.INVISIBLE)
                            .setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
                            .setDuration(duration)
                            .setStartDelay(delay*numItems);

                    ImageView ivBack = (ImageView) rlTorneo.findViewById(R.id.item_torneo_mapa_iv_icono_back);
                    // The hexagon back pops in from zero scale at 250 ms times (position + 1).
                    // With three slots, the slots start at 166, 332 and 498 ms and their backs at
                    // 500, 750 and 1000 ms.
                    simpleAnimation.newAnimation(ivBack, "scaleXY", 0 , 1)
                            .setVisibilityInitial(View.INVISIBLE)
                            .setDuration(duration)
                            .setStartDelay(duration*(numItems+1));

                    // Only tournaments with a trophy get the star animation: it shrinks from four
                    // times its size, 300 ms after that slot's back. This indexes torneos by the
                    // child position k.
                    if(torneos.optJSONObject(k).optInt("trofeo")>0){
                        View star = rlTorneo.findViewById(R.id.item_torneo_mapa_iv_star);
                        simpleAnimation.newAnimation(star, "scaleXY", 4 , 1)
                                .setVisibilityInitial(View.INVISIBLE)
                                .setDuration(duration)
                                .setStartDelay(duration*(numItems+1)+300);
                    }
                }

                RelativeLayout rlCaminos = (RelativeLayout) getView().findViewById(R.id.torneos_mapa_rl_mapa_camino);
                // With three slots, numItems reaches 4 here, so the first road piece starts at 664
                // ms and the next at 830 ms, each fading over 500 ms.
                for (int k=0; k < rlCaminos.getChildCount(); k++) {
                    numItems++;
                    View view = rlCaminos.getChildAt(k);
                    simpleAnimation.newAnimation(view, "alpha", 0, 1)
                            .setVisibilityInitial(View.INVISIBLE)
                            .setDuration(500)
                            .setStartDelay(delay * numItems);
                }

                getView().findViewById(R.id.torneos_mapa_rl_road).setVisibility(View.VISIBLE);
                // All the animations queued on this one SimpleAnimation are started together, each
                // with its own delay.
                simpleAnimation.start();
            }
        });
    }

    /**
     * The off look maps position 1 to road2 and 2 to road3, and any other position to road1. The
     * on look maps 0, 1 and 2 to road1, road2 and road3, and any other position to road1. The
     * conferencia argument does not affect the result.
     */
    private int getIconCamino(int posCamino, int conferencia, boolean blocked){
        int icon = R.drawable.ff_tournaments_onboardingprocess_road1_off;
        if(blocked){
            switch (posCamino){
                case 1: icon = R.drawable.ff_tournaments_onboardingprocess_road2_off; break;
                case 2: icon = R.drawable.ff_tournaments_onboardingprocess_road3_off; break;
            }
        }else{
            switch (posCamino){
                case 0: icon = R.drawable.ff_tournaments_onboardingprocess_road1_on; break;
                case 1: icon = R.drawable.ff_tournaments_onboardingprocess_road2_on; break;
                case 2: icon = R.drawable.ff_tournaments_onboardingprocess_road3_on; break;
                default: icon = R.drawable.ff_tournaments_onboardingprocess_road1_on; break;
            }
        }
        return icon;
    }

    private void updateCamino(RelativeLayout rlCaminos, int posCamino, JSONObject t){
        boolean locked = (t.optInt("estado") == STATE_LOCKED);
        ImageView ivCamino = (ImageView) rlCaminos.getChildAt(posCamino);
        ivCamino.setImageResource(getIconCamino(posCamino, t.optInt("conferencia"), locked));
    }

    //Update cada Torneo
    private void updateTorneo(RelativeLayout rlTorneos, final JSONObject t, final int numTorneoForCurrentPack){
        // The cabecera string resource is the common URL prefix for the icon and hexagon images.
        String url =  Config.config_cdn_base_url + getResources().getString(R.string.img_cab);
        boolean locked = t.optInt("estado") == STATE_LOCKED;
        // For example, a locked tournament with id 7 loads
        // "<prefix>.icono_torneo_7_mini_bloqued.png"; an unlocked one drops "_bloqued".
        String urlImagenTorneo = url + ".icono_torneo_"+ t.optInt("id") +"_mini"+(locked? "_bloqued":"")+".png";

        ImageDownloader.setImageCache(urlImagenTorneo, (ImageView) rlTorneos.findViewById(R.id.item_torneo_mapa_iv_icono));
        // Only unlocked tournaments get the pack hexagon, lose the lock overlay, become tappable
        // and pulse. Locked ones keep whatever their layout shows.
        if(!locked){
            ImageView background = (ImageView) rlTorneos.findViewById(R.id.item_torneo_mapa_iv_icono_back);
            String urlBackTorneo = url + ".tournaments_onboardingprocess_hexagon_" + id_pack + ".png";
            ImageDownloader.setImageCache(urlBackTorneo, background);

            rlTorneos.findViewById(R.id.item_torneo_mapa_iv_block).setVisibility(View.GONE);
            rlTorneos.findViewById(R.id.item_torneo_mapa_iv_icono).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Icon drawables are released before this fragment is replaced by the
                    // tournament entry screen.
                    liberarMemoriaDrawables();
                    TorneoEntrada te = new TorneoEntrada();
                    Bundle b = new Bundle();
                    b.putInt("id_pack",id_pack);
                    b.putInt("conferencia_pack", conferenciaPack);
                    b.putInt("ultimo_pack", ultimo_torneo);
                    b.putString("torneo",t.toString());
                    te.setArguments(b);
                    miInterfaz.finishFragment();
                    miInterfaz.cambiarDeFragment(te);
                }
            });

            background.startAnimation(AnimationUtils.loadAnimation(rlTorneos.getContext(), R.anim.pulse));
        }
        // A positive cooldown shows the clock and starts its frame animation. The cast needs the
        // clock image's drawable to be an AnimationDrawable.
        if(t.optInt("cooldown") > 0){
            rlTorneos.findViewById(R.id.item_torneo_mapa_rl_reloj).setVisibility(View.VISIBLE);
            ((AnimationDrawable)((ImageView) rlTorneos.findViewById(R.id.item_torneo_mapa_iv_reloj)).getDrawable()).start();
            ((ImageView) rlTorneos.findViewById(R.id.item_torneo_mapa_iv_reloj_back)).setColorFilter(Color.WHITE);
        }else
            rlTorneos.findViewById(R.id.item_torneo_mapa_rl_reloj).setVisibility(View.GONE);

        ImageView star = ((ImageView) rlTorneos.findViewById(R.id.item_torneo_mapa_iv_star));
        // The trophy value picks the cup image. INVISIBLE, unlike GONE, keeps the star's space in
        // the slot layout.
        if(t.optInt("trofeo")>0){
            star.setVisibility(View.VISIBLE);
            star.setImageResource(Functions.getIdImgCupTorneo(t.optInt("trofeo")));
        } else
            star.setVisibility(View.INVISIBLE);

        loadSocialAvatarsForThisTournament(rlTorneos, numTorneoForCurrentPack);

    }

    private void loadSocialAvatarsForThisTournament(RelativeLayout rlTorneos, int numTorneoForCurrentPack) {
        // Avatars are only added when Facebook is enabled and a friend list has been loaded;
        // otherwise the container keeps its layout visibility.
        if(MainActivity.facebookEnabled && ConnectWithFacebook.getInstance().getFriends()!=null) {
            final FrameLayout socialAvatarContainer = (FrameLayout) rlTorneos.findViewById(R.id.socialAvatarContainer);
            socialAvatarContainer.setVisibility(View.VISIBLE);

            // This pixel size is used both for the avatar view and for the requested picture width
            // and height.
            final int avatarWidthAndHeight = (int)getResources().getDimension(R.dimen._30dp);


            //Load social avatars for this tournament
            int friendsPlayingThisTournament = 0;
            for (AmigoFB amigo: ConnectWithFacebook.getInstance().getFriends()){

                if (socialFriendPlayingThisTournament(amigo,numTorneoForCurrentPack)){
                    friendsPlayingThisTournament++;
                    FacebookSocialAvatar friendAvatar = new FacebookSocialAvatar(getActivity());
                    FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(avatarWidthAndHeight,avatarWidthAndHeight);
                    int avatarTopMargin = 0;
                    // Each new avatar sits 5dp lower than the one before, because the offset grows
                    // with the number of children already present. The third avatar, for example,
                    // gets a 10dp top margin.
                    for(int i=0; i<socialAvatarContainer.getChildCount(); i++)
                        avatarTopMargin += getResources().getDimension(R.dimen._5dp);

                    avatarParams.setMargins(0,avatarTopMargin,0,0);
                    socialAvatarContainer.addView(friendAvatar, avatarParams);

                    String url = "https://graph.facebook.com/"+amigo.getFb_id()+"/picture?width="+avatarWidthAndHeight+"&height="+avatarWidthAndHeight;
                    ImageDownloader.setImageCache(url, friendAvatar);
                    friendAvatar.setBorderWidth(getResources().getDimensionPixelSize(R.dimen._05dp));
                    friendAvatar.setShadow(2.5f,1f);

                }

            }

            // The expand and collapse toggle is only set up for two or more friends. The two
            // listeners hand the click over to each other through this tournament's own pair.
            if (friendsPlayingThisTournament>1){

                // The array is created before the listeners so that each one can refer to the
                // other, which has not been built yet at that point.
                final OnClickListener[] toggleListeners = new OnClickListener[2];
                unCollapseListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playCollapsableAnimation(socialAvatarContainer,
                                getResources().getDimensionPixelSize(R.dimen._30dp), CollapsableAnimationTypes.UNCOLLAPSE);

                        //Cambiamos el OnClickListener
                        socialAvatarContainer.setOnClickListener(toggleListeners[1]);
                    }
                };

                collapseListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playCollapsableAnimation(socialAvatarContainer,
                                getResources().getDimensionPixelSize(R.dimen._30dp), CollapsableAnimationTypes.COLLAPSE);

                        //Cambiamos el OnClickListener
                        socialAvatarContainer.setOnClickListener(toggleListeners[0]);
                    }
                };
                toggleListeners[0] = unCollapseListener;
                toggleListeners[1] = collapseListener;

                socialAvatarContainer.setOnClickListener(unCollapseListener);

            }

        }
    }


    /**
     * Avatars in the first half of the stack, position z+1 <= count/2, move up, and the rest move
     * down, each step adding half an avatar height. With 4 avatars of 60 px, the UNCOLLAPSE end
     * offsets are -30, -60, +30 and +60. With 3 avatars, count/2 is 1, so they end at -30, +30 and
     * +60. COLLAPSE runs from those same offsets back to 0.
     */
    private void playCollapsableAnimation(FrameLayout socialAvatarContainer, int avatarWidthAndHeight, CollapsableAnimationTypes collapsableAnimationType) {

        // These are separate 1-based step counters for the upward and the downward groups.
        int usersOverHalf = 1;
        int usersUnderHalf = 1;
        for (int z = 0; z<socialAvatarContainer.getChildCount(); z++) {

            SimpleAnimation collapsableAnimation = null;
            FacebookSocialAvatar avatar = (FacebookSocialAvatar)
                    socialAvatarContainer.getChildAt(z);

            if (collapsableAnimationType == CollapsableAnimationTypes.UNCOLLAPSE) {
                if (z+1 <= socialAvatarContainer.getChildCount()/2) {

                    collapsableAnimation = new SimpleAnimation()
                            .newAnimation(avatar, "translationY", 0, -avatarWidthAndHeight*usersUnderHalf/2)
                            .setVisibilityInitial(View.VISIBLE)
                            .setDuration(300)
                            .setInterpolator(new DecelerateInterpolator())
                            .playWithLast();

                    usersUnderHalf++;
                }else{
                    collapsableAnimation = new SimpleAnimation()
                            .newAnimation(avatar, "translationY", 0, avatarWidthAndHeight*usersOverHalf/2)
                            .setVisibilityInitial(View.VISIBLE)
                            .setDuration(300)
                            .setInterpolator(new DecelerateInterpolator())
                            .playWithLast();

                    usersOverHalf++;
                }
            }else{
                if (z+1 <= socialAvatarContainer.getChildCount()/2) {
                    collapsableAnimation = new SimpleAnimation()
                            .newAnimation(avatar, "translationY", -avatarWidthAndHeight*usersUnderHalf/2,0)
                            .setVisibilityInitial(View.VISIBLE)
                            .setDuration(300)
                            .setInterpolator(new DecelerateInterpolator())
                            .playWithLast();

                    usersUnderHalf++;
                }else{
                    collapsableAnimation = new SimpleAnimation()
                            .newAnimation(avatar, "translationY", avatarWidthAndHeight*usersOverHalf/2,0)
                            .setVisibilityInitial(View.VISIBLE)
                            .setDuration(300)
                            .setInterpolator(new DecelerateInterpolator())
                            .playWithLast();

                    usersOverHalf++;

                }
            }

            // Each avatar has its own SimpleAnimation that starts at once, so all avatars move
            // together over 300 ms.
            collapsableAnimation.start();

        }
    }

    /**
     * numTorneo is the 1-based slot number. Integer.parseInt throws NumberFormatException if the
     * friend's pack number is not a plain integer.
     */
    private boolean socialFriendPlayingThisTournament(AmigoFB amigo, int numTorneo) {

        return Integer.parseInt(amigo.getPackNumber()) == id_pack && amigo.getCurrentTournament() == numTorneo;

    }

    private void loadTextos(){
        ((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "torneos"));
    }

    /**
     * Called from onDestroyView so the drawables under the content root are unbound while the view
     * hierarchy still exists.
     */
    private void removeView(){
        LiberarMemoria.unbindDrawablesSingle(getView().findViewById(R.id.torneos_mapa_rl_content));
    }

    /**
     * Clears each slot's icon drawable. It indexes slots by tournament position, so it needs
     * torneos to be loaded.
     */
    private void liberarMemoriaDrawables() {
        RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.torneos_mapa_rl_mapa);
        for(int i=0; i<torneos.length(); i++){
            RelativeLayout ll = (RelativeLayout) rl.getChildAt(i);
            ((ImageView)ll.findViewById(R.id.item_torneo_mapa_iv_icono)).setImageDrawable(null);
            ((ImageView)ll.findViewById(R.id.item_torneo_mapa_iv_icono)).setImageDrawable(null);
        }
    }

    @Override
    public void onDestroyView() {
        // The drawables are unbound before super.onDestroyView, while getView still returns the
        // hierarchy.
        removeView();
        super.onDestroyView();
    }

}
