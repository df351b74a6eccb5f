/*
 * Manages one shared Facebook session for the app: it logs the user in, loads their profile and
 * friend list, registers the account with the app's server, posts to the user's feed and sends app
 * request dialogs. Init creates one shared instance bound to the current CommonActivity. The
 * hosting activity must forward its lifecycle calls and onActivityResult so that the session's
 * status callback fires. That callback is the hub: when the session opens, it either resumes a
 * pending publish or runs the batched profile and friends fetch, whose completion can sign the
 * account up and then ask the server which friends also use the app. The fetched user, the raw
 * Graph friend list and the server's friend list live on the instance and are read by the lookup
 * methods.
 */
package com.fennenex.core.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.MainActivity;
import com.fennenex.data.AmigoFB;
import com.fennenex.data.Constant;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.lib.R;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectWithFacebook extends ConnectBase {

    /**
     * The single shared instance, created by Init and returned by getInstance, so getInstance
     * gives null until Init has run.
     */
    private static ConnectWithFacebook _instance;

    //Lista de permisos comunes
    public static List<String> PERMISSIONS_COMMON = Arrays.asList("public_profile", "user_friends", "email");
    /**
     * Publish permission checked for and requested before anything is posted to the feed.
     */
    public static String PERMISSION_POST = "publish_actions";


    /**
     * Runs once after a feed post completes, whether it succeeded or failed, and is then cleared;
     * publishStory replaces it only when given a non-null runnable, so the later
     * publishStory(null) from the status callback keeps the earlier one.
     */
    private Runnable onPublishSuccess;
    private final String PENDING_PUBLISH_KEY = "pendingAnnounce";
    /**
     * Request code sent with the publish-permission request; its result comes back through
     * onActivityResult, which hands it to the active session.
     */
    private final int REAUTH_ACTIVITY_CODE = 100;
    private GraphUser currentFBUser;
    private UiLifecycleHelper fbUiLifecycleHelper = null;
    /**
     * Set once a profile and friends batch has been started; it stops both the status callback and
     * Init from starting another fetch.
     */
    private boolean infoAlreadyFetched = false;
    /**
     * True while a post waits for the session to open or for publish permission; while it is set,
     * an opening session calls publishStory(null) instead of fetching the profile.
     */
    private boolean pendingPublishReauthorization = false;
    /**
     * Set only by connect; the batch completion signs the account up only when this is true.
     */
    private boolean pendingConnect = false;
    private final int MAX_REINTENTOS_AMIGOS = 3;
    /**
     * Count of friend-load failures in a row; a successful server answer resets it to zero.
     */
    private int reintentosAmigos = 0;

    /**
     * Status callback shared by the lifecycle helper and by every session open call, so each state
     * change of the session lands here.
     */
    private final Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.d("FACEBOOK", "state.isOpened()=" + state.isOpened());
            if (exception != null) {
                Log.d("FACEBOOK", "Excepcion " + exception.getMessage() + ": , status:" + session.getState());
                exception.printStackTrace();
                // The failure callback is run once and then dropped, so a repeated error does not
                // run it again.
                if (onConnectFailCallback != null) {
                    onConnectFailCallback.run();
                    onConnectFailCallback = null;
                }
            } else if (state.isOpened()) {
                // A pending publish takes priority over the profile fetch when the session opens.
                if (pendingPublishReauthorization) {
                    publishStory(null);
                } else if (!infoAlreadyFetched) {
                    fetchUserInformationAndLogin();
                }
            } else if (state.isClosed()) {
                Log.i("FACEBOOK", "Logged out...");
            } else {
                Log.i("FACEBOOK", "Unknow state: " + state.toString());
            }
        }
    };


    /**
     * Private so that instances come only from Init; the lifecycle helper receives the saved state
     * at once so that it can restore the session.
     */
    private ConnectWithFacebook(CommonActivity activity, Bundle savedInstanceState) {
        super(activity);
        fbUiLifecycleHelper = new UiLifecycleHelper(activity, callback);
        fbUiLifecycleHelper.onCreate(savedInstanceState);
    }

    /**
     * Creates the shared instance on the first call. Later calls only rebind it to the new
     * activity, and for MainActivity they reopen the session when the user is already linked to
     * Facebook but this instance has not fetched the profile yet.
     */
    public static void Init(CommonActivity activity, Bundle savedInstanceState) {
        if (_instance == null) {
            _instance = new ConnectWithFacebook(activity, savedInstanceState);
        } else {
            // Rebinding matters because toasts, dialogs, layers and server tasks all go through
            // commonActivity.
            _instance.commonActivity = activity;
            if (activity instanceof MainActivity && Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB) && !_instance.infoAlreadyFetched) {
                _instance.promptOpenFacebookSession();
            }

        }
    }





    public static ConnectWithFacebook getInstance() {
        return _instance;
    }

    public void clearSession() {
        // Closes the active session and deletes its cached token, so the token is not reused.
        Session.getActiveSession().closeAndClearTokenInformation();
    }

    public void onCreate(Bundle savedInstanceState) {
        fbUiLifecycleHelper.onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Functions.myLog("FACEBOOK","Activity Result CONNECT_WITH_FACEBOOK");
        // Forwards every result, including the publish-permission request sent with
        // REAUTH_ACTIVITY_CODE, to the active session, which then reports its new state through
        // the status callback.
        Session.getActiveSession().onActivityResult(commonActivity, requestCode, resultCode, data);
    }

    public void onResume() {
        fbUiLifecycleHelper.onResume();
    }

    public void onStop() {
        fbUiLifecycleHelper.onStop();
    }

    public void onPause() {
        fbUiLifecycleHelper.onPause();
    }

    public void onDestroy() {
        if (fbUiLifecycleHelper != null) {
            fbUiLifecycleHelper.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saves the pending-publish flag under PENDING_PUBLISH_KEY next to the helper's own
        // session state.
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
        fbUiLifecycleHelper.onSaveInstanceState(outState);
    }

    /**
     * Stores both callbacks and marks a connect as pending before opening the session; onFail is
     * run by the status callback if the session reports an exception.
     */
    public void connect(Runnable onFail, Runnable onSuccess) {
        pendingConnect = true;
        onConnectFailCallback = onFail;
        onConnectSuccessCallback = onSuccess;

        promptOpenFacebookSession();
    }

    /**
     * Posting takes up to three steps, each resumed by the status callback: open the session if
     * needed, ask for publish permission if it is missing, then post. With no active session
     * nothing happens, and onEnd is kept but not run.
     */
    public void publishStory(Runnable onEnd ) {

        Functions.myLog("FACEBOOK", "ON PUBLISH");
            if(onEnd != null) {
                onPublishSuccess = onEnd;
            }

            //Abrir sesión
            Session session = Session.getActiveSession();

            if (session != null){
                // Check for publish permissions
                if (!session.isOpened()) {
                    // The flag is set before opening, so that the callback returns here on open
                    // instead of fetching the profile.
                    pendingPublishReauthorization = true;
                    Functions.myLog("FACEBOOK","Session not opened");
                    promptOpenFacebookSession();
                }else{
                    List<String> permissions = session.getPermissions();
                    // No tiene permisos de publicar , activa los permisos
                    if (!permissions.contains(PERMISSION_POST)) {
                        requestPublishPermissions(session);
                    }else{
                        onAcceptPublish(session);
                    }
                }
            }


    }

    //Pide los permisos de publicar
    private void requestPublishPermissions(Session session) {
        if (session != null) {
            try{
                // Set before the request so that the reopened session calls publishStory(null),
                // which now finds the permission and posts.
                pendingPublishReauthorization = true;
                Functions.myLog("FACEBOOK","ASKING PERMISSIONS");

                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(commonActivity,
                        Arrays.asList(PERMISSION_POST)).setRequestCode(REAUTH_ACTIVITY_CODE);
                session.requestNewPublishPermissions(newPermissionsRequest);

            }catch (Exception e){
                Functions.myLog("FACEBOOK","Error during asking permissions");
                e.printStackTrace();
            }

        }
    }

    //Publica en facebook
    private void onAcceptPublish(Session session) {

        // Builds a fixed story from the app name, the user's member code and a localized text in
        // which $$$ is replaced by that code; its link and picture URLs are built from the
        // session's application id.
        Functions.myLog("FACEBOOK","PUBLISHING...");
        Bundle postParams = new Bundle();
        postParams.putString("name", commonActivity.getString(R.string.app_name));
        postParams.putString("caption", Usuario.getInstance().getCodigoSocio());
        postParams.putString("description", Lang.get("socios", "publicar_twitter").replace("$$$", Usuario.getInstance().getCodigoSocio()));
        postParams.putString("link", "http://apps.facebook.com/" + session.getApplicationId() + "/");
        postParams.putString("picture", "http://graph.facebook.com/" + session.getApplicationId() + "/picture");


        Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {

                FacebookRequestError error = response.getError();
                if (error != null) {
                    Toast.makeText(commonActivity, Lang.get("publicaciones", "publica_ko"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(commonActivity, Lang.get("publicaciones", "publica_ok"), Toast.LENGTH_LONG).show();
                }

                // Both outcomes turn the loading state off and run the stored end runnable once.
                commonActivity.setTransition(false);
                if (onPublishSuccess != null) {
                    onPublishSuccess.run();
                    onPublishSuccess = null;
                }
            }
        };

        Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
        // Cleared right after the task starts, not when it completes, so later session openings go
        // back to the profile fetch.
        pendingPublishReauthorization = false;
    }
    ///////////////////////
    /// Promptopenfacebook
    ////////////////////////
    public void promptOpenFacebookSession() {
        Session session = Session.getActiveSession();

        //Ya tiene sesión abierta, obtiene la información del usuario
        if (session.isOpened()) {


            // An open session goes straight to the profile and friends fetch.
            fetchUserInformationAndLogin();
        }

        //Abre sesion
        else {
            if (!session.isOpened() && !session.isClosed()) {

                // A session that is neither open nor closed is opened for reading with
                // PERMISSIONS_COMMON, and its result comes back through the shared callback.
                session.openForRead(new Session.OpenRequest(commonActivity).setPermissions(PERMISSIONS_COMMON).setCallback(callback));
                Functions.myLog("FACEBOOK","Entra para abrir el dialogo para introducir las credenciales de facebook");

            }
            else {
                // A closed session cannot reopen, so a new active session is opened with the login
                // UI allowed.
                Session.openActiveSession(commonActivity, true, callback);
                Log.d("FACEBOOK", "Entra al openActiveSession y le atachea el callback!");
            }
        }
    }


    //Obtiene los amigos y la informacion personal y registra la cuenta
    public void fetchUserInformationAndLogin(){
        Functions.myLog("FACEBOOK", "----- fetched -----");

        // Shows the loading state for the whole batch; the batch callback or the no-session branch
        // turns it off.
        commonActivity.setTransition(true);

        // Query the open FB graph user
        final Session session = Session.getActiveSession();
        // Kept so that each callback can check that its results belong to the session that is
        // still active; results from a replaced session are dropped.
        final Session myFinalSession = session;
        if (session != null && session.isOpened()) {

            Request friendsRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
                @Override
                public void onCompleted(List<GraphUser> users, Response response) {
                    final FacebookRequestError error = response.getError();
                    if (error != null) {   //Pantalla de error
                        loadErrorFacebook(error.toString());
                    }else{
                        if (myFinalSession == Session.getActiveSession()) {
                            fb_friends = users;
                        }
                    }
                }
            });
            Bundle params = new Bundle();
            // Asks only for name fields for each friend.
            params.putString("fields", "name,first_name,last_name");
            friendsRequest.setParameters(params);

            /// current user
            Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        Functions.myLog("FB", "newMeRequest - ERROR");
                        loadErrorFacebook(error.toString());
                    }
                    else {
                        if (myFinalSession == Session.getActiveSession()) {
                            Functions.myLog("FB", "newMeRequest - Active session");
                            currentFBUser = user;
                        }

                    }
                }
            });

            // Agrupa todas las llamadas y espera a tener todas las llamadas hechas para
            // conectar
            RequestBatch requestBatch = new RequestBatch(friendsRequest,         meRequest);
            // This callback runs after both requests have completed, so it sees whatever
            // currentFBUser and fb_friends they stored.
            requestBatch.addCallback(new RequestBatch.Callback() {
                @Override
                public void onBatchCompleted(RequestBatch batch) {
                    Functions.myLog("FB", "onBatchCompleted");
                    commonActivity.setTransition(false);

                    // If the me request failed, currentFBUser keeps its previous value (null on a
                    // first fetch), and the generic error screen is shown in addition to the one
                    // the failing request showed.
                    if (currentFBUser != null) {

                        String jsonString = currentFBUser.getInnerJSONObject().toString();
                        Functions.myLog("FB", "signUpAccount");

                        // Signs up only when the user is not yet linked to Facebook and connect
                        // started this flow; otherwise the fetch only refreshes the stored user
                        // and friends. Of the two runnables, one clears the token and the other
                        // reloads the friend list through getFriendsFB.
                        if (!Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB) && pendingConnect) {
                            signUpAccount(jsonString, UserAccounts.FB, getConnectHolderCargarAmigos(), new Runnable() {
                                @Override
                                public void run() {
                                    Session.getActiveSession().closeAndClearTokenInformation();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    getFriendsFB();
                                }
                            });
                        }
                    } else {
                        loadErrorFacebook(Lang.get("error", "error_generico"));
                    }
                }
            });

            requestBatch.executeAsync();
            // Marked right after the async start, before any results arrive, so a second open
            // during the batch does not start another batch.
            infoAlreadyFetched = true;
        }else{
            commonActivity.setTransition(false);
        }
    }


    //Pantalla de error
    public void loadErrorFacebook(String msg){
        String titulo = "";
        int msgSize = 0;
        String txtBtn = Lang.get("comun", "btn_aceptar");
        // The accept button removes the alert layer by its layout id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonActivity.removeLayerById(com.fennenex.nflpamanager14.R.layout.inc_alerta);
            }
        };

        // Closing and clearing the session first means that after any Facebook error the user must
        // connect again before the session is reused.
        Session.getActiveSession().closeAndClearTokenInformation();
        View v = Dialogs.createViewAlert(commonActivity.getApplicationContext(), titulo, msg, msgSize, txtBtn, onClickListener);
        commonActivity.setLayer(v);
    }

    /////////////////////
    //  MY FRIENDS
    ////////////////////

    private List<GraphUser> fb_friends = null;
    private ArrayList<AmigoFB> amigos = null;

    /**
     * Builds the server request that maps the user's Facebook friends to app users. The friend id
     * string is read when the holder is built, so each call, every retry included, sends the
     * current fb_friends.
     */
    private Connect_Holder getConnectHolderCargarAmigos(){
        Runnable rAmigos = new Runnable() {
            @Override
            public void run() {
                reintentosAmigos = 0;
                // Fills amigos only when the answer passes the error check and datos.amigos is a
                // non-empty array; otherwise the previous list stays as it was.
                if (!ErrorManager.getInstance().check(commonActivity.receivedData) && commonActivity.receivedData.optJSONObject("datos") != null && commonActivity.receivedData.optJSONObject("datos").optJSONArray("amigos") != null && commonActivity.receivedData.optJSONObject("datos").optJSONArray("amigos").length() > 0) {
                    JSONArray amigosJSON = commonActivity.receivedData.optJSONObject("datos").optJSONArray("amigos");
                    if (amigos == null) {
                        amigos = new ArrayList<AmigoFB>();
                    } else {
                        // A reused list is cleared so that it holds only this answer.
                        amigos.clear();
                    }

                    Functions.myLog("FB", "Obtenidos amigos al conectar size=" + amigosJSON.length());


                    for (int i = 0; i < amigosJSON.length(); i++) {
                        Functions.myLog("FB", "Amigo " + i + " " + amigosJSON.optJSONObject(i).toString());
                        // Entries without id_fb are skipped. Each kept entry takes its display
                        // name from the Graph friend with the same id, so fb_friends must already
                        // hold that id.
                        if (!amigosJSON.optJSONObject(i).optString("id_fb").equals("")) {
                            AmigoFB amigo = new AmigoFB(amigosJSON.optJSONObject(i));
                            amigo.setNombre(getFriendGraphById(amigosJSON.optJSONObject(i).optString("id_fb")).getName());
                            amigos.add(amigo);
                        }
                    }
                }
            }
        };

        Runnable rAmigosFail = new Runnable() {
            @Override
            public void run() {
                // A failure asks again, up to MAX_REINTENTOS_AMIGOS times in a row.
                Functions.myLog("FB", "Error al solicitar amigos: " + commonActivity.receivedData.toString() + ", reintentando...");
                // The postfix increment compares the old count. With 0, 1 and 2 the request is
                // sent again; at 3 it stops. So a failed first call gets at most three more tries,
                // and the counter then sits at 4 until a success resets it.
                if (reintentosAmigos++ < MAX_REINTENTOS_AMIGOS) getFriendsFB();
            }
        };

        // The friend list part is the comma-ended id string from getFriendsAsString.
        return new Connect_Holder("facebook.php", "op=obtener_datos_amigos&id_fb=" + Usuario.getInstance().getAccounts().getFBId() + "&lista_amigos=" + getFriendsAsString(), 2, rAmigosFail, rAmigos);
    }

    public boolean sessionIsOpened(){
        return Session.getActiveSession().isOpened();
    }
    public void getFriendsFB() {

        Functions.myLog("FB", "Actualizando listado de colegas");

        // Runs the holder on a new server task of the current activity; results come back through
        // the holder's runnables, which read commonActivity.receivedData.
        CommonActivity.ConnectToServerAsyncTask amigosAT = commonActivity.new ConnectToServerAsyncTask();
        amigosAT.execute(getConnectHolderCargarAmigos());


    }

    public GraphUser getCurrentFBUser(){
        return currentFBUser;
    }
    /**
     * Copies six profile fields into a new object. Any exception is printed and the partly filled
     * object is returned, so a null currentFBUser gives an empty object.
     */
    public JSONObject getBasicCurrentFBUser(){
        JSONObject user = new JSONObject();
        try {
            user.put("id", currentFBUser.getId());
            user.put("email", currentFBUser.getProperty("email"));
            user.put("name", currentFBUser.getName());
            user.put("gender",  currentFBUser.getProperty("gender"));
            user.put("birthday", currentFBUser.getBirthday());
            user.put("locale", currentFBUser.getProperty("locale"));
        }catch (Exception e){
            e.printStackTrace();
        }

        return user;
    }
    /**
     * Returns null when no friend list is loaded or the index is past its end.
     */
    public GraphUser getFriendGraph(int index){
        if (fb_friends == null || fb_friends.size() <= index)
            return null;
        return fb_friends.get(index);
    }
    /**
     * Compares against the stored id turned into text, so a numeric id matches its decimal string.
     * The first match wins, and the result is null when nothing matches or no list is loaded.
     */
    public AmigoFB getFriendByFB(String id_fb) {
        if (amigos != null) {
            for (AmigoFB _amigo : amigos)
                if (id_fb.equals("" + _amigo.getFb_id()))
                    return _amigo;
        }
        return null;
    }

    /**
     * Same text comparison as getFriendByFB, but against the app user id; each candidate is
     * logged.
     */
    public AmigoFB getFriendByID(String id_usu) {
        Functions.myLog("FB", "Hay Amigos?: " + (amigos != null));
        if (amigos != null) {
            for (AmigoFB _amigo : amigos) {
                Functions.myLog("FB", "Buscando friend: " + id_usu + " =? " + _amigo.getUser_id());
                if (id_usu.equals("" + _amigo.getUser_id()))
                    return _amigo;
            }
        }
        return null;
    }

    /**
     * Linear search by Facebook id through getFriendGraph; returns null if the list is missing or
     * no friend matches.
     */
    public GraphUser getFriendGraphById(String index){
        if (fb_friends != null){
            for (int i = 0 ; i < fb_friends.size();i++){
                if (index.equals(getFriendGraph(i).getId())){
                    return getFriendGraph(i);
                }
            }
        }
        return null;

    }

    public ArrayList<AmigoFB> getFriends(){
        return amigos;
    }
    public void setFriends(List<GraphUser> friends){
        fb_friends = friends;
    }

    /**
     * Turns each friend into the text of its JSON object; needs fb_friends to be loaded.
     */
    public ArrayList<String> getFriendsAsArrayListOfStrings(){
        ArrayList<String> friendsAsArrayListOfStrings = new ArrayList<String>();

        for(Iterator<GraphUser> friendsIterator = fb_friends.iterator(); friendsIterator.hasNext(); )
            friendsAsArrayListOfStrings.add(
                    friendsIterator.next().getInnerJSONObject().toString()
            );

        return friendsAsArrayListOfStrings;
    }
    /**
     * Example: friends with ids 11 and 22 give "11,22,", with each id followed by a comma; a
     * missing or empty list gives an empty string.
     */
    public String getFriendsAsString(){
        String amigos = "";
        if (fb_friends != null && fb_friends.size() != 0){
            for(Iterator<GraphUser> friendsIterator = fb_friends.iterator(); friendsIterator.hasNext(); ) {
                amigos += friendsIterator.next().getId()+",";
            }
        }
        return amigos;
    }


    /////////////////////////////
    //DIALOG - para lanzar desde los fragments
    /////////////////////////////
    public void requestFriends(CommonFragment cf,int tipo, int itemId) {
        Bundle params = new Bundle();
        params.putString("link", cf.getURLStore(1));
        if(tipo == Constant.FACEBOOK_REQUEST_ENERGY){
            params.putString("message", Lang.get("social", "msj_recibido_6").replace("$$$", Usuario.getInstance().getNombre()));
        }else if(tipo == Constant.FACEBOOK_REQUEST_EQUIPAMIENTO){
            params.putString("message", Lang.get("social", "msj_recibido_4").replace("$$$", Usuario.getInstance().getNombre()));
        }else if(tipo == Constant.FACEBOOK_REQUEST_TORNEO){
            params.putString("message",Lang.get("social", "msj_recibido_7").replace("$$$", Usuario.getInstance().getNombre()));
        }
        showDialogWithoutNotificationBar("apprequests", params, tipo, itemId);
    }
    public void showDialogWithoutNotificationBar(String action, Bundle params, final int tipo, final int itemId) {
        WebDialog dialog = new WebDialog.Builder(commonActivity, Session.getActiveSession(), action, params)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // The loading state is turned on before the answer is handled; the error
                        // branch turns it back off.
                        commonActivity.setTransition(true);
                        // Cualquier error (incluida la cancelacion) o respuesta vacia muestra la pantalla de error
                        if (error != null || values == null) {
                            ErrorHandler.loadErrorFacebook(commonActivity, error != null ? error.getMessage() : Lang.get("error", "error_generico"));
                            commonActivity.setTransition(false);
                        } else {
                            // Holds the id of the sent request, which is passed on to the server
                            // together with the recipients.
                            String request = values.getString("request");
                            Runnable rAmigos = new Runnable() {
                                @Override public void run() {
                                    if (!ErrorManager.getInstance().check(commonActivity.receivedData)) {
                                        Toast.makeText(commonActivity, Lang.get("social", "msj_peticiones_enviadas"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };

                            JSONArray amigosArray = new JSONArray();
                            // Assumes the answer holds request plus one to[i] key per recipient,
                            // so size minus one is the recipient count: request, to[0] and to[1]
                            // give size 3, and i runs over 0 and 1. Recipients missing from the
                            // server's friend list are left out.
                            for (int i = 0; i < values.size()-1; i++) {
                                String id = values.getString("to[" + i + "]");
                                AmigoFB amigo = ConnectWithFacebook.getInstance().getFriendByFB(id);
                                if (amigo != null) {
                                    amigosArray.put(amigo.getJSONAmigo());
                                }
                            }
                            CommonActivity.ConnectToServerAsyncTask amigosAT = commonActivity.new ConnectToServerAsyncTask();
                            // Reports the request to the server with the JSON of the matched
                            // friends, the request id, the user's Facebook id, itemId and tipo.
                            // The runnable that finishes the fragment sits in the slot that
                            // getConnectHolderCargarAmigos uses for failure, and rAmigos shows the
                            // confirmation toast when the answer passes the error check.
                            amigosAT.execute(new Connect_Holder("facebook.php", "op=realizar_peticion&amigos="+amigosArray.toString()+"&request="+request+"&id_fb="+ ConnectWithFacebook.getInstance().getCurrentFBUser().getId()+"&itemId="+itemId+"&tipo="+tipo, 2,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            commonActivity.finishFragment();
                                        }
                                    }, rAmigos)
                            );
                        }
                    }

                })
                .build();
        Window dialog_window = dialog.getWindow();
        // The window is set to fullscreen before show, so the dialog covers the status bar.
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
    }
}
