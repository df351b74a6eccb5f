/*
 * Splash activity. It sets up global config and the image loader, checks connectivity, asks the
 * launcher endpoint for the game URL and GCM sender id, and registers for GCM. Then it plays the
 * splash, shows a cover, and finally starts Login. The flags animEnd and loadEnd form a handshake:
 * whichever of "splash animation done" and "server answered" finishes second calls loadCover.
 * coverEnd makes the cover exit run once. A notification bundle from the start intent is forwarded
 * to Login. The activity also registers itself as MainActivity's IReset.
 */
package com.fennenex.nflpamanager14;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.connect.NetUtils;
import com.fennenex.core.Login;
import com.fennenex.core.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.db.Database;
import com.fennenex.error.ErrorHandler;
import com.fennenex.interfaces.IReset;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.utils.Md5FtbFileNameGenerator;
import com.fennenex.lib.views.FontTextView;
import com.fennenex.nflpamanager14.animations.LauncherAnimations;
import com.fennenex.tools.Functions;
import com.fennenex.view.VideoView;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Launcher extends CommonActivity implements IReset {
	private static final int LIC = 0;
	/**
	 * Default launcher endpoint, overridable through the "launcher.url" system property in
	 * loadCore.
	 */
	private static final String GAME_URL = "https://api.launcher.example/url_android.php";
	/**
	 * Set when the splash enter animation finishes.
	 */
	private boolean animEnd = false;
	/**
	 * Set when the launcher response has been handled without error.
	 */
	private boolean loadEnd = false;
	/**
	 * Guards endCover and endCoverWithVideo so a tap and the timeout cannot both start the exit.
	 */
	private boolean coverEnd = false;
	/**
	 * The notification payload from the start intent, null on a normal launch.
	 */
	private Bundle b = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FontTextView.DefaultFont = Typeface.createFromAsset(getAssets(), "helveticaneueconbold.ttf");
		setContentView(R.layout.splash);
		
		logKeyHash();
		// Runs before the connectivity check, so the debug flag, image loader and
		// MainActivity.ireset are set even on the offline path.
		loadConfig();

		if(!Functions.isOnline(getApplicationContext())){	
			// When offline, only the error dialog is shown. No database or network work starts.
			loadErrorConnection();
		}else{
			if(getIntent() != null && getIntent().getExtras() != null){
    	    	b = getIntent().getExtras().getBundle("notificacion");
    		}

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
			// Clears any notification BackgroundService posted, now that the app is open.
			mNotificationManager.cancelAll();
			
			loadDatabase();
			loadCore();
			
			// Posting to the view defers the animation until the view can run queued work.
			findViewById(R.id.splash_content).post(new Runnable() {
				@Override
				public void run() {
					LauncherAnimations.showEnterSplash(
							findViewById(R.id.splash_ftb_logo), 
							findViewById(R.id.splash_legal_advice), 
							findViewById(R.id.splash_iv_stars), 
							(int) getResources().getDimension(R.dimen.splash_iv_stars_margin),
							new Runnable() {
								@Override
								public void run() {
									animEnd = true;
									// Opens the cover only if the server response already arrived.
									// Otherwise runloadUrl does it.
									if(loadEnd) loadCover();
								}
							}
					);
				}
			});
		}
	}
	
	private void loadCoverWithVideo(){
		((ViewGroup)findViewById(R.id.splash_content)).removeAllViews();
		final VideoView mTextureVideoView = (VideoView) findViewById(R.id.splash_video);
		
		// An android.resource URI addressing the raw video by its resource id.
		Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.nfl_splash);
		mTextureVideoView.setScaleType(VideoView.ScaleType.CENTER_CROP_EXPANDH);
		mTextureVideoView.setDataSource(this, video);
		mTextureVideoView.setListener(new VideoView.MediaPlayerListener() {
			@Override
			public void onVideoPrepared() {
				mTextureVideoView.play();
				Functions.myLog("josue", "Prepared!");
			}
			@Override
			public void onVideoEnd() {
				new SimpleAnimation()
				.newAnimation(findViewById(R.id.cover_iv_static_splash), "alpha", 0f, 1f)
				.start();
			}
		});
		
		// Both logos fade in together after a 1000 ms delay.
		new SimpleAnimation()
		.setStartDelayGeneral(1000)
		.newAnimation(findViewById(R.id.cover_iv_ftb_logo), "alpha", 0f, 1f)
		.newAnimation(findViewById(R.id.cover_iv_nflpa_logo), "alpha", 0f, 1f).playWithLast()
		.start();
		
		final View touch = findViewById(R.id.splash_touchtoplay);
		// The touch prompt starts after 2000 ms and pulses in and out forever.
		new SimpleAnimation()
		.newAnimation(touch, "alpha", 0f, 1f)
		.setStartDelay(2000)
		.setRepeatMode(ValueAnimator.REVERSE)
		.setRepeatCount(ValueAnimator.INFINITE)
		.start();
		
		touch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				endCover(mTextureVideoView);
			}
		});
		
		// Ends the cover after 7000 ms if no tap came first. coverEnd makes the later call a
		// no-op.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				endCover(mTextureVideoView);
			}
		}, 7000);
	}
	
	private void loadCover(){
		((ViewGroup)findViewById(R.id.splash_content)).removeAllViews();
		final View v = Layer.inflar(getApplicationContext(), R.layout.cover, null, true);
		v.post(new Runnable() {
			@Override
			public void run() {
				LauncherAnimations.showEnterCover(v, getApplicationContext(), new Runnable() {
					@Override
					public void run() {
						// After the enter animation, the cover exits by itself 5000 ms later
						// unless a tap ends it first.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								endCover(v);
							}
						}, 5000);
					}
				});
			}
		});
		// Shows the inflated cover layer on screen.
		setLayer(v);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				endCover(v);
			}
		});
	}
	
	private void endCoverWithVideo(View v){
		if(!coverEnd){
			// Set before the animation starts, so repeated taps during the fade do nothing.
			coverEnd = true;
			v.setOnClickListener(null);
			findViewById(R.id.splash_touchtoplay).setVisibility(View.GONE);
			new SimpleAnimation()
				.newAnimation(findViewById(R.id.splash_video), "alpha", 1f, 0f)
				.newAnimation(findViewById(R.id.cover_iv_static_splash), "alpha", 1f, 0f).playWithLast()
				.newAnimation(findViewById(R.id.cover_iv_ftb_logo), "alpha", 1f, 0f).playWithLast()
				.newAnimation(findViewById(R.id.cover_iv_nflpa_logo), "alpha", 1f, 0f).playWithLast()
				.addListener(new Runnable() {
					@Override
					public void run() {
						// Login starts only after all four fades complete.
						loadGame();
					}
				}, false)
				.start();
		}
	}
	
	private void endCover(View v){
		if(!coverEnd){
			coverEnd = true;
			v.setOnClickListener(null);
			LauncherAnimations.showExitCover(getApplicationContext(), v, new Runnable() {
				@Override
				public void run() {
					// Login starts after the exit animation finishes.
					loadGame();
				}
			});
		}
	}
	
	private void loadCore(){
		String deviceuid = Compatibility.getUniqueUserID(getApplicationContext());
		String app_version = Compatibility.getAppVersionName(this);
		// Example body: "deviceuid=<id>&version=<name>&lic=1&no_alta=1".
		String post = "deviceuid=" + deviceuid +
				"&version=" + app_version +
				"&lic=1&no_alta=1";
		Runnable runloadUrl = new Runnable(){
			@Override
			public void run(){
				// On an error response, loadEnd stays false on this path, so loadCover is not
				// triggered from here.
				if(ErrorManager.getInstance().check(receivedData)){
					ErrorHandler.handler(receivedData, Launcher.this);
				}else{
					if(receivedData != null && receivedData.optString("url").length() > 0){
						// A trailing slash is added only when missing. Both "base" and "base/"
						// become "base/android/".
						String url_real = receivedData.optString("url")+
								(receivedData.optString("url").endsWith("/")?"":"/")+"android/";
						Config.gameURL = url_real;
						// optString yields "" when the key is absent.
						Config.gcm_senderid = receivedData.optString("config_gcm_senderid");
						// Runs after gameURL is set, because the gcm.php request is built from it.
						registerGCM();
					}
					// Set even when no url came back, so the cover still opens.
					loadEnd = true;
					if(animEnd) loadCover();
				}
			}
		};
		new ConnectToServerAsyncTask().execute(
			new Connect_Holder(
				System.getProperty("launcher.url", GAME_URL),
				post,
				2,
				new Runnable() {
					@Override
					public void run() {
						// Called on connection failure and shows the exit-only error dialog.
						loadErrorConnection();
					}
				},
				runloadUrl
			)
		);
	}
	
	private void loadConfig(){
		setDebugMode();
		setImageDownloadConfig();
    	Config.id_franquicia = 0;
		Config.launcherpackage = getClass().getName();
		// A static reference to this activity, so reset and salirDelTodo can be reached from
		// MainActivity.
		MainActivity.ireset =(IReset)this;
	}
	
	private void setDebugMode(){
		try{
			// Reads the debuggable bit from the app's own ApplicationInfo. Any failure counts as
			// not debuggable.
			Compatibility.debuggable = (0 != (getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		}catch(Exception e){
			Compatibility.debuggable = false;
		}
		if(Compatibility.debuggable) Functions.myLog("Debug on");
		else Functions.myLog("Debug off");
	}
	
	private void setImageDownloadConfig(){
		File cacheDir = Config.setCacheDir(getApplicationContext());		
		// Uses 20 loader threads at minimum priority, an 8 MB frequency-limited memory cache, and
		// an unlimited disk cache in cacheDir. Disk file names come from the same generator.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        	.threadPoolSize(20)
	        .threadPriority(Thread.MIN_PRIORITY)
	        .denyCacheImageMultipleSizesInMemory()
	        .memoryCache(new UsingFreqLimitedMemoryCache(8 * 1024 * 1024))
	        .diskCache(new UnlimitedDiscCache(cacheDir, null, new Md5FtbFileNameGenerator()))
	        .diskCacheFileNameGenerator(new Md5FtbFileNameGenerator())
	        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
	        .build();
         
		ImageLoader.getInstance().init(config);
	}
	
	private void loadDatabase(){
		Database.initialize(getApplicationContext());
		// Loads the stored session, then clears every entry except the user id.
		Database.db.session_GetAll();
		Database.db.session_ClearExceptUserID();
	}
	
	private void loadGame(){
    	Intent i = new Intent(this, Login.class);
    	// Forwards the notification payload so Login can act on it.
    	if(b != null) i.putExtra("notificacion", b);
		// Login receives the launcher response as a JSON string.
		i.putExtra("received_data", receivedData.toString());
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
	private void registerGCM(){
		// An empty stored id means the device was never registered. A non-empty id is simply
		// re-sent to gcm.php.
		String regId = GCMRegistrar.getRegistrationId(this);
		Config.device_token = regId;

		if(regId != null && !regId.equals("")){

			Functions.myLog("GCM", "El dispositivo ya estaba registrado. Lanzamos update de gcm.php");

			// Here appversion and num_version carry the same value.
			final String post = "deviceuid=" + Uri.encode(Compatibility.getUniqueUserID(getApplicationContext())) + 
					"&appversion=" + Uri.encode(Compatibility.getAppVersionName(getApplicationContext())) +
					"&devicemaker=" + Uri.encode(Compatibility.getDeviceManufacturer()) + 
					"&devicemodel=" + Uri.encode(Compatibility.getDeviceModel()) + 
					"&deviceversion=" + Uri.encode(Compatibility.versionName()) + 
					"&num_version=" + Uri.encode(Compatibility.getAppVersionName(getApplicationContext())) +
					"&devicetoken=" + Uri.encode(Config.device_token);
			new Thread(new Runnable(){
				@Override
				public void run(){
					// Runs off the UI thread. The result is only followed by a log line.
					NetUtils.doConnect(Config.gameURL + "gcm.php", post);
					
					Functions.myLog("gcm", "post: "+post);
				}
			}).start();
		}else{
			Functions.myLog("GCM", "Comenzamos a registrar el dispositivo : gcmID :" + Config.gcm_senderid);
			try{
				// Registration is asynchronous. The id arrives later in
				// GCMIntentService.onRegistered. checkDevice and checkManifest failures are caught
				// and only printed.
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				GCMRegistrar.register(this, Config.gcm_senderid);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void reset(){
		Intent i = new Intent(this, Launcher.class);
		// CLEAR_TOP removes activities above an existing Launcher in the task, restarting the flow
		// from the splash.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	@Override
	public void salirDelTodo(){
		finish();	
	}

	public void loadErrorConnection(){
    	String titulo = "";
		String msg = Html.fromHtml(getString(R.string.check_later)).toString();
    	// The message size stays 0 unless the img_cab string contains "mobile", in which case it
    	// is 10.
    	int msgSize = 0;
		String txtBtn = getString(R.string.btn_aceptar);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				// Accepting the dialog exits the app. It is the only way out, since back is
				// disabled below.
				Functions.exit();
			}
		};
    	if (getResources().getString(R.string.img_cab).contains("mobile"))
    		msgSize = 10; 
    	setBackEnabled(false);
		View v = Dialogs.createViewAlert(getApplicationContext(), titulo, msg, msgSize, txtBtn, onClickListener);
		setLayer(v);
	}
	
	public void logKeyHash(){
		try{            
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.fennenex.nflpamanager14", 
					PackageManager.GET_SIGNATURES);
			// Logs one hash for each signing certificate of the package.
			for(android.content.pm.Signature signature : info.signatures){
				// "SHA" selects SHA-1. Base64.DEFAULT adds a trailing newline.
				// Errors are only logged.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String key = new String((Base64.encode(md.digest(), Base64.DEFAULT)));
				Log.e("hashmap", key);
				Functions.myLog("hashmap", key);
			}
		}catch(PackageManager.NameNotFoundException e1){
			Log.e("hashmap",e1.toString());
			Functions.myLog("hashmap",e1.toString());
		}catch(NoSuchAlgorithmException e){
			Log.e("hashmap",e.toString());
			Functions.myLog("hashmap",e.toString());
		}catch(Exception e){
			Log.e("hashmap",e.toString());
			Functions.myLog("hashmap",e.toString());
		}
	}
}
