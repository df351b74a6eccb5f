/*
 * Horizontal pager that shows the user's starting roster as a row of pages and then steps through
 * them automatically. initContentLoad rebuilds the content from Usuario's roster: a page for the
 * quarterback, one per position group, one for the kicker, then a budget page and a coins page; it
 * leaves touch disabled. showAnimation then moves to the next page every two seconds and turns
 * touch back on before running its callback, so it is meant to follow initContentLoad. Shine
 * animations started on single-player pages are kept in shineAnims so a reload can stop them.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class AlineacionInicialView extends HorizontalPager
{
	/**
	 * Six slot containers in item_alta_02; player i of a group goes into slot i.
	 */
	private static final int[] ll_ids=
		{
			R.id.item_alta_02_ll_hijo_00, R.id.item_alta_02_ll_hijo_01, R.id.item_alta_02_ll_hijo_02,
			R.id.item_alta_02_ll_hijo_03, R.id.item_alta_02_ll_hijo_04, R.id.item_alta_02_ll_hijo_05
    	};
	    	
	/**
	 * The shine animators repeat forever, so they are kept here to be cancelled when the pages are
	 * rebuilt.
	 */
	private final List<AnimatorSet> shineAnims = new ArrayList<AnimatorSet>();

	public AlineacionInicialView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public AlineacionInicialView(Context context)
	{
		super(context);
	}
	
	public void showAnimation(final Runnable onEnd)
	{
		// Jumps to the first page before the chain starts.
		setCurrentScreen(0, true);
		showAnim(0, onEnd).run();
	}
	
	private Runnable showAnim(final int index, final Runnable onEnd)
	{
		return new Runnable()
		{
			public void run()
			{
				// Each step shows page index and, while index is below the child count, posts the
				// next step 2000 ms later. With nine children, index runs from 0 to 9, and the
				// step at 9 re-enables touch and runs onEnd about 18 seconds after the call.
				setCurrentScreen(index, true);
				
				if(index < getChildCount())
				{
					Handler handler = new Handler();
					handler.postDelayed(showAnim(index+1, onEnd), 2000);
				}
				else
				{
					setTouchable(true);
					onEnd.run();
				}
			}
		};
	}
	
	public void initContentLoad(Runnable onEnd)
    {
        setPointsColorFilter(Functions.getColorPrincipalTeam(), Color.parseColor("#dddddd"));
        
        setFadingEdgeLength(60);
        
    	// Stopping and dropping the earlier shine animators and views first lets initContentLoad
    	// run again without stacking pages or leaving animators running on removed views.
    	for(AnimatorSet a : shineAnims) a.cancel();
    	shineAnims.clear();
    	removeAllViews();
    	setItemDivider(1);
    	
    	setClipChildren(false);
    	
    	setCurrentScreen(0, false);
    	
		ArrayList<Jugador> offensiveline		= new ArrayList<Jugador>();
		ArrayList<Jugador> back_receivers		= new ArrayList<Jugador>();
		ArrayList<Jugador> defensiveline		= new ArrayList<Jugador>();
		ArrayList<Jugador> linebackers			= new ArrayList<Jugador>();
		ArrayList<Jugador> defensiveb			= new ArrayList<Jugador>();
		Jugador qb								= null;
    	Jugador kicker							= null;
    	    	
    	// Players are sorted into buckets by position code; for the single positions (1 and 7),
    	// the last matching player wins.
    	List<Jugador> players = Usuario.getInstance().getListaPlantilla();
    	
    	// 1 QB, 2 OL, 3 BR, 4 DL, 5 LB, 6 DB, 7 K
    	for(Jugador j : players)
    	{
			if(j.getPosicion()==1)
				qb = j;
			else if(j.getPosicion()==7)
				kicker = j;
			else if(j.getPosicion()==2)
				offensiveline.add(j);
			else if(j.getPosicion()==4)
				defensiveline.add(j);
			else if(j.getPosicion()==6)
				defensiveb.add(j);
			else if(j.getPosicion()==3)
				back_receivers.add(j);
			else if(j.getPosicion()==5)
				linebackers.add(j);
    	}

       	// Page order is fixed: QB, offensive line, backs and receivers, kicker, defensive line,
       	// linebackers and defensive backs, then budget and coins.
       	addView(loadSinglePlayerPage(this, qb));
       	
       	addView(loadPlayerPage(this, offensiveline));
       	
       	addView(loadPlayerPage(this, back_receivers));
       	
		addView(loadSinglePlayerPage(this, kicker));
          
		addView(loadPlayerPage(this, defensiveline));
		
		addView(loadPlayerPage(this, linebackers));
		
		addView(loadPlayerPage(this, defensiveb));
    	    	    	
       	
        // Both summary pages use the item_alta_03 layout; the coins page swaps in the coin image
        // and shows getEscudos instead of getPresupuesto.
        View v = Layer.inflar(getContext(), R.layout.item_alta_03, null, false);

        ((TextView) v.findViewById(R.id.item_alta_03_tv_cantidad)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
        ((TextView) v.findViewById(R.id.item_alta_03_tv_cantidad)).setTextColor(getResources().getColor(R.color.white));
        if(v!=null)
        {
            addView(v);
        }

        View escudos = Layer.inflar(getContext(), R.layout.item_alta_03, null, false);
        ((TextView) escudos.findViewById(R.id.item_alta_03_tv_cantidad)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
        ((TextView) escudos.findViewById(R.id.item_alta_03_tv_cantidad)).setTextColor(getResources().getColor(R.color.white));
        ((ImageView)escudos.findViewById(R.id.item_alta_03_iv)).setImageResource(R.drawable.ff_initialteam_coins);
        if(escudos!=null)
        {
            addView(escudos);
        }
               
    	// Touch stays off until the showAnimation chain ends, so the user cannot swipe during the
    	// walkthrough; onEnd runs right away, once the pages are in place.
    	setTouchable(false);
    	
    	onEnd.run();
    }
	

	
	/****************************************************/
	/****** METODOS PARA CARGAR DATOS EN LAS TARJETAS ***/
	/****************************************************/
	private View loadSinglePlayerPage(ViewGroup vg, Jugador j)
	{
		// If inflation returns null, an empty View takes the page's place, so the pager still gets
		// one child per page.
		View view = Layer.inflar(getContext(), R.layout.item_alta_02_single, vg, false);
		if(view==null) view = new View(getContext());
		else
		{
			// IMAGEN DEL JUGADOR
			DownloadSkinPlayer.setSkinJugador(view, j.getId(), Config.id_franquicia);
			
			// NOMBRE DEL JUGADOR
			((TextView)view.findViewById(R.id.item_jugador_tv_nombre)).setText(j.getApellido().toUpperCase());

			// EQUIPO NFL
			((TextView)view.findViewById(R.id.item_jugador_tv_equipo)).setText(j.getEquipo().toUpperCase());
			
			final View shine = view.findViewById(R.id.item_jugador_iv_shine);
			
			// Posting holds the animation until after layout, when the shine and its parent have
			// real widths.
			shine.post(new Runnable()
			{
				public void run()
				{
					// movx is the free width inside the parent. For a parent 300 wide and a shine
					// 60 wide, the shine sweeps 240 pixels right and back every 5000 ms, while its
					// alpha moves between 0.3 and 1 in 1250 ms each way.
					final int movx = ((View) shine.getParent()).getWidth()-shine.getWidth();

					// MOVIMIENTO HORIZONTAL
					
					ObjectAnimator shine_anim = ObjectAnimator.ofFloat(shine, "translationX", 0, movx, 0);
					shine_anim.setRepeatCount(ObjectAnimator.INFINITE);
					shine_anim.setDuration(5000);
					shine_anim.setInterpolator(new LinearInterpolator());
					// FADING
					
					ObjectAnimator fading_anim = ObjectAnimator.ofFloat(shine, "alpha", 0.3f, 1);
					fading_anim.setRepeatCount(ObjectAnimator.INFINITE);
					fading_anim.setRepeatMode(ObjectAnimator.REVERSE);
					fading_anim.setDuration(1250);
					fading_anim.setInterpolator(new LinearInterpolator());

					AnimatorSet set = new AnimatorSet();
					set.playTogether(shine_anim, fading_anim);
					shineAnims.add(set);
					set.start();
				}
			});
		}
		
		return view;
	}
	
	private View loadPlayerPage(ViewGroup vg, List<Jugador> plistgroup)
	{
		View view = Layer.inflar(getContext(), R.layout.item_alta_02, vg, false);
		if(view==null) view = new View(getContext());
		else
		{
			// ESCONDEMOS TODOS LOS ELEMENTOS POR DEFECTO
			for(int i=0 ; i<ll_ids.length ; i++)
			{
				// All slots start hidden, so only slots that receive a player show.
				view.findViewById(ll_ids[i]).setVisibility(View.GONE);
			}
			
			for(int i=0 ; i<plistgroup.size() ; i++)
			{
				Jugador j = plistgroup.get(i);
				
				// Slots are filled in list order.
				LinearLayout ll = (LinearLayout)view.findViewById(ll_ids[i]);
				ll.setVisibility(View.VISIBLE);
				
				// IMAGEN DEL JUGADOR
				DownloadSkinPlayer.setSkinJugador(ll, j.getId(), Config.id_franquicia);
				
				// NOMBRE DEL JUGADOR
				((TextView)ll.findViewById(R.id.item_jugador_tv_nombre)).setText(j.getApellido().toUpperCase());

				// EQUIPO NFL
				((TextView)ll.findViewById(R.id.item_jugador_tv_equipo)).setText(j.getEquipo().toUpperCase());
			}

			// A group of four or fewer players also hides the item_alta_02_ll_01 container.
			if(plistgroup.size() <= 4)
				view.findViewById(R.id.item_alta_02_ll_01).setVisibility(View.GONE);
		}
		
		return view;
	}
}
