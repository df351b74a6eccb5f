/*
 * Plays the login screen's enter and exit motions: the header slide-in, the menu buttons sliding
 * in from the right, the franchise team picker rising from the bottom, and exits that push views
 * off by their own height. Each method is static and acts on the views it is given. Work to do
 * afterwards is passed as a Runnable, which Animations.setCallback or a listener runs when the
 * motion ends. The two menu exits then snap translationY back with a zero-length reverse, so the
 * same view can be animated in again later.
 */
package com.fennenex.animations;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class LoginAnimations {	
	/**
	 * The message slides up and the OK button slides down, each by its own height, together over
	 * half the default duration; end runs when the set finishes.
	 */
	public static void showExitNameFranquicia(final View tv_msg, final View btn_ok, Runnable end) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
			ObjectAnimator.ofFloat(tv_msg, "translationY", 0F, -tv_msg.getHeight()),
			ObjectAnimator.ofFloat(btn_ok, "translationY", 0F, btn_ok.getHeight())
		);
		set.setDuration(Animations.ANIM_DURATION_DEFAULT/2);
		Animations.setCallback(end, set);
		set.start();
	}

	/**
	 * valueTranslation is the starting vertical offset in pixels. setAnimation, unlike
	 * startAnimation, only attaches the animation, and it plays when the view is next drawn.
	 * callback may be null.
	 */
	public static void showEnterHeader(final View header, Runnable callback, float valueTranslation) {
		TranslateAnimation anim = new TranslateAnimation(0f, 0f, valueTranslation, 0f);
		anim.setDuration(Animations.ANIM_DURATION_DEFAULT);

		header.setVisibility(View.VISIBLE);
		header.setAnimation(anim);

		if(callback!=null)
			Animations.setCallback(callback, anim);
	}

	public static void showEnterMenuButtons(final View menu, final View menu_buttons, final View extra_shields, final View ftb_btn, final View facebook_btn, final View anon_btn) {
		// The count is read once; zero or less leaves the extra-shields panel GONE.
		final int num_free_shields_ftb = Config.config_free_shields_ftb_account;

		// One animation object is shared by all three buttons, so they slide in from 1000 px to
		// the right in step and ease out as they arrive.
		TranslateAnimation anim = new TranslateAnimation(1000, 0, 0, 0);
		anim.setDuration(Animations.ANIM_DURATION_DEFAULT);
		anim.setInterpolator(new DecelerateInterpolator());

		menu.setVisibility(View.VISIBLE);
		menu_buttons.setVisibility(View.VISIBLE);
		extra_shields.setVisibility(View.GONE);

		ftb_btn.setAnimation(anim);
		ftb_btn.setVisibility(View.VISIBLE);
		facebook_btn.setAnimation(anim);
		facebook_btn.setVisibility(View.VISIBLE);
		anon_btn.setAnimation(anim);
		anon_btn.setVisibility(View.VISIBLE);

		if(num_free_shields_ftb>0)
		{
			// This starts 3000 px off instead of 1000 but takes the same time, so the panel moves
			// three times as fast and comes into view after the buttons.
			TranslateAnimation extraAnim = new TranslateAnimation(3000, 0, 0, 0);
			extraAnim.setDuration(Animations.ANIM_DURATION_DEFAULT);
			extraAnim.setInterpolator(new DecelerateInterpolator());
			extra_shields.setAnimation(extraAnim);
			
			((TextView) extra_shields.findViewById(R.id.login_tv_texto_escudos_extra)).setText(Lang.get("comun", "escudos_extra"));
			((TextView) extra_shields.findViewById(R.id.login_tv_num_escudos_extra)).setText(Functions.formatearNumero(num_free_shields_ftb));
			extra_shields.setVisibility(View.VISIBLE);
		}
	}

	public static void showExitMenuButtons(final View menu_buttons, final Runnable end) {
		// With a single value the animator starts from the current translationY, so the buttons
		// drop by their own height from wherever they sit.
		final ObjectAnimator anim = ObjectAnimator.ofFloat(menu_buttons, "translationY", menu_buttons.getHeight());
		anim.setDuration(Animations.ANIM_DURATION_DEFAULT/2);
		anim.start();
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The view is GONE by now, so the zero-length reverse resets translationY out of
				// sight. The listener removes itself first so that the reverse does not fire
				// onAnimationEnd again and rerun end.
				menu_buttons.setVisibility(View.GONE);
				anim.removeListener(this);
				anim.setDuration(0).reverse();
				end.run();
			}

			@Override
			public void onAnimationCancel(Animator animation) {				
			}
		});
	}

	public static void showExitSelectFranquiciaTeams(View teams, Runnable end) {
		// Slides the teams panel down by its own height over a fixed 300 ms, then runs end.
		ObjectAnimator anim = ObjectAnimator.ofFloat(teams, "translationY", 0F, teams.getHeight());
		anim.setDuration(300);
		anim.start();

		Animations.setCallback(end, anim);	
	}

	public static void showEnterSelectFranquiciaTeams(final View teams) {
		// The work is posted so getHeight() is read after layout; before the first layout pass it
		// is 0 and the panel would not move.
		teams.post(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator anim = ObjectAnimator.ofFloat(teams, "translationY", (float) teams.getHeight(), 0F);
				anim.setDuration(Animations.ANIM_DURATION_DEFAULT);
				anim.start();
				
				teams.setActivated(true);
				teams.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public static void showEnterSelectFranquiciaTeam(Context cxt, View logo, View btn, final View shield) {
		// The logo base grows from its centre and the button enters straight away; the shield
		// follows 300 ms later.
		Animation logoAnim = AnimationUtils.loadAnimation(cxt, R.anim.appear_from_center);
		((RelativeLayout) logo.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base)).startAnimation(logoAnim);

		Animations.showEnterButton(btn);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimatorSet set = new AnimatorSet();
				// The shield shrinks from five times its size to normal while fading in, over a
				// third of the default duration.
				set.playTogether(
					ObjectAnimator.ofFloat(shield, "scaleX", 5F, 1F),
					ObjectAnimator.ofFloat(shield, "scaleY", 5F, 1F),
					ObjectAnimator.ofFloat(shield, "alpha", 0F, 1F)
				);
				set.setDuration(Animations.ANIM_DURATION_DEFAULT/3);
				set.start();

				shield.setVisibility(View.VISIBLE);
			}
		}, 300);
	}
	
	public static void showExitMenuAnonimo(final View menu, final Runnable end) {
		final ObjectAnimator anim = ObjectAnimator.ofFloat(menu, "translationY", menu.getHeight());
		anim.setDuration(Animations.ANIM_DURATION_DEFAULT/2);
		anim.start();

		Animations.setCallback(new Runnable() {
			@Override
			public void run() {
				// The zero-length reverse puts the menu back at translationY 0 before end runs.
				anim.setDuration(0).reverse();
				end.run();
			}
		}, anim);
	}
}
