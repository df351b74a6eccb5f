/*
 * Shows one player reward inside a reward display. It fills the name and team-value texts, makes
 * the cash views visible, and animates the avatar, the info container and the level badge. Call
 * setRecogiendo before setTexts and animate when a concrete player is being collected. Without it,
 * the card shows the surprise-player label and the unknown avatar. Start delays are
 * delayMultiplier times delayValue, so the caller's multiplier places this card in a staggered
 * sequence.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.fennenex.animations.Animations;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONObject;

public class PlayerDisplayRewardStrategy extends AbstractDisplayRewardStrategy
{
	private RelativeLayout globalPlayerAvatar;
	/**
	 * True when a concrete player is being collected. It picks the named avatar and name text over
	 * the surprise-player ones.
	 */
	private boolean recogiendo;
	private JSONObject globalPlayer;
	private JSONObject globalPremio;
	
	public PlayerDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context)
	{
		super(premiosView, premio, delayMultiplier, delayValue, context);
	}
	
	/**
	 * Must run before setTexts and animate. When recogiendo is true, player must be non-null for
	 * animate, because animate reads its id_jugador.
	 */
	public void setRecogiendo(boolean recogiendo, JSONObject player)
	{
		this.recogiendo = recogiendo;
		this.globalPlayer=player;
	}

	@Override
	public void setTexts()
	{
    	if(recogiendo)
    	{
    		if(globalPlayer!=null)
    		{
    			// Full name is "nombre", a space, then "apellidos". optString yields an empty
    			// string for a missing key, so a partial record still shows.
    			playerName.setText(globalPlayer.optString("nombre")+" "+globalPlayer.optString("apellidos"));
    		}
    	}
    	else
    	{
    		playerName.setText(Lang.get("sprints", "jugador_sorpresa"));
    	}
    	// Expects premio to carry a "datos" object. tv_minimo is shown as a formatted number.
    	teamValue.setText( Functions.formatearNumero(premio.optJSONObject("datos").optInt("tv_minimo")) );
	}
	
	@Override
	public void setVisibilities()
	{
		cashImage.setVisibility(View.VISIBLE);
    	cashTv.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void animate()
	{		
		globalPlayerAvatar=playerAvatar;
		globalPremio=premio;
		
		ValueAnimator alphaInfoAnim;
		if(recogiendo)
    	{
        	globalPlayerAvatar.setVisibility(View.VISIBLE);
        	// id_jugador is stored as a string and parsed with parseInt, so it must hold plain
        	// digits.
        	DownloadSkinPlayer.setSkinJugador(
        			globalPlayerAvatar, 
        			Integer.parseInt(globalPlayer.optString("id_jugador")), 
        			Config.id_franquicia
        			);
        	
        	// Three evenly spaced keyframes make the fade finish at the midpoint and then hold.
        	// With 300 ms, the info is fully visible after 150 ms.
        	alphaInfoAnim = ObjectAnimator.ofFloat(playerInfoContainer, "alpha", 0f, 1f, 1f);
        	alphaInfoAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
        	alphaInfoAnim.start();    
        	
    		Animations.translationYWithFadeInFromTo(
    				globalPlayerAvatar, 
    				-context.getResources().getDimensionPixelSize(R.dimen._100dp),
    				0,
    				400, 
    				null, 
    				0
    				);
    		
    		// Pushes the level badge one step later. With multiplier 2 and delayValue 150, the
    		// info starts at 300 ms and the badge at 450 ms.
    		++delayMultiplier;
    	}
    	else
    	{
    		// This branch does not increment delayMultiplier, so the badge fades in together with
    		// the info container.
    		SimpleAnimation avatarTransYAnim = new SimpleAnimation();
    		avatarTransYAnim
    			.newAnimation(unknownPlayerAvatar, "translationY", -context.getResources().getDimensionPixelSize(R.dimen._100dp), 0)
    			.setDurationGeneral(400)
    		
    			.addAnimation("alpha", 0, 1);
    		
    		avatarTransYAnim.start();
    		
    		alphaInfoAnim = ObjectAnimator.ofFloat(playerInfoContainer, "alpha", 0f, 1f, 1f);
    		alphaInfoAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
    		alphaInfoAnim.start();    
    	}
		
		// The badge image is chosen from premio.datos.nivel. It fades in with the same 300 ms
		// hold-at-midpoint alpha curve.
		ImageDownloader.setImagePlayerLevel(playerLevelCircle, premio.optJSONObject("datos").optInt("nivel"));
		alphaInfoAnim = ObjectAnimator.ofFloat(playerLevelCircle, "alpha", 0f, 1f, 1f);
		alphaInfoAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
		alphaInfoAnim.start();
	}
}
