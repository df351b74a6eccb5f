/*
 * Twinkles a fixed set of scaled copies of the view's drawable bitmap at random spots. Each copy
 * fades out, rests for a random time, then reappears fully opaque elsewhere at a new size.
 * onLayout takes the bitmap and creates the particles once, at the current size. A Handler tick
 * every particlespeed milliseconds updates each particle, redraws and reschedules while the view
 * is shown. onDraw applies each particle's opacity as the paint alpha.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShiningAreaView extends ImageView {
	
	private Bitmap bitmap;
	private float particlespeed=50F;
	private int numParticles=15;
	private List<Particle> particles;
	private boolean animated=false;

	private Paint paint=new Paint();
	private Random r=new Random();
	
	
	private class Particle{
		
		public float x,y,opacity;
		public float scale;
		public float restTime;
		public int parentWidth,parentHeight;
		
		public Particle(int pw,int ph){
			
			this.parentWidth=pw;
			this.parentHeight=ph;
			
			generate();
			// Opacity is zeroed after generate, so each particle starts invisible and goes
			// straight into its rest period.
			this.opacity=0F;

		}
		
		public void generate(){

			// Position ranges keep the unscaled bitmap inside the view, and scale below 1 only
			// shrinks it further.
			this.x=(parentWidth-bitmap.getWidth())*r.nextFloat();
			this.y=(parentHeight-bitmap.getHeight())*r.nextFloat();
			this.opacity=(1F);
			this.scale=r.nextFloat();
			// restTime is a whole number from 0 to 9; counting down by 0.1 per tick gives up to
			// about 90 ticks of rest, roughly 4.5 s at 50 ms per tick.
			this.restTime=r.nextInt(10);
			
		}
		
		public void shine(){
					
			// A fade takes about 10 ticks, and rest time only counts down once opacity is no
			// longer positive.
			if(this.opacity > 0F)
				this.opacity-=0.1F;
			else
				this.restTime-=0.1F;
			
			if(this.restTime < 0)
				generate();
				
		}
		
	}

	
	public ShiningAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	private void anim(){
		
		if(getVisibility()==View.VISIBLE){
			
			this.animated=true;
			
			// Any pending tick is removed before posting, so repeated anim calls keep a single
			// chain running.
			h.removeCallbacks(movement_tick);
			h.postDelayed(movement_tick, (long)this.particlespeed);
		
		}
		
	}

	protected void onVisibilityChanged(View changedView, int visibility){
		
		if(!animated)
			anim();
		
	}
	
	Handler h = new Handler();
	
	Runnable movement_tick = new Runnable(){
		
		public void run() {

			if(particles !=null){
				for (Particle p : particles)
					if(p!=null)
						p.shine();
				
				invalidate();
				
				if(isShown())
					anim();
				else
					animated = false;
			}
		}
		
	};
	
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		bitmap=((BitmapDrawable)getDrawable()).getBitmap();

		if(particles==null){
			
			init();
			
		}
		
	}
	
	private void init(){
		
		particles=new ArrayList<Particle>();
		
		for(int i=0;i<numParticles;i++){
			
			particles.add(new Particle( getWidth(), getHeight()) );
			
		}
		
		anim();
		
	}
	
	public void onDraw(Canvas canvas) {
	
		if(getVisibility()==View.VISIBLE){
			
			for(int i = 0 ; i < particles.size() ; i++){
				
				Particle p = particles.get(i);
				
				// Maps opacity into the paint's 0–255 alpha range: 1 becomes 255 and 0.5 becomes
				// 127.
				paint.setAlpha((int)(p.opacity*255F));
				
				canvas.save();
				
				canvas.translate(p.x, p.y);
				
				canvas.scale(p.scale, p.scale);
				
				canvas.drawBitmap(bitmap, 0, 0, paint);
					
				canvas.restore();
				
			}
		
		}
		
	}

}
