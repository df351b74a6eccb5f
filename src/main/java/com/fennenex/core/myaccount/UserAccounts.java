/*
 * Holds the user's linked account ids and validation flags from the server's connect JSON, indexed
 * by the EMAIL, FB and FTB constants, and answers which of them the user is logged in with. The
 * constructor parses that JSON and, when Facebook is linked, fetches the user's first and last
 * name asynchronously. The callback writes the name into ConnectFragment's view only while that
 * fragment's handler exists. The connectWith methods hand each login to its matching connect
 * class.
 */
package com.fennenex.core.myaccount;

import android.widget.ImageView;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.imagedownloader.ImageDownloader;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class UserAccounts {
	public static final int EMAIL = 1;
	public static final int FB = 2;
	public static final int FTB = 3;
	
	private String urlBaseFB = "https://graph.facebook.com/";
	/**
	 * Sized 4 so the constants 1 to 3 index the arrays directly; setIds never writes index 0.
	 */
	private String[] ids = {"", "", "", ""};
	private boolean[] validado = {false, false, false, false};
	private String[] namesUserFB = {"", ""};
	
	
	public UserAccounts(JSONObject connect) 
	{
		if(connect != null) {
			setIds(connect);
			// The name is fetched only after setIds has found a Facebook id.
			if(isLoggedWith(FB)) getUserNameFromFBApi();
		}
	}
	
	
	public void setIds(JSONObject connect) 
	{
		//1:email
		ids[EMAIL] = section(connect, EMAIL).optString("email");
		// optInt gives 0 for an empty or non-numeric value.
		validado[EMAIL] = section(connect, EMAIL).optInt("validado") > 0? true : false;
		//2:facebook
		ids[FB] = section(connect, FB).optString("id_fb");
		// FB counts as valid when its id is neither "0" nor empty; otherwise validado[FB] keeps
		// its earlier value, so a later setIds never clears it.
		if(!ids[FB].equals("0") && !ids[FB].isEmpty()) {
			validado[FB] = true;
		}
		//3:FTB
		ids[FTB] = section(connect, FTB).optString("id_ftb");
		// Stored, but isLoggedWith(FTB) judges by the id and does not read this flag.
		validado[FTB] = section(connect, FTB).optBoolean("validado");
	}
	
	
	/**
	 * A missing section becomes an empty object, so the opt calls return their defaults: "", 0 or
	 * false.
	 */
	private JSONObject section(JSONObject connect, int type) {
		JSONObject s = connect.optJSONObject(String.valueOf(type));
		return s != null ? s : new JSONObject();
	}
	
	
	public String getFTBId() {
		return this.ids[FTB];
	}
	
	
	public String getFBId() {
		return this.ids[FB];
	}
	
	
	private void getUserNameFromFBApi() 
	{
		// The names come from the open session's "me"; My account shows them once they are in.
		Request.executeBatchAsync(Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if(user == null) return;
				namesUserFB[0] = user.getFirstName();
				namesUserFB[1] = user.getLastName();
				if(isRequestDoneFromMyAccount()) updateTextViewUserNameFB();
			}
		}));
	}
	
	
	/**
	 * EMAIL and FB are judged by their validado flags, FTB by its id, and any other index by its
	 * flag.
	 */
	public boolean isLoggedWith(int type) 
	{
		boolean logged = false;
		switch (type) {
			case EMAIL:
				logged = validado[type];
				break;
			case FB:
				logged = validado[type];
				break;
			case FTB:
				// "0" or an empty FTB id counts as not logged.
				logged = !ids[type].equals("0") && !ids[type].isEmpty();
				break;
			default:
				logged = validado[type];
				break;
		}
		return logged;
	}
	
	
	public boolean isLoggedAsAnonymous() {
		// Email validation does not count here: a user with only a validated email is still
		// anonymous.
		return !isLoggedWith(FB) && !isLoggedWith(FTB);
	}
	
	
	public String getUserFBName() {
		// Gives " " until the Facebook callback has filled both names.
		return namesUserFB[0] + " " + namesUserFB[1];
	}
	
	
	public void setAvatarFBIntoImageView(ImageView imageview) 
	{
		// Joins urlBaseFB, the Facebook id and the square picture path, then hands the URL to the
		// image cache loader.
		String url = urlBaseFB + ids[FB] + "/picture?type=square&redirect=true";
		ImageDownloader.setImageCache(url, imageview);
	}
	
	
	public String getUserEmail() {
		return ids[EMAIL];
	}

	
//	Functions which give us action to log in 
//************************************************
	public void connectWithFTB(final CommonActivity commonActivity, final Runnable onClose, Runnable onSuccess) {
		ConnectWithFTB connect = new ConnectWithFTB(commonActivity, onClose, onSuccess);
	}
	
	
	public void connectWithEmail(final CommonFragment commonFragment, String email) {
		ConnectWithEmail connect = new ConnectWithEmail(commonFragment, email);
	}
	
	
	public void connectWithFacebook(final CommonActivity commonActivity, Runnable onFail, Runnable onSuccess) {
		ConnectWithFacebook.getInstance().connect(onFail, onSuccess);
	}
//************************************************

	
	private boolean isRequestDoneFromMyAccount() {
		// A non-null handlerDesign is taken to mean the My account connect screen is showing.
		return ConnectFragment.handlerDesign != null;
	}
	
	
	private void updateTextViewUserNameFB() 
	{
		// post() queues the setText on the view's UI thread instead of running it in the callback.
		ConnectFragment.handlerDesign.facebook_user_name.post(new Runnable() {
			@Override
			public void run() {
				ConnectFragment.handlerDesign.facebook_user_name.setText(getUserFBName());
			}
		});
	}
}
