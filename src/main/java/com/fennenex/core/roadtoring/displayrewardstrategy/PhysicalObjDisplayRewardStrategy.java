/*
 * Handles a physical-object reward: it sets the object's text from premio.datos and drops the
 * object image in with a bounce. It then loads that image from the CDN and fades in the name
 * container one delay step later.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.content.Context;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.fennenex.animations.Animations;
import com.fennenex.data.Config;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONObject;

public class PhysicalObjDisplayRewardStrategy extends AbstractDisplayRewardStrategy {
    public PhysicalObjDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context) {
        super(premiosView, premio, delayMultiplier, delayValue, context);
    }

    @Override
    public void setTexts() {
        // Reads datos.texto, so the reward must carry a "datos" object.
        physicalObjectText.setText(premio.optJSONObject("datos").optString("texto"));
    }

    @Override
    public void setVisibilities() {
        cashImage.setVisibility(View.VISIBLE);
        cashTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void animate() {
        // The BounceInterpolator makes the 400 ms drop from -200 to 0 end with a bounce, starting
        // after delayMultiplier times delayValue.
        Animations.translationYWithFadeInFromTo(physicalObject, -200, 0, 400, new BounceInterpolator(), null, delayMultiplier * delayValue);

        delayMultiplier ++;

        // Same URL pattern as the equipment reward: CDN base, device type, a dot, then the image
        // name from datos.
        ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + "." + premio.optJSONObject("datos").optString("imagen"), physicalObject, ImageOptions.getInstance().getImageTiendaLimitadosDefault());

        // Fades in the container around the object text, one delay step after the image.
        ValueAnimator textAnim = ObjectAnimator.ofFloat(physicalObjectNameContainer, "alpha", .0f, 1f, 1f);
        textAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
        textAnim.start();
    }
}
