/*
 * Support screen fragment that shows as a popup layer over a placeholder view. loadData requests
 * "soporte.php". When the reply arrives, it builds the popup and fills a list of categories.
 * Tapping a category slides in its FAQ panel, where tapping a question expands its answer. A link
 * on that panel slides in a contact form, which builds a Ticket and sends it with
 * Zendesk.sendTicket; a Handler then shows the result alert. The state field tracks which panel is
 * showing, so the single back handler can close the right one.
 */
package com.fennenex.core;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.animations.MasAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.Ticket;
import com.fennenex.data.Usuario;
import com.fennenex.data.Zendesk;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Soporte extends CommonFragment{
	private SoporteAdapter soporteAdapter = new SoporteAdapter();
	private SoporteFAQSAdapter faqsAdapter = new SoporteFAQSAdapter();
	/**
	 * content holds the category list and faqcontent hosts the FAQ view. contactcontent is looked
	 * up inside each FAQ view in cargarPreguntas, so it stays null until a category has been
	 * opened.
	 */
	private RelativeLayout content, contactcontent, faqcontent ;
	
	/**
	 * NONE is set before every slide or exit animation and replaced only in the animation's end
	 * runnable, so back presses during an animation fall to the default branch and do nothing.
	 */
	private SupportState state;
	
	private enum SupportState{
		NONE,
		MAIN,
		FAQ,
		CONTACT
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only an empty placeholder; the real UI is added as a layer through miInterfaz in
		// loadView.
		return inflater.inflate(R.layout.vacio, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}
	
	/**
	 * Used both as the request's error callback and when ErrorManager flags the reply; it ends the
	 * fragment without showing the popup.
	 */
	final Runnable rError = new Runnable() {
		public void run() {
			miInterfaz.finishFragment();
		}
	};
	
	private void loadData(){
		// Reads the reply from receivedData. The popup is built before the list is filled, so a
		// reply without "datos" still opens the screen with an empty category list.
		final Runnable rSoporte = new Runnable() {
			public void run() {
				if(ErrorManager.getInstance().check(receivedData)){
					rError.run();
				}
				else{
					loadView();
					
					if(receivedData != null && receivedData.optJSONObject("datos") != null){
						soporteAdapter.add(receivedData.optJSONObject("datos").optJSONArray("faqs"));
						soporteAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		// The request runs asynchronously and both runnables are handed to it; loadData returns at
		// once and rSoporte does the rest.
		ConnectToServerAsyncTask soporteAT = new ConnectToServerAsyncTask();
		soporteAT.execute(new Connect_Holder("soporte.php", null, 2, rError, rSoporte));		
	}
	
	private void loadView(){
		final View v = Layer.inflar(getActivity(), R.layout.soporte, null, false);
		
		if(v != null){
			// The layout resource id doubles as the view id, so finish can remove this layer with
			// removeLayerById(R.layout.soporte).
			v.setId(R.layout.soporte);
			((ListView)v.findViewById(R.id.soporte_listview)).setAdapter(soporteAdapter);
			this.content = (RelativeLayout) v.findViewById(R.id.soporte_rl_main_content);
			this.faqcontent = (RelativeLayout) v.findViewById(R.id.soporte_rl_s_content);
			
			v.findViewById(R.id.inc_popup_header_iv_close).setOnClickListener(new OnClickListener() {
				public void onClick(View vi) {
					close(v);
				}
			});
			
			// Forum link: clears all views, opens the configured forum URL with an ACTION_VIEW
			// intent, then runs finish to drop the back handler and the layer.
			v.findViewById(R.id.soporte_tv_ftb).setOnClickListener(new OnClickListener() {
				public void onClick(View vi) {
					miInterfaz.removeAllViews();
					final String url = Config.config_url_ftb_foro;
					
					Intent i = new Intent(Intent.ACTION_VIEW);
	                i.setData(Uri.parse(url));
	                startActivity(i);
					finish();
				}
			});

			((TextView)v.findViewById(R.id.soporte_tv_ftb)).setText(Lang.get("soporte", "ven_foro"));
			((TextView)v.findViewById(R.id.inc_popup_header_tv_titulo_desc)).setText(Lang.get("soporte", "sobre_dudas"));
			((TextView)v.findViewById(R.id.inc_popup_header_tv_titulo)).setText(Lang.get("seccion", "soporte"));
			v.findViewById(R.id.inc_popup_header_rl_title).setBackgroundColor(Functions.getColorPrincipalTeam());
			
			// The back handler dispatches on state: MAIN closes the popup, FAQ returns to the
			// categories and CONTACT returns to the FAQ list. It registers itself again after each
			// press.
			miInterfaz.checkBackRunnable(true, new Runnable() {
				@Override
				public void run() {
					Functions.myLog("devlog", "BACK:"+state);
					switch(state){
					case MAIN:
						close(v);
						break;
					case FAQ:
						closeFAQ();
						break;
					case CONTACT:
						closeContact();
						break;
					default: break;
					}
					miInterfaz.checkBackRunnable(true, this);
					Functions.myLog("devlog", "BACK END");
				}
			});
			
			// The layer is added first so that the posted enter animation runs on a view that is
			// already attached.
			miInterfaz.setLayer(v);
			
			v.post(new Runnable() {
				public void run() {
					DialogsAnimations.showEnterSlidePopup(v.findViewById(R.id.inc_popup_header_rl_bar),
							v.findViewById(R.id.inc_popup_header_rl_title), 
							v.findViewById(R.id.soporte_rl_content), 
							v.findViewById(R.id.inc_popup_header_iv_employed));
				}
			});
			ImageDownloader.setImageEmployed((ImageView)v.findViewById(R.id.inc_popup_header_iv_employed), Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel(), Functions.getColorIdTeam());
			
			state = SupportState.MAIN;
		}
	}
	
	/**
	 * The back handler is unregistered before the layer is removed and the fragment ends, so a
	 * late back press cannot reach a removed view.
	 */
	private void finish(){
		miInterfaz.checkBackRunnable(false, null);
		miInterfaz.removeLayerById(R.layout.soporte);
		miInterfaz.finishFragment();
	}
	
	/**
	 * The state goes to NONE before the exit animation, and finish runs only from the animation's
	 * end runnable.
	 */
	private void close(final View v){
		state = SupportState.NONE;
		DialogsAnimations.showExitSlidePopup(v.findViewById(R.id.inc_popup_header_rl_bar),
				v.findViewById(R.id.inc_popup_header_rl_title), 
				v.findViewById(R.id.soporte_rl_content), 
				v.findViewById(R.id.inc_popup_header_iv_employed), new Runnable() {
			public void run() {
				finish();
			}
		});
	}
	
	
	/**
	 * Called from a category row with that category's "array_faqs", its uppercased name as titulo
	 * and its "tipo" as seccion. It fills faqsAdapter, which replaces its entries only for a
	 * non-null array, wires the support link to cargarReporte, and slides the panel in.
	 */
	public void cargarPreguntas(JSONArray faqs, final String titulo, final String seccion){
		final View vPreguntas = Layer.inflar(getActivity(), R.layout.soporte_faqs, null, false);
		
		if(vPreguntas != null){
			vPreguntas.setId(R.layout.soporte_faqs);
			((TextView)vPreguntas.findViewById(R.id.soporte_faqs_tv_titulo)).setText(titulo);
			((TextView)vPreguntas.findViewById(R.id.soporte_faqs_tv_pie)).setText(Lang.get("soporte", "dudas_no_resueltas").toUpperCase());
			((TextView)vPreguntas.findViewById(R.id.soporte_faqs_tv_support)).setText(Lang.get("soporte", "soporte"));
			((ListView)vPreguntas.findViewById(R.id.soporte_faqs_listview)).setAdapter(faqsAdapter);
			faqsAdapter.add(faqs);
			faqsAdapter.notifyDataSetChanged();
			
			vPreguntas.findViewById(R.id.soporte_faqs_tv_support).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					cargarReporte(titulo, seccion);
				}
			});
			
			// Keep the parent from stealing scroll gestures from the FAQ list
			((ListView)vPreguntas.findViewById(R.id.soporte_faqs_listview)).setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Functions.myLog("devlog", "parent touch");
					// Stops the ListView's parent from intercepting this gesture. Returning false
					// still lets the list handle the touch itself.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			
			// Reassigned on every category open, so openContact and closeContact always work
			// inside the current FAQ view.
			contactcontent=(RelativeLayout)vPreguntas.findViewById(R.id.soporte_faqs_contact);
			
			openFAQ(vPreguntas);
		}
	}

	/**
	 * Called as cargarReporte(titulo, seccion), so seccion receives the category name and tipo
	 * receives the category type.
	 */
	private void cargarReporte(String seccion, final String tipo){
		final View vItemSoportePregunta = Layer.inflar(getActivity(), R.layout.item_soporte_pregunta, null, false);
		String email = Usuario.getInstance().getEmail();
		
		// A stored email is shown and locked. With a null or empty email, the field stays editable
		// and shows the uppercased "email" label as a hint.
		if(email != null && email.length()!=0){
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_email)).setText(email);
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_email)).setEnabled(false);
		}
		else{
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_email)).setHint(Lang.get("soporte", "email").toUpperCase());
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_email)).setEnabled(true);
		}
		((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_desc)).setHint(Lang.get("soporte", "descripcion").toUpperCase());
		
		// The subject is prefilled with the category name, or with the uppercased "asunto" label
		// as text when the name is null or empty.
		if(seccion != null && !seccion.equals(""))
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_asunto)).setText(seccion);
		else
			((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_asunto)).setText(Lang.get("soporte", "asunto").toUpperCase());
		((TextView)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_tv_enviar)).setText(Lang.get("comun", "enviar"));
		vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_tv_enviar).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The ticket is built from the three form fields at the moment of the tap, plus
				// app version, device data and user data. The numeric user id and server id become
				// strings by concatenation with "".
				final Ticket t = new Ticket();
				t.setAppVersion(Compatibility.getAppVersionName(getActivity()));
				t.setDescription(((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_desc)).getEditableText().toString());
				t.setDeviceModel(Compatibility.getDeviceManufacturer() + " - "+Compatibility.getDeviceModel());
				t.setDeviceuid(Compatibility.getUniqueUserID(getActivity()));
				t.setDeviceVersion(Compatibility.versionName());
				t.setEmail(((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_email)).getEditableText().toString());
				t.setIdioma(Usuario.getInstance().getIdioma());
				t.setManagerId(Usuario.getInstance().getUserId()+"");
				t.setManagerName(Usuario.getInstance().getNombre());
				t.setSubject(((EditText)vItemSoportePregunta.findViewById(R.id.item_soporte_pregunta_et_asunto)).getEditableText().toString());
				t.setTipoIncidencia(tipo);
				t.setServidor(""+Config.config_id_servidor);
				
				// Created inside the click listener, this Handler is bound to the UI thread's
				// looper, so the result dialog is built on that thread.
				Handler h = new Handler(){
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Ends the transition that was started right after sendTicket.
						miInterfaz.setTransition(false);
						final String titulo = "";
						final int msgSize = 0;
						final String txtBtn = Lang.get("comun", "btn_aceptar");
						final OnClickListener onClickListener = new OnClickListener() {							
							@Override
							public void onClick(View v) {
								miInterfaz.removeAllViews();
								miInterfaz.finishFragment();
							}
						};
						String txt = "";
						// Only a "submit" value equal to "successfully" picks the success text;
						// any other value shows the failure text. In both cases the accept button
						// clears all views and ends the fragment.
						if(msg.getData().getString("submit").equals("successfully"))
							txt = Lang.get("soporte", "envio_ok");
						else
							txt = Lang.get("soporte", "envio_fail");
						final View v = Dialogs.createViewAlert(getActivity(), titulo, txt, msgSize, txtBtn, onClickListener);
						miInterfaz.setLayer(v);
					};
				};
					
				Zendesk.sendTicket(t, h);
				miInterfaz.setTransition(true);
			}
		});
		openContact(vItemSoportePregunta);
		
	}

	/**
	 * Replaces whatever was in faqcontent with the new FAQ view. The state reaches FAQ only when
	 * the slide from content finishes.
	 */
	private void openFAQ(View faq){
		faqcontent.removeAllViews();
		faqcontent.addView(faq);
		state = SupportState.NONE;
		MasAnimations.showChangeSection(content, faqcontent, new Runnable() {
			@Override
			public void run() {
				state = SupportState.FAQ;
			}
		});
		
	}
	
	private void openContact(View contact){		
		// c is the list area inside the current FAQ view; the contact form slides in over it
		// within the same panel.
		View c = faqcontent.findViewById(R.id.soporte_faqs_main_content);
		contactcontent.removeAllViews();
		contactcontent.addView(contact);
		state = SupportState.NONE;
		MasAnimations.showChangeSection(c, contactcontent, new Runnable() {
			@Override
			public void run() {
				state = SupportState.CONTACT;
			}
		});
		
		
	}
	
	/**
	 * faqcontent is emptied only in the end runnable, so the FAQ view stays visible while it
	 * slides out.
	 */
	private void closeFAQ(){
		state = SupportState.NONE;
		MasAnimations.showChangeSection(faqcontent, content, new Runnable() {
			
			@Override
			public void run() {
				faqcontent.removeAllViews();
				state = SupportState.MAIN;
			}
		});
		
	}

	/**
	 * Mirrors closeFAQ one level down: the form is removed after the slide back to the FAQ list,
	 * and the state returns to FAQ.
	 */
	private void closeContact(){
		
		View c = faqcontent.findViewById(R.id.soporte_faqs_main_content);
		state = SupportState.NONE;
		
		MasAnimations.showChangeSection(contactcontent, c, new Runnable() {
			
			@Override
			public void run() {
				contactcontent.removeAllViews();
				state = SupportState.FAQ;
			}
		});
		
	}
	
	/**
	 * Category list. Each row shows a category name, and tapping it opens that category's
	 * questions.
	 */
	private class SoporteAdapter extends BaseAdapter{		
		private List<Holder> list = new ArrayList<Holder>();
		
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Holder getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Holder h = list.get(position);
			ViewHolder vh = null;
			
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_soporte, parent, false);
				vh = new ViewHolder();
				vh.item_soporte_v_back = view.findViewById(R.id.item_soporte_ll_content);
				vh.item_soporte_tv_nombre = (TextView)view.findViewById(R.id.item_soporte_tv_nombre);
				view.setTag(vh);
			}
			else{
				vh = (ViewHolder) view.getTag();
			}
			
			
			// Rows alternate by position parity: for example, position 0 gets #2c2c2c and position
			// 1 gets #1e1e1e. The colour is set on every bind because rows are recycled.
			vh.item_soporte_v_back.setBackgroundColor((position%2 ==0)?Color.parseColor("#2c2c2c"):Color.parseColor("#1e1e1e") );
			vh.item_soporte_tv_nombre.setText(h.nombre);
			// The listener is set again on every bind, so a recycled row opens the category now at
			// its position, not the one it first showed.
			vh.item_soporte_tv_nombre.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					cargarPreguntas(h.preguntas, h.nombre, h.tipo);
				}
			});
			
			return view;
		}
		
		/**
		 * A non-null array replaces the whole list, while null keeps the previous entries. A
		 * missing "tipo" or "nombre" becomes "" through optString.
		 */
		public void add(JSONArray faqs){
			if(faqs != null){
				list.clear();
				
				for(int i = 0; i < faqs.length(); i++){
					Holder h = new Holder();
					h.tipo = faqs.optJSONObject(i).optString("tipo");
					h.nombre = faqs.optJSONObject(i).optString("nombre").toUpperCase();
					// Null when "array_faqs" is missing. faqsAdapter.add then ignores it and keeps
					// whatever questions it already held.
					h.preguntas = faqs.optJSONObject(i).optJSONArray("array_faqs");
					
					list.add(h);
				}
			}
		}
		
		private class Holder{
			String nombre;
			JSONArray preguntas;
			String tipo;
		}
		
		private class ViewHolder{
			View item_soporte_v_back;
			TextView item_soporte_tv_nombre;
		}
	}
	
