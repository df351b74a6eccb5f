/*
 * Drives franchise setup inside the Login screen in three steps: enter a team name (ENTERNAME),
 * choose a team from a grid (SELECT), then confirm the chosen team (CONFIRM). All state is static,
 * and show must run first because it sets login, onEnd, csat and state. The select layout inflated
 * by loadSelect is kept in root, which the confirm, show and hide methods then read. goBack steps
 * back through the state. Accepting a team posts its id and the trimmed name to the server. On a
 * clean response the franchise id is saved, the user is updated and onEnd runs.
 */
package com.fennenex.core;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.animations.LoginAnimations;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.views.FontTextView;
import com.fennenex.listeners.EditTextSelectorTeam;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.TeamSelectorView;
import com.nineoldandroids.view.ViewHelper;

import org.json.JSONException;

public class SelectFranchise
{
	/**
	 * Set by show and cleared only after a successful confirmation.
	 */
	public static boolean isVisible = false;
	/**
	 * Decides whether a tap on the name controls starts editing or saves the name.
	 */
	public static boolean editingName = false;
	
	private static View root;
	
	/**
	 * Runs once, after the server accepts the team choice.
	 */
	private static Runnable onEnd;
	private static CommonActivity.ConnectToServerAsyncTask csat;
	private static Login login;
	
	/**
	 * Null until show runs, so goBack must not be called before show.
	 */
	private static State state;
	
	private enum State
	{
		NONE,ENTERNAME,SELECT,CONFIRM
	}

	/**
	 * fromConnect makes the name step hide the menu buttons and remove the top layer first.
	 */
	public static void show( Login in_login, boolean fromConnect, Runnable onEndIn, CommonActivity.ConnectToServerAsyncTask selFranquiciaAT )
	{
		onEnd = onEndIn;
		
		csat = selFranquiciaAT;
		login = in_login;
		
		state = State.NONE;
		isVisible = true;
		
		loadNameFranquicia( fromConnect );
	}
	
	public static void goBack()
	{
		Log.d( "SelectFranchise","Go back:" + state.toString());
		// From SELECT it rebuilds the name step, and from CONFIRM it returns to the grid; NONE and
		// ENTERNAME do nothing.
		switch(state)
		{
			case SELECT:
				login.removeLastLayer();
				loadNameFranquicia(false);
				break;
			case CONFIRM:
				hideConfirm();
				showSelect();
				break;
		}
	}
	

