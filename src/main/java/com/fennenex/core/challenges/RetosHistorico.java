/*
 * Shows the user's challenge history from the server, split into three tabs, and lets the user
 * clear it or start a rematch from a lost entry. After the view exists, `onActivityCreated` sets
 * labels and listeners and installs the adapter, then `cargarHistorico` requests `op=historico`.
 * Its callback stores the returned array in `historico` and rebuilds the list. A tab click changes
 * `tab_activa` and rebuilds from that stored array without a new request, because
 * `HistoricoAdapter.add` filters by `tab_activa` at the moment it runs. A rematch success swaps
 * this fragment for `RetosPresentacion`, passing it the server response.
 */
package com.fennenex.core.challenges;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetosHistorico extends CommonFragment{
	private HistoricoAdapter histAdapter;
	/**
	 * Last history array from the server, kept so a tab switch can refilter it locally; set to
	 * null after a successful clear-all.
	 */
	JSONArray historico;
	/**
	 * Index of the selected tab child in the tab bar. The default 2 matches neither filter in
	 * `add`, so every entry is kept.
	 */
	private int tab_activa = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.retos_historico, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadTextos();
		setListeners();
		histAdapter = new HistoricoAdapter();
		((ListView)getView().findViewById(R.id.retos_historico_lv)).setAdapter(histAdapter);
		cargarHistorico();
	}
	private void loadTextos() {
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("retos", "historico"));
		((TextView)((LinearLayout)getView().findViewById(R.id.retos_historico_ll_enviados)).getChildAt(0)).setText(Lang.get("retos", "enviados"));
		((TextView)((LinearLayout)getView().findViewById(R.id.retos_historico_ll_recibidos)).getChildAt(0)).setText(Lang.get("retos", "recibidos"));
		((TextView)getView().findViewById(R.id.retos_historico_ll_todos).findViewById(com.facebook.android.R.id.button)).setText(Lang.get("comun", "todos"));
	}
	@Override
	public void onResume() {
		// Runs on every resume, so the list is fetched again each time the fragment returns to the
		// foreground.
		cargarHistorico();
		super.onResume();
	}
	private void cargarHistorico() {
		Runnable rMensajes = new Runnable() {
			@Override
			public void run() {
				// The list is only replaced when the error check passes; on an error the current
				// rows stay as they were.
				if(!ErrorManager.getInstance().check(receivedData)){
					historico = receivedData.optJSONObject("datos").optJSONArray("historico");
					loadCurrentTab();
					populateList();
				}
			}
		};
		ConnectToServerAsyncTask mensajesAT = new ConnectToServerAsyncTask();
		mensajesAT.execute(new Connect_Holder("retos.php", "op=historico", 2, null, rMensajes));
	}
	/**
	 * Clears before adding, so calling this repeatedly never duplicates rows. It then scrolls back
	 * to the top of the list.
	 */
	private void populateList() {
		if(histAdapter != null){
			histAdapter.clear(); histAdapter.add(historico); histAdapter.notifyDataSetChanged();
            ((ListView)getView().findViewById(R.id.retos_historico_lv)).setSelection(0);
			((ListView)getView().findViewById(R.id.retos_historico_lv)).setSelectionAfterHeaderView();
		}
	}
	private void loadCurrentTab() {
		setTabFx();
		populateList();
	}
	/**
	 * The index of each tab child becomes `tab_activa`, which both `setTabFx` and the filter in
	 * `add` read.
	 */
	private void setListeners(){
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.retos_historico_ll_tabbar);
		for(int i=0; i<ll.getChildCount(); i++){
			// A final copy of the loop index, needed so each click listener captures its own tab
			// number.
			final int fi = i;
			ll.getChildAt(i).findViewById(com.facebook.android.R.id.button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tab_activa = fi;
					loadCurrentTab();
				}
			});
		}
		getView().findViewById(R.id.cabecera_02_iv_historico_borrar).setVisibility(View.VISIBLE);	
		// On success, the local array is dropped as well as the rows. A later tab switch then
		// shows an empty list until the next fetch.
		getView().findViewById(R.id.cabecera_02_iv_historico_borrar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable rBorrarTodos = new Runnable() {
					@Override
					public void run() {
						if(!ErrorManager.getInstance().check(receivedData)){
							historico = null;
							histAdapter.clear(); histAdapter.notifyDataSetChanged();
						}
					}
				};
				ConnectToServerAsyncTask borrarTodosAT = new ConnectToServerAsyncTask();
				borrarTodosAT.execute(new Connect_Holder("retos.php", "op=borrar_historico", 2, null, rBorrarTodos));
			}
		});
	}
	/**
	 * The child at `tab_activa` gets the team's main color and the "on" button drawable. All other
	 * children get black and the "off" drawable.
	 */
	private void setTabFx() {
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.retos_historico_ll_tabbar);
		int disabledColor = getResources().getColor(R.color.black);
		for(int i=0; i<ll.getChildCount(); i++){
			LinearLayout v = (LinearLayout) ll.getChildAt(i);
			if(i == tab_activa){
				v.setBackgroundColor(Functions.getColorPrincipalTeam());
				v.findViewById(com.facebook.android.R.id.button).setBackgroundResource(R.drawable.ff_fans_btn2_on);
			}
			else{
				v.setBackgroundColor(disabledColor);
				v.findViewById(com.facebook.android.R.id.button).setBackgroundResource(R.drawable.ff_fans_btn2_off);
			}
		}
	}
	/**
	 * Sends `rival`, `servidor` and `id_mensaje` in the query. When the error check fails,
	 * `receivedData` is set back to `lastReceivedData`. On success this fragment is finished, and
	 * a `RetosPresentacion` receives the response JSON as the string argument "received_data".
	 */
	private void procesarPartido(final int id_mensaje, int id, int id_franquicia, final int servidor) {
		Runnable rReto = new Runnable() {
			@Override
			public void run() {
				if(ErrorManager.getInstance().check(receivedData)){
					receivedData = lastReceivedData;
				}
				else{
					miInterfaz.finishFragment();
					RetosPresentacion retosPresentacion = new RetosPresentacion(); 
					Bundle bundle = new Bundle(); bundle.putString("received_data", receivedData.toString());
					retosPresentacion.setArguments(bundle);
					miInterfaz.cambiarDeFragment(retosPresentacion);
				}
			}
		};
		ConnectToServerAsyncTask retoAT = new ConnectToServerAsyncTask();

		retoAT.execute(new Connect_Holder("retos.php", "op=lanzar_revancha&rival="+id+"&servidor="+servidor+"&id_mensaje="+id_mensaje, 2, null, rReto, 22));
	}
	/**
	 * Holds the rows parsed by `add`. Every row reports item id 0.
	 */
	private class HistoricoAdapter extends BaseAdapter{
		private List<Holder> list = new ArrayList<Holder>();
		public void clear(){
			list.clear();
		}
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
			return 0;
		}
		/**
		 * One history entry as parsed from its JSON object.
		 */
		private class Holder{
			int id_mensaje, tipo_mensaje, id_usuario, servidor, presupuesto, experiencia, id_franquicia;
			String desc;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final HistoricoAdapter.Holder h; 
			ViewHolder vh;
			h = list.get(position);
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_reto_historico, parent, false);
				vh = new ViewHolder();
				vh.item_reto_historico_tv_titulo = (TextView) view.findViewById(R.id.item_reto_historico_tv_titulo);
				vh.item_reto_historico_tv_desc = (TextView) view.findViewById(R.id.item_reto_historico_tv_desc);
				vh.item_reto_historico_tv_exp_pres = (TextView) view.findViewById(R.id.item_reto_historico_tv_exp_pres);
				vh.item_reto_historico_iv_exp = (ImageView) view.findViewById(R.id.item_reto_historico_iv_exp);
				vh.item_reto_historico_iv_exp_pres = (ImageView) view.findViewById(R.id.item_reto_historico_iv_exp_pres);
				vh.item_reto_historico_tv_revancha = (TextView) view.findViewById(R.id.item_reto_historico_tv_revancha);
				vh.item_reto_historico_ll_fondo = (LinearLayout) view.findViewById(R.id.item_reto_historico_ll_fondo);
				// Read once at inflate, before any loss or victory background is applied. This
				// lets the fallback branch restore the layout's own background on a recycled row.
				vh.fondo_defecto = vh.item_reto_historico_ll_fondo.getBackground();
				vh.item_reto_historico_tv_revancha = (TextView) view.findViewById(R.id.item_reto_historico_tv_revancha);
				vh.item_reto_historico_iv_shield = (ImageView) view.findViewById(R.id.item_reto_historico_iv_shield);

				vh.item_reto_historico_iv_enviado = (ImageView) view.findViewById(R.id.item_reto_historico_iv_enviado);
				vh.item_reto_historico_iv_enviado_bg = (ImageView) view.findViewById(R.id.item_reto_historico_iv_enviado_bg);
				
				view.setTag(vh);
			}
			else{
				vh = (ViewHolder) view.getTag();
			}

			// The description is rendered as HTML markup.
			vh.item_reto_historico_tv_desc.setText(Html.fromHtml(h.desc));

			// The bundled shield is shown first. `setImageCache` is then given the CDN URL for the
			// same view, built from the base URL, the `img_cab` string and the franchise id; id 7,
			// for example, ends in ".shield_7.png".
			vh.item_reto_historico_iv_shield.setImageResource(Functions.getShield(h.id_franquicia));
			ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+".shield_"+h.id_franquicia+".png", vh.item_reto_historico_iv_shield);
			vh.item_reto_historico_iv_enviado_bg.setColorFilter(Functions.getColorPrincipalTeam());
			vh.item_reto_historico_iv_exp_pres.setBackgroundColor(Functions.getColorPrincipalTeam());
			// Types 1 to 3 get a right arrow and 4 to 6 a left one. Any other type leaves whatever
			// arrow the recycled view already had.
			if(h.tipo_mensaje == 1 || h.tipo_mensaje == 2 || h.tipo_mensaje == 3){
				vh.item_reto_historico_iv_enviado.setImageResource(R.drawable.ff_historic_arrow_right);
			}
			else if(h.tipo_mensaje == 4 || h.tipo_mensaje == 5 || h.tipo_mensaje == 6){
				vh.item_reto_historico_iv_enviado.setImageResource(R.drawable.ff_historic_arrow_left);
			}
			// Types 2 and 5 are losses: they show the budget amount and a visible rematch button.
			if(h.tipo_mensaje == 2 || h.tipo_mensaje == 5){
				vh.item_reto_historico_tv_titulo.setText(Lang.get("comun", "derrota").toUpperCase());
				vh.item_reto_historico_iv_exp.setImageResource(R.drawable.ff_iconmini_cash);
				vh.item_reto_historico_tv_exp_pres.setText(Functions.formatearNumero(h.presupuesto));
				vh.item_reto_historico_tv_revancha.setText(Lang.get("retos", "revancha").toUpperCase());
				vh.item_reto_historico_ll_fondo.setBackgroundResource(R.drawable.ff_historic_cell_loss);

				vh.item_reto_historico_tv_revancha.setVisibility(View.VISIBLE);
				// The listener is replaced on every bind, so a recycled view always launches the
				// rematch for the row it currently shows.
				vh.item_reto_historico_tv_revancha.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						procesarPartido(h.id_mensaje, h.id_usuario, h.id_franquicia, h.servidor);
					}
				});
			}
			else if(h.tipo_mensaje == 3 || h.tipo_mensaje == 4){
				vh.item_reto_historico_tv_titulo.setText(Lang.get("comun", "victoria"));
				vh.item_reto_historico_iv_exp.setImageResource(R.drawable.ff_iconmini_experience);
				vh.item_reto_historico_tv_exp_pres.setText("+"+Functions.formatearNumero(h.experiencia));
				vh.item_reto_historico_ll_fondo.setBackgroundResource(R.drawable.ff_historic_cell_victory);

				vh.item_reto_historico_tv_revancha.setVisibility(View.GONE);
			}
			else{
				// Types 1 and 6 and unknown types blank the title and amount and restore the
				// default background. The small icon is not reset here.
				vh.item_reto_historico_tv_titulo.setText("");
				vh.item_reto_historico_tv_exp_pres.setText("");
				vh.item_reto_historico_ll_fondo.setBackgroundDrawable(vh.fondo_defecto);
				vh.item_reto_historico_tv_revancha.setVisibility(View.GONE);
			}
			// Runs on each bind, so every row slides in from 100dp to the left while fading in
			// whenever it is shown.
			new SimpleAnimation().newAnimation(view, "translationX", -getResources().getDimension(R.dimen._100dp), 0f).addAnimation("alpha", 0f, 1f).playWithLast().start();
			return view;
		}
		/**
		 * Appends rows from the array, skipping types 4 to 6 when tab 0 is active and types 1 to 3
		 * when tab 1 is active. A null array adds nothing. Each element must be a JSON object, or
		 * `tmp` is null.
		 */
		public void add(JSONArray historico) {
			if(historico != null){
				for(int i=0; i<historico.length(); i++){
					HistoricoAdapter.Holder h = new HistoricoAdapter.Holder();
					JSONObject tmp = historico.optJSONObject(i);
					// Skip entries that do not belong to the active tab
					if((tab_activa == 0 && (tmp.optInt("tipo_mensaje") == 4 || tmp.optInt("tipo_mensaje") == 5 || tmp.optInt("tipo_mensaje") == 6)) ||
							(tab_activa == 1 && (tmp.optInt("tipo_mensaje") == 1 || tmp.optInt("tipo_mensaje") == 2 || tmp.optInt("tipo_mensaje") == 3))){
						continue;
					}
					h.id_mensaje = tmp.optInt("id");
					h.tipo_mensaje  = tmp.optInt("tipo_mensaje");
					// "enlace" is a comma-separated list: "15,3,8" gives user 15, server 3 and
					// franchise 8. With only two parts the franchise stays 0. Fewer than two
					// parts, or a non-numeric part, throws.
					String[] enlace = tmp.optString("enlace").split(",");
					h.id_usuario = Integer.parseInt(enlace[0]);
					h.servidor = Integer.parseInt(enlace[1]);
					if(enlace.length > 2){
						h.id_franquicia = Integer.parseInt(enlace[2]);
					}
					// Budget and experience are positions 2 and 3 of "parametros", and `optInt`
					// yields 0 when a position is missing. The "parametros" array itself must be
					// present.
					h.presupuesto = tmp.optJSONArray("parametros").optInt(2);
					h.experiencia = tmp.optJSONArray("parametros").optInt(3);
					h.desc = tmp.optString("desc");
					list.add(h);
				}
			}
		}
		/**
		 * Caches the row's child views and its original background, so `getView` avoids repeated
		 * lookups on recycled rows.
		 */
		private class ViewHolder{
			TextView item_reto_historico_tv_titulo, item_reto_historico_tv_desc, item_reto_historico_tv_exp_pres, item_reto_historico_tv_revancha;
			ImageView item_reto_historico_iv_exp, item_reto_historico_iv_exp_pres, item_reto_historico_iv_shield, item_reto_historico_iv_enviado, item_reto_historico_iv_enviado_bg;
			LinearLayout item_reto_historico_ll_fondo;
			Drawable fondo_defecto;
		}
	}
}
