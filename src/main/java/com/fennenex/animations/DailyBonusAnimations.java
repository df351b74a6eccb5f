/*
 * Plays the staged animations of the daily bonus screen: the screen's entrance, the prize reveal,
 * the header and banner, the field markings and the yard strips. The yard strips are shown by
 * showBonus124, showBonus3 and showBonus5. Most steps are chained by handing a follow-up Runnable
 * to Animations.setCallback together with the animator or animation it follows, and the caller's
 * onEnd is passed down to the last link. Several methods read view sizes to compute slide
 * distances, so they either wrap their work in View.post or must be called after layout.
 */
package com.fennenex.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.fennenex.core.DailyBonus;
import com.fennenex.data.Lang;
import com.fennenex.nflpamanager14.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class DailyBonusAnimations {
	/**
	 * Width-reveal and slide duration in milliseconds shared by showYard and showYardBack; it is
	 * public, static and not final, so changing it retimes every yard step of the bonus sequences.
	 */
	public static int YARD_DURATION = 800;
	
	public static void showEnter(final View v, final Runnable onEnd){
    	// Deferred with post so that the getHeight calls below see laid-out sizes rather than 0,
    	// which would leave nothing to slide.
    	v.post(new Runnable() {
    		public void run() {
    			final View field = v.findViewById(R.id.inc_dailybonus_rl_field);
    	    	final View terraces = v.findViewById(R.id.inc_dailybonus_rl_terraces);
    	    	
    	    	final View banner = v.findViewById(R.id.inc_dailybonus_rl_cartel);
    	    	// Banner, its inner animation block and the header start hidden here;
    	    	// showEnterBanner and showEnterHeader set them visible again later.
    	    	banner.setVisibility(View.GONE);
    	    	banner.findViewById(R.id.inc_dailybonus_ll_banner_anim).setVisibility(View.GONE);
    	    	v.findViewById(R.id.inc_dailybonus_tv_header).setVisibility(View.GONE);
    	    	
    			AnimatorSet set = new AnimatorSet();
				// The field rises from one own height below its place and the terraces drop from
				// one own height above it, so the two meet in the middle.
				set.playTogether(
					ObjectAnimator.ofFloat(field, "translationY", new float[]{field.getHeight(), 0}),
					ObjectAnimator.ofFloat(terraces, "translationY", new float[]{-terraces.getHeight(), 0})
				);
				set.setDuration(Animations.ANIM_DURATION_DEFAULT);
				set.setInterpolator(new DecelerateInterpolator());
				set.start();
				
				// onEnd goes to setCallback with this set, so it is tied to the entrance slide
				// rather than run at once.
				Animations.setCallback(onEnd, set);
    		}
    	});
    }
	
	/**
	 * Swaps the description text and reveals a prize in stages: desc slides right by its width
	 * over 500 ms, then it comes back from the left with desc_txt, then prize appears, then its
	 * name, and last btnHit. The tipo parameter is not read.
	 */
	public static void showPrize(	final TextView desc,
									final String desc_txt,
									final View btnHit,
									final View prize,
									final View tvTouchdown,
									final DailyBonus.Type tipo)
	{
		ObjectAnimator anim; 
		anim = ObjectAnimator.ofFloat(desc, "translationX", new float[]{0, desc.getWidth()}).setDuration(500);
		// The prize name is set fully transparent up front so it stays hidden until appearFromTop
		// reveals it after the prize.
		ViewHelper.setAlpha(prize.findViewById(R.id.item_daily_prize_tv_nombre), 0);
    
		// The text is swapped inside the callback, after the slide-out, so the old text is what
		// leaves the screen.
		Animations.setCallback(new Runnable() {
			public void run() {
				ObjectAnimator.ofFloat(desc, "translationX", new float[]{-desc.getWidth(), 0}).setDuration(500).start();
				
				desc.setText(desc_txt);
				
				// Only when DailyBonus.DayInRow equals 4 is tvTouchdown passed to scaleXY with 1
				// then 0, before the prize appears.
				if(DailyBonus.DayInRow == 4)
					Animations.scaleXY(tvTouchdown, 1, 0, 300, null, 0);
				
				Animations.appearToCenter(prize, 3, 1, 300, 0, new Runnable() {
					public void run() {
						Animations.appearFromTop(prize.findViewById(R.id.item_daily_prize_tv_nombre), 300, new Runnable() {
							public void run() {
								Animations.appearFromBottom(btnHit, 500);
							}
						});
			    	}
				});
	    	}
		}, anim);
		anim.start();	    
	}
	
    /**
     * Hands tv to scaleXY with 0 then 1 over 300 ms and chains viewBlinking after it. Visibility
     * is set only after that call has been made.
     */
    public static void showEnterTouchdown(final View tv){
		Animations.scaleXY(tv, 0, 1, 300, new Runnable() {
			public void run() {
				Animations.viewBlinking(tv, 100, 2, null);
			}
		}, 0);
    	tv.setVisibility(View.VISIBLE);
    }
    
    /**
     * Four chained steps on the header: blink, scaleXY from 1 to 0 over 500 ms, replace the text
     * with Lang.get("comun", "enhorabuena") while it is at scale 0, scaleXY back from 0 to 1, and
     * blink again.
     */
    public static void showChangeHeader(final TextView tvHeader){
    	Animations.viewBlinking(tvHeader, 100, 2, new Runnable() {
    		public void run() {
    			Animations.scaleXY(tvHeader, 1, 0, 500, new Runnable() {
        			public void run() {
        				tvHeader.setText(Lang.get("comun", "enhorabuena"));
        				Animations.scaleXY(tvHeader, 0, 1, 500, new Runnable() {
            	        	public void run() {
            	    	        	Animations.viewBlinking(tvHeader, 100, 2, null);
            	        	}
            	        }, 0);
        			}
        		}, 0);
    		}
		});
    }
    
	/**
	 * No duration is set on this set, so its length comes from the animator library's default.
	 * Runs without post, so the header must already exist in parent.
	 */
	public static void showEnterHeader(View parent){
		final View v = parent.findViewById(R.id.inc_dailybonus_tv_header);
		v.setVisibility(View.VISIBLE);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
			ObjectAnimator.ofFloat(v, "scaleX", new float[]{0, 1}),
			ObjectAnimator.ofFloat(v, "scaleY", new float[]{0, 1})
		);
		set.start();
		
		// The blink is chained after the scale-up.
		Animations.setCallback(new Runnable() {
			public void run() {
				Animations.viewBlinking(v, 100, 2, null);
			}
		}, set);
    }
	
    /**
     * Slides the banner in from the left by its own width, then runs a second stage on its parts,
     * then runs a third stage that starts the pulse and calls onEnd; a null onEnd is allowed.
     */
    public static void showEnterBanner(View parent, final Runnable onEnd){
    	final View v = parent.findViewById(R.id.inc_dailybonus_rl_cartel);
    	v.setVisibility(View.VISIBLE);
    	
    	// A banner that has not been laid out has width 0 and so starts already in place.
    	ObjectAnimator a = ObjectAnimator.ofFloat(v, "translationX", new float[]{-v.getWidth(), 0});
    	
    	Animations.setCallback(new Runnable() {
			public void run() {
				final View arrows_r = v.findViewById(R.id.inc_dailybonus_iv_arrow_r);
				final View arrows_l = v.findViewById(R.id.inc_dailybonus_iv_arrow_l);
				final View icon_back = v.findViewById(R.id.inc_dailybonus_iv_icon_back);
				final View icon = v.findViewById(R.id.inc_dailybonus_iv_icon);
				
				AnimatorSet set = new AnimatorSet();
				set.playTogether(
					ObjectAnimator.ofFloat(arrows_l, "translationX", new float[]{-arrows_l.getWidth(), 0}),
					ObjectAnimator.ofFloat(arrows_r, "translationX", new float[]{arrows_r.getWidth(), 0}),
					ObjectAnimator.ofFloat(arrows_l, "alpha", new float[]{0, 1}),
					ObjectAnimator.ofFloat(arrows_r, "alpha", new float[]{0, 1}),
					ObjectAnimator.ofFloat(icon_back, "scaleX", new float[]{0, 1}),
					ObjectAnimator.ofFloat(icon_back, "scaleY", new float[]{0, 1}),
					ObjectAnimator.ofFloat(icon, "scaleX", new float[]{0, 1}),
					ObjectAnimator.ofFloat(icon, "scaleY", new float[]{0, 1})
				);
				// Half of Animations.ANIM_DURATION_DEFAULT: with a default of 600 each arrow and
				// icon animation would take 300 ms.
				set.setDuration(Animations.ANIM_DURATION_DEFAULT / 2);
				set.setInterpolator(new DecelerateInterpolator());
				set.start();

				Animations.setCallback(new Runnable() {
					public void run() {
						// The pulse uses a view Animation from R.anim.pulse_load on icon_back,
						// which runs next to the property animators used elsewhere.
						icon_back.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.pulse_load));
						if(onEnd != null)
							onEnd.run();
					}
				}, set);
				
				// Made visible right after the set starts, so the arrows and icons show up as the
				// set starts to move them.
				v.findViewById(R.id.inc_dailybonus_ll_banner_anim).setVisibility(View.VISIBLE);
			}
		},a);
    	a.start();
    }
    
    public static void showEnterField(final View field){
    	// Posted so lines.getHeight and mark.getWidth return laid-out sizes, which are the targets
    	// the two animations grow to.
    	field.post(new Runnable() {
			public void run() {
				final View mark = field.findViewById(R.id.inc_dailybonus_fl_mark);
		    	final View lines = field.findViewById(R.id.inc_dailybonus_fl_lines);

		    	Animation anim;
		    	// The lines grow in height from 0 and the mark grows in width from 0, both over
		    	// 1000 ms, while each fades in over the first 300 ms.
		    	anim = new HeightAnimation(lines, 0, lines.getHeight());
		    	anim.setDuration(1000);
		    	lines.startAnimation(anim);
		    	anim = new WidthAnimation(mark, 0, mark.getWidth());
		    	anim.setDuration(1000);
		    	mark.startAnimation(anim);

		    	ObjectAnimator.ofFloat(lines, "alpha", new float[]{0,1}).setDuration(300).start();
		    	ObjectAnimator.ofFloat(mark, "alpha", new float[]{0,1}).setDuration(300).start();
		    	mark.setVisibility(View.VISIBLE);
		    	lines.setVisibility(View.VISIBLE);
			}
		});
    }
    
    /**
     * Reverse of showEnterField: height and width shrink to 0 and alpha falls over 1000 ms, while
     * the yards only fade, in 500 ms. There is no post here, so the current sizes are used.
     */
    public static void showExitField(View field){
    	final View mark = field.findViewById(R.id.inc_dailybonus_fl_mark);
    	final View lines = field.findViewById(R.id.inc_dailybonus_fl_lines);
    	final View yards = field.findViewById(R.id.inc_dailybonus_fl_yards);
    	
    	Animation anim;
    	anim = new HeightAnimation(lines, lines.getHeight(), 0);
    	anim.setDuration(1000);
    	lines.startAnimation(anim);
    	anim = new WidthAnimation(mark, mark.getWidth(), 0);
    	anim.setDuration(1000);
    	mark.startAnimation(anim);
    	
    	ObjectAnimator.ofFloat(lines, "alpha", new float[]{1,0}).setDuration(1000).start();
    	ObjectAnimator.ofFloat(mark, "alpha", new float[]{1,0}).setDuration(1000).start();
    	ObjectAnimator.ofFloat(yards, "alpha", new float[]{1,0}).setDuration(500).start();
    }
    
    /**
     * The yards container widens from 0 to its current width over 3000 ms while it fades in over
     * 300 ms.
     */
    public static void showEnterYard(View field, final Runnable onEnd){
    	final View yards = field.findViewById(R.id.inc_dailybonus_fl_yards);
    	
    	Animation anim;
    	anim = new WidthAnimation(yards, 0, yards.getWidth());
    	anim.setDuration(3000);
    	yards.startAnimation(anim);
    	
    	// onEnd is bound to the 3000 ms width animation rather than to the 300 ms fade.
    	Animations.setCallback(onEnd, anim);
    	
    	ObjectAnimator.ofFloat(yards, "alpha", new float[]{0,1}).setDuration(300).start();
    	yards.setVisibility(View.VISIBLE);
    }
    
    public static void showExit(){
    	
    }
    
    /**
     * Makes v visible, widens it from 0 to its current width over YARD_DURATION, and fades it in
     * over 300 ms. onEnd is tied to the width animation.
     */
    private static void showYard(final View v, final Runnable onEnd){
    	v.setVisibility(View.VISIBLE);
    	
    	Animation anim;
    	anim = new WidthAnimation(v, 0, v.getWidth());
    	anim.setDuration(YARD_DURATION);
    	v.startAnimation(anim);
    	Animations.setCallback(onEnd, anim);
    	
    	ObjectAnimator.ofFloat(v, "alpha", new float[]{0,1}).setDuration(300).start();
    }
    
    /**
     * Posted so getX and getWidth are read after layout. v must have at least one child, because
     * getChildAt(0) is animated. The fade takes 300 ms and both slides take YARD_DURATION.
     */
    private static void showYardBack(final ViewGroup v, final Runnable onEnd){
    	v.post(new Runnable() {
			public void run() {
				v.setVisibility(View.VISIBLE);
		    	ObjectAnimator.ofFloat(v, "alpha", new float[]{0,1}).setDuration(300).start();
		    	// The container slides left while its first child slides right into place
		    	ObjectAnimator.ofFloat(v, "translationX", new float[]{ViewHelper.getX(v) + v.getWidth(), ViewHelper.getX(v)}).setDuration(YARD_DURATION).start();
		    	
		    	// onEnd follows this child slide, which has the same duration as the container
		    	// slide started just before it.
		    	ObjectAnimator anim = ObjectAnimator.ofFloat(v.getChildAt(0), "translationX", new float[]{-v.getWidth(),0}).setDuration(YARD_DURATION);
		    	Animations.setCallback(onEnd, anim);
		    	anim.start();
			}
		});
    }
    
    /**
     * Places the rush strip at x and the reception strip right after it, then reveals them one
     * after the other. For example, with x = 100 and a measured p1 width of 60, p2 starts at 160.
     */
    public static void showBonus124(View field, int x, final Runnable onEnd){
    	final ViewGroup yards = (ViewGroup)field.findViewById(R.id.inc_dailybonus_fl_yards);
    	yards.setVisibility(View.VISIBLE);
    	
    	// Each strip is the parent view of its icon, and that parent is what gets positioned and
    	// revealed.
    	final View p1 = (View)yards.findViewById(R.id.inc_dailybonus_iv_yardrush).getParent();
    	final View p2 = (View)yards.findViewById(R.id.inc_dailybonus_iv_yardreception).getParent();
       	// INVISIBLE rather than GONE keeps the measured widths that the positioning below depends
       	// on; showYard makes each strip visible when its turn comes.
       	p1.setVisibility(View.INVISIBLE);
       	p2.setVisibility(View.INVISIBLE);
       	
       	ViewHelper.setX(p1, x);
       	ViewHelper.setX(p2, x + p1.getMeasuredWidth());
       	
    	showYard(p1, new Runnable() {
			public void run() {
		    	showYard(p2, onEnd);
			}
		});
    }

    /**
     * Reveals three strips in order: incomplete pass, then false start with the back slide, then
     * reception, each started from the previous step's callback.
     */
    public static void showBonus3(View field, int x, final Runnable onEnd){
    	final ViewGroup yards = (ViewGroup)field.findViewById(R.id.inc_dailybonus_fl_yards);
    	yards.setVisibility(View.VISIBLE);
    	
    	final View p1 = (View)yards.findViewById(R.id.inc_dailybonus_iv_incompletepass).getParent();
    	final ViewGroup p2 = (ViewGroup)yards.findViewById(R.id.inc_dailybonus_iv_falsestart).getParent();
    	final View p3 = (View)yards.findViewById(R.id.inc_dailybonus_iv_yardreception).getParent();
       	p1.setVisibility(View.INVISIBLE);
       	p2.setVisibility(View.INVISIBLE);
       	p3.setVisibility(View.INVISIBLE);
       	
       	// p1 is centred on x, and p2 and p3 both end at x. For example, with x = 200, a p1 width
       	// of 80 and a p2 width of 120, p1 sits at 160 and p2 and p3 at 80.
       	ViewHelper.setX(p1, x - p1.getMeasuredWidth() / 2);
       	ViewHelper.setX(p2, x - p2.getMeasuredWidth());
       	ViewHelper.setX(p3, x - p2.getMeasuredWidth());
       	
    	showYard(p1, new Runnable() {
			public void run() {
		    	showYardBack(p2, new Runnable() {
					public void run() {
				    	showYard(p3, onEnd);
					}
				});
			}
		});
    }
    
    /**
     * False-start strip with the back slide, then the reception strip, both placed to end at x.
     * For example, with x = 200 and a p1 width of 120, both sit at 120.
     */
    public static void showBonus5(View field, int x, final Runnable onEnd){
    	final ViewGroup yards = (ViewGroup)field.findViewById(R.id.inc_dailybonus_fl_yards);
    	yards.setVisibility(View.VISIBLE);
    	
    	final ViewGroup p1 = (ViewGroup)yards.findViewById(R.id.inc_dailybonus_iv_falsestart).getParent();
    	final View p2 = (View)yards.findViewById(R.id.inc_dailybonus_iv_yardreception).getParent();
       	p1.setVisibility(View.INVISIBLE);
       	p2.setVisibility(View.INVISIBLE);
       	
       	ViewHelper.setX(p1, x - p1.getMeasuredWidth());
       	ViewHelper.setX(p2, x - p1.getMeasuredWidth());
       	
    	showYardBack(p1, new Runnable() {
			public void run() {
		    	showYard(p2, onEnd);
			}
		});
    }
}