/**
 * Question list for one category. Each answer starts collapsed and is toggled by tapping its
 * question.
 */
private class SoporteFAQSAdapter extends BaseAdapter{
		
		private List<Holder> list = new ArrayList<Holder>();
		
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Holder getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Holder h = list.get(position);
			ViewHolder vh = null;
			
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_soporte_faqs, parent, false);
				vh = new ViewHolder();
				vh.item_soporte_faqs_v_back = view.findViewById(R.id.item_soporte_faqs_rl_content);
				vh.item_soporte_faqs_tv_pregunta = (TextView)view.findViewById(R.id.item_soporte_faqs_tv_pregunta);
				vh.item_soporte_faqs_tv_respuesta = (TextView)view.findViewById(R.id.item_soporte_faqs_tv_respuesta);
				vh.item_soporte_faqs_sv_respuesta = (ScrollView) view.findViewById(R.id.item_soporte_faqs_sv_respuesta);
				vh.item_soporte_faqs_iv_color = (ImageView)view.findViewById(R.id.item_soporte_faqs_iv_color);
				vh.item_soporte_faqs_v_linedown = view.findViewById(R.id.item_soporte_faqs_v_linedown);
				
				view.setTag(vh);
			}
			else{
				vh = (ViewHolder) view.getTag();
			}
			
			
			
			vh.item_soporte_faqs_tv_pregunta.setText(h.pregunta);
			vh.item_soporte_faqs_tv_respuesta.setText(h.respuesta);
			
			vh.item_soporte_faqs_iv_color.setColorFilter(Functions.getColorPrincipalTeam());
			// Hidden on each bind, with the answer. The toggle below shows or hides both.
			vh.item_soporte_faqs_v_linedown.setVisibility(View.GONE);
			vh.item_soporte_faqs_sv_respuesta.setVisibility(View.GONE);
			
			// A final copy lets the listener toggle the views of this row as it is bound now.
			final ViewHolder holder = vh;
			vh.item_soporte_faqs_tv_pregunta.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A visible answer fades out and a hidden one fades in, with the divider line
					// alongside. Visibility changes right after the fade starts. Because every
					// bind hides the answer again, an expanded row collapses once it is scrolled
					// away and reused.
					if(holder.item_soporte_faqs_sv_respuesta.getVisibility()==View.VISIBLE){
						new SimpleAnimation().newAnimation(holder.item_soporte_faqs_v_linedown, "alpha", 1f, 0f)
											 .newAnimation(holder.item_soporte_faqs_sv_respuesta, "alpha", 1f, 0f)
											 .playWithLast()
											 .start();
						holder.item_soporte_faqs_sv_respuesta.setVisibility(View.GONE);
						holder.item_soporte_faqs_v_linedown.setVisibility(View.GONE);
					}
					else{
						new SimpleAnimation().newAnimation(holder.item_soporte_faqs_v_linedown, "alpha", 0f, 1f)
						 					 .newAnimation(holder.item_soporte_faqs_sv_respuesta, "alpha", 0f, 1f)
						 					 .playWithLast()
						 					 .start();
						holder.item_soporte_faqs_sv_respuesta.setVisibility(View.VISIBLE);
						holder.item_soporte_faqs_v_linedown.setVisibility(View.VISIBLE);
					}
				}
				
			});
			
			// The same parity colours go on both the row and the question text, so the question's
			// own background matches its row.
			vh.item_soporte_faqs_v_back.setBackgroundColor((position%2 ==0)?Color.parseColor("#2c2c2c"):Color.parseColor("#1e1e1e") );
			vh.item_soporte_faqs_tv_pregunta.setBackgroundColor((position%2 ==0)?Color.parseColor("#2c2c2c"):Color.parseColor("#1e1e1e") );
			return view;
		}
		/**
		 * Same replace-only-on-non-null rule as the category adapter. Questions are uppercased,
		 * and answers are kept as sent.
		 */
		public void add(JSONArray faqs){
			if(faqs != null){
				list.clear();
				
				for(int i = 0; i < faqs.length(); i++){
					Holder h = new Holder();
					h.pregunta = faqs.optJSONObject(i).optString("pregunta").toUpperCase();
					h.respuesta = faqs.optJSONObject(i).optString("respuesta");
					
					list.add(h);
				}
			}
		}
		
		private class Holder{
			String pregunta;	
			String respuesta;
		}

		private class ViewHolder{
			LinearLayout item_soporte_faqs_rl_content;
			View item_soporte_faqs_v_back, item_soporte_faqs_v_linedown;
			
			TextView item_soporte_faqs_tv_pregunta, item_soporte_faqs_tv_respuesta;
			ScrollView item_soporte_faqs_sv_respuesta;
			ImageView item_soporte_faqs_iv_color;
		}
	}

}
