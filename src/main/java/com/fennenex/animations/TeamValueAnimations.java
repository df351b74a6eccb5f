/*
 * Animates the team value screen: the header panel drops in and its centre circles build up in
 * turn, the two header buttons scale in and switch between selected and unselected colouring, and
 * the players area swaps between offensive and defensive lists. Most sequences are SimpleAnimation
 * chains whose steps are ordered with playAfterLast or playWithLast, with a listener that carries
 * the final Runnable. The buttons share one pattern: showExitButton shrinks a button away,
 * showEnterButton grows it back, and colorizeButton sets its colours from the selected flag.
 * showClick combines these to move the selection.
 */
package com.fennenex.animations;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.data.Lang;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class TeamValueAnimations {
	/**
	 * Fades the content out and, chained with playAfterLast, slides the whole panel up by its own
	 * height; onEnd goes to the chain's listener.
	 */
	public static void showExit(final View base, Runnable onEnd) {
		View content = base.findViewById(R.id.team_value_ll_content);
		
		new SimpleAnimation()
			.newAnimation(content, "alpha", 1f, 0f)
			.newAnimation(base, "translationY", 0f, -base.getHeight()).playAfterLast()
			.addListener(onEnd, false)
			.start();
		
	}
	
	public static void showEnter(final View base, final Runnable onEnd) {		
		final View headerLeft   = base.findViewById(R.id.team_value_ll_header_left);
		final View headerCenter = base.findViewById(R.id.team_value_ll_header_center);
		final View headerRight  = base.findViewById(R.id.team_value_ll_header_right);
		final View players      = base.findViewById(R.id.team_value_ll_players);
		
		final View circleback   = headerCenter.findViewById(R.id.team_value_header_circleback);
		final View circleline1   = headerCenter.findViewById(R.id.team_value_header_circleline1);
		final View circleline2   = headerCenter.findViewById(R.id.team_value_header_circleline2);
		
		final View circleleft1   = headerCenter.findViewById(R.id.team_value_header_circleleft1);
		final View circleleft2   = headerCenter.findViewById(R.id.team_value_header_circleleft2);
			
		final View teamvalue     = headerCenter.findViewById(R.id.team_value_header_teamvalue);
		
		// Parts are hidden before the base is posted, so none is seen while the base slides in.
		// teamvalue is GONE rather than INVISIBLE, so it takes no layout space, and players is not
		// shown again in this method.
		players.setVisibility(View.INVISIBLE);
		headerLeft.setVisibility(View.INVISIBLE);
		headerRight.setVisibility(View.INVISIBLE);
				
		circleback.setVisibility(View.INVISIBLE);
		circleline1.setVisibility(View.INVISIBLE);
		circleline2.setVisibility(View.INVISIBLE);
		circleleft1.setVisibility(View.INVISIBLE);
		circleleft2.setVisibility(View.INVISIBLE);
		teamvalue.setVisibility(View.GONE);
				
		// The work is posted so base.getHeight() is measured; the base then drops in from one full
		// height above its place.
		base.post(new Runnable() {				
			@Override
			public void run() {
				// The three circle layers scale up from nothing one after another. Then the two
				// left circles spin together for 1300 ms, the first from 180 to 720 degrees (one
				// and a half turns) and the second from 180 to -180 (one full turn the other way),
				// each fading in over 300 ms. teamvalue scales in last.
				new SimpleAnimation()			
					.newAnimation(base, "translationY", -base.getHeight(), 0f)
						.setDurationDefault(300)
					.newAnimation(circleback, "scaleXY", 0f, 1f).playAfterLast()
					.newAnimation(circleline1, "scaleXY", 0f, 1f).playAfterLast()
					.newAnimation(circleline2, "scaleXY", 0f, 1f).playAfterLast()					
					.newAnimation(circleleft1, "rotation", 180f, 720f).playAfterLast()
						.setDuration(1300)
						.addAnimation("alpha", 0f, 1f).playWithLast()
							.setDuration(300)
					.newAnimation(circleleft2, "rotation", 180f, -180f).playWithLast()
						.setDuration(1300)
						.addAnimation("alpha", 0f, 1f).playWithLast()
							.setDuration(300)
					.newAnimation(teamvalue, "scaleXY", 0f, 1f).playAfterLast()
					.addListener(new Runnable() {
						@Override
						public void run() {
							// Both header buttons enter unselected once the circles are done;
							// onEnd then waits a fixed second rather than waiting for the buttons'
							// own 300 ms grow.
							TeamValueAnimations.showEnterButton(headerLeft, false, null);
							TeamValueAnimations.showEnterButton(headerRight, false, null);
							
							new Handler().postDelayed(onEnd, 1000);
						}
					}, false)
					.start();
			}
		});
	}
	
	/**
	 * The selected button shrinks away first. Only once it is gone is other recoloured as
	 * unselected and selected grown back in selected colours, so the change of look happens while
	 * the button is hidden.
	 */
	public static void showClick(final View selected, final View other, final Runnable onEnd) {		
		showExitButton(selected, new Runnable() {
			@Override
			public void run() {
				TeamValueAnimations.colorizeButton(other, false);
				TeamValueAnimations.showEnterButton(selected, true, onEnd);
			}
		});
	}
	
	public static void showExitButton(View btn, final Runnable onEnd) {
		View nm = btn.findViewById(R.id.team_value_tv_lineup_value_name);
		
		// The name fades over 200 ms while the whole button shrinks to zero over 300 ms, so the
		// text is gone before the button is; onEnd is handed to the scale.
		ObjectAnimator.ofFloat(nm, "alpha", 1f, 0f).setDuration(200).start();
		Animations.scaleXY(btn, 1f, 0f, 300, onEnd, 0);
		ObjectAnimator.ofFloat(btn.findViewById(R.id.team_value_header_iv_arrow), "alpha", 1f, 0f);
	}
	
	public static void showEnterButton(final View btn, final boolean selected, final Runnable onEnd) {
		final View nm = btn.findViewById(R.id.team_value_tv_lineup_value_name);
		// The name stays hidden until the button has grown, then fades in over 200 ms before onEnd
		// runs; onEnd may be null.
		nm.setVisibility(View.INVISIBLE);
		btn.setVisibility(View.VISIBLE);
		
		Animations.scaleXY(btn, 0f, 1f, 300, new Runnable() {
			@Override
			public void run() {
				nm.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(nm, "alpha", 0f, 1f).setDuration(200).start();
				
				if(onEnd!=null)
					onEnd.run();
			}
		}, 0);
		
		ObjectAnimator.ofFloat(btn.findViewById(R.id.team_value_header_iv_arrow), "alpha", 0f, 1f);
		
		// Colours are set at once, before the grow plays, so the button appears already in its
		// final look.
		colorizeButton(btn, selected);
	}
	
	/**
	 * The defaults are the unselected look: dark icon, black value text, white tint and no bottom
	 * bar. Selected switches to the team's main colour, a light icon, white text and a bottom bar
	 * in that colour. The arrow and both circles take color in either case, so an unselected
	 * button is tinted white.
	 */
	private static void colorizeButton(View btn, boolean selected) {
		View bottom       = btn.findViewById(R.id.team_value_v_bottom);
		int colorImage    = R.drawable.ff_iconflat_playervalue_dark;
		int colortextView = Color.BLACK;
		int visibility    = View.INVISIBLE;
		int color   		  = Color.WHITE;

		if(selected)
		{
			color       = Functions.getColorPrincipalTeam();
			colorImage    = R.drawable.ff_iconflat_playervalue_light;
			colortextView = Color.WHITE;
			visibility    = View.VISIBLE;
			
			bottom.setVisibility(visibility);
			bottom.setBackgroundColor(color);
		}
		else
			bottom.setVisibility(visibility);

		((ImageView) btn.findViewById(R.id.team_value_iv_value_icon)).setImageResource(colorImage);
		((TextView) btn.findViewById(R.id.team_value_tv_value)).setTextColor(colortextView);
		
		((ImageView) btn.findViewById(R.id.team_value_header_iv_arrow)).setColorFilter(color);
		
		Functions.tintCircle((ImageView) btn.findViewById(R.id.team_value_iv_circle1), color);
		Functions.tintCircle((ImageView) btn.findViewById(R.id.team_value_iv_circle2), color);
	}

	public static void swipeToOffensive(final View team) {
		final TextView title      = (TextView) team.findViewById(R.id.team_value_tv_players_title);
		final View offensive = team.findViewById(R.id.team_value_ll_players_offensive);
		final View defensive = team.findViewById(R.id.team_value_ll_players_defensive);

		// The label change is delayed 300 ms instead of made now, so the old text is still what
		// starts sliding out.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((TextView) team.findViewById(R.id.team_value_tv_players_title)).setText(Lang.get("comun", "offense"));
			}
		}, 300);
			
		// The title slides left by its width and fades while the defensive list fades and is given
		// GONE. Next the offensive list is given VISIBLE and fades in while the title returns from
		// the right.
		new SimpleAnimation()
			.newAnimation(title, "translationX", 0, -title.getWidth())
				.addAnimation("alpha", 1f, 0f).playWithLast()
			.newAnimation(defensive, "alpha", 1f, 0f)
			 	.setVisibility(View.GONE, false).playWithLast()			
			.newAnimation(offensive, "alpha", 0f, 1f)
				.setVisibility(View.VISIBLE, true).playAfterLast()				
			
			.newAnimation(title, "translationX", title.getWidth(), 0)
				.playWithLast()
				.addAnimation("alpha", 0f, 1f).playWithLast()				
			
			.start();
	}
	
	/**
	 * Mirror of swipeToOffensive: the title leaves to the right and returns from the left, and the
	 * lists swap the other way.
	 */
	public static void swipeToDefensive(final View team) {
		final TextView title      = (TextView) team.findViewById(R.id.team_value_tv_players_title);
		final View offensive = team.findViewById(R.id.team_value_ll_players_offensive);
		final View defensive = team.findViewById(R.id.team_value_ll_players_defensive);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((TextView) team.findViewById(R.id.team_value_tv_players_title)).setText(Lang.get("comun", "defense"));
			}
		}, 300);
	
		new SimpleAnimation()
			.newAnimation(title, "translationX", 0, title.getWidth())
				.setDuration(300)
				.addAnimation("alpha", 1f, 0f).playWithLast()
			.newAnimation(offensive, "alpha", 1f, 0f)
			 	.setVisibility(View.GONE, false).playWithLast()			
			.newAnimation(defensive, "alpha", 0f, 1f)
				.setVisibility(View.VISIBLE, true).playAfterLast()				
			
			.newAnimation(title, "translationX", -title.getWidth(), 0).playWithLast()
				.addAnimation("alpha", 0f, 1f).playWithLast()				
			
			.start();
	}
	
	public static void showEnterTeam(View team) {
		final View title = team.findViewById(R.id.team_value_rl_players_title);
		final View content = team.findViewById(R.id.team_value_ll_players_content);
		
		// Content, the bottom bar and the defensive list start GONE and the offensive list
		// INVISIBLE, so the title grows first on its own.
		content.setVisibility(View.GONE);
		
		final View bottom = team.findViewById(R.id.team_value_v_players_bottom);
		bottom.setVisibility(View.GONE);

		team.setVisibility(View.VISIBLE);
		team.findViewById(R.id.team_value_ll_players_defensive).setVisibility(View.GONE);
		final View offensive = team.findViewById(R.id.team_value_ll_players_offensive);
		offensive.setVisibility(View.INVISIBLE);

		((TextView) title.findViewById(R.id.team_value_tv_players_title)).setText(Lang.get("comun", "offense"));
		
		ObjectAnimator.ofFloat(title, "alpha", 0f, 1f);		
		
		// The title's height grows from 0 to its current measured height over 500 ms; everything
		// else waits for this to finish.
		HeightAnimation titleAnim = new HeightAnimation(title, 0, title.getHeight());
		titleAnim.setDuration(500);
		title.startAnimation(titleAnim);
	
		Animations.setCallback(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator.ofFloat(content, "alpha", 0f, 1f);
				// Content grows in the same way, the bottom bar appears at full alpha when content
				// ends, and the offensive list fades in alongside content.
				HeightAnimation contentAnim = new HeightAnimation(content, 0, content.getHeight());
				contentAnim.setDuration(500);
				content.startAnimation(contentAnim);
				content.setVisibility(View.VISIBLE);
			
				Animations.setCallback(new Runnable() {					
					@Override
					public void run() {						
						bottom.setVisibility(View.VISIBLE);
						ViewHelper.setAlpha(bottom, 1f);
					}
				}, contentAnim);
			
				offensive.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(offensive, "alpha", 0f, 1f).setDuration(500).start();
			}	
		}, titleAnim);		
	}
}
