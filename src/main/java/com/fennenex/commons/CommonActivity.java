/*
 * Base activity that forwards its lifecycle and activity results to the ConnectWithFacebook
 * singleton and implements MiInterfaz, mainly as a stack of overlay views inside the layer_generic
 * FrameLayout. The lCapas list grows and shrinks with every view added or removed through these
 * methods, and its size serves as the layer count and the top layer's index. The inner
 * ConnectToServerAsyncTask shows the loading overlay, stores responses in receivedData and
 * lastReceivedData, and on status -1 pushes an alert from Dialogs as a layer. The back key reads
 * receivedData. Many interface methods are left empty or return null here.
 */
package com.fennenex.commons;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.compat.Compatibility;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Response_Holder;
import com.fennenex.controllers.MissionController;
import com.fennenex.core.myaccount.ConnectWithFacebook;
import com.fennenex.data.Constant;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.iab.IabManager;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.services.ScheduleClient;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonActivity extends FragmentActivity implements MiInterfaz {

	
	/**
	 * Set through setIabManager; when non-null, onActivityResult offers each result to its helper
	 * first.
	 */
	private IabManager iabManager;
	/**
	 * receivedData holds the latest response stored by ConnectToServerAsyncTask in mode 1 or 2,
	 * and lastReceivedData holds the one before it (mode 2 only); the back handlers read its
	 * status.
	 */
	public JSONObject lastReceivedData, receivedData;
	/**
	 * Holds one entry per view added to layer_generic by these methods; the stored values are
	 * never read, only the size and the indexes matter.
	 */
	private final List<Integer> lCapas = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init is called with this activity before getInstance; every other lifecycle hook reaches
		// ConnectWithFacebook only through getInstance.
		ConnectWithFacebook.Init(this, savedInstanceState);
		ConnectWithFacebook.getInstance().onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ConnectWithFacebook.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ConnectWithFacebook.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();		
		ConnectWithFacebook.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConnectWithFacebook.getInstance().onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ConnectWithFacebook.getInstance().onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// optInt gives 0 for a missing status, so only a stored response with status -7 calls
		// Functions.exit before the normal back handling.
		if(receivedData != null){
			if(receivedData.optInt("status") == -7)
				Functions.exit();
		}
    	super.onBackPressed();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Once any response is stored, the key is reported as handled and super.onKeyDown is
            // skipped; before the first response, back goes through the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (receivedData != null))  {
                if(receivedData.optInt("status") == -7)
					Functions.exit();
                return true;
            }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * The fragment-switching overloads do nothing here.
	 */
	public void cambiarDeFragment(Fragment fragmentACargar) {
	}
	public void cambiarDeFragment(Fragment fragmentACargar, boolean replace) {
	}
	public void cambiarDeFragment(Fragment fragmentACargar, boolean replace, int animationInRes, int animationOutRes) {
		
	}

	@Override
	public TextView getBadgeIconTextView(int pos) {
		return null;
	}

	@Override
	public void setTransition(boolean state, boolean hide) {
		// With hide true nothing changes, so the overlay is neither shown nor hidden.
		if(!hide)setTransition(state);
	}

	@Override
	public void setTransition(boolean state) {
		// Does nothing in layouts without all_transicion, and also when the overlay already
		// matches the request. For example, state false with the overlay GONE fails the first
		// test, and state true with it VISIBLE fails the second.
		if (findViewById(R.id.all_transicion) != null)
			if(state || findViewById(R.id.all_transicion).getVisibility() != View.GONE)
				if(!state || findViewById(R.id.all_transicion).getVisibility() != View.VISIBLE)
				{
					((ImageView)findViewById(R.id.inc_sombra_transicion_iv_ball)).setBackgroundResource(R.drawable.animacion_pelota);
					// The ball animation is reset and restarted on both show and hide.
					AnimationDrawable ballAnim = (AnimationDrawable)((ImageView)findViewById(R.id.inc_sombra_transicion_iv_ball)).getBackground(); 
					ballAnim.start();
					
					findViewById(R.id.all_transicion).setAnimation(AnimationUtils.loadAnimation(getApplication(), state?R.anim.fade_in:R.anim.fade_out));
					findViewById(R.id.all_transicion).setVisibility(state?View.VISIBLE:View.GONE);
				}
	}
	
	@Override
	public void setLayer(View v, boolean anim) {
		// anim only decides whether the fade-in is set; the view always goes on top and one layer
		// is counted.
		final FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		if(v != null){
			if(anim) v.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in));
			parent.addView(v);
			// Pushes the old size as a value; only the list's size is used later.
			lCapas.add(lCapas.size());
		}
	}
	@Override
	public void setLayer(View v) {
		final FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		if(v != null && parent != null){
			v.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in));
			parent.addView(v);
			lCapas.add(lCapas.size());
		}
	}
	
	@Override
	public void setLayerBase(View v) {
		final FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		if(v != null){
			// Index 0 puts the view under every other layer; the count grows by one just as in
			// setLayer.
			parent.addView(v, 0);
			lCapas.add(0, lCapas.size());
		}
	}
	
	@Override
	public void setLayer(View v, int pos) {
		FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		if(v != null && parent != null){
			v.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in));
			// pos is a child index and must lie in 0..current layer count, or ArrayList.add
			// throws.
			parent.addView(v, pos);
			lCapas.add(pos, lCapas.size());
		}
	}
	
	@Override
	public void setLayerDetrasDe(View v, int id) {
		FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		// The choice depends on the top child. An empty container gives getChildAt(-1) == null,
		// and a negative id or a top child with a negative id puts v on top. A matching top id
		// inserts v at index 1, so with [base, alert(id 7)] and id 7 v lands between them. Any
		// other case adds nothing.
		int lastLayerIx = parent.getChildCount() - 1;
		
		if(parent.getChildAt(lastLayerIx) == null) setLayer(v);
		else if(id < 0 || parent.getChildAt(lastLayerIx).getId() < 0) setLayer(v);
		else if(parent.getChildAt(lastLayerIx).getId() == id) setLayer(v, 1);
	}
	
	@Override
	public View removeLastLayer() {
		FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		// The top index comes from the layer count; with no layers getChildAt(-1) returns null and
		// nothing is removed.
		View v = parent.getChildAt(lCapas.size() - 1);
		if(v != null)
			try {
				v.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_out));
				// Any exception is printed and v is still returned, so lCapas may not shrink.
				LiberarMemoria.start(v);
				parent.removeView(v);
				lCapas.remove(lCapas.size() - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		return v;
	}
	
	@Override
	public View removeLayerN(int i) {
		FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		View v;
		
		// i must be below the layer count; an index at or past it returns null without removing
		// anything.
		if(i >= lCapas.size()) v = null;
		else{
			v = parent.getChildAt(i);
			v.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_out));
			parent.removeView(v);
			lCapas.remove(i);
		}
		return v;
	}
	
	@Override
	public View removeLayerById(int id) {
		// Removes with the fade-out animation.
		return removeLayerById(id, true);
	}
	@Override
	public View removeLayerById(int id, boolean isAnim) {
		// Scans children from index 0 upward and takes the first id match. Alerts from Dialogs all
		// carry R.layout.inc_alerta, so the lowest one is removed first. With no match, nothing
		// changes and null is returned.
		FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		View t, v = null;
		
		boolean encontrado = false;
		int i = 0;
		// i stays at the index of the found layer
		while(i < lCapas.size() && !encontrado){
			t = parent.getChildAt(i);
			if(t.getId() == id){
				v = t;
				encontrado = true;
			}
			else i++;
		}
		if(v != null){
			if(isAnim) v.setAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_out));
			LiberarMemoria.start(v);
			parent.removeView(v);
			// remove(int) drops by index, keeping lCapas aligned with the removed child.
			lCapas.remove(i);
		}
		
		return v;
	}
	
	@Override
	public void removeAllViews() {
		FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		parent.removeAllViews();
		// The view container and the counter are emptied together so the count matches the
		// children again.
		lCapas.clear();
	}
	
	@Override
	public View getLastLayer() {
		FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		// Returns null when there are no layers, because getChildAt gives null out of range.
		return parent.getChildAt(lCapas.size() - 1);
	}
	
	@Override
	public View getLayerById(int id) {
		FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		View v = null;
		View t;
		boolean encontrado;
		
		// Negative ids return null without scanning; otherwise the scan is bottom-up, first match
		// wins.
		if(id < 0) v = null;
		else{
			encontrado = false;
			int i = 0;
			while(i < lCapas.size() && !encontrado){
				t = parent.getChildAt(i);
				if(t.getId() == id){
					v = t;
					encontrado = true;
				}
				i++;
			}
		}
		return v;
	}

	@Override
	public View getLayerN(int n) {
		FrameLayout parent = (FrameLayout)findViewById(R.id.layer_generic);
		View v;
		// n equal to the count still reaches getChildAt, which returns null out of range.
		if(n > lCapas.size()) v = null;
		else v = parent.getChildAt(n);
		return v;
	}

	/**
	 * These interface methods are left empty or return null in this class.
	 */
	@Override public void setLastTab() {}

	@Override public void setTab(String tab) {}

	@Override public JSONObject getHomeFirstData() { return null; }

	@Override
	public void setMenuActive(boolean active) {
		
	}

	@Override
	public void setTabsVisibles(boolean mostrar) {
		
	}

	@Override
	public void finishFragment() {
		
	}

	@Override
	public void checkBackRunnable(boolean check, Runnable runnable) {
		
	}

	@Override
	public void setBackEnabled(boolean enabled) {
		
	}

	@Override
	public ScheduleClient getScheduleClient() { return null; }

	@Override
	public Bundle getHomeNotificacion() {
		return null;
	}

	@Override
	public ViewGroup getParentViewContainer() { return null; }

	@Override public View getAnimHeader() { return null; }

	@Override
	public void reiniciar() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Functions.myLog("OAR", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// With no iabManager, every result goes to super and ConnectWithFacebook. With an
		// iabManager whose helper is null, the first test fails and the result goes nowhere. A
		// result the helper handles is not passed on.
		if ((iabManager == null || iabManager.getHelper() != null) &&
			(iabManager == null || !iabManager.getHelper().handleActivityResult(requestCode, resultCode, data))) 
        {
			super.onActivityResult(requestCode, resultCode, data);
			ConnectWithFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
        }
	}
	
	/*
	 *  ------------------- MULTITHREADING -----------------------
	 */
	public final class ConnectToServerAsyncTask extends ConnectToServerAsyncTaskMaster {

		/**
		 * Shows the loading overlay before the request starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setTransition(true);
		}
		
		@Override
		protected void onPostExecute(Response_Holder rh) {

			// Mode 0 leaves stored data untouched, mode 1 overwrites receivedData, and mode 2
			// first moves it into lastReceivedData. Other modes store nothing.
			if(holder.getMode() != 0){
				if(holder.getMode() == 1)
					receivedData = rh.getResponse();
				else if(holder.getMode() == 2){
					lastReceivedData = receivedData;
					receivedData = rh.getResponse();
				}
			}
			// hide_loading keeps the overlay up after the response.
			if(!hide_loading) setTransition(false);
			
			// Setting the CONEXION_NO_ERROR_MANAGER bit in the flag skips both ErrorHandler and
			// the status -1 alert.
			if((this.holder.getFlag() & Constant.CONEXION_NO_ERROR_MANAGER) != Constant.CONEXION_NO_ERROR_MANAGER){
				// This reads the response just received, in every mode.
				ErrorHandler.handler(rh.getResponse(), CommonActivity.this);
	
				// Status -1 builds an alert whose button calls Functions.exit, disables back and
				// pushes the alert as the top layer.
				if(rh.getStatus() == -1){
					String titulo = "";
					String txtBtn = CommonActivity.this.getString(R.string.btn_aceptar);
					int msgSize = 0;
					
					View.OnClickListener onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View vv) {
							Functions.exit();
						}
					};
					
					// Dialogs applies only sizes above 10, so 10 still leaves the layout's text
					// size.
					if(getResources().getString(R.string.img_cab).contains("mobile")) msgSize = 10;
					boolean inet = Functions.isThereInet(getApplicationContext());
					String msg;
					
					// Non-debuggable builds always show check_inet with HTML stripped. Debuggable
					// builds show raw check_inet without a connection and check_later otherwise.
					if(!Compatibility.debuggable){
						msg = Html.fromHtml(getString(R.string.check_inet)).toString();
					}
					else{
						if(!inet) msg = getString(R.string.check_inet);
						else msg = Html.fromHtml(getString(R.string.check_later)).toString();
					}
					setBackEnabled(false);
					View v = Dialogs.createViewAlert(getApplicationContext(), titulo, msg, msgSize, txtBtn, onClickListener);
					setLayer(v);
				}
			}
			// Calls super only after the data and overlay are updated.
			super.onPostExecute(rh);
		}
	}

	@Override
	public void setIabManager(IabManager iabm) {
		this.iabManager = iabm;
	}
	
	/**
	 * getBadgeIconTextView returns null in this class, so the badge updates do nothing unless it
	 * is overridden. Badge 2 shows the partner-request count with its parent on a fade-in when
	 * above 0, and hides both with a fade-out otherwise.
	 */
	public void updateNumSolicitudesSocios(){
		TextView tv_socios = getBadgeIconTextView(2);
		if(tv_socios != null){
			tv_socios.setText(""+Usuario.getInstance().getNumSolicitudesSocios());
			if(Usuario.getInstance().getNumSolicitudesSocios()>0){
				((View)tv_socios.getParent()).setVisibility(View.VISIBLE);
				tv_socios.setVisibility(View.VISIBLE);
				tv_socios.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			}
			else{
				((View)tv_socios.getParent()).setVisibility(View.GONE);
				tv_socios.setVisibility(View.GONE);
				tv_socios.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			}
		}
	}
	
	/**
	 * Same pattern for badge 0, using the MissionController count.
	 */
	public void updateNumMisionesPendientes(){
		TextView tv_misiones = getBadgeIconTextView(0);
		if(tv_misiones != null){
			tv_misiones.setText(""+MissionController.getInstance().getMisionesCount());
			if(MissionController.getInstance().getMisionesCount()>0){
				((View)tv_misiones.getParent()).setVisibility(View.VISIBLE);
				tv_misiones.setVisibility(View.VISIBLE);
				tv_misiones.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			}
			else{
				((View)tv_misiones.getParent()).setVisibility(View.GONE);
				tv_misiones.setVisibility(View.GONE);
				tv_misiones.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			}
		}
	}

	/**
	 * Same pattern for badge 4, using the unread message count.
	 */
	public void updateNumMensajesNoLeidos(){
		TextView tv_mens = getBadgeIconTextView(4);
		if(tv_mens != null){
			tv_mens.setText(""+Usuario.getInstance().getNum_mensajes_no_leidos());
			if(Usuario.getInstance().getNum_mensajes_no_leidos()>0){
				((View)tv_mens.getParent()).setVisibility(View.VISIBLE);
				tv_mens.setVisibility(View.VISIBLE);
				tv_mens.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			}
			else{
				((View)tv_mens.getParent()).setVisibility(View.GONE);
				tv_mens.setVisibility(View.GONE);
				tv_mens.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			}
		}
	}

	@Override
	public void reiniciarToLauncher() {}
	
	public void updateTorneos(){
		
	}
	
}
