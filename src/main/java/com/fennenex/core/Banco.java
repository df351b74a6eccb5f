/*
 * Runs a bank screen where the player drags money between cash on hand and a safe. On start it
 * hides the content, wires the drag listeners and asks banco.php for data. The reply callback
 * stores the deposit limits, fades the content in and calls updateData, which reads cash and safe
 * amounts from receivedData and redraws both piles. Touching one pile sets currentAction and
 * starts a drag, and dropping on the other pile opens an amount popup. Accepting validates through
 * checkInvalidOperation, then sends an ingresar or retirar request whose callback calls updateData
 * again. The shared state is moneyCash, moneySafe, currentAction, safeOpened and the receivedData
 * each server callback reads.
 */
package com.fennenex.core;

import android.content.ClipData;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.ads.AdsPercents;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

public class Banco extends CommonFragment {

    /**
     * Money per picture step, 15,000,000: cash of 40,000,000 gives step 40,000,000 / 15,000,000 =
     * 2, so the third cash picture is shown.
     */
    private int BANC_IMG_STEP = 15000000;
    /**
     * Set to true only by showOpenSafe and never cleared in this class, so the door opening plays
     * at most once per fragment instance.
     */
    private boolean safeOpened;
    /**
     * Invisible view whose picture becomes the drag shadow; it is also passed as the drag's local
     * state.
     */
    private ImageView dragMoney;

    /**
     * Direction of the drag in progress, set on ACTION_DOWN by getMoneyDragListener; it stays null
     * until the first drag, and the drop handlers, showPopup and acceptPopup all read it to pick
     * deposit or withdrawal.
     */
    private BankAction currentAction;

    private View popup;

    /**
     * Deposit limits from the dame_datos reply; they stay 0 until that reply arrives.
     */
    private int ingresoMinimo = 0, ingresoMaximo = 0;
    /**
     * Filled by updateData; each becomes -1 when its key is missing from the reply.
     */
    private int moneyCash = 0, moneySafe = 0;

    /**
     * Extra layer drawn over the safe once it holds more than 8 steps (120,000,000), indexed by
     * the steps above that mark and capped at the last entry.
     */
    private int[] bankOverImgs = {R.drawable.ff_bank_safe_8_1,
            R.drawable.ff_bank_safe_9_1, R.drawable.ff_bank_safe_10_1,};

    /**
     * Eleven safe pictures indexed by moneySafe / BANC_IMG_STEP and capped at index 10; the last
     * four entries repeat the same picture, so growth past 7 steps is shown by bankOverImgs
     * instead.
     */
    private int[] bankImgs = {R.drawable.ff_bank_safe_1,
            R.drawable.ff_bank_safe_2, R.drawable.ff_bank_safe_3,
            R.drawable.ff_bank_safe_4, R.drawable.ff_bank_safe_5,
            R.drawable.ff_bank_safe_6, R.drawable.ff_bank_safe_7,
            R.drawable.ff_bank_safe_8, R.drawable.ff_bank_safe_8,
            R.drawable.ff_bank_safe_8, R.drawable.ff_bank_safe_8};

    /**
     * Ten cash pictures indexed by moneyCash / BANC_IMG_STEP and capped at index 9.
     */
    private int[] cashImgs = {R.drawable.ff_bank_cash_1,
            R.drawable.ff_bank_cash_2, R.drawable.ff_bank_cash_3,
            R.drawable.ff_bank_cash_4, R.drawable.ff_bank_cash_5,
            R.drawable.ff_bank_cash_6, R.drawable.ff_bank_cash_7,
            R.drawable.ff_bank_cash_8, R.drawable.ff_bank_cash_9,
            R.drawable.ff_bank_cash_11};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.banco, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: views are hidden and fetched first, listeners need those views, and
        // the data request goes last because its callback reveals the content and calls
        // updateData.
        loadResources();
        loadTextos();
        loadListeners();
        loadDatos();

