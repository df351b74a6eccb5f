/*
 * Sends a support ticket to the configured endpoint as a form-encoded POST on a background thread.
 * It reports the result to the caller's Handler as "submit" = "successfully" or "failed".
 * sendTicket takes the single permit, fills the static fields, appends a diagnostics block to the
 * description and starts a new thread running the shared runnable. That runnable copies the fields
 * and then gives the permit back, so a second sendTicket waits until the first thread has its
 * copy.
 */
package com.fennenex.data;

import android.os.Handler;
import android.os.Message;

import com.fennenex.tools.Functions;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Semaphore;

public class Zendesk {

	private static final String TAG = "Zendesk";

	private static Handler toastHandler = null;
	/**
	 * One permit protects the static ticket fields from the moment sendTicket fills them until the
	 * worker thread has copied them.
	 */
	private static final Semaphore slot = new Semaphore(1);
	private static String url = Config.config_zendesk_url;
	private static String description = "";
	private static String subject = "";
	private static String email = "";
	private static String tag = "android";

	static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			// Copy the shared fields, then let the next ticket fill them.
			final Handler toastHandler = Zendesk.toastHandler;
			final String description = Zendesk.description;
			final String subject = Zendesk.subject;
			final String email = Zendesk.email;
			slot.release();
			HttpURLConnection connection = null;
			try {
				String requestUrl = url;
				String desc = "description="+URLEncoder.encode(description,"UTF-8");
				String em = "email="+ URLEncoder.encode(email,"UTF-8");
				String sub = "subject="+URLEncoder.encode(subject,"UTF-8");
				String tags = "set_tags="+URLEncoder.encode(tag,"UTF-8");
				// The four fields are URL-encoded, which keeps the body ASCII, so its byte length
				// matches what writeBytes sends.
				String requestPost =  desc + "&" + em + "&" + sub + "&" + tags + "&via_id=17&commit=";

				URL aURL;
				aURL = new URL(requestUrl);
				Functions.myLog(TAG,"Sending Request " + aURL.toExternalForm());
				Functions.myLog(TAG,"Sending Request Post " + requestPost);
				connection = (HttpURLConnection)aURL.openConnection();

				// These 5 s limits apply to establishing the connection and to each read.
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
				connection.setRequestProperty("Content-Length", "" + 
						Integer.toString(requestPost.getBytes().length));
				connection.addRequestProperty("X-Zendesk-Mobile-API", "2.0");
				connection.setUseCaches (false);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.writeBytes(requestPost);
				wr.flush();
				wr.close();
				// HttpURLConnection throws when reading an error status, so such a reply ends up
				// in the "failed" branch.
				InputStreamReader in = new InputStreamReader (connection.getInputStream());
				BufferedReader bufferReader = new BufferedReader(in, 8192);

				String line = "";
				// The response body is only logged; success means the reply was read without an
				// exception.
				while ((line = bufferReader.readLine()) != null) {
					Functions.myLog(TAG, line);
				}
				bufferReader.close();
				msg.getData().putString("submit", "successfully");
				toastHandler.sendMessage(msg);
			}
			catch (Exception e) {  
				msg.getData().putString("submit", "failed");
				toastHandler.sendMessage(msg);
				e.printStackTrace();
				Functions.myLog(TAG, "Error while, submit request");
			}
			finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	};

	private static String tipoIncidencia = "";
	private static String nombreDelJuego = Config.config_zendesk_team;
	private static String deviceModel = "";
	private static String deviceuid = "";
	private static String deviceVersion = "";
	private static String appVersion = "";
	private static String managerName = "";
	private static String managerId = "";
	private static String idioma = "";
	private static String servidor = "";

	public static void sendTicket(Ticket tmpTicket, Handler handler)
	{
		// Blocks, even if interrupted, until the previous ticket's thread has released the permit.
		slot.acquireUninterruptibly();
		toastHandler = handler;
		description = tmpTicket.getDescription();
		subject = tmpTicket.getSubject();
		email = tmpTicket.getEmail();
		tipoIncidencia = tmpTicket.getTipoIncidencia();
		deviceModel = tmpTicket.getDeviceModel();
		deviceuid = tmpTicket.getDeviceuid();
		deviceVersion = tmpTicket.getDeviceVersion();
		appVersion = tmpTicket.getAppVersion();
		managerName = tmpTicket.getManagerName();
		managerId = tmpTicket.getManagerId();
		idioma = tmpTicket.getIdioma();
		servidor = tmpTicket.getServidor();

		// Diagnostics go below blank lines after the user's text; the manager id is written as
		// server:id.
		description += "\n\n\n\n\n\n";
		description += "PLATAFORMA: " + tag + "\n";
		description += "TIPO DE INCIDENCIA: " + tipoIncidencia + "\n";
		description += "NOMBRE DEL JUEGO: " + nombreDelJuego + "\n";
		description += "DEVICE MODEL: " + deviceModel + "\n";
		description += "DEVICE UID: " + deviceuid + "\n";
		description += "DEVICE VERSION: " + deviceVersion + "\n";
		description += "APP VERSION: " + appVersion + "\n";
		description += "MANAGER NAME: " + managerName + "\n";
		description += "MANAGER ID: " + servidor + ":" + managerId + "\n";
		description += "IDIOMA: " + idioma + "\n\n";

		// Each ticket gets its own thread, and the permit is released inside it once the fields
		// are copied.
		new Thread(runnable).start();
	}
}
