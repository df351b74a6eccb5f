/*
 * Runs on an IntentService worker thread to bring an on-disk image cache in line with a server's
 * change list. onHandleIntent copies the server, CDN, cache and request settings from the intent
 * into fields, picks the file-name generator, loads the saved timestamp string and builds the
 * listing URL. requestUpdatedImages fetches the JSON reply, merges its prioridad/fecha pair into
 * the timestamp string with addTimeStamp and saves it. It then hands the comma-separated image
 * list to updateImages, which deletes, downloads or replaces each file, and asks again until a
 * reply has no "datos" or a request fails.
 */
package com.fennenex.lib.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fennenex.lib.imagedownloader.DownloadStatic;
import com.fennenex.lib.utils.Md5FtbFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCacheService extends IntentService {

    public static final String UPDATE_SERVICE = "com.fennenex.lib.services.UpdateCacheService";
    /**
     * Used both as the preference key and as the query parameter name, and holds comma-separated
     * "prioridad:fecha" pairs such as "1:a,2:b".
     */
    public static final String SHARED_PREFS_TIMESTAMP = "updatesImagenes";

    public static final String EXTRA_GAME_URL = "gameUrlExtra";
    public static final String EXTRA_CDN_URL = "cdnUrlExtra";
    public static final String EXTRA_CACHE_PATH = "cachePathExtra";
    public static final String EXTRA_TICKET = "ticketExtra";
    public static final String EXTRA_IMAGE_PRE = "imagePreExtra";
    public static final String EXTRA_LIC = "licenciaExtra";
    public static final String EXTRA_NAME_GENERATOR = "nameGeneratorExtra";

    /**
     * Values for EXTRA_NAME_GENERATOR; an intent without that extra reads 0 and so gets the
     * hash-code generator.
     */
    public static final int HASHCODE_FILENAME_GENERATOR = 0;
    public static final int MD5_FILENAME_GENERATOR = 1;

    private SharedPreferences _userPrefs;
    private String _gameUrl;
    private String _cdnUrl;
    private String _cachePath;
    private String _ticket;
    private String _imagePre;
    private int _lic;
    private FileNameGenerator _fileNameGenerator;
    private String _timeStamp;

    public UpdateCacheService() {
        // IntentService uses this name for its worker thread and handles queued intents one at a
        // time on it.
        super(UPDATE_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        _gameUrl = intent.getStringExtra(EXTRA_GAME_URL);
        _cdnUrl = intent.getStringExtra(EXTRA_CDN_URL);
        _cachePath = intent.getStringExtra(EXTRA_CACHE_PATH);
        _ticket = intent.getStringExtra(EXTRA_TICKET);
        _imagePre = intent.getStringExtra(EXTRA_IMAGE_PRE);
        _lic = intent.getIntExtra(EXTRA_LIC, 0);

        int nameGenerator = intent.getIntExtra(EXTRA_NAME_GENERATOR, 0);

        // A value other than the two constants leaves _fileNameGenerator as it was before this
        // intent.
        switch (nameGenerator) {
            case HASHCODE_FILENAME_GENERATOR:
                _fileNameGenerator = new HashCodeFileNameGenerator();
                break;

            case MD5_FILENAME_GENERATOR:
                _fileNameGenerator = new Md5FtbFileNameGenerator();
                break;
            default:
                break;
        }

        _userPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Empty when no sync has been saved yet; addTimeStamp then starts a new list from the
        // first reply.
        _timeStamp = _userPrefs.getString(SHARED_PREFS_TIMESTAMP, "");

        // The page name is appended straight to _gameUrl, so that URL is expected to end with a
        // path separator; with _lic 0 or less the lic parameter is left out entirely.
        String url = _gameUrl + "listado_imagenes_background.php?" +
                "ticket=" + Uri.encode(_ticket) +
                "&" + SHARED_PREFS_TIMESTAMP+"=" + Uri.encode(_timeStamp) +
                "&prefijoImagenes=" + Uri.encode(_imagePre) +
                (_lic > 0 ? "&lic=" + _lic : "");

        requestUpdatedImages(url);
    }

    /**
     * Calls itself after each reply that has "datos", each time with the newly merged timestamp,
     * so it ends only when the server omits "datos" or an exception is caught; each level has its
     * own client.
     */
    public void requestUpdatedImages(String url) {

        Log.d("UpdateCacheService", "Requesting cache update...");
        HttpClient httpclient = new DefaultHttpClient();

        try {

            // Set the URL of the REST request
            HttpGet httpget = new HttpGet(url);

            // Create a response handler
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // Make the REST request
            String response = httpclient.execute(httpget, responseHandler);

            // Process the REST request response
            JSONObject obj = new JSONObject(response);
            String listado;

            // A missing or non-object "datos" gives null, which the server uses to signal that
            // nothing is left to sync.
            obj = obj.optJSONObject("datos");

            if (obj == null) {
                Log.d("UpdateCacheService", "No more updates.");
            } else {
                // optString yields an empty string for a missing key, so an absent prioridad or
                // fecha is still merged as "".
                addTimeStamp(obj.optString("prioridad"), obj.optString("fecha"));

                // The merged timestamp is saved before the list is processed, so the next request,
                // in this loop or a later run, starts after this batch.
                SharedPreferences.Editor editor = _userPrefs.edit();
                editor.putString(SHARED_PREFS_TIMESTAMP, _timeStamp);
                editor.commit();
                listado = obj.optString("listado");

                // Each entry has the form "image:action", for example "logo:1".
                String listadoArray[] = listado.split(",");
                updateImages(listadoArray);

                // Rebuilt exactly as in onHandleIntent but with the merged _timeStamp, so the
                // server returns the next batch.
                url = _gameUrl+"listado_imagenes_background.php?" +
                        "ticket=" + Uri.encode(_ticket) +
                        "&" + SHARED_PREFS_TIMESTAMP+"=" + Uri.encode(_timeStamp) +
                        "&prefijoImagenes=" + Uri.encode(_imagePre) +
                        (_lic > 0 ? "&lic=" + _lic : "");

                requestUpdatedImages(url);
            }

        // Catch exceptions
        } catch (ClientProtocolException e) {
            Log.d("UpdateCacheService", "Failed to update cache images: " + e.getMessage());
        } catch (IOException e) {
            Log.d("UpdateCacheService", "Failed to update cache images: " + e.getMessage());
        } catch (JSONException json){
            Log.d("UpdateCacheService", "Failed to update cache images, JSON exception: " + json.getMessage());
        } finally {
            // Runs for this level's client whatever the outcome, after any nested request has
            // already returned.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Replaces the fecha of every entry whose prioridad matches, or appends a new pair when none
     * matches; for "1:a,2:b", prioridad "2" and fecha "c" give "1:a,2:c", while prioridad "3"
     * gives "1:a,2:b,3:c".
     */
    private void addTimeStamp(String prioridad, String fecha) {

        String newTimeStamp = "";
        boolean updated = false;

        // If the timestamps prefs are not empty
        if(_timeStamp.length() > 0) {

            // Get them as a String
            String timeStamps[] = _timeStamp.split(",");
            // Travel the timestamp array
            for(int i = 0; i<timeStamps.length; i++) {
                // Get the timeStamp
                String ts[] = timeStamps[i].split(":");
                // If it's the same prioridad
                if(prioridad.equals(ts[0])) {
                    // Update the timeStamp (fecha)
                    ts[1] = fecha;
                    // Matching does not stop here, so repeated entries with the same prioridad are
                    // all updated.
                    updated = true;
                }
                // If it isn't the first one, start with a comma
                if(newTimeStamp.length()>0) newTimeStamp+=",";
                // Add the timestamp
                newTimeStamp+=ts[0]+":"+ts[1];
            }
        }

        // If the timestamp wasn't updated we must add it, otherwise it doesn't exist
        if(updated == false) {
            // If the timestamps prefs were empty we just add the timestamp
            // If they weren't we add a comma before adding the timestamp
            if(newTimeStamp.length() > 0) newTimeStamp += ",";
            // And add it
            newTimeStamp += prioridad+":"+fecha;
        }

        // Set the final timestamps
        _timeStamp = newTimeStamp;

    }

    /**
     * Action "0" deletes the cached file, "1" downloads it only if it is missing, and "2" deletes
     * it and downloads it again; any other action is only logged.
     */
    private void updateImages(String listado[]) {

        String url;
        String rutaInterna;
        String imagen;
        String accion;
        String[] img;
        int longi = listado.length;

        Log.d("UpdateCacheService", "Updating "+longi+" images");

        for(int i = 0; i < longi; i++) {

            img = listado[i].split(":");

            // An entry without a colon gets an empty action, so it is logged but no file is
            // touched.
            if(img.length < 2 || img[1]==null) accion = "";
            else accion = img[1];

            // An entry such as ":" splits into an empty array and is skipped.
            if(img == null || img.length == 0) continue;
            else if(img[0]==null) imagen="";
            else imagen=img[0];

            // For imagen "logo" and prefix "p" the URL is _cdnUrl + "p.logo"; the cache path
            // appends the generated name straight to _cachePath.
            url = _cdnUrl+_imagePre+"."+imagen;
            rutaInterna = _cachePath+_fileNameGenerator.generate(url);

            Log.d("UpdateCacheService", "Url: "+url);
            Log.d("UpdateCacheService", "Ruta: "+rutaInterna);

            if(accion.equals("0")){
                File f = new File(rutaInterna);
                if(f.delete()) Log.d("UpdateCacheService", "File deleted: " + f.getAbsolutePath());
                else Log.d("UpdateCacheService", "Unable to delete file: " + f.getAbsolutePath());
            } else if(accion.equals("1")){
                File f = new File(rutaInterna);
                // Action "1" keeps a file that is already cached and never refreshes it.
                if(!f.exists())
                    if (downloadImage(url, rutaInterna)) Log.d("UpdateCacheService", "Image downloaded: " + url);
            } else if(accion.equals("2")){
                // Borrado y anyadido
                File f = new File(rutaInterna);

                // A failed delete, for example of a file that is not cached, is only logged, and
                // the download still goes ahead.
                if(f.delete()) Log.d("UpdateCacheService", "File deleted: " + f);
                else Log.d("UpdateCacheService", "Unable to delete file: " + f);

                if (downloadImage(url, rutaInterna)) Log.d("UpdateCacheService", "Image downloaded: " + url);
            }
        }

    }

    /**
     * Passes ".png", ".jpg" and ".gif" to DownloadStatic.downloadImg in that order, stopping at
     * the first success because || short-circuits; it returns false only when all three fail.
     */
    private boolean downloadImage(String urlS, String rutaInterna){

        Log.d("UpdateCacheService", "Downloading :"+urlS+" , "+rutaInterna);
        return DownloadStatic.downloadImg(urlS, rutaInterna, ".png") ||
                DownloadStatic.downloadImg(urlS, rutaInterna, ".jpg") ||
                DownloadStatic.downloadImg(urlS, rutaInterna, ".gif");

    }

}
