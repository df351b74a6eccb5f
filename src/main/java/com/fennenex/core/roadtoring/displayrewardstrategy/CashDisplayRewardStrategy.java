/*
 * Shows a cash reward: it makes the cash icon and label visible and writes the amount with the
 * translated cash word. It then drops the icon in with a fade and fades the label in one delay
 * step later.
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

public class CashDisplayRewardStrategy extends AbstractDisplayRewardStrategy{

    public CashDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context) {
        super(premiosView, premio, delayMultiplier, delayValue, context);

    }

    @Override
    public void setTexts() {
        String cashText = Lang.get("comun", "cash");
        // The amount is read as a string and parsed, so a missing or non-integer "cantidad" throws
        // NumberFormatException.
        cashTv.setText(Functions.formatearNumero(Integer.parseInt(premio.optString("cantidad"))) + " " + cashText);
    }

    @Override
    public void setVisibilities() {
        cashImage.setVisibility(View.VISIBLE);
        cashTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void animate() {
        // The icon moves from -200 to 0 over 400 ms. Example: multiplier 2 and delayValue 150
        // start it after 300 ms.
        Animations.translationYWithFadeInFromTo(cashImage, -200, 0, 400, null, delayMultiplier * delayValue);

        // With the same numbers the label fades in after 450 ms. The increment changes this
        // instance's field, so a second animate() call would start one more step later.
        delayMultiplier ++;
        ValueAnimator textAnim = ObjectAnimator.ofFloat(cashTv, "alpha", .0f, 1f, 1f);
        textAnim.setDuration(300).setStartDelay(delayMultiplier * delayValue);
        textAnim.start();
    }
}
