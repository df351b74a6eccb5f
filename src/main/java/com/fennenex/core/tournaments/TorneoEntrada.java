/*
 * Tournament entry screen built from the "torneo" JSON and pack arguments. onActivityCreated
 * parses the arguments, then loadData hides every state-specific area and shows one branch by
 * "estado". In progress shows round progress with continue and abandon buttons. Available shows
 * either a paid-skippable cooldown countdown or a start button. Server actions go through
 * ConnectToServerAsyncTask and, on success, call updateTorneo, which takes torneo from
 * receivedData and reruns loadData. Continue and start both close this fragment and open
 * TorneoInside with the pack arguments.
 */
package com.fennenex.core.tournaments;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.data.Contador;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.BounceBackground;
import com.gameanalytics.android.GameAnalytics;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class TorneoEntrada extends CommonFragment{
	/**
	 * Values of the tournament's "estado" field. loadData branches only on EN_CURSO and
	 * DISPONIBLE, so any other value leaves both action areas hidden.
	 */
	static final int EN_CURSO=0;
	static final int BLOQUEADO=1;
	static final int DISPONIBLE=2;
	JSONObject torneo;
	/**
	 * Static, so the value is shared by every instance. loadData sets it from "tipo" (non-zero
	 * means playoff), and loadDataEnCurso reads it.
	 */
	static boolean isPlayoff = false;
	/**
	 * Stays -1 only when the fragment has no arguments. A Bundle without "id_pack" yields 0
	 * instead.
	 */
	int idPack = -1;
	/**
	 * Created only in the cooldown branch of loadDataDisponible. onDestroyView stops it.
	 */
	Contador contador;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.torneo_entrada, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//datos
		if(getArguments()!=null){
			try {
				// idPack is read before the JSON parse, so it keeps its value even if "torneo"
				// fails to parse.
				idPack = getArguments().getInt("id_pack");
				torneo= new JSONObject(getArguments().getString("torneo"));
			} catch (JSONException e) {
				// On a parse failure torneo stays null, and the data and text loading below is
				// skipped.
				e.printStackTrace();
			}

		}
		if(torneo!=null){
			loadData();
			loadTextos();
		}
		// Runs even without torneo. The click handlers read torneo only when tapped.
		setListeners();
		Functions.setImgField((ImageView) getView().findViewById(R.id.torneos_iv_background_yd), idPack);

        final BounceBackground particlesback = (BounceBackground) getView().findViewById(R.id.torneos_bb_particlesback);
        final BounceBackground particlesfront = (BounceBackground) getView().findViewById(R.id.torneos_bb_particlesfront);
        particlesback.setSpeed(getResources().getDimension(R.dimen._025dp),50);
        particlesfront.setSpeed(getResources().getDimension(R.dimen._025dp),50);
        particlesfront.goToRight();

        // Both particle layers fade in together over 1000 ms.
        new SimpleAnimation().setDurationDefault(1000)
                .newAnimation(particlesfront,"alpha", 0, 1)
                .newAnimation(particlesback,"alpha", 0, 1).playWithLast()
                .start();

	}
	

	/**
	 * Animates the progress image's width to a share of a 260dp bar. With 3 of 10 rounds,
	 * completed is 30 and the target is 30% of the bar's pixel width. The parameters are captured
	 * by the Runnable, so they must stay unassigned.
	 */
	private void loadAnimationTorneoProgressBar(ImageView ivProgreso,int progressActual,int progressTotal){
		// Posting defers the work to the view's message queue, so it runs on the UI thread after
		// the current setup finishes.
		ivProgreso.post(new Runnable() {
			@Override
			public void run() {
				float maxWidthBarra= getResources().getDimension(R.dimen._260dp);
				// The width always animates from 0, so each reload replays the fill from empty.
				int last_completed = 0;
				float completed = progressActual * 100.0f / progressTotal;
				float width_dp = completed * maxWidthBarra / 100;
				new SimpleAnimation().newAnimation(ivProgreso, "width", last_completed, width_dp).setDuration(500).start();
			}
		});
	}


	
	/**
	 * Can run again through updateTorneo, so it must reset every state-dependent view before
	 * showing the current state.
	 */
	public void loadData(){
		//pintamos el layout de entrada
		isPlayoff = torneo.optInt("tipo") != 0;
		((TextView)getView().findViewById(R.id.torneo_entrada_tv_nivel)).setText(torneo.optString("torneo_nivel").toUpperCase());
		((TextView)(getView().findViewById(R.id.torneo_entrada_tv_nombre))).setText("- " + torneo.optString("torneo_cabecera").toUpperCase() + " -");
		((TextView)getView().findViewById(R.id.inc_torneos_pack_tv_nombre_equipo)).setText(torneo.optString("torneo_nombre"));
		// Icon URL: CDN base, the img_cab string, ".icono_torneo_", the tournament id, then
		// ".png".
		ImageDownloader.setImageCache(	
				Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+".icono_torneo_"+torneo.optInt("id")+".png",
				(ImageView)getView().findViewById(R.id.inc_torneos_pack_iv_escudo));
		((ImageView)getView().findViewById(R.id.inc_torneos_pack_iv_star)).setImageResource(Functions.getIdImgCupTorneo(torneo.optInt("trofeo")));
		
		// Hides every state-specific area first. A rerun after the state changes then shows only
		// the new branch's views.
		getView().findViewById(R.id.torneo_entrada_tv_jugar).setVisibility(View.GONE);
		getView().findViewById(R.id.torneo_entrada_ll_botones_jugando).setVisibility(View.GONE);
		getView().findViewById(R.id.torneo_entrada_ll_countdown).setVisibility(View.GONE);
		getView().findViewById(R.id.inc_torneos_pack_iv_reloj_animado).setVisibility(View.GONE);
		getView().findViewById(R.id.torneo_entrada_ll_progreso).setVisibility(View.GONE);
		getView().findViewById(R.id.torneo_entrada_tv_descripcion).setVisibility(View.GONE);
		//en curso?
		if (torneo.optInt("estado") == EN_CURSO) {
			loadDataEnCurso();
		}else //disponible?
			if (torneo.optInt("estado") == DISPONIBLE){
				loadDataDisponible();
			}

		// Replays the entry animation on every loadData call, including reloads from updateTorneo.
		loadAnimationTorneoEntrada();
	}

	/**
	 * Reveals header and content elements one after another. Each starts invisible before scaling
	 * or sliding up 100 px while fading in. The crest background then pulses between scale 1 and
	 * 1.08 forever in reverse mode. Posting on the buttons container delays the chain until queued
	 * layout work has run.
	 */
	private void loadAnimationTorneoEntrada(){
		getView().findViewById(R.id.torneo_entrada_ll_butons).post(new Runnable() {
			public void run() {
				new SimpleAnimation().newAnimation(getView().findViewById(R.id.inc_torneos_pack_iv_escudo), "scaleXY", 0, 1.5f)
						.setVisibilityInitial(View.INVISIBLE)
						.setDuration(332).playAfterLast()
						.addAnimation("scaleXY", 1.5f, 1).playAfterLast()
				.newAnimation(getView().findViewById(R.id.inc_torneos_pack_tv_nombre_equipo),"scaleXY",0,1)
				.setVisibilityInitial(View.INVISIBLE)
				.setDuration(166).playWithLast()
				.newAnimation(getView().findViewById(R.id.inc_torneos_pack_iv_laurel),"scaleXY",0,1)
				.setVisibilityInitial(View.INVISIBLE)
				.setDuration(166).playAfterLast()
				.newAnimation(getView().findViewById(R.id.inc_torneos_pack_iv_escudo_background),"scaleXY",0,1)
				.setVisibilityInitial(View.INVISIBLE)
				.setDuration(166).playAfterLast()
				.addAnimation("scaleXY",1,1.08f).setRepeatCount(ValueAnimator.INFINITE).setRepeatMode(ValueAnimator.REVERSE).setDuration(1000).playAfterLast()
				.newAnimation(getView().findViewById(R.id.torneo_entrada_tv_nivel),"translationY",100,0)
						.setVisibilityInitial(View.INVISIBLE)
						.setDuration(166).playWithLast()
						.addAnimation("alpha",0,1).playWithLast()
				.newAnimation(getView().findViewById(R.id.torneo_entrada_tv_nombre),"translationY",100,0)
						.setVisibilityInitial(View.INVISIBLE)
						.setDuration(166).playAfterLast()
						.addAnimation("alpha",0,1).playWithLast()
				.newAnimation(getView().findViewById(R.id.torneo_entrada_rl_desc_progress),"translationY",100,0)
						.setVisibilityInitial(View.INVISIBLE)
						.setDuration(166).playAfterLast()
						.addAnimation("alpha",0,1).playWithLast()
				.newAnimation(getView().findViewById(R.id.torneo_entrada_ll_clasif_recomp),"translationY",100,0)
						.setVisibilityInitial(View.INVISIBLE)
						.setDuration(166).playAfterLast()
						.addAnimation("alpha",0,1).playWithLast()
				.newAnimation(getView().findViewById(R.id.torneo_entrada_ll_butons),"translationY",100,0)
						.setVisibilityInitial(View.INVISIBLE)
						.setDuration(166).playAfterLast()
						.addAnimation("alpha",0,1).playWithLast()
				.start();
			}
		});
	}

	/**
	 * Available state. A positive "cooldown" shows a countdown with a paid skip; otherwise it
	 * shows the start button. Either way the ranking button is disabled.
	 */
	private void loadDataDisponible(){
		((TextView)getView().findViewById(R.id.torneo_entrada_tv_descripcion)).setText(torneo.optString("tipo_txt").toUpperCase());
		getView().findViewById(R.id.torneo_entrada_tv_descripcion).setVisibility(View.VISIBLE);
		//intenta entrar antes de tiempo
		if(torneo.optInt("cooldown") > 0){
			// Starts the animated clock drawable and shows the shield cost from "coste_cooldown"
			// on the skip button.
			getView().findViewById(R.id.torneo_entrada_ll_countdown).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.torneo_entrada_tv_texto_tiempo)).setText(Lang.get("torneos", "no_inscripcion").toUpperCase());
			((TextView)getView().findViewById(R.id.torneo_entrada_tv_saltar)).setText(Lang.get("comun", "saltar_cuenta_atras"));
			((AnimationDrawable) ((ImageView)getView().findViewById(R.id.inc_torneos_pack_iv_reloj_animado)).getDrawable()).start();
			getView().findViewById(R.id.inc_torneos_pack_iv_reloj_animado).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.torneo_entrada_tv_saltar_escudos)).setText(Functions.formatearNumero(torneo.optInt("coste_cooldown")));

			// When the countdown ends, the callback hops to the UI thread with runOnUiThread. It
			// returns early if the fragment has lost its activity or view, because the countdown
			// can end after the screen is gone.
			contador=new Contador(torneo.optInt("cooldown"), (TextView)getView().findViewById(R.id.torneo_entrada_tv_tiempo), new Runnable() {
				@Override public void run() {
					final Activity activity = getActivity();
					if(activity==null) return;
					activity.runOnUiThread(new Runnable() {
						@Override public void run() {
							if(getView()!=null && getView().findViewById(R.id.torneo_entrada_tv_tiempo)!=null){
								// Only the countdown block is hidden. The start button appears
								// only after a later reload through loadData.
								getView().findViewById(R.id.torneo_entrada_ll_countdown).setVisibility(View.GONE);
							}
						}
					});
			}}, false);
			contador.start();

			// The skip request is sent only if the user's shields cover the cost. Otherwise the
			// no-shields error is shown and nothing is sent.
			getView().findViewById(R.id.skipCountDownBtn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Usuario.getInstance().getEscudos() < torneo.optInt("coste_cooldown"))
						ErrorHandler.loadErrorNoEscudos((MainActivity)miInterfaz);
					else {
						Runnable rCooldown = new Runnable() {
							@Override public void run() {
								// If ErrorManager flags the response, receivedData is rolled back
								// to lastReceivedData. Otherwise an analytics event logs the coins
								// spent, and updateTorneo(null) rebuilds from the current
								// receivedData.
								if(ErrorManager.getInstance().check(receivedData)){
									receivedData=lastReceivedData;										
								}else{
									if(Config.config_gameanalytics_abierto){GameAnalytics.newDesignEvent("CoinsGastadas:ComprarCooldown", torneo.optInt("coste_cooldown"), ""+torneo.optInt("id"), 0, 0, 0);}
									updateTorneo(null);							
								}
							}
						};
						ConnectToServerAsyncTask cooldownAT = new ConnectToServerAsyncTask();
						// Asks "torneos.php" to clear the cooldown for this tournament id.
						// rCooldown handles the reply.
						cooldownAT.execute(new Connect_Holder("torneos.php", "op=eliminar_cooldown&id_torneo="+torneo.optInt("id"), 2, null,rCooldown));
					}
				}
			});
		}else{
			getView().findViewById(R.id.torneo_entrada_tv_jugar).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.torneo_entrada_tv_jugar)).setText(Lang.get("torneos", "comenzar_torneo"));

			getView().findViewById(R.id.torneo_entrada_tv_jugar).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes this fragment before opening TorneoInside. The pack values are copied
					// from this fragment's own arguments, and a missing key yields 0.
					miInterfaz.finishFragment();
		    		TorneoInside tm=new TorneoInside();
		    		Bundle b=new Bundle();
		    		b.putInt("id_torneo", torneo.optInt("id"));
		    		b.putInt("id_pack", getArguments().getInt("id_pack"));
		    		b.putInt("conferencia_pack", getArguments().getInt("conferencia_pack"));
		    		b.putInt("ultimo_pack", getArguments().getInt("ultimo_pack"));
		    		tm.setArguments(b);
		    		miInterfaz.cambiarDeFragment(tm);
				}
		    });
		}
		// The ranking button is disabled while the tournament is only available. loadDataEnCurso
		// enables it again.
		getView().findViewById(R.id.torneo_entrada_tv_clasificacion).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disabled));
		getView().findViewById(R.id.torneo_entrada_tv_clasificacion).setEnabled(false);
	}
	/**
	 * In-progress state. It shows the round text, the progress bar (hidden for playoffs), continue
	 * and abandon buttons, and enables the ranking button.
	 */
	private void loadDataEnCurso(){
		getView().findViewById(R.id.torneo_entrada_ll_botones_jugando).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.torneo_entrada_ll_progreso).setVisibility(View.VISIBLE);
		if(isPlayoff)
			getView().findViewById(R.id.torneo_entrada_rl_progreso_barra).setVisibility(View.GONE);

		// Positive round numbers are league rounds and replace the knockout label. For example,
		// round 3 of 10 puts "3" in place of "$$$" in "jornada_de", then appends " 10". Zero or an
		// unmapped negative code leaves an empty label.
		String text=getReferenciaElim(torneo.optInt("jornada_actual"));
		int jornadaActual = torneo.optInt("jornada_actual");
		int totalJornadas = torneo.optInt("total_jornadas");
		if(jornadaActual > 0){
			//Liga
			text=Lang.get("comun", "jornada_de").replace("$$$", (""+jornadaActual) ) + " " + totalJornadas;
		}
		((TextView)getView().findViewById(R.id.torneo_entrada_tv_jornada)).setText(text.toUpperCase());

		// Animated even for playoffs, where the bar's container was just hidden.
		loadAnimationTorneoProgressBar((ImageView)getView().findViewById(R.id.torneo_entrada_iv_progreso), jornadaActual, totalJornadas);
		
		((TextView)getView().findViewById(R.id.torneo_entrada_tv_abandonar)).setText(Lang.get("comun", "abandonar"));
		((TextView)getView().findViewById(R.id.torneo_entrada_tv_continuar)).setText(Lang.get("comun", "continuar"));
		
		getView().findViewById(R.id.torneo_entrada_tv_continuar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same handover as the start button: finish this fragment, then open TorneoInside
				// with the id and pack arguments.
				miInterfaz.finishFragment();
				TorneoInside tm=new TorneoInside();
				Bundle b=new Bundle();
				b.putInt("id_torneo", torneo.optInt("id"));
				b.putInt("id_pack", getArguments().getInt("id_pack"));
				b.putInt("conferencia_pack", getArguments().getInt("conferencia_pack"));
				b.putInt("ultimo_pack", getArguments().getInt("ultimo_pack"));
				tm.setArguments(b);
				miInterfaz.cambiarDeFragment(tm);
			}
		});
		
		getView().findViewById(R.id.torneo_entrada_tv_abandonar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadConfirmacionAbandonarTorneo(torneo.optInt("id"));
			}
		});
		getView().findViewById(R.id.torneo_entrada_tv_clasificacion).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enabled));
		getView().findViewById(R.id.torneo_entrada_tv_clasificacion).setEnabled(true);
	}
    
    /**
     * Maps negative round codes to knockout stage names: -7 is the round of 32 and -3 the final.
     * Any other value returns an empty string.
     */
    private String getReferenciaElim(int jornada){
    	String txt="";
		switch(jornada){
		case -7:txt=Lang.get("torneos", "dieciseisavos_final"); break;
		case -6:txt=Lang.get("torneos", "octavos_final"); break;
		case -5:txt=Lang.get("torneos", "cuartos_final"); break;
		case -4:txt=Lang.get("torneos", "semifinal"); break;
		case -3:txt=Lang.get("torneos", "final"); break;
		}
		return txt;
    }
	
	/**
	 * Shows a confirm dialog. Both buttons first remove the alert layer. Confirming sends
	 * "abandonar_torneo" for id_torneo and, if ErrorManager finds no error, reloads through
	 * updateTorneo(null).
	 */
	private void loadConfirmacionAbandonarTorneo(final int id_torneo){
		View v=Dialogs.createViewConfirm(getActivity(), "", Lang.get("torneos", "txt_abandonar_torneo"),  0,Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, new OnClickListener() {
			public void onClick(View v) {
				miInterfaz.removeLayerById(R.layout.inc_alerta);
				Runnable rAbandonar=new Runnable() {
					public void run() {
						if(!ErrorManager.getInstance().check(receivedData))
							updateTorneo(null);
					}
				};
				ConnectToServerAsyncTask abandonarAT = new ConnectToServerAsyncTask();
				abandonarAT.execute(new Connect_Holder("torneos.php", "op=abandonar_torneo&id_torneo="+id_torneo, 2, null,rAbandonar));
			}
		}, 
		new OnClickListener() {
			public void onClick(View v){
				miInterfaz.removeLayerById(R.layout.inc_alerta);
			}
		});
		miInterfaz.setLayer(v);
	}
	
	/**
	 * Without a view the fragment just closes. A non-null rd replaces receivedData, and null keeps
	 * the current data. Nothing changes unless "datos.torneo" is present.
	 */
	public void updateTorneo(JSONObject rd){
		if(getView()==null)
			miInterfaz.finishFragment();
		else{
			if(rd!=null)receivedData=rd;
			if(receivedData!=null && receivedData.optJSONObject("datos")!=null && receivedData.optJSONObject("datos").optJSONObject("torneo")!=null){
				torneo=receivedData.optJSONObject("datos").optJSONObject("torneo");
				//fin?
				if((torneo.optInt("jornada_actual") > torneo.optInt("total_jornadas") && torneo.optInt("tipo") == 0) || (torneo.optInt("jornada_actual") == -10 && torneo.optInt("tipo") == 1))
					miInterfaz.finishFragment();			
				loadData();
				updateHeader(false);
			}
		}
	}
	
	private void loadTextos(){
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "torneos"));
		((TextView)getView().findViewById(R.id.torneo_entrada_tv_clasificacion)).setText(Lang.get("comun", "clasificacion"));
		((TextView)getView().findViewById(R.id.torneo_entrada_tv_recompensa)).setText(Lang.get("torneos", "recompensa").toUpperCase());
	}

	/**
	 * Both handlers read the torneo field when clicked, so they use the latest data set by
	 * updateTorneo.
	 */
	private void setListeners(){
		getView().findViewById(R.id.torneo_entrada_tv_recompensa).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TorneoReward.showAvailable(torneo,TorneoEntrada.this);
			}
		});

		getView().findViewById(R.id.torneo_entrada_tv_clasificacion).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				TorneosRanking.getInstance().show(torneo, miInterfaz);
				
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Stops the countdown so it does not keep running against a destroyed view. contador is
		// null unless a cooldown was shown.
		if(contador!=null) contador.stop();
		super.onDestroyView();
	}

}
