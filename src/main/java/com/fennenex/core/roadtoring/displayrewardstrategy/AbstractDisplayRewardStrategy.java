/*
 * Shows one reward on a shared reward view by turning on the views that fit that reward type,
 * filling their text and animating them in. The constructor looks up every child view once, so
 * each subclass only touches the subset it needs. execute() fixes the order: visibility, then
 * text, then animation. Start delays come from delayMultiplier times delayValue, which lets
 * several elements appear one step after another.
 */
package com.fennenex.core.roadtoring.displayrewardstrategy;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.nflpamanager14.R;

import org.json.JSONObject;

/**
 * Subclasses each implement the three steps that execute() calls, and read the reward data from
 * premio.
 */
public abstract class AbstractDisplayRewardStrategy {

    protected View premiosView;
    protected JSONObject premio;
    /**
     * A step index in the reveal order. Subclasses raise it after animating their first element,
     * so each next element starts delayValue later.
     */
    protected int delayMultiplier;
    /**
     * Length of one delay step, used as the animators' start delay in milliseconds.
     */
    protected int delayValue;
    protected Context context;

    protected ImageView cashImage;
    protected ImageView coinsImage;
    protected TextView playerName;
    protected TextView teamValue;
    protected RelativeLayout playerAvatar;
    protected LinearLayout playerInfoContainer;
    protected LinearLayout equipInfoContainer;
    protected TextView coinsTv;
    protected TextView cashTv;
    protected TextView equipmentLbl;
    protected TextView equipmentName;
    protected ImageView equipmentImage;
    protected ImageView equipmentShadow;
    protected ImageView physicalObject;
    protected TextView physicalObjectText;
    protected ImageView unknownPlayerAvatar;
    protected ImageView playerLevelCircle;
    protected FrameLayout physicalObjectNameContainer;

    /**
     * All lookups run against premiosView, so that view must contain every id used here, or the
     * field is null for subclasses that use it.
     */
    public AbstractDisplayRewardStrategy(View premiosView, JSONObject premio, int delayMultiplier, int delayValue, Context context) {
        this.premiosView = premiosView;
        this.premio = premio;
        this.delayMultiplier = delayMultiplier;
        this.delayValue = delayValue;
        this.context = context;
        this.cashImage = (ImageView) premiosView.findViewById(R.id.cashImage);
        this.coinsImage = (ImageView) premiosView.findViewById(R.id.coinsImage);
        this.playerName = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_jugador_nombre);
        this.teamValue = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_jugador_teamvalue);
        this.playerAvatar = (RelativeLayout) premiosView.findViewById(R.id.playerAvatar);
        this.playerInfoContainer = (LinearLayout) premiosView.findViewById(R.id.playerInfoContainer);
        this.equipInfoContainer = (LinearLayout) premiosView.findViewById(R.id.equipInfoContainer);
        this.coinsTv = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_coins);
        this.cashTv = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_cash);
        this.equipmentLbl = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_equip_lbl);
        this.equipmentName = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_equip_name);
        this.equipmentImage = (ImageView) premiosView.findViewById(R.id.equipmentImage);
        this.equipmentShadow = (ImageView) premiosView.findViewById(R.id.equipmentImageShadow);
        this.physicalObject = (ImageView) premiosView.findViewById(R.id.physicalObject);
        this.physicalObjectText = (TextView) premiosView.findViewById(R.id.inc_road_ring_reward_premio_tv_camiseta);
        this.unknownPlayerAvatar = (ImageView) premiosView.findViewById(R.id.unknownPlayerAvatar);
        this.playerLevelCircle = (ImageView) premiosView.findViewById(R.id.playerLevelCircle);
        this.physicalObjectNameContainer = (FrameLayout) premiosView.findViewById(R.id.physicalObjectNameContainer);
    }

    /**
     * Views are made visible and filled before the animations are scheduled, so each animation
     * starts on its final content.
     */
    public void execute() {
        setVisibilities();
        setTexts();
        animate();
    }

    public abstract void setTexts();

    public abstract void setVisibilities();

    public abstract void animate();
}
