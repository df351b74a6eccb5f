/*
 * Plays the timed launcher sequences on a cover or splash view. The intro fades in the background
 * and logos, then zooms in the main logo. The exit steps the background through three player
 * images before fading out the whole view. The splash fades a logo and then a legal notice in turn
 * over drifting stars. Each method chains its steps with nineoldandroids animators and
 * Handler.postDelayed, and runs the caller's Runnable to mark the end. The Handlers bind to the
 * calling thread's Looper, so calls must come from a thread that has one, such as the UI thread.
 */
package com.fennenex.nflpamanager14.animations;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.fennenex.animations.Animations;
import com.fennenex.nflpamanager14.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class LauncherAnimations
{
	public static void showEnterCover(final View v, final Context ctx, final Runnable onEnd)
	{
		// The logo is hidden at once, so it stays invisible while the background and logo strip
		// fade in over the first ANIM_DURATION_DEFAULT, called D here.
		final View logo = v.findViewById(R.id.cover_rl_logo);
		ViewHelper.setAlpha(logo, 0);
		
			ObjectAnimator fadein = ObjectAnimator.ofFloat(v.findViewById(R.id.cover_iv_back), "alpha", 0, 1);
			fadein.setDuration(Animations.ANIM_DURATION_DEFAULT);
			fadein.start();
			
			ObjectAnimator logosFade = ObjectAnimator.ofFloat(v.findViewById(R.id.cover_iv_logos), "alpha", 0, 1);
			logosFade.setDuration(Animations.ANIM_DURATION_DEFAULT);
			logosFade.start();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
					// After D, the logo shrinks from four times its size to normal size while
					// fading in, all within D/3.
					AnimatorSet logo_set = new AnimatorSet();
					ObjectAnimator logo_fadein = ObjectAnimator.ofFloat(logo, "alpha", 0, 1);
					ObjectAnimator logo_size_x = ObjectAnimator.ofFloat(logo, "scaleX", 4f, 1f);
					ObjectAnimator logo_size_y = ObjectAnimator.ofFloat(logo, "scaleY", 4f, 1f);
					logo_set.playTogether(logo_size_x, logo_size_y, logo_fadein);
					logo_set.setDuration(Animations.ANIM_DURATION_DEFAULT/3);
					logo_set.start();
				
				Handler handler = new Handler();
				// The pulse and onEnd come D/3 later, so onEnd runs about 4D/3 after the call,
				// once the zoom has finished; the pulse keeps going after that.
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						v.findViewById(R.id.cover_iv_logo_focus).startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.pulse));
						onEnd.run();
					}
				}, Animations.ANIM_DURATION_DEFAULT/3);
			}
		}, Animations.ANIM_DURATION_DEFAULT);	
	}
	
	public static void showExitCover(final Context ctx, final View v, final Runnable end)
	{
    	int[] imgIds =
    		{
    			R.drawable.ff_cover_players_2,
    			R.drawable.ff_cover_players_3,
    			R.drawable.ff_cover_players_4
    	    };
    	
    	final ImageView backimg = (ImageView)v.findViewById(R.id.cover_iv_back);
		ObjectAnimator logosFade = ObjectAnimator.ofFloat(v.findViewById(R.id.cover_iv_logos), "alpha", 1, 0);
		logosFade.setDuration(Animations.ANIM_DURATION_DEFAULT);
		logosFade.start();

    	for(int i = 0; i < imgIds.length; i++)
    	{
        	final int index = i;
			Handler handler = new Handler();
			// The delay works out to 0.6·D·i, so the images swap at 0, 0.6D and 1.2D, and the
			// first swap happens right away.
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					backimg.setImageResource(imgIds[index]);
					
					// Only the last swap starts the finish: the focus glow fades, the logo
					// switches to its off image, and the whole view fades out over D after a
					// further D, with end attached to that fade through Animations.setCallback.
					if(index == imgIds.length-1)
					{
						ObjectAnimator anim =  ObjectAnimator.ofFloat(v.findViewById(R.id.cover_iv_logo_focus), "alpha", 1, 0);
						anim.start();
						((ImageView)v.findViewById(R.id.cover_iv_logo)).setImageResource(R.drawable.ff_cover_logo_off);
						ObjectAnimator endanimation = ObjectAnimator.ofFloat(v, "alpha", 1, 0);
						Animations.setCallback(end, endanimation);
						endanimation.setDuration(Animations.ANIM_DURATION_DEFAULT);
						endanimation.setStartDelay(Animations.ANIM_DURATION_DEFAULT);
						endanimation.start();
					}
				}
			}, (long)(Animations.ANIM_DURATION_DEFAULT*index - (Animations.ANIM_DURATION_DEFAULT*0.4f)*i));
    	}
	}
	
	public static void showEnterSplash(final View ftb_logo, final View adv_legal, View stars, int starsmov, final Runnable end)
	{
		ViewHelper.setAlpha(adv_legal, 0);
		ViewHelper.setAlpha(ftb_logo, 0);
		
		// starsmov/3 is integer division, so a starsmov of 100 moves the stars 33 pixels, linearly
		// over 8D so they drift through the whole splash.
		ObjectAnimator stars_anim = ObjectAnimator.ofFloat(stars, "translationX", 0, starsmov/3);
		stars_anim.setDuration(Animations.ANIM_DURATION_DEFAULT*8);
		stars_anim.setInterpolator(new LinearInterpolator());
		stars_anim.start();
		
		ObjectAnimator fade_ftb = ObjectAnimator.ofFloat(ftb_logo, "alpha", 0, 1);
		fade_ftb.setDuration(Animations.ANIM_DURATION_DEFAULT);
		fade_ftb.start();
		
		// At 2D the football logo fades out and the legal text fades in, with its fade delayed by
		// a further 1000 ms.
		Handler handler1 = new Handler();
		handler1.postDelayed(new Runnable()
		{
			public void run()
			{
				ObjectAnimator fade_ftb = ObjectAnimator.ofFloat(ftb_logo, "alpha", 1, 0);
				fade_ftb.setDuration(Animations.ANIM_DURATION_DEFAULT);
				fade_ftb.start();
				
				ObjectAnimator fade_legal = ObjectAnimator.ofFloat(adv_legal, "alpha", 0, 1);
				fade_legal.setDuration(Animations.ANIM_DURATION_DEFAULT);
				fade_legal.setStartDelay(1000);
				fade_legal.start();
				
				Handler handler2 = new Handler();
				// The legal text fades out at 5D (2D plus 3D), and end runs at 6D, after that
				// fade-out has had its full D.
				handler2.postDelayed(new Runnable()
				{
					public void run()
					{
						ObjectAnimator fade_legal = ObjectAnimator.ofFloat(adv_legal, "alpha", 1, 0);
						fade_legal.setDuration(Animations.ANIM_DURATION_DEFAULT);
						fade_legal.start();

						Handler handler3 = new Handler();
						handler3.postDelayed(new Runnable()
						{
							public void run()
							{
								end.run();
							}
						}, Animations.ANIM_DURATION_DEFAULT);
					}
				}, Animations.ANIM_DURATION_DEFAULT*(3));						
			}
		}, Animations.ANIM_DURATION_DEFAULT*2);
	}
}
