/*
 * Animates many scaled copies of the view's own drawable bitmap that rise from the bottom edge,
 * drift sideways and shrink as they go. onLayout takes the bitmap and creates the particles once,
 * at the current size. A Handler tick every particlespeed milliseconds moves every particle,
 * requests a redraw and reschedules itself while the view is shown. onDraw stamps the bitmap at
 * each particle's position and scale.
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

public class ParticleAreaView extends ImageView {
	
	private Bitmap bitmap;
	private float particlespeed=20F;
	private int numParticles=80;
	private List<Particle> particles;
	private boolean animated=false;

	private Paint paint=new Paint();
	private Random r=new Random();
	
	
	private class Particle{
		
		public float x,y;
		public float speedX,speedY;
		public float scale,initScale;
		public float life,initLife;
		public int parentWidth,parentHeight;
		
		public Particle(int pw,int ph){
			
			this.parentWidth=pw;
			this.parentHeight=ph;
			
			generate();	
		}

		public void move(){
					
			// life falls by the vertical speed each tick, so scale shrinks linearly to zero over a
			// rise of initLife; for example, with initLife 200 and speedY 2, scale is half of
			// initScale after 50 ticks.
			this.life-=this.speedY;
			this.y-=this.speedY;
			this.x-=this.speedX;
			this.scale = (this.life*this.initScale)/this.initLife;
			
			// Once life turns negative, the particle respawns at the bottom with fresh random
			// values.
			if(this.life < 0)
				generate();
		
		}
		
		public void generate(){

			this.x=r.nextInt(parentWidth);
			this.y=this.parentHeight;
			this.initScale=(r.nextFloat()*0.2F)+0.1F;
			this.scale=this.initScale;
			// speedY lies between 0.1 and 3.0 pixels per tick and is never zero, so life always
			// runs out; speedX lies between -1 and 1.
			this.speedY=(r.nextFloat()*2.9F)+0.1F;
			this.speedX=(r.nextFloat()*2)-1F;
			this.initLife=r.nextFloat()*this.parentHeight;
			this.life=this.initLife;
			
		}
		
	}

	
	public ParticleAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	private void move(){
		
		this.animated=true;
		
		// animated stays true while a tick is pending, so onVisibilityChanged and init do not
		// start a second chain.
		h.postDelayed(movement_tick, (long)this.particlespeed);
	
	}

	protected void onVisibilityChanged(View changedView, int visibility){
		
		if(!animated)
			move();
		
	}
	
	Handler h = new Handler();
	
	Runnable movement_tick = new Runnable(){
		
		public void run() {

			for (Particle p : particles)
				p.move();
			
			invalidate();
			
			// The chain ends once the view is not shown, and clearing animated lets the next
			// visibility change restart it.
			if(isShown())
				move();
			else
				animated = false;
			
		}
		
	};
	
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		// The drawable must be a BitmapDrawable for this cast to work.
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
		
		if(!animated)
			move();
		
	}
	
	public void onDraw(Canvas canvas) {
	
		Particle p;
		
		for(int i=0;i<particles.size();i++){
			
			p=particles.get(i);
			
			canvas.save();
			
			canvas.translate(p.x, p.y);
			
			canvas.scale(p.scale, p.scale);
			
			canvas.drawBitmap(bitmap, 0, 0, null);
				
			canvas.restore();
			
		}
				
	}

}
