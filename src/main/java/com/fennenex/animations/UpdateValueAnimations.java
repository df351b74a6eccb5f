/*
 * Plays the points-update screen's motions as SimpleAnimation chains: a player row coming in, the
 * player list header entering or being skipped, and the team value block and its messages
 * appearing. Each method builds one chain on views found inside the root it is given and starts
 * it. Any onEnd goes to the chain's general listener.
 */
package com.fennenex.animations;

import android.view.View;

import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;

public class UpdateValueAnimations {
	public static SimpleAnimation circleAnim;
	
	/**
	 * The row fades in, then the current points slide in from 300 px left, then the difference
	 * slides and fades in, and last the current points grow to 1.2 times their size.
	 */
	public static void showEnterPlayer(View item) {
		 new SimpleAnimation()
		 	.newAnimation(item, "alpha", 0, 1)
		 	.newAnimation(item.findViewById(R.id.item_update_value_tv_current_ptos), "translationX", -300, 0).setVisibilityInitial(View.INVISIBLE).playAfterLast()
		 	.newAnimation(item.findViewById(R.id.item_update_value_tv_diff_ptos), "translationX", -300, 0).setVisibilityInitial(View.INVISIBLE).playAfterLast().addAnimation("alpha", 0, 1).playWithLast()
		 	.newAnimation(item.findViewById(R.id.item_update_value_tv_current_ptos), "scaleX", 1, 1.2f).playAfterLast().addAnimation("scaleY", 1, 1.2f).playWithLast()
		 	.start();
	}
	
	public static void showEnterPlayerList(View v) {
		// After a 1000 ms delay the header drops 50 px into place while fading in.
		new SimpleAnimation()
			.setStartDelayGeneral(1000)
			.newAnimation(v.findViewById(R.id.update_value_rl_header), "translationY", -50, 0).setVisibilityInitial(View.INVISIBLE).addAnimation("alpha", 0, 1).playWithLast()			
			.start();
	}
	
	public static void showSkipPlayerList(View v, Runnable onEnd) {
		// The header rises 50 px and the skip label moves 50 px right, both fading, while the
		// players list fades out; onEnd runs when the chain ends.
		new SimpleAnimation()
			.newAnimation(v.findViewById(R.id.update_value_rl_header), "translationY", 0, -50).addAnimation("alpha", 1, 0).playWithLast()			
			.newAnimation(v.findViewById(R.id.update_value_tv_skip), "translationX", 0, 50).addAnimation("alpha", 1, 0).playWithLast()			
			.newAnimation(v.findViewById(R.id.update_value_ll_content_players), "alpha", 1, 0)			
			.addListenerGeneral(onEnd, false)	
			.start();		
	}
	
	public static void showEnterTeamValue(View v, Runnable onEnd) {
		// The header drops in while a black backdrop fades to 0.35 alpha to dim what is behind,
		// and the value block drops 100 px. Then flekys fades in, and last the team value text
		// rises 50 px into place.
		new SimpleAnimation()
			.newAnimation(v.findViewById(R.id.update_value_rl_header), "translationY", -50, 0).addAnimation("alpha", 0, 1).setVisibilityInitial(View.GONE).playWithLast()
			.newAnimation(v.findViewById(R.id.update_value_v_blackbg), "alpha", 0f, 0.35f).setVisibilityInitial(View.INVISIBLE).playWithLast()
			.newAnimation(v.findViewById(R.id.update_value_ll_value), "translationY", -100, 0).playWithLast().addAnimation("alpha", 0, 1).playWithLast()
			.newAnimation(v.findViewById(R.id.update_value_iv_flekys), "alpha", 0, 1).setVisibilityInitial(View.INVISIBLE).playAfterLast()
			.newAnimation(v.findViewById(R.id.update_value_tv_team_value), "translationY", 50, 0).playAfterLast().setVisibilityInitial(View.GONE).addAnimation("alpha", 0, 1).playWithLast()
			.addListenerGeneral(onEnd, false)
			.start();		
	}
	
	public static void showEnterTeamValueAfterPoints(View v) {
		// The message, title, line-up, accept and difference texts each rise 50 px from below
		// while fading in.
		new SimpleAnimation()
			.newAnimation(v.findViewById(R.id.update_value_tv_msg), "translationY", 50, 0).addAnimation("alpha", 0, 1).setVisibilityInitial(View.INVISIBLE).playWithLast()
			.newAnimation(v.findViewById(R.id.update_value_tv_msg_title), "translationY", 50, 0).playWithLast().addAnimation("alpha", 0, 1).setVisibilityInitial(View.INVISIBLE)
			.newAnimation(v.findViewById(R.id.update_value_tv_alineacion), "translationY", 50, 0).addAnimation("alpha", 0, 1).setVisibilityInitial(View.INVISIBLE).playWithLast()			
			.newAnimation(v.findViewById(R.id.update_value_tv_aceptar), "translationY", 50, 0).addAnimation("alpha", 0, 1).setVisibilityInitial(View.INVISIBLE).playWithLast()			
			.newAnimation(v.findViewById(R.id.update_value_tv_team_value_diff), "translationY", 50, 0).addAnimation("alpha", 0, 1).setVisibilityInitial(View.INVISIBLE).playWithLast()
			.start();		
	}

}