        // The interstitial is preloaded here so saveInBank can show it right after a deposit.
        AdsManager.getInstance().getChartboost().loadInterstitial(AdsConfig.LOCATION_BANK_SAVE);
    }

    /**
     * None is never assigned in this class; before the first drag currentAction is null.
     */
    private enum BankAction {
        None, FromCashToBank, FromBankToCash
    }

    private void loadResources() {
        // Inicializar recursos
        dragMoney = (ImageView) getView().findViewById(R.id.banco_iv_dragged_money);
        dragMoney.setVisibility(View.INVISIBLE);
        // Content stays hidden until the dame_datos callback fades it in, so no zero amounts flash
        // on screen.
        getView().findViewById(R.id.banco_rl_content).setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the localized texts; the max_millones text has its "$$$" token replaced by the finance
     * employee's bank figure, and both header labels get the team's main color.
     */
    private void loadTextos() {
        // Poner textos
        ((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "banco"));
        ((TextView) getView().findViewById(R.id.banco_tv_dinero_en_el_banco)).setText(Lang.get("banco", "dinero_banco").toUpperCase());
        ((TextView) getView().findViewById(R.id.banco_tv_max_millones)).setText(Lang.get("banco", "max_millones").replace("$$$", "" + Empleados.getFinanzasEmp().getMillonesBanco()));
        ((TextView) getView().findViewById(R.id.banco_tv_dragdrop)).setText(Lang.get("banco", "drag_drop"));

        ((TextView) getView().findViewById(R.id.banco_tv_presupuesto)).setBackgroundColor(Functions.getColorPrincipalTeam());
        ((TextView) getView().findViewById(R.id.banco_tv_dinero_en_el_banco)).setBackgroundColor(Functions.getColorPrincipalTeam());
    }

    private void loadDatos() {
        // Pedir los datos al servidor.
        final Runnable rBanco = new Runnable() {
            @Override
            public void run() {
                // Proceeds only when the error check finds nothing wrong in the reply; a missing
                // ingreso_minimo or ingreso_maximo reads as 0.
                if (!ErrorManager.getInstance().check(receivedData)) {
                    ingresoMinimo = receivedData.optJSONObject("datos")
                            .optInt("ingreso_minimo");
                    ingresoMaximo = receivedData.optJSONObject("datos")
                            .optInt("ingreso_maximo");

                    // Fades the content from alpha 0 to 1 and makes it visible.
                    new SimpleAnimation().newAnimation(getView().findViewById(R.id.banco_rl_content), "alpha", 0, 1).setVisibility(View.VISIBLE, true).start();
                    updateData();
                }
            }
        };
        // Setup y ejecutar el AsyncTask
        ConnectToServerAsyncTask bancoAT = new ConnectToServerAsyncTask();
        // The callback runs once the reply has been stored in receivedData.
        bancoAT.execute(new Connect_Holder("banco.php", "op=dame_datos",
                2, null, rBanco));
    }

    /**
     * Reads the latest reply into moneyCash and moneySafe, shows them in the panels and header,
     * then animates the piles; it does nothing when there is no reply or no datos object.
     */
    public void updateData() {
        // Updates the current cash and bank money.
        if (receivedData != null) {
            if (receivedData.optJSONObject("datos") != null) {
                moneyCash = receivedData.optJSONObject("datos").optInt("cash", -1);
                moneySafe = receivedData.optJSONObject("datos").optInt("cantidad_guardada", -1);

                // The user's budget is only overwritten when the reply actually held a cash value.
                if (moneyCash != -1) {
                    Usuario.getInstance().putPresupuesto(moneyCash);
                }

                ((TextView)getView().findViewById(R.id.banco_tv_cash_actual)).setText(Functions.formatearNumero(moneyCash));
                ((TextView)getView().findViewById(R.id.banco_tv_cantidad_guardada)).setText(Functions.formatearNumero(moneySafe));

                // Barra superior
                ((TextView)getView().findViewById(R.id.cabecera_02_tv_presupuesto)).setText(Functions.formatearNumero(moneyCash));

                // Imagenes
                updateBankCashImgs();
            }
        }
    }

    /**
     * Marks the safe open and shows its door open, either by playing the door animation or by
     * jumping to the last door frame; then it fades in the money layer over the safe.
     */
    private void showOpenSafe(boolean anim) {
        // Shows the open safe.
        safeOpened = true;

        int delay = 0;
        if (anim) {
            // The safe view's drawable must be an AnimationDrawable for this cast; one-shot keeps
            // the door on its final frame after playing.
            AnimationDrawable safeAnim = (AnimationDrawable) ((ImageView) getView().findViewById(R.id.banco_iv_safeanim)).getDrawable();
            safeAnim.setOneShot(true);
            safeAnim.start();
            // The money layer waits 1500 ms so it appears after the door has opened.
            delay = 1500;
        } else {
            ((ImageView) getView().findViewById(R.id.banco_iv_safeanim)).setImageResource(R.drawable.ff_bank_safe_door_5);
        }

        // Poner dinero sobre el billete
        new SimpleAnimation().newAnimation(getView().findViewById(R.id.banco_iv_safemoney_over), "alpha", 0, 1).setStartDelay(delay).start();
    }

    /**
     * Builds the touch listener for one pile; only ACTION_DOWN starts a drag, and an empty source
     * pile refuses it.
     */
    private View.OnTouchListener getMoneyDragListener(final BankAction act) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // With an empty safe, a withdraw touch only opens the door (once) and starts
                    // no drag, so the player sees the safe is empty.
                    if (act == BankAction.FromBankToCash && moneySafe == 0) {
                        if (!safeOpened) {
                            showOpenSafe(true);
                        }
                        return false;
                    }
                    if (act == BankAction.FromCashToBank && moneyCash == 0) {
                        return false;
                    }

                    currentAction = act;

                    // The drag carries no clip data; the direction lives in currentAction.
                    ClipData data = ClipData.newPlainText("", "");

                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragMoney);

                    // The shadow is drawn from dragMoney, not from the touched view, so both
                    // directions show the same dragged-money picture.
                    dragMoney.startDrag(data, shadowBuilder, dragMoney, 0);

                    // Dims the source pile; its own ACTION_DRAG_ENDED handler sets alpha back to
                    // 1.
                    v.setAlpha(0.5f);

                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Each pile is the drag source for one direction and the drop target for the other: cash
     * starts deposits and accepts withdrawals, and the safe does the reverse.
     */
    private void loadListeners() {

        ImageView cash = (ImageView) getView().findViewById(R.id.banco_iv_money);
        cash
                .setOnTouchListener(getMoneyDragListener(BankAction.FromCashToBank));
        cash.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    // Every view with a drag listener gets DRAG_STARTED, so the cash pile sees its
                    // own deposit drag begin and opens the safe as the target.
                    case DragEvent.ACTION_DRAG_STARTED:
                        // Open the safe if not opened yet and we are putting
                        // money into it
                        if (!safeOpened
                                && currentAction == BankAction.FromCashToBank) {
                            showOpenSafe(true);
                        }
                        break;
                    // Both piles return true on DRAG_STARTED, so both get DRAG_ENDED and both
                    // reset their dimming here.
                    case DragEvent.ACTION_DRAG_ENDED:
                        v.setAlpha(1);
                        break;

                    case DragEvent.ACTION_DROP:
                        // Dropping money taken from the cash pile back onto itself does nothing;
                        // only a withdrawal drop opens the popup.
                        if (currentAction == BankAction.FromBankToCash) {
                            // On drop, show the popup to take out money
                            showPopup();
                        }
                        break;
                    default:
                        break;
                }
                // Returning true for every event keeps this view receiving the rest of the drag,
                // including the drop.
                return true;
            }
        });

        View bank = getView().findViewById(R.id.banco_rl_safe);
        bank.setOnTouchListener(getMoneyDragListener(BankAction.FromBankToCash));
        bank.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    // When a withdrawal drag enters the safe before it is open, the door snaps
                    // open without animation.
                    case DragEvent.ACTION_DRAG_ENTERED:
                        if (!safeOpened
                                && currentAction == BankAction.FromBankToCash) {
                            showOpenSafe(false);
                        }
                        break;
                    // After any drag ends, a withdrawal that never opened the safe opens it with
                    // animation.
                    case DragEvent.ACTION_DRAG_ENDED:
                        v.setAlpha(1);
                        // Open safe
                        if (!safeOpened
                                && currentAction == BankAction.FromBankToCash) {
                            showOpenSafe(true);
                        }
                        break;

                    case DragEvent.ACTION_DROP:
                        // Only a deposit drop onto the safe opens the popup; a withdrawal dropped
                        // back on the safe is ignored.
                        if (currentAction == BankAction.FromCashToBank) {
                            showPopup();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Picks a picture step for each pile, then scales both piles down to 0, swaps the pictures and
     * scales them back up. Example: moneySafe 200,000,000 gives step 13, which is capped to index
     * 10.
     */
    private void updateBankCashImgs() {
        // Updates the images of bank and cash
        int cashImgIndex = moneyCash / BANC_IMG_STEP;
        // A value of -1 from a missing key divides to 0, so it uses the first picture rather than
        // the empty one.
        int bankImgIndex = moneySafe / BANC_IMG_STEP;

        if (cashImgIndex >= cashImgs.length) {
            cashImgIndex = cashImgs.length - 1;
        }
        if (bankImgIndex >= bankImgs.length) {
            bankImgIndex = bankImgs.length - 1;
        }

        // Exactly zero cash gets no cash picture at all instead of the first step.
        final int cashImgId = (moneyCash == 0) ? Color.parseColor("#00000000")
                : cashImgs[cashImgIndex];
        final int bankId = (moneySafe == 0) ? R.drawable.ff_bank_safe_0 : bankImgs[bankImgIndex];

        // The views are captured as finals so the animation callbacks below can use them.
        final ImageView ivM = (ImageView) getView().findViewById(R.id.banco_iv_money);
        final View vBank = getView().findViewById(R.id.banco_rl_safe);
        final ImageView ivB = (ImageView) getView().findViewById(R.id.banco_iv_safemoney);
        final ImageView ivBOver = (ImageView) getView().findViewById(R.id.banco_iv_safemoney_over);

        // Animate the bank and cash to be the new images
        new SimpleAnimation()
                .newAnimation(ivM, "scaleXY", 1, 0)
                .setDurationDefault(300)
                .newAnimation(vBank, "scaleXY", 1, 0).playWithLast()
                .addListener(new Runnable() {
                    @Override
                    public void run() {
                        // The pictures are swapped in the first listener, while both views are
                        // scaled to 0, so the change is hidden.
                        ivM.setImageResource(cashImgId);
                        ivB.setImageResource(bankId);
                        // The over layer appears above 8 steps. Example: 150,000,000 gives
                        // (150,000,000 - 120,000,000) / 15,000,000 = 2, so bankOverImgs[2];
                        // 180,000,000 gives 4, which is capped to 2.
                        if (moneySafe > BANC_IMG_STEP * 8) {
                            int overIndex = (moneySafe - BANC_IMG_STEP * 8)
                                    / BANC_IMG_STEP;
                            if (overIndex >= bankOverImgs.length) {
                                overIndex = bankOverImgs.length - 1;
                            }
                            ivBOver.setImageResource(bankOverImgs[overIndex]);
                        } else {
                            ivBOver.setImageResource(Color
                                    .parseColor("#00000000"));
                        }

                        // Info panels for an empty pile are dimmed to half alpha.
                        if (moneyCash == 0) {
                            getView().findViewById(R.id.banco_ll_infocash)
                                    .setAlpha(0.5f);
                        } else {
                            getView().findViewById(R.id.banco_ll_infocash)
                                    .setAlpha(1.0f);
                        }
                        if (moneySafe == 0) {
                            getView().findViewById(R.id.banco_ll_infobank)
                                    .setAlpha(0.5f);
                        } else {
                            getView().findViewById(R.id.banco_ll_infobank)
                                    .setAlpha(1.0f);
                        }
                    }
                }, false).newAnimation(ivM, "scaleXY", 0, 1).playAfterLast()
                .newAnimation(vBank, "scaleXY", 0, 1).playWithLast()
                .addListener(new Runnable() {
                    @Override
                    public void run() {
                        // Reset the safe animation
                        if (!safeOpened) {
                            // While the safe is still closed, its door animation is stopped so a
                            // later showOpenSafe starts it from the first frame.
                            AnimationDrawable safeAnim = (AnimationDrawable) ((ImageView) getView().findViewById(R.id.banco_iv_safeanim)).getDrawable();
                            safeAnim.setOneShot(true);
                            safeAnim.stop();
                        }
                    }
                }, false).start();
    }

    /**
     * Inflates the amount popup, prefilled with everything available in the source pile, wires
     * cancel, accept and the keyboard action, and slides it in from the right.
     */
    private void showPopup() {

        //inflar el include.
        popup = Layer.inflar(getActivity(), R.layout.inc_banco, null, false);
        if (popup != null) {
            // Uses the layout id as the view id so hidePopup and the request callbacks can remove
            // it with removeLayerById.
            popup.setId(R.layout.inc_banco);

            int amount;
            //cargando datos
            final EditText etAmount = (EditText) popup.findViewById(R.id.inc_banco_et_amount);
            if (currentAction == BankAction.FromCashToBank) {
                ((TextView) popup.findViewById(R.id.inc_banco_tv_action)).setText(Lang.get("banco", "ing_dinero"));
                // A deposit is prefilled with all the cash; a withdrawal with the whole safe.
                amount = moneyCash;
            } else {
                ((TextView) popup.findViewById(R.id.inc_banco_tv_action)).setText(Lang.get("banco", "ret_dinero"));
                amount = moneySafe;
            }

            String sAmount = Functions.formatearNumero(amount);
            etAmount.setText(sAmount);
            // Set the cursor at the beginning of the editText selecting the 
            // first number
            if (sAmount.length() == 1 || !sAmount.substring(1, 2).matches("[0-9]")) {
                etAmount.setSelection(0, 1);
            } else {
                etAmount.setSelection(0, 2);
            }
            etAmount.requestFocus();
            Functions.showKeyboard(getActivity(), etAmount);


            //botones.
            TextView btnCancel, btnAccept;
            final EditText et = etAmount;
            btnCancel = (TextView) popup.findViewById(R.id.inc_banco_tv_cancel);
            btnAccept = (TextView) popup.findViewById(R.id.inc_banco_tv_accept);
            btnCancel.setText(Lang.get("comun", "btn_cancelar"));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopup();
                }
            });
            btnAccept.setText(Lang.get("comun", "btn_aceptar"));
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptPopup(et);
                }
            }
            );
            // The keyboard's action key also accepts; returning false lets the editor do its
            // default handling too.
            etAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    acceptPopup(et);
                    return false;
                }
            });

            // Only deposits show the commission warning, with the configured percentage put into
            // its "$$$" token.
            if (currentAction == BankAction.FromCashToBank) {
                ((TextView) popup.findViewById(R.id.inc_banco_tv_warning)).setText(Lang.get("banco", "comision_10").replace("$$$", "" + Config.config_banco_porcentaje_comision));
            } else {
                ((TextView) popup.findViewById(R.id.inc_banco_tv_warning)).setText("");
            }

            //mostrar el include.
            miInterfaz.setLayer(popup);

            //lanzar la animación.
            popup.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the popup has been laid out and getWidth returns its real width
                    // for the slide-in from the right edge.
                    new SimpleAnimation().newAnimation(popup, "translationX", popup.getWidth(), 0).start();
                }
            });
        }
    }

    /**
     * The popup always closes first. An invalid amount then only shows the alert; a valid one
     * sends the request for the chosen direction.
     */
    private void acceptPopup(EditText et) {
        hidePopup();
        String sCantidad;
        if (!checkInvalidOperation(currentAction, et)) {
            sCantidad = getFixedAmount(et);

            // An entry with no digits is treated as 0.
            if (sCantidad.equals("")) {
                sCantidad = "0";
            }
            int cantidad = Integer.parseInt(sCantidad);

            if (currentAction == BankAction.FromCashToBank) {
                saveInBank(cantidad);
            } else {
                takeFromBank(cantidad);
            }
        }
    }

    /**
     * Hides the keyboard, slides the popup out to the left by its own width, and removes the layer
     * when that animation ends.
     */
    private void hidePopup() {
        //Hide the popup.
        Functions.hideKeyboard(getActivity());
        new SimpleAnimation().newAnimation(popup, "translationX", 0, -popup.getWidth()).addListener(new Runnable() {
            @Override
            public void run() {
                miInterfaz.removeLayerById(R.layout.inc_banco);
            }
        }, false).start();
    }

    /**
     * Sends the deposit; on success the callback refreshes the amounts, logs the commission,
     * removes the popup layer and may show the preloaded interstitial.
     */
    private void saveInBank(final int ammount) {
        Runnable onOperationEnd = new Runnable() {
            @Override
            public void run() {
                if (!ErrorManager.getInstance().check(receivedData)) {
                    // Refresh data
                    updateData();

                    // GA
                    if (Config.config_gameanalytics_abierto) {
                        // Logs the configured commission percentage of the deposit as cash spent;
                        // for example, 2,000,000 deposited at 10 logs 200,000.
                        GameAnalytics.newDesignEvent("CashGastado:Banco",
                                (int) (ammount * Config.config_banco_porcentaje_comision / 100.0));
                    }

                    // Hide the popup
                    miInterfaz.removeLayerById(R.layout.inc_banco);

                    // The interstitial only appears when the configured ad percentage for bank
                    // saves allows it.
                    if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.Chartboost, AdsPercents.INTERS_BANK_SAVE)){
                        AdsManager.getInstance().getChartboost().showInterstitial(AdsConfig.LOCATION_BANK_SAVE);
                    }
                }
            }
        };
        // Setup y ejecutar el AsyncTask
        ConnectToServerAsyncTask ingresarAT = new ConnectToServerAsyncTask();
        ingresarAT
                .execute(new Connect_Holder(
                        "banco.php", "op=ingresar&cantidad=" + ammount,
                        2, null, onOperationEnd));
    }

    /**
     * Sends the withdrawal; on success the callback refreshes the amounts and removes the popup
     * layer. No commission or ad applies here.
     */
    private void takeFromBank(int ammount) {
        Runnable onOperationEnd = new Runnable() {
            @Override
            public void run() {
                if (!ErrorManager.getInstance().check(receivedData)) {
                    //Actualizamos visualización.
                    updateData();

                    //cerrar el dialog
                    miInterfaz.removeLayerById(R.layout.inc_banco);
                }
            }
        };
        // Setup y ejecutar el AsyncTask
        ConnectToServerAsyncTask retirarAT = new ConnectToServerAsyncTask();
        retirarAT.execute(new Connect_Holder(
                "banco.php", "op=retirar&cantidad="
                + ammount, 2, null,
                onOperationEnd));
    }

    /**
     * Returns true and shows an alert layer when the amount breaks a rule. Deposit codes: 3 below
     * the minimum, 4 above the maximum, 5 more than cash. Withdrawal codes: 1 above
     * retirar_maximo, 2 more than the safe, 6 negative. In each group the first matching rule
     * wins.
     */
    private boolean checkInvalidOperation(BankAction act, EditText et) {
        // Check if is an invalid operation. If so, shows the alert view.
        boolean hay_error = false;
        int tipo_error = -1;

        // Parse to int
        String etxt = getFixedAmount(et);
        if (etxt == null || etxt.length() == 0) {
            etxt = "0";
        }
        // More than 9 digits is clamped to 1,000,000,000 so parseInt cannot overflow int:
        // "12345678901" becomes 1000000000, which is then checked against the limits.
        if (etxt.length() > 9) {
            etxt = "1000000000";
        }

        int cantidad = Integer.parseInt(etxt);

        // Check if the user introduced invalid quantities and get the type of
        // error
        if (act == BankAction.FromCashToBank) {

            // The minimum is checked before the maximum and the cash balance, so an amount of 0
            // reports the minimum error even when cash is also 0.
            if (cantidad < ingresoMinimo) {
                hay_error = true;
                tipo_error = 3;
            } else if (cantidad > ingresoMaximo) {
                hay_error = true;
                tipo_error = 4;
            } else if (cantidad > moneyCash) {
                hay_error = true;
                tipo_error = 5;
            }
        } else if (act == BankAction.FromBankToCash) {
            // The withdrawal cap is read from the latest reply; if that reply has no datos object,
            // the cap is skipped and only the safe balance applies.
            if (receivedData.optJSONObject("datos") != null
                    && cantidad > receivedData.optJSONObject("datos").optInt(
                    "retirar_maximo")) {
                hay_error = true;
                tipo_error = 1;
            } else if (cantidad > moneySafe) {
                hay_error = true;
                tipo_error = 2;
            } else if (cantidad < 0) {
                hay_error = true;
                tipo_error = 6;
            }
        }

        // If is an invalid operation, show the alert view
        if (hay_error) {
            String titulo = Lang.get("alertas", "ups");
            String msg = "";
            int msgSize = 0;
            String txtBtn = Lang.get("comun", "btn_aceptar");
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The alert closes itself by its inc_alerta layer id; the amount popup is
                    // already gone by then.
                    miInterfaz.removeLayerById(R.layout.inc_alerta);
                }
            };

            // Set the correspondent error message
            if (act == BankAction.FromCashToBank) {
                if (tipo_error == 3) {
                    msg = Lang.get("error", "msg_ko_menos_1000").replace(
                            "$$$", Functions.formatearNumero(ingresoMinimo));
                } else if (tipo_error == 4) {
                    msg = Lang.get("error", "msg_ko_mas_1000000").replace("$$$",
                            Functions.formatearNumero(ingresoMaximo));
                } else if (tipo_error == 5) {
                    msg = Lang.get("error", "msg_ko_no_pasta").replace("$$$",
                            Functions.formatearNumero(cantidad));
                }
            } else if (act == BankAction.FromBankToCash) {
                if (tipo_error == 1) {
                    msg = Lang.get("error", "msg_ko_masr_1000000").replace(
                            "$$$",
                            Functions.formatearNumero(receivedData.optJSONObject(
                                    "datos").optInt("retirar_maximo")));
                } else if (tipo_error == 2) {
                    msg = Lang.get("error", "msg_ko_no_pasta_banco").replace(
                            "$$$", Functions.formatearNumero(cantidad));
                } else if (tipo_error == 6) {
                    msg = Lang.get("error", "msg_ko_retirada_negativo");
                }
            }

            // Create the invalid view
            View v = Dialogs.createViewAlert(getActivity(), titulo, msg, msgSize, txtBtn, onClickListener, Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel());
            // Shows the alert with the finance employee's type and level.
            miInterfaz.setLayer(v);
        }

        return hay_error;
    }

    /**
     * Keeps only digits, so separators and signs are dropped: "1.500.000" becomes "1500000",
     * "-500" becomes "500", and text with no digits becomes an empty string.
     */
    private String getFixedAmount(EditText et) {
        return et.getEditableText().toString().replaceAll("[^\\d]", "");
    }

}
