/*
 * Shows a coin reward: the coin icon and label become visible, and the label shows the formatted
 * amount followed by the translated word for escudos. The icon then slides down with a fade, and
 * the label fades in one delay step later.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.content.Context;
import android.view.View;

import com.fennenex.animations.Animations;
import com.fennenex.data.Lang;
import com.fennenex.tools.Functions;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONObject;

public class CoinsDisplayRewardStrategy extends AbstractDisplayRewardStrategy{

    public CoinsDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context) {
        super(premiosView, premio, delayMultiplier, delayValue, context);
    }

    @Override
    public void setTexts() {
        String coinText = Lang.get("comun", "escudos");
        // Integer.parseInt throws NumberFormatException if "cantidad" is missing or not a whole
        // number, so the label is never set.
        coinsTv.setText(Functions.formatearNumero(Integer.parseInt(premio.optString("cantidad"))) + " " + coinText);
    }

    @Override
    public void setVisibilities() {
        coinsImage.setVisibility(View.VISIBLE);
        coinsTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void animate() {
        // Example: multiplier 1 and delayValue 200 start the icon at 200 ms. The text then starts
        // at 400 ms after the increment below.
        Animations.translationYWithFadeInFromTo(coinsImage, -200, 0, 400, null, delayMultiplier * delayValue);

        delayMultiplier ++;
        ValueAnimator textAnim = ObjectAnimator.ofFloat(coinsTv, "alpha", .0f, 1f, 1f);
        textAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
        textAnim.start();
    }
}
