/*
 * Shows an equipment reward: it shows the image, its shadow, a translated label and the item's
 * quoted name taken from premio.datos. The image and shadow slide in together. Only after that is
 * the picture loaded from the CDN and the info container faded in one delay step later.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.content.Context;
import android.view.View;

import com.fennenex.animations.Animations;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONObject;

public class EquipmentDisplayRewardStrategy extends AbstractDisplayRewardStrategy {
    public EquipmentDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context) {
        super(premiosView, premio, delayMultiplier, delayValue, context);
    }

    @Override
    public void setTexts() {
        equipmentLbl.setText(Lang.get("sprints", "equipamiento_exclusivo"));
        // The name from datos is wrapped in double quotes. The code expects a "datos" object on
        // the reward.
        equipmentName.setText("\"" + premio.optJSONObject("datos").optString("nombre") + "\"");
    }

    @Override
    public void setVisibilities() {
        equipmentImage.setVisibility(View.VISIBLE);
        equipmentShadow.setVisibility(View.VISIBLE);
        equipmentName.setVisibility(View.VISIBLE);
        equipmentLbl.setVisibility(View.VISIBLE);
    }

    @Override
    public void animate() {
        // Image and shadow use the same delay so they move as one.
        Animations.translationYWithFadeInFromTo(equipmentImage, -200, 0, 400, null, delayMultiplier * delayValue);
        Animations.translationYWithFadeInFromTo(equipmentShadow, -200, 0, 400, null, delayMultiplier * delayValue);

        delayMultiplier++;

        // The address joins the CDN base URL, the device type, a dot and the image name from
        // datos. The given ImageOptions default is passed for this view.
        ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + "." + premio.optJSONObject("datos").optString("imagen"), equipmentImage, ImageOptions.getInstance().getImageTiendaLimitadosDefault());

        // The container is faded, not the two text views one by one, so both texts appear
        // together.
        ValueAnimator textAnim = ObjectAnimator.ofFloat(equipInfoContainer, "alpha", .0f, 1f, 1f);
        textAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
        textAnim.start();
    }
}
