/*
 * Sends the account-connect request for the activity it wraps and handles the server's reply.
 * signUpAccount builds form parameters with configureParams, then sendRequest picks the endpoint
 * from the activity's type and runs it on a new ConnectToServerAsyncTask. The reply callback reads
 * commonActivity.receivedData, so results travel through that shared field rather than as an
 * argument. On success it updates the ticket (from Login only), the user and its connect ids, runs
 * the given callbacks, and can chain one more request.
 */
package com.fennenex.core.myaccount;

import android.net.Uri;
import android.os.Handler;

import com.fennenex.commons.CommonActivity;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.Login;
import com.fennenex.core.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

public class ConnectBase {
    protected CommonActivity commonActivity;
    protected Handler handler = new Handler();
    public Runnable onConnectEndCallback;
    public Runnable onConnectSuccessCallback;
    public Runnable onConnectFailCallback;

    public ConnectBase(CommonActivity commonActivity) {
        this.commonActivity = commonActivity;
    }

    /**
     * Métodos de ayuda para la clase (encapsular cada una de las llamadas)
     */
    protected void signUpAccount(String json, int type, final Connect_Holder connectHolder, final Runnable onFail, final Runnable onSuccess) {
        Runnable callbackSignUp = new Runnable() {
            @Override
            public void run() {
                if (ErrorManager.getInstance().check(commonActivity.receivedData)) {
                    ErrorHandler.handler(commonActivity.receivedData, commonActivity);
                    if (onFail != null) onFail.run();
                }
                else {
                    // Actualizar ticket solo cuando se realice la acción desde el login.
                    if (isRequestDoneFromLogin())
                        Config.ticket = commonActivity.receivedData.optString("ticket");

                    if (commonActivity.receivedData != null) {
                        Usuario.getInstance().updateUsuario(commonActivity.receivedData.optJSONObject("usuario"));
                    }

                    if (onSuccess != null) onSuccess.run();

                    // Si el callback del conect está configurado, ejecutarlo una sola vez.
                    if (onConnectSuccessCallback != null) {
                        onConnectSuccessCallback.run();
                        onConnectSuccessCallback = null;
                    }

                    // Actualizar las ids cada vez que haya exito
                    JSONObject usuario = commonActivity.receivedData.optJSONObject("usuario");
                    // A reply without a "usuario" object leaves the stored connect ids unchanged.
                    if (usuario != null){
                        Usuario.getInstance().getAccounts().setIds(usuario.optJSONObject("connect"));
                    }

                    // Conectar después con el servidor si se ha indicado una petición.
                    if (connectHolder != null) {
                        // The chained request starts only after the user and ids above are
                        // updated.
                        CommonActivity.ConnectToServerAsyncTask ch = commonActivity.new ConnectToServerAsyncTask();
                        ch.execute(connectHolder);
                    }
                }
            }
        };

        String params = configureParams(json, type);
        sendRequest(params, callbackSignUp);
    }

    protected String configureParams(String json, int type) {
        // The JSON is form-encoded whole, so '&' cannot split the form fields and '+' is not read
        // as a space.
        String escapedJson = Uri.encode(json);
        // Example: json {"a":1} with type 3 gives
        // deviceuid=…&op=conectar&idioma=…&datos=%7B%22a%22%3A1%7D&tipo_login=3.
        return "deviceuid=" + Compatibility.getUniqueUserID(commonActivity) +
                "&op=conectar" +
                "&idioma=" + Functions.getDefaultLanguage() +
                "&datos=" + escapedJson +
                "&tipo_login=" + type;
    }

    protected void sendRequest(String params, Runnable callback) {
        String filePHP = getTargetFilePHP();

        CommonActivity.ConnectToServerAsyncTask altaAT = commonActivity.new ConnectToServerAsyncTask();
        // The fourth slot, which ConnectWithEmail fills with a failure callback, is null here, so
        // callbackSignUp must tell errors from success itself through ErrorManager.
        altaAT.execute(new Connect_Holder(filePHP, params, 2, null, callback));
    }

    protected String getTargetFilePHP() {
        String filePHP = "usuario_login.php";

        // The first branch only restates the default, so mi_cuenta.php is chosen only for
        // MainActivity; any other activity gets usuario_login.php.
        if (isRequestDoneFromLogin())
            filePHP = "usuario_login.php";
        else if (isRequestDoneFromMyAccount())
            filePHP = "mi_cuenta.php";

        return filePHP;
    }

    /**
     * This check decides both the endpoint and whether Config.ticket is overwritten on success.
     */
    protected boolean isRequestDoneFromLogin() {
        return (commonActivity instanceof Login);
    }

    protected boolean isRequestDoneFromMyAccount() {
        return (commonActivity instanceof MainActivity);
    }
}
