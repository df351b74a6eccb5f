/*
 * Fills the three account sections of the connect screen (FTB account, Facebook and email)
 * according to which accounts the user is logged in with. setUpDependsOnStatusAccount builds the
 * handler on a ConnectFragment's root view. The constructor sets the shared section titles, then
 * picks a logged or not-logged layout for each section. Logged layouts hide the extra-coins row
 * and its spacer, show the check mark and call the fragment's updateHeader with false. Not-logged
 * layouts show the bonus amount and button text, keep the check mark invisible and leave the
 * header alone.
 */
package com.fennenex.core.myaccount;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.nflpamanager14.R;

public class HandlerDesign {
    /**
     * The ConnectFragment's view; every lookup here starts from it or from a section container
     * inside it.
     */
    public View root;
    public TextView facebook_user_name;
    private ConnectFragment connectFragment;
    private Usuario user;
    /**
     * Private, so instances come only from setUpDependsOnStatusAccount; user holds the Usuario
     * singleton for all section methods.
     */
    private HandlerDesign(View root, ConnectFragment connectFragment){
        this.root = root;
        this.facebook_user_name = (TextView)root.findViewById(R.id.facebook_user_name);
        this.connectFragment = connectFragment;
        this.user = Usuario.getInstance();

        showCommonDesign();

        // The FTB, FB and EMAIL account types drive the FTB, Facebook and email sections respectively. Each section
        // is independent of the others.
        if(user.getAccounts().isLoggedWith(UserAccounts.FTB)){
            showDesignLoggedFTB();
        }else{
            showDesignNotLoggedFTB();
        }

        if(user.getAccounts().isLoggedWith(UserAccounts.FB)){
            showDesignLoggedFB();
        }else{
            showDesignNotLoggedFB();
        }

        if(user.getAccounts().isLoggedWith(UserAccounts.EMAIL)){
            showDesignLoggedEmail();
        }else{
            showDesignNotLoggedEmail();
        }

    }

    /**
     * Takes both the view and the fragment from connectFragment, so its root must already be
     * inflated.
     */
    public static HandlerDesign setUpDependsOnStatusAccount(ConnectFragment connectFragment){
        return new HandlerDesign(connectFragment.root, connectFragment);
    }

    private void showCommonDesign(){
        ((TextView)root.findViewById(R.id.title_ftb_account)).setText(Lang.get("mi_cuenta", "ftbaccount"));
        ((TextView)root.findViewById(R.id.title_fb_account)).setText(Lang.get("social", "conectar_con_facebook"));
        ((TextView)root.findViewById(R.id.title_email_account)).setText(Lang.get("mi_cuenta", "email"));
    }

    /**
     * Public, unlike the not-logged variants, so the section can be switched to its logged look
     * from outside after construction.
     */
    public void showDesignLoggedFTB(){
        // Sections share child ids such as my_account_rl_extracoins and my_account_iv_check, so
        // each lookup goes through the section container to reach that section's copy rather than
        // the first match under root.
        View layout = root.findViewById(R.id.my_account_ll_ftb_background);

        ((TextView)layout.findViewById(R.id.description_ftb_account)).setText(Lang.get("mi_cuenta", "beneficios_ftbaccount"));
        ((TextView)layout.findViewById(R.id.text_button_ftb_account)).setText(Lang.get("mi_cuenta", "accede_ftb_account"));

        layout.findViewById(R.id.my_account_rl_extracoins).setVisibility(View.GONE);
        layout.findViewById(R.id.my_account_rl_extracoins_space).setVisibility(View.GONE);
        layout.findViewById(R.id.my_account_iv_check).setVisibility(View.VISIBLE);

        connectFragment.updateHeader(false);
    }

    public void showDesignLoggedFB(){
        View layout = root.findViewById(R.id.my_account_ll_fb_background);

        // facebook_user_name was looked up from root in the constructor, not from this section's
        // container.
        facebook_user_name.setText(user.getAccounts().getUserFBName());
        user.getAccounts().setAvatarFBIntoImageView((ImageView) root.findViewById(R.id.facebook_avatar));

        // The profile block replaces the connect block; the description uses INVISIBLE, so it
        // keeps its space, while the connect block set GONE gives its space up.
        layout.findViewById(R.id.relative_profile_facebook).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.linearlayout_connect_facebook).setVisibility(View.GONE);
        layout.findViewById(R.id.description_fb_account).setVisibility(View.INVISIBLE);

