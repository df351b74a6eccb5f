/*
 * Sends an email connect request to mi_cuenta.php as soon as it is constructed, provided the
 * address passes Functions.isValidEmail. An invalid address sends nothing and shows an error alert
 * layer in the fragment instead. The request runs on the fragment's ConnectToServerAsyncTask with
 * separate failure and success callbacks, both of which read the fragment's receivedData.
 */
package com.fennenex.core.myaccount;

import android.net.Uri;
import android.view.View;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Lang;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.tools.Functions;

public class ConnectWithEmail {
    private CommonFragment commonFragment;

    /**
     * Obtiene el email modificado y propaga la llamada al servidor.
     */
    public ConnectWithEmail(CommonFragment commonFragment, String email) {
        this.commonFragment = commonFragment;

        if (Functions.isValidEmail(email)) {
            CommonFragment.ConnectToServerAsyncTask connectAT = this.commonFragment.new ConnectToServerAsyncTask();

            String params = "op=conectar&tipo_login=" + UserAccounts.EMAIL +
                    "&datos={\"email\":\"" + Uri.encode(email) + "\"}";

            // The failure callback goes before the success callback, matching the order of the
            // Connect_Holder arguments.
            Connect_Holder connectHolder = new Connect_Holder("mi_cuenta.php", params, 2, onEmailUpdateFail(), onEmailUpdateOk());
            connectAT.execute(connectHolder);
        }
        else {
            showAlertErrorDialog(Lang.get("error", "debe_cambiar_email"));
        }
    }

    /**
     * Obtiene un callback cuando el servidor ha devuelto error.
     */
    private Runnable onEmailUpdateFail() {
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                if (ErrorManager.getInstance().check(commonFragment.receivedData)) {
                    return;
                }
            }
        };

        return callback;
    }


    /**
     * Obtiene un callback cuando el servidor es correcto.
     */
    private Runnable onEmailUpdateOk() {
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                if (ErrorManager.getInstance().check(commonFragment.receivedData)) {
                    return;
                }
            }
        };

        return callback;
    }

    private void showAlertErrorDialog(String msg) {
        View v = Dialogs.createViewAlert(commonFragment.getActivity(), null, msg, 0, null, null);
        // The alert is shown by placing it as a layer on the fragment's miInterfaz.
        commonFragment.miInterfaz.setLayer(v);
    }
}