	/**
	 * Back is disabled while the name is entered; state becomes ENTERNAME only if the layout
	 * inflates.
	 */
	private static void loadNameFranquicia( boolean fromConnect )
	{
		login.setTransition(false);
		login.setBackEnabled(false);
		
		final View v = Layer.inflar( login, R.layout.inc_login_teamname, null, false );
		if( v!=null )
		{
			// Using the layout id as the view id lets hideNameFranquicia remove this layer with
			// removeLayerById.
			v.setId( R.layout.inc_login_teamname );
	
			if( fromConnect )
			{
				login.findViewById(R.id.login_ll_menu_botones).setVisibility(View.GONE);
				login.removeLastLayer();
			}
			login.findViewById(R.id.inc_alta_02_spotlights_anim).startAnimation(AnimationUtils.loadAnimation(login,R.anim.pulse2));
			login.findViewById(R.id.login_iv_logo).setVisibility(View.VISIBLE);
			ViewHelper.setTranslationY(login.findViewById(R.id.login_iv_logo),0);
			
			state = State.ENTERNAME;
			
			final TextView tv_titulo = (TextView) v.findViewById(R.id.inc_login_teamname_tv_titulo);
			tv_titulo.setText( Lang.get("login","introduce_nombre_equipo") );
			
			final EditText et_name = (EditText) v.findViewById(R.id.inc_login_teamname_et_name);
			et_name.setTypeface( FontTextView.DefaultFont );
			final String textField = "";
			et_name.setText(textField);
			et_name.setHint( "" );
			// The keyboard action passes the whole layer to hideNameFranquicia, while the accept
			// button passes only its inner container.
			et_name.setOnEditorActionListener( new EditTextSelectorTeam(login, et_name, new Runnable() {
				@Override
				public void run() {
					hideNameFranquicia(login.findViewById(R.id.login_iv_logo),v,et_name);
				}
			}) );

			TextView btnAccept = (TextView) v.findViewById(R.id.inc_login_teamname_btn_accept); 
			btnAccept.setText( Lang.get("comun","btn_aceptar") );
			btnAccept.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					hideNameFranquicia(
							login.findViewById(R.id.login_iv_logo),
							v.findViewById(R.id.inc_login_teamname_rl),
							et_name
						);
				}
			} );
			
			login.setLayer(v);
			et_name.requestFocus();
			Functions.showKeyboard( login, et_name );
		}
	}



	/**
	 * Stores the inflated view in root and leaves state at ENTERNAME until showSelect runs, so
	 * showSelect still plays the header entrance.
	 */
	private static void loadSelect(String teamname)
	{
		login.setTransition(false);
		
		final View v = Layer.inflar( login, R.layout.inc_login_sel_franquicia, null, false );
		root = v;
		
		if( v!=null )
		{
			v.setId( R.layout.inc_login_sel_franquicia );
			
			//FRANQUICIA
			TeamSelectorView teams = (TeamSelectorView) v.findViewById(R.id.inc_login_sel_franquicia_teams);
			teams.loadTeams(login, false, TeamSelectorView.FILTER_ALL);
			teams.addListener(new TeamSelectorView.TeamSelectorListener() {
				@Override
				public void onSelect(com.fennenex.data.Equipo e)
				{
					loadConfirm(e);
					hideSelect(v);
				}
			});
			
			//CONFIRM
			RelativeLayout rl_logo = (RelativeLayout) v.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base);
			// The confirm panel stays hidden until a team is picked; hideSelect reveals it.
			rl_logo.setVisibility(View.GONE);
			
			final TextView tv_action_name = (TextView) v.findViewById(R.id.inc_login_sel_franquicia_tv_name_action);
			tv_action_name.setText( Lang.get("login","cambiar_nombre") );
			
			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.inc_login_sel_franquicia_rl);
			// Hidden so that showSelect can animate the header in from the ENTERNAME state.
			rl.setVisibility(View.GONE);
			
			((TextView)v.findViewById(R.id.inc_login_sel_franquicia_tv_titulo))
				.setText( Lang.get("login","introduce_logo") );
			
			// A fresh select layer always starts out of edit mode.
			editingName = false;

			final EditText et_name = (EditText) v.findViewById(R.id.inc_login_sel_franquicia_et_name);
			et_name.setTypeface( FontTextView.DefaultFont );
			// The name is shown untrimmed here; the accept handler trims it before checking and
			// sending.
			et_name.setText(teamname);

			et_name.setHint( "" );
			et_name.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.d( "SelectFranchise","TVonClick : " + editingName );
					editName(tv_action_name,et_name);
				}
			});

			et_name.setOnEditorActionListener( new EditTextSelectorTeam(login, et_name, new Runnable() {
				@Override
				public void run() {
					saveName(tv_action_name,et_name);
				}
			}) );
			
			
			// Shared by the back arrow and the name icon: it saves while editing and starts
			// editing otherwise.
			View.OnClickListener nameclick = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.d( "SelectFranchise","onClick : " + editingName );
					if( editingName )
					{
						saveName(tv_action_name,et_name);
					}
					else
						editName(tv_action_name,et_name);
				}
			};
			v.findViewById(R.id.inc_login_sel_franquicia_iv_action_back).setOnClickListener(nameclick);
			v.findViewById(R.id.inc_login_sel_franquicia_iv_name).setOnClickListener(nameclick);
			
			login.setLayer(v);
			// Back is enabled only from this step, so goBack can now leave SELECT.
			login.setBackEnabled(true);

			showSelect();
			
			et_name.requestFocus();
		}
	}
	
	/**
	 * Focus moves to root so the field loses it; the typed text stays in the field and is read on
	 * accept.
	 */
	private static void saveName(TextView action_lbl, EditText tv)
	{
		Log.d( "SelectFranchise","save" );
		editingName = false;
		Functions.hideKeyboard(login);
		action_lbl.setText( Lang.get("login","cambiar_nombre") );
		
		root.requestFocus();
		tv.clearFocus();
	}
	
	private static void editName(TextView action_lbl, EditText tv)
	{
		Log.d( "SelectFranchise","edit" );
		editingName = true;
		// While editing, the action label shows the "guarda_alineacion" text, and saveName or
		// showSelect later restores "cambiar_nombre".
		action_lbl.setText( Lang.get("alineacion","guarda_alineacion") );
		tv.requestFocus();

		Functions.showKeyboard( login, tv );
	}

	/**
	 * Fills the confirm panel for team e and wires its two buttons. Change goes back to the grid.
	 * Accept checks the trimmed name and posts the selection, and rSelFran handles the reply.
	 */
	private static void loadConfirm( final com.fennenex.data.Equipo e )
	{
		RelativeLayout rl_logo = (RelativeLayout) root.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base);
		final TextView tvCambiarLogo = (TextView) rl_logo.findViewById(R.id.inc_login_sel_franquicia_tv_cambiar_logo);
		((TextView) root.findViewById( R.id.inc_login_sel_franquicia_tv_titulo )).setText( Lang.get("comun", "btn_confirmar") );

		ImageView ivlogo = (ImageView) rl_logo.findViewById(R.id.inc_login_sel_franquicia_iv_logo);
		// The logo and accept button stay hidden here; hideSelect's animation brings them in.
		ivlogo.setVisibility(View.GONE);

		Functions.setShieldTeam(e.getId(), ivlogo, root.getContext());
		
		final TextView tvAccept = (TextView) root.findViewById(R.id.inc_login_sel_franquicia_tv_aceptar);
		tvAccept.setVisibility(View.GONE);
		
		// For team id 12 the url ends in ".faketeam_teamcollage_12.png", prefixed by the CDN base
		// and the device type.
		String url = Config.config_cdn_base_url + Config.device_type + ".faketeam_teamcollage_" + e.getId() + ".png";
		ImageDownloader.setImageCache(url, (ImageView) root.findViewById(R.id.inc_login_sel_franquicia_iv_equipacion), ImageOptions.getInstance().getImageEquipmentOptions());
		
		tvAccept.setText( Lang.get( "comun", "btn_aceptar" ) );
		tvCambiarLogo.setText( Lang.get( "login", "cambiar_franquicia" ) );
		
		final View.OnClickListener onClickListenerChangeLogo = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideConfirm();
				showSelect();
			}
		};
		
		tvCambiarLogo.setOnClickListener( onClickListenerChangeLogo );
		
		tvAccept.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				final EditText etNombreEquipo = (EditText) root.findViewById( R.id.inc_login_sel_franquicia_et_name );
				final String nombreEquipo = etNombreEquipo.getEditableText().toString().trim();
				
				final Runnable rSelFran = new Runnable()
				{
					@Override
					public void run()
					{
						// The callback goes on only when ErrorManager finds no error in the
						// response.
						if( !ErrorManager.getInstance().check( login.receivedData ) )
						{
							Config.id_franquicia = e.getId();

							SharedPreferences.Editor edit = login.sharedPreferences.edit();
							// Persists the chosen franchise under "id_franquicia" so it outlives
							// this session.
							edit.putInt( "id_franquicia", Config.id_franquicia );
							edit.apply();
							
							if( login.receivedData != null )
							{
								Usuario.getInstance().updateUsuario( login.receivedData.optJSONObject( "usuario" ) );
								Usuario.getInstance().setNombreEquipo( nombreEquipo );
							}

							try
							{
								// Marks the last response with loadBienvenida for whatever onEnd
								// leads to; a JSONException is printed and the flow still
								// continues.
								login.lastReceivedData.putOpt("loadBienvenida","1");
							}
							catch (JSONException e1)
							{
								e1.printStackTrace();
							}
							// onEnd runs before isVisible is cleared.
							onEnd.run();
							isVisible = false;
						}
					}
				};

				// Same name check as the name step, so an invalid name sends nothing and the panel
				// stays open.
				if( !login.checkForErrors( 1, null, nombreEquipo ) )
				{
					// Only the name is URL-encoded; the id is numeric.
					String sPost = "id_franquicia=" + e.getId() + "&nombre_equipo=" + Uri.encode( nombreEquipo );
					// A task runs once: a tap after a refused request sends it with a new one.
					if( csat.getStatus() != AsyncTask.Status.PENDING ) csat = login.new ConnectToServerAsyncTask();
					csat.execute( new Connect_Holder( "usuario_select_team.php", sPost, 2, null, rSelFran ) );
				}
			}
		} );
		
		// CONFIRM is set at once, while the grid's exit animation may still be running.
		state = State.CONFIRM;
	}
	
	/**
	 * Scrolls the grid to the top and animates the header only when coming from the name step. It
	 * always animates the grid in, restores the title and action labels that editName or
	 * loadConfirm changed, and sets state to SELECT.
	 */
	private static void showSelect()
	{
		Functions.hideKeyboard(login);
		
		View rl = root.findViewById(R.id.inc_login_sel_franquicia_rl);
		View teams = root.findViewById(R.id.inc_login_sel_franquicia_teams);

		ScrollView sv = (ScrollView) teams.findViewById(R.id.inc_teams_sv);
		sv.fullScroll(ScrollView.FOCUS_UP);
		
		if( state == State.ENTERNAME )
		{
			rl.setVisibility(View.GONE);
			LoginAnimations.showEnterHeader(rl, null, -500);
		}
		
		LoginAnimations.showEnterSelectFranquiciaTeams( teams );
		
		((TextView)rl.findViewById(R.id.inc_login_sel_franquicia_tv_titulo))
			.setText( Lang.get("login","introduce_logo") );
		((TextView)rl.findViewById(R.id.inc_login_sel_franquicia_tv_name_action))
			.setText( Lang.get("login","cambiar_nombre") );
		
		state = State.SELECT;
	}
	
	private static void hideSelect(final View rootView)
	{
		final View teams = rootView.findViewById(R.id.inc_login_sel_franquicia_teams);
		final View rl_logo = rootView.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base);
		
		// The confirm panel is shown only after the grid's exit animation finishes, so the two
		// never overlap.
		LoginAnimations.showExitSelectFranquiciaTeams(teams, new Runnable() {
			@Override
			public void run()
			{
				rl_logo.setVisibility(View.VISIBLE);
				LoginAnimations.showEnterSelectFranquiciaTeam(
						login, rl_logo, 
						rootView.findViewById(R.id.inc_login_sel_franquicia_tv_aceptar), 
						rootView.findViewById(R.id.inc_login_sel_franquicia_iv_logo) );
			}
		});	
	}

	/**
	 * The hiding is posted to this thread's Handler, so it runs after the caller returns; in both
	 * callers showSelect has already set state to SELECT by then.
	 */
	private static void hideConfirm()
	{
		final Handler handler = new Handler();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				final View rl_logo = root.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base);
				
				root.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base).setVisibility(View.GONE);
				
				Animation anim2 = AnimationUtils.loadAnimation( login, R.anim.disappear_from_center );
				rl_logo.startAnimation(anim2);

				rl_logo.setVisibility(View.GONE);
				root.findViewById(R.id.inc_login_sel_franquicia_tv_aceptar).setVisibility(View.GONE);
			}
		});			
	}



	/**
	 * The keyboard closes even when the name fails the check, and on failure the user stays on the
	 * name step. On success the editor listener is removed so another keyboard action cannot start
	 * the transition twice. After the exit animation, the name layer is removed and the select
	 * step is built with the field's text.
	 */
	private static void hideNameFranquicia(View logo,View form,final EditText name) 
	{
		Functions.hideKeyboard(login);

		String nombreEquipo = name.getText().toString().trim();
		if( !login.checkForErrors( 1, null, nombreEquipo ) )
		{
			name.setOnEditorActionListener(null);
			LoginAnimations.showExitNameFranquicia(logo,form, new Runnable() {
				@Override
				public void run() {
					login.removeLayerById(R.layout.inc_login_teamname);
					loadSelect(name.getText().toString());
				}
			});
		}
	}

}
