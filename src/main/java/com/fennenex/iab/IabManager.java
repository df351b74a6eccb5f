/*
 * Drives a Google Play in-app purchase from launch or from an unconsumed inventory item through
 * server registration, consumption, price lookup and a final server confirmation. The chain is:
 * the purchase or inventory callback calls dbTmpYconsumirItem, which posts "op=temporal" and then
 * consumes on status 0. The consume callback calls getPriceCurrency, which reads the SKU's price
 * and calls dbFinal, which posts "op=final" and reports analytics. Every outcome goes to mHandler
 * as a Message whose "response" int is one of the constants below. Each failed server step is
 * retried every 3 seconds until the purchase's intentos counter reaches 3.
 */
package com.fennenex.iab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.connect.Response_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Usuario;
import com.fennenex.db.Database;
import com.fennenex.tools.FileUtils;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IabManager {
	private static final String TAG = "IAB_FM";
	
	/**
	 * Values written under the "response" key of messages sent to mHandler; FLAG_LOADING means a
	 * verified purchase is being processed, and CONSUME_OK means the final server call succeeded.
	 */
	public static final int	FLAG_LOADING							= 1;
	public static final int ERROR_CONSUMING							= -2;
	public static final int ERROR_RESULT_NOT_SUCCESS				= -1;
	public static final int CONSUME_OK								= 0;
	public static final int ERROR_PURCHASE							= -3;	// 3 intentos de consumo
	public static final int ERROR_PAYLOAD_VERIFICATION_FAILED		= -4;	// No cuadra el payload
	
	private Context mContext;
	/**
	 * Receives every outcome message; its receiving code owns the UI reaction to purchases.
	 */
	private Handler mHandler;
	/**
	 * Replaced on each price lookup, so only the latest handler passed to getPrecioSku is held
	 * here.
	 */
	private Handler mSkuHandler;
	/**
	 * Set to null by destroy; every asynchronous callback checks it first and stops quietly if it
	 * is null.
	 */
	private IabHelper mHelper;
	
	public IabManager(Context cxt, Handler h, String base64PublicKey){
		mContext = cxt;
		mHandler = h;
		mHelper = new IabHelper(cxt, base64PublicKey);
	}
	
	public void setDebugLogging(boolean enable){
		mHelper.enableDebugLogging(enable, TAG);
	}
	public IabHelper getHelper(){
		return mHelper;
	}
	
	/**
	 * Must be called before any other purchase call; on success it immediately queries the
	 * inventory to pick up purchases that were never consumed.
	 */
	public void startSetup(){
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) 
			{
				if (!result.isSuccess()) {
					//Error
					Message msg = new Message();
					msg.getData().putInt("response", ERROR_RESULT_NOT_SUCCESS);
					mHandler.sendMessage(msg);
				}else{
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) return;
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}
	
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) 
		{
			Log.d(TAG, "Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;
			// Is it a failure?
			if (result.isFailure())
			{
				Message msg = new Message();
				msg.getData().putInt("response", ERROR_RESULT_NOT_SUCCESS);
				mHandler.sendMessage(msg);
				mHelper.flagEndAsync();
				return;
			}

			// The loop stops at the first purchase whose payload matches the current user and SKU;
			// if none matches, no message is sent to mHandler.
			List<Purchase> list = inv.getAllPurchases();
			for(Purchase purchase : list)//se supone que tendria que haber una compra como mucho
			{
				if (purchase != null)
				{
					if (verifyDeveloperPayload(purchase))
					{
						// Only the first verified purchase is processed
						dbTmpYconsumirItem(purchase);
						return;
					}
				}
			}
		}
	};
	
	/**
	 * The consume callback resets intentos to 0 so that dbFinal gets its own three attempts,
	 * separate from those used by dbTmpYconsumirItem.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;
			if (result.isSuccess())
			{
				purchase.intentos=0;
				getPriceCurrency(purchase);
			} 
			else
			{
				//error
				Message msg = new Message();
				msg.getData().putInt("response", ERROR_CONSUMING);
				mHandler.sendMessage(msg);
				mHelper.flagEndAsync();
			}
		}
	};
	
	/**
	 * Builds a one-off handler that receives the SKU details JSON, stores the price fields on the
	 * purchase and then continues the chain with dbFinal.
	 */
	private void getPriceCurrency(final Purchase purchase){
		//Enviarnos el precio del producto para poder enviar la compra a GA
		mSkuHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg != null && msg.getData() != null && msg.getData().getString("json") != null && msg.getData().getString("json").length() != 0){
					try {
						JSONObject j = new JSONObject(msg.getData().getString("json"));
						String[] precioCurrency = j.optString("price").split("\u00a0");
						purchase.setPrice(precioCurrency[0].replace(",", "."));
						purchase.setCurrency(j.optString("price_currency_code"));
						purchase.setPriceCurrencyCode(j.optString("price_currency_code"));
						purchase.setPriceAmountMicros(j.optString("price_amount_micros"));
						
						//Una vez tenemos el precio para GA hacemos el envío
						dbFinal(purchase);
						
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
					}
				}
			}
		};
		getPrecioSku(mSkuHandler, purchase.getSku());
	}
	
	public void getPrecioSku(Handler h, String sku){
		getPrecioSku(h, sku, 500l);
	}
	/**
	 * While another helper operation is running, retries with a doubling delay: the first retry
	 * comes after 500 ms, the next after 1000, then 2000 and so on, with no upper limit.
	 */
	public void getPrecioSku(final Handler h, final String sku, final long when){
		// Have we been disposed of in the meantime? If so, quit.
		if (mHelper == null) return;
		if(mHelper.mAsyncInProgress){
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					getPrecioSku(h, sku, when * 2);
				}
			}, when);
		}else{
			mSkuHandler = h;
			List<String> listOfSkus = new ArrayList<String>();
			listOfSkus.add(sku);
			
			// The call with true asks for SKU details; the details JSON reaches h only when the
			// query succeeds and the SKU is known, and otherwise h gets nothing.
			mHelper.queryInventoryAsync(true, listOfSkus, 
				new IabHelper.QueryInventoryFinishedListener(){
					public void onQueryInventoryFinished(IabResult result, Inventory inv){
						if(result.isFailure()){
							mHelper.flagEndAsync();
						}
						else{
							SkuDetails sd = inv.getSkuDetails(sku);
							if(sd != null){
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putString("json", sd.mJson);
								msg.setData(data);
								h.sendMessage(msg);
							}
						}//if result
					}//onQuery
			});
		}
	}
	
	/**
	 * Records the encrypted purchase locally under its order id before sending it, then marks it
	 * as sent only after the server answers with status 0.
	 */
	private void dbFinal(final Purchase purchase) {
		// The string is the Play receipt JSON, the ticket and the signature joined by "#";
		// dbTmpYconsumirItem builds the same string.
		String data =
				purchase.mOriginalJson +
				"#" +
				Config.ticket +
				"#" +
				purchase.mSignature;
		data = Functions.encriptar_chorizo(data, Config.config_private_key_chorizo);
		Database.db.insertPago(purchase.mOrderId, data);
		// The counter is raised before the request is sent. After the reset in the consume
		// callback, attempts 1 and 2 retry and attempt 3 ends with ERROR_PURCHASE, so there are
		// three attempts in all.
		purchase.setIntentos(purchase.intentos + 1);
		

		final ConnectToServerAsyncTask finalAT =  new ConnectToServerAsyncTask();
		// Runs when the request itself fails; it waits 3 seconds and then either retries or gives
		// up with the same rule as an unsuccessful status in rFinal.
		final Runnable rError = new Runnable() {
			public void run()
			{
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						if(purchase.intentos < 3)
							dbFinal(purchase);
						else
						{
							Message msg = new Message();
							msg.getData().putInt("response", ERROR_PURCHASE); // Se ha gastado el cash
							mHandler.sendMessage(msg);
							mHelper.flagEndAsync();
						}
					}
					
				}, 3000);
			}
		};
		
		// Accion a realizar cuando termina 0K
		final Runnable rFinal = new Runnable()
		{
			public void run()
			{
				// receivedData is filled by the task's onPostExecute because the request uses mode
				// 2; a null or nonzero status is treated as a failure.
				if ((finalAT.receivedData != null) && finalAT.receivedData.optInt("status") == 0) 
				{
					//Reporte a business de la compra
					String priceAmountMicros = purchase.getPriceAmountMicros();
					String countryISOCode = purchase.getPriceCurrencyCode();
					// Example: a micros value of "1990000" gives a total of 1.99, and 70 percent
					// of that is about 1.393.
					double beneficioTotal = ((Double.parseDouble(purchase.getPriceAmountMicros()) / 1000000));
					double beneficioReal = (beneficioTotal * 0.7f);
					Log.d("IAB","priceAmountMicros: "+priceAmountMicros+", Country ISO: "+countryISOCode+", beneficioTotal: "+beneficioTotal+", beneficioReal: "+String.format("%.2f", beneficioReal));
					if(Config.config_gameanalytics_abierto){
						// Only SKUs whose names contain "cash" or "shield" produce a GameAnalytics
						// business event; other SKUs are still reported to AppsFlyer and
						// confirmed.
						if(purchase.getSku().contains("cash")){
							Log.d("IAB", "Enviado reporte de cash a GA!");
							// The amount is sent in hundredths, so the example gives (int)(139.3)
							// = 139.
							GameAnalytics.newBusinessEvent("Comprar:Cash", countryISOCode, (int) (beneficioReal * 100), purchase.getSku(), 0f, 0f, 0f);
						}
						else if(purchase.getSku().contains("shield")){
							Log.d("IAB", "Enviado reporte de shield a GA!");
							GameAnalytics.newBusinessEvent("Comprar:Coins", countryISOCode, (int) (beneficioReal * 100), purchase.getSku(), 0f, 0f, 0f);	
						}
					}
					if(Config.config_appflyer_abierto){
						Log.d("IAB", "Enviado reporte de compra a AppsFlyer!");
						AppsFlyerLib.setCurrencyCode(countryISOCode);
						// String.format uses the default locale, which may produce a decimal
						// comma, so the comma is replaced to give "1.39" in the example.
						AppsFlyerLib.sendTrackingWithEvent(mContext, Config.config_appflyer_key, "purchase", String.format("%.2f",beneficioReal).replace(',', '.'));
					}
					
					Database.db.setPagoEnviado(purchase.mOrderId, true);
					Message msg = new Message();
					msg.getData().putInt("response", CONSUME_OK);
					msg.getData().putString("sku", purchase.getSku());
					// An optional "megapremio" object from the server response is passed on to
					// mHandler as a JSON string.
					if(finalAT.receivedData.optJSONObject("megapremio") != null)
						msg.getData().putString("megapremio", finalAT.receivedData.optJSONObject("megapremio").toString());
					mHandler.sendMessage(msg);
					mHelper.flagEndAsync();
				}else{
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{	
							if(purchase.intentos < 3)
								dbFinal(purchase);
							else
							{
								Message msg = new Message();
								msg.getData().putInt("response", ERROR_PURCHASE); // Se ha gastado el cash
								mHandler.sendMessage(msg);
								mHelper.flagEndAsync();
							}
						}
					}, 3000);
				}
			}
		};
		
		ConnectToServerAsyncTask pAT = finalAT;
		// Mode 2 makes ConnectToServerAsyncTask store the parsed response in receivedData; rError
		// handles failures and rFinal handles a completed request.
		Connect_Holder h = new Connect_Holder("googleplay.php", "op=final&data=" + URLEncoder.encode(data), 2, rError, rFinal);
		pAT.execute(new Connect_Holder[]{h});
	}
	
	/**
	 * The payload is the MD5 of "userId#sku", which is the same formula launchPurchaseFlow uses
	 * when it creates it, so the check fails if the user or the SKU differs.
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		String beforeMD5 = Usuario.getInstance().getUserId() + "#" + p.getSku();
		String md5 = FileUtils.md5(beforeMD5);
		return payload.equals(md5);
	}
	
	public void launchPurchaseFlow(final String sku, final int rc_request){
		String beforeMD5 = Usuario.getInstance().getUserId() + "#" + sku;
		String payload = FileUtils.md5(beforeMD5);
		// mContext must be an Activity here, or the cast throws.
		mHelper.launchPurchaseFlow((Activity)mContext, sku, rc_request, mPurchaseFinishedListener, payload);
	}
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
			new IabHelper.OnIabPurchaseFinishedListener(){
		public void onIabPurchaseFinished(IabResult result, Purchase purchase){
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	
			// if we were disposed of in the meantime, quit.
			if(mHelper == null) return;
			
			// A failed purchase reports ERROR_PURCHASE and releases the helper's async flag so
			// that later operations can start.
			if(result.isFailure()){
				Message msg = new Message();
				msg.getData().putInt("response", ERROR_PURCHASE);
				mHandler.sendMessage(msg);
				mHelper.flagEndAsync();
				if(Config.config_gameanalytics_abierto){
					GameAnalytics.newQualityEvent("Pagos:TransactionFailed", msg.toString());
				}
			}else if(!verifyDeveloperPayload(purchase)){
				Message msg = new Message();
				msg.getData().putInt("response", ERROR_PAYLOAD_VERIFICATION_FAILED);
				mHandler.sendMessage(msg);
				mHelper.flagEndAsync();
			}else{
				Message msg = new Message();
				msg.getData().putInt("response", FLAG_LOADING);
				mHandler.sendMessage(msg);
				dbTmpYconsumirItem(purchase);
			}
		}
	};
	
	

	
	/**
	 * Registers the receipt on the server before consuming it, so a purchase is only consumed once
	 * the server has accepted the temporal record.
	 */
	private void dbTmpYconsumirItem(final Purchase purchase) {
		// The count starts at 1 on the first call, so a failure retries only at counts 1 and 2.
		// After the third failure no retry is scheduled and no message is sent to mHandler.
		purchase.setIntentos(purchase.intentos + 1);
		final ConnectToServerAsyncTask dbTmp = new ConnectToServerAsyncTask();
		
		final Runnable rError = new Runnable()
		{
			public void run()
			{
				if(purchase.intentos < 3)
				{
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{	
							dbTmpYconsumirItem(purchase);
						}
					}, 3000);
				}
			}
		};
		
		final Runnable rConsumir = new Runnable()
		{
			public void run()
			{		
				// The helper may have been disposed during the request, so the null check comes
				// before consuming.
				if ((dbTmp.receivedData != null) && dbTmp.receivedData.optInt("status") == 0)
				{
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) return;
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
				else
				{
					if(purchase.intentos < 3)
					{
						new Handler().postDelayed(new Runnable()
						{
							public void run()
							{		
								dbTmpYconsumirItem(purchase);
							}
						}, 3000);
					}
				}
			}
		};
		
		String data =
			purchase.mOriginalJson +
			"#" +
			Config.ticket +
			"#" +
			purchase.mSignature;
		data = Functions.encriptar_chorizo(data, Config.config_private_key_chorizo);
		
		ConnectToServerAsyncTask pAT = dbTmp;
		
		Connect_Holder h = new Connect_Holder("googleplay.php", "op=temporal&data=" + URLEncoder.encode(data), 2, rError, rConsumir);
		pAT.execute(new Connect_Holder[]{h});
	}
	
	/**
	 * A server task that keeps the last parsed response in receivedData, where the retry and
	 * success runnables read it.
	 */
	@SuppressWarnings("unused")
	private class ConnectToServerAsyncTask extends ConnectToServerAsyncTaskMaster
	{
		public JSONObject receivedData;
		
		public ConnectToServerAsyncTask(){}
	
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
	
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	
		@Override
		protected void onPostExecute(Response_Holder rh)
		{
			// Modes 1 and 2 both store the response; mode 0 stores nothing, so receivedData stays
			// null.
			if (holder.getMode() == 0)
			{
				// el codigo que iria aqui ya no se ejecuta
			}
			else if (holder.getMode() == 1)
			{
				receivedData = rh.getResponse();
			}
			else if (holder.getMode() == 2)
			{
				receivedData = rh.getResponse();
			}
			// Actualizar siempre los datos del Response al usuario
			if (rh.getResponse() != null)
			{
				Usuario.getInstance().updateUsuario(rh.getResponse().optJSONObject("usuario"));
			}
			super.onPostExecute(rh);
		}
	}
	
	/**
	 * After this call, pending callbacks find mHelper null and return without sending messages.
	 */
	public void destroy(){
		if(mHelper != null){
			mHelper.dispose();
			mHelper = null;
		}
	}
}