        layout.findViewById(R.id.my_account_rl_extracoins).setVisibility(View.GONE);
        layout.findViewById(R.id.my_account_rl_extracoins_space).setVisibility(View.GONE);
        layout.findViewById(R.id.my_account_iv_check).setVisibility(View.VISIBLE);
        connectFragment.updateHeader(false);

    }

    public void showDesignLoggedEmail(){
        View layout = root.findViewById(R.id.my_account_ll_email_background);

        ((EditText)layout.findViewById(R.id.input_email_account)).setText(user.getAccounts().getUserEmail());
        ((TextView)layout.findViewById(R.id.text_button_email_account)).setText(Lang.get("comun", "cambiar"));

        layout.findViewById(R.id.my_account_rl_extracoins).setVisibility(View.GONE);
        layout.findViewById(R.id.my_account_rl_extracoins_space).setVisibility(View.GONE);
        layout.findViewById(R.id.my_account_iv_check).setVisibility(View.VISIBLE);
        connectFragment.updateHeader(false);
    }


    /**
     * Shows the FTB bonus amount from the user and the sign-up button text; updateHeader is not
     * called on this path.
     */
    private void showDesignNotLoggedFTB(){
        View layout = root.findViewById(R.id.my_account_ll_ftb_background);

        ((TextView)layout.findViewById(R.id.my_account_tv_amount_extra_coins)).setText(user.getBonusFTBAccountEscudos());
        ((TextView)layout.findViewById(R.id.my_account_tv_text_extra_coins)).setText(Lang.get("comun", "escudos_extra"));
        ((TextView)layout.findViewById(R.id.description_ftb_account)).setText(Lang.get("mi_cuenta", "beneficios_ftbaccount"));
        ((TextView)layout.findViewById(R.id.text_button_ftb_account)).setText(Lang.get("mi_cuenta", "ftb_account_btn"));

        // INVISIBLE hides the check mark but keeps its space, unlike the GONE used for the bonus
        // rows in logged layouts.
        layout.findViewById(R.id.my_account_iv_check).setVisibility(View.INVISIBLE);


    }

    private void showDesignNotLoggedFB(){
        View layout = root.findViewById(R.id.my_account_ll_fb_background);

        layout.findViewById(R.id.relative_profile_facebook).setVisibility(View.GONE);

        ((TextView)layout.findViewById(R.id.my_account_tv_amount_extra_coins)).setText(user.getBonusFBAccountEscudos());
        ((TextView)layout.findViewById(R.id.my_account_tv_text_extra_coins)).setText(Lang.get("comun", "escudos_extra"));
        ((TextView)layout.findViewById(R.id.description_fb_account)).setText(Lang.get("social", "conecta_cuenta"));
        ((TextView)layout.findViewById(R.id.text_button_fb_account)).setText(Lang.get("mi_cuenta", "conectar"));

        layout.findViewById(R.id.my_account_iv_check).setVisibility(View.INVISIBLE);

    }

    private void showDesignNotLoggedEmail(){
        View layout = root.findViewById(R.id.my_account_ll_email_background);

        ((TextView)layout.findViewById(R.id.my_account_tv_amount_extra_coins)).setText(user.getBonusEmailAccountEscudos());
        ((TextView)layout.findViewById(R.id.my_account_tv_text_extra_coins)).setText(Lang.get("comun", "escudos_extra"));
        ((TextView)layout.findViewById(R.id.text_button_email_account)).setText(Lang.get("comun", "enviar"));

        layout.findViewById(R.id.my_account_iv_check).setVisibility(View.INVISIBLE);

        // A stored address is prefilled; when getUserEmail is empty the field stays blank and
        // shows the localized escribe_email hint instead.
        if(!user.getAccounts().getUserEmail().isEmpty()){
            ((EditText)layout.findViewById(R.id.input_email_account)).setText(user.getAccounts().getUserEmail());
        }else{
            ((EditText)layout.findViewById(R.id.input_email_account)).setHint(Lang.get("mi_cuenta", "escribe_email"));
        }

    }

}
