/*
 * Shows the user's account data with localized labels: name, an ID made of server and user id,
 * member code and country. It also lets the user change country through a spinner.
 * onActivityCreated builds the country list and spinner adapter, then fills labels and values and
 * sets the click listener. The spinner is wired lazily on the first tap of the change label,
 * guarded by primera_vez_selector. A later selection sends the new country code to the server, and
 * a callback updates the country label. onDestroyView drops the list and resets the flag, so a new
 * view is wired again.
 */
package com.fennenex.core.myaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Pais;
import com.fennenex.data.Usuario;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataFragment extends CommonFragment {
	/**
	 * Countries in Config.paises iteration order; spinner positions, the pos used in the request
	 * and getPaisPosition indexes all refer to this list.
	 */
	private List<Pais> lPaises;
	/**
	 * True until the spinner is wired and its first selection callback has fired; the setup branch
	 * in onClick and the selection listener both read it.
	 */
	private boolean primera_vez_selector = true;
	private ArrayAdapter<Pais> dataAdapterPais;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.my_account_data, container, false);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		lPaises = new ArrayList<Pais>();
		for(Map.Entry<String, Pais> entry : Config.paises.entrySet())
			lPaises.add(entry.getValue());
		
		dataAdapterPais = new ArrayAdapter<Pais>(getActivity(),R.layout.item_textview_spinner, lPaises);
		dataAdapterPais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		loadTextos();
		// Runs after loadTextos and after the adapter is built, since setListeners hands
		// dataAdapterPais to the spinner on the first tap.
		loadDatos();
		setListeners();		
	}
	
	private void loadDatos(){
		((TextView)getView().findViewById(R.id.mi_cuenta_tv_nombre_manager)).setText(Usuario.getInstance().getNombre());
		((TextView)getView().findViewById(R.id.mi_cuenta_tv_id)).setText(Config.config_id_servidor+":"+Usuario.getInstance().getUserId());
		((TextView)getView().findViewById(R.id.mi_cuenta_tv_codigo_socio)).setText(Usuario.getInstance().getCodigoSocio());
		((TextView)getView().findViewById(R.id.mi_cuenta_tv_pais)).setText(Usuario.getInstance().getPais());
	}
	
	private void setListeners(){
		getView().findViewById(R.id.mi_cuenta_tv_cambiar_pais).setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View vv) {
				// Only the first tap installs the adapter, the user's current country as selection
				// and the listener; every tap, first or not, then opens the dropdown through
				// performClick.
				if(primera_vez_selector){										
					((Spinner)getView().findViewById(R.id.mi_cuenta_sp_data)).setAdapter(dataAdapterPais);
					((Spinner)getView().findViewById(R.id.mi_cuenta_sp_data)).setSelection(getPaisPosition(Usuario.getInstance().getPaisAbreviatura()));		
					((Spinner)getView().findViewById(R.id.mi_cuenta_sp_data)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					    @Override
					    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, final int pos, long id) {
					    	// The first selection comes from setSelection and is ignored
					    	if(primera_vez_selector)
					    		primera_vez_selector = false;
					    	else{
					    		// pos is final so the callback reads the chosen country; the label
					    		// changes only when ErrorManager.check returns false for
					    		// receivedData.
					    		Runnable rCambiarPais = new Runnable() {							
									@Override
									public void run() {
										if(!ErrorManager.getInstance().check(receivedData))
											((TextView)getView().findViewById(R.id.mi_cuenta_tv_pais)).setText(lPaises.get(pos).getNombre());
									}
								};
								ConnectToServerAsyncTask cambiarPaisAT = new ConnectToServerAsyncTask();
								cambiarPaisAT.execute(new Connect_Holder("mi_cuenta.php", "op=cambiar_pais&pais="+lPaises.get(pos).getAbreviatura(), 2, null, rCambiarPais));
					    	}
					    }
					    @Override
					    public void onNothingSelected(AdapterView<?> parentView) {
					        
					    }
					});
				}
				((Spinner)getView().findViewById(R.id.mi_cuenta_sp_data)).performClick();
			}
		});
	}
	private void loadTextos(){
		((TextView)getView().findViewById(R.id.mi_cuenta_tv_general_manager)).setText(Lang.get("mi_cuenta", "nombre_manager"));
		((TextView)getView().findViewById(R.id.mi_cuenta_tv_id_texto)).setText("ID");
		((TextView)getView().findViewById(R.id.mi_cuenta_tv_identificador)).setText(Lang.get("mi_cuenta", "mi_cuenta_id"));
		((TextView)getView().findViewById(R.id.mi_cuenta_tv_codigo_socio_texto)).setText(Lang.get("mi_cuenta", "id_socio"));
		((TextView)getView().findViewById(R.id.mi_cuenta_tv_pais_texto)).setText(Lang.get("mi_cuenta", "pais"));
		((TextView)getView().findViewById(R.id.mi_cuenta_tv_cambiar_pais)).setText(Lang.get("comun", "cambiar"));
	}
	/**
	 * Linear search by abbreviation; returns the index of the first match, or -1 when no country
	 * in lPaises has that abbreviation.
	 */
	private int getPaisPosition(String abr){
		for(int i = 0; i<lPaises.size(); i++){
			Pais p = lPaises.get(i);
			if(p.getAbreviatura().equals(abr)){
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void onStart() {
		super.onStart();		
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		// Resetting the flag below makes the next view install the adapter and listener again;
		// lPaises is rebuilt in onActivityCreated.
		lPaises.clear();
		lPaises = null;
		primera_vez_selector = true;
		super.onDestroyView();
	}
}
