/*
 * Shows the account-connect screen and wires its three buttons to the email, FTB and Facebook
 * connect calls on the user's accounts. The layout is inflated first, then HandlerDesign is set up
 * for this fragment, then the listeners are attached, since all of them look views up through
 * root. The FTB and Facebook calls pass a Runnable that sets up HandlerDesign again, so the stored
 * handler is replaced after those flows.
 */
package com.fennenex.core.myaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.data.Usuario;
import com.fennenex.nflpamanager14.R;

/**
 * Fragment de la actividad de la cuentas.
 */
public class ConnectFragment extends CommonFragment {
    /**
     * Static, so every instance shares one handler and the last fragment to create its view or
     * finish an FTB or Facebook callback overwrites it.
     */
    public static HandlerDesign handlerDesign;
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.my_account_connect, container, false);
        handlerDesign = HandlerDesign.setUpDependsOnStatusAccount(this);
        addListenerToViews();
        return root;
    }

    private void addListenerToViews() {
        // Botón correo.
        root.findViewById(R.id.text_button_email_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is tapped, so the address typed last is the one
                // sent.
                String email = ((EditText) root.findViewById(R.id.input_email_account)).getText().toString();
                Usuario.getInstance().getAccounts().connectWithEmail(ConnectFragment.this, email);
            }
        });

        // Botón FTB.
        root.findViewById(R.id.text_button_ftb_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null in the second slot and a Runnable in the third, which rebuilds
                // handlerDesign for this same fragment.
                Usuario.getInstance().getAccounts().connectWithFTB((CommonActivity) getActivity(), null, new Runnable() {
                    @Override
                    public void run() {
                        handlerDesign = HandlerDesign.setUpDependsOnStatusAccount(ConnectFragment.this);
                    }
                });
            }
        });

        // Botón FB.
        root.findViewById(R.id.text_button_fb_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Usuario.getInstance().getAccounts().connectWithFacebook((CommonActivity) getActivity(), null, new Runnable() {
                    @Override
                    public void run() {
                        handlerDesign = HandlerDesign.setUpDependsOnStatusAccount(ConnectFragment.this);
                    }
                });
            }
        });
    }
}
