package com.fennenex.core.myaccount;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Usuario;
import com.fennenex.nflpamanager14.R;

/**
 * Shows the FTB account page in a WebView layer; the page reports success by calling
 * creationSuccess through the "Android" bridge.
 */
public class ConnectWithFTB extends ConnectBase {
    private WebView accountWebView;

    @SuppressLint({"InlinedApi", "SetJavaScriptEnabled"})
    public ConnectWithFTB(CommonActivity commonActivity, Runnable onClose, Runnable onSuccess) {
        super(commonActivity);

        // Limpiar las cookies que tenga el usuario.
        cleanCookies();

        // Configurar que se oculte al pulsar en la cruz.
        setBehaviourCloseButton();

        // Configurar webview.
        configureWebView(); // Realmente estamos obteniendo webview e incluyendo logica.

        // Configurar callback de fallo.
        onConnectFailCallback = onClose;

        // Configurar callback para cuando es correcto.
        onConnectSuccessCallback = onSuccess;
    }

    /** Llamado desde JavaScript cuando la cuenta se ha creado; continúa en el hilo principal. */
    @JavascriptInterface
    public void creationSuccess(final String jsonString) {
        // Bridge calls arrive on a WebView thread, not the UI thread, so view work is posted to
        // the main handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Calls are ignored unless the WebView is on the configured account host.
                if (!isShowingAccountPage()) return;
                commonActivity.removeLayerById(R.layout.inc_webview);
                // The same account type as the isLoggedWith(UserAccounts.FTB) check used when loading the page.
                signUpAccount(jsonString, UserAccounts.FTB, null, null, null);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------

    private boolean isShowingAccountPage() {
        // False when the layer could not be inflated or no account URL is configured.
        if (accountWebView == null || Config.config_url_ftbaccount == null) return false;
        String current = accountWebView.getUrl();
        if (current == null) return false;
        Uri page = Uri.parse(current);
        Uri base = Uri.parse(Config.config_url_ftbaccount);
        // Only scheme, host and port are compared; path and query are not. A missing port is -1,
        // so an explicit ":443" does not match an omitted one.
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    @SuppressWarnings("deprecation")
    private void cleanCookies() {
        // Cookies are cleared before the page loads so no earlier session carries over; this
        // clears all WebView cookies of the app.
        CookieSyncManager.createInstance(commonActivity.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @SuppressLint({"SetJavaScriptEnabled", "InlinedApi"})
    private void configureWebView() {
        View webViewLayer = Layer.inflar(commonActivity, R.layout.inc_webview, commonActivity.getParentViewContainer(), false);
        // If inflation fails, nothing loads and accountWebView stays null, so bridge calls are
        // ignored.
        if (webViewLayer == null) return;
        // The id equals the layout id so removeLayerById(R.layout.inc_webview) finds this layer.
        webViewLayer.setId(R.layout.inc_webview);

        // Cerrar el webview al pulsar en la cruz.
        webViewLayer.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fail callback runs before the layer is removed.
                if (onConnectFailCallback != null) onConnectFailCallback.run();
                commonActivity.removeLayerById(R.layout.inc_webview);
            }
        });

        final WebView webView = (WebView) webViewLayer.findViewById(R.id.inc_webview_wv);
        accountWebView = webView;
        // Only @JavascriptInterface methods, here creationSuccess, are callable as
        // Android.creationSuccess(json).
        webView.addJavascriptInterface(this, "Android");

        // Indicar que queremos un client, al realizar el login no intenta salir al navegador.
        webView.setWebViewClient(new WebViewClient());

        // Permite orientar el contenido como en el navegador.
        webView.setInitialScale(90);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSaveFormData(true); // El formulario es guardado
        webView.getSettings().setSavePassword(false); // NO GUARDAR las contraseñas.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true); // Limpiar la cache de la web.
        webView.getSettings().setAppCacheEnabled(false); // No queremos cache.
        webView.requestFocus(163);
        webView.getSettings().setLightTouchEnabled(true);

        String param = "";
        // The parameter is appended with no separator, so the configured URL must already end with
        // "?" or "&".
        if (Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FTB))
            param = "identificador=" + Usuario.getInstance().getAccounts().getFTBId();

        // Cargar la página de la cuenta de ftb.
        webView.loadUrl(Config.config_url_ftbaccount + param);

        // The layer is shown only after the load is requested.
        commonActivity.setLayer(webViewLayer);
    }

    private void setBehaviourCloseButton() {
        // Runs before the web layer is attached, so this binds the activity's own close icon, not
        // the layer's.
        commonActivity.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonActivity.findViewById(R.id.login_rl_ftb_account_web).setVisibility(View.GONE);
            }
        });
    }
}
