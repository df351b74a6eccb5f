/*
 * Shows a once-a-day bonus overlay built from the daily data that the server left in the calling
 * fragment's receivedData. All state is held in static fields that show() fills before anything
 * else runs, so only one overlay can be tracked at a time. dailyBonusLoad reads the JSON and, if
 * today's bonus is still open, inflates the layer, picks the field for the current day, plays the
 * entry animations, sets the gift icon and wires the button; otherwise it runs onEnd at once.
 * Tapping the button sends a collect request, and a confirmed collect plays the yard animation,
 * reveals the prize and turns the button into a close action.
 */
package com.fennenex.core;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.animations.DailyBonusAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyBonus
{
	/**
	 * Count shown in the header text; the per-day arrays below each hold this many entries,
	 * indexed 0..4 by DayInRow.
	 */
	public static final int NUM_DAYS = 5;
	
	/**
	 * Zero-based index of today into the bonus array and into every per-day array, so it must stay
	 * within 0..4. It is public and static, so it keeps its last value between shows.
	 */
	public static int DayInRow = 0;
	
	//método que muestra el bonus diario, le puedes pasar una acción porteriormente
	//si no quieres ninguna acción pasas un runnable vacío (p.e. "new Runnable()")
	//esta función ya accede a los valores del bonus por sí sola, solo tienes que pasarle el Runnable
	public static void show(CommonFragment commonFragment, Runnable onEnd)
	{
		DailyBonus.commonFragment = commonFragment;
		DailyBonus.onEnd = onEnd;
		DailyBonus.dailyBonusLoad();
	}
	
	/**
	 * View references filled by loadViews on each show and read later by the click listener and
	 * the delayed animation callbacks.
	 */
	private static View cartel = null;
	private static TextView desc = null;
	private static TextView btnContinue = null;
	private static RelativeLayout rlPremio = null;
	private static View field = null;
	private static TextView tvTouchdown = null;
	private static TextView tvHeader = null;
	private static Runnable onEnd = null;
	
	/**
	 * Pixel x handed to the yard animations. It is only set once the posted runnable in setField
	 * runs, and stays 0 until then.
	 */
	private static int yardX = 0;
	
	private static CommonFragment commonFragment = null;
	
	/**
	 * Parsed from receivedData.datos.daily and its "bonus" array, and re-read after a collect.
	 */
	private static JSONObject daily = null;
	private static JSONArray bonus = null;
	
	/**
	 * Both fields are cleared first so that a missing branch leaves null rather than stale data
	 * from an earlier read. DayInRow is only updated when the bonus array exists, otherwise it
	 * keeps its previous value.
	 */
	private static void getJSONObjects()
	{
		daily = null;
		bonus = null;

		if(commonFragment.receivedData != null)
		{
			if(commonFragment.receivedData.optJSONObject("datos") != null)
			{
				daily = commonFragment.receivedData.optJSONObject("datos").optJSONObject("daily");
				if(daily != null)
				{
					bonus = daily.optJSONArray("bonus");
					if(bonus != null)
						DayInRow = daily.optInt("day_inRow");
				}
			}
		}
	}
	
	/**
	 * optInt returns 0 for a missing key, so an absent "hasRecibidoHoy" counts as not yet
	 * received.
	 */
	private static boolean hasDailyBonus()
	{
		return (daily != null 
				&& bonus != null
				&& daily.optInt("hasRecibidoHoy") != 1);
	}
	
	private static View loadViews()
	{
		View v = Layer.inflar(commonFragment.getActivity(), R.layout.inc_dailybonus, null, false);
		if(v != null)
		{
			// Giving the root the layout's id lets removeLayerById(R.layout.inc_dailybonus) find
			// this layer later.
			v.setId(R.layout.inc_dailybonus);
			cartel = v.findViewById(R.id.inc_dailybonus_rl_cartel);
			desc = (TextView) v.findViewById(R.id.inc_dailybonus_tv_desc_text);
			rlPremio = (RelativeLayout) v.findViewById(R.id.inc_dailybonus_rl_award);
			btnContinue = (TextView) v.findViewById(R.id.inc_dailybonus_tv_hit);
			tvHeader = (TextView) v.findViewById(R.id.inc_dailybonus_tv_header);
			tvTouchdown = (TextView) v.findViewById(R.id.inc_dailybonus_tv_touchdown);
			tvTouchdown.setVisibility(View.INVISIBLE);
			
			final View terraces = v.findViewById(R.id.inc_dailybonus_iv_terraces);
			// Deferred until the terraces image is laid out, so that its height is known; for
			// example, a height of 200 gives a header bottom margin of 98.
			terraces.post(new Runnable()
			{
				@Override
				public void run()
				{
					RelativeLayout.LayoutParams p = ((RelativeLayout.LayoutParams) tvHeader.getLayoutParams());
					p.bottomMargin = (int) (terraces.getHeight() * 0.49f);
				}
			});
		}
		return v;
	}
	
	private static void setupListener()
	{
		// The button slides away while the collect request runs, and rRecoger is handed to the
		// request as its callback.
		btnContinue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Animations.disappearToBottom(btnContinue, 300);
				Runnable rRecoger = new Runnable()
				{
					@Override
					public void run()
					{
						ErrorManager em = ErrorManager.getInstance();
						// If the error manager flags the received data, the button only slides
						// back in and no state changes, so it can be tapped again.
						if(em.check(commonFragment.receivedData))
						{
							Animations.appearFromBottom(btnContinue, 300);
						}
						else
						{
							// Analytics tipo 1 and 2 match the COINS and CASH ordinals of Type;
							// other types send no event.
							if(Config.config_gameanalytics_abierto)
							{
								if(bonus.optJSONObject(DayInRow).optInt("tipo") == 1)
								{
									GameAnalytics.newDesignEvent("Coins:Daily", bonus.optJSONObject(DayInRow).optInt("cantidad"));
								}
								else if(bonus.optJSONObject(DayInRow).optInt("tipo") == 2)
								{
									GameAnalytics.newDesignEvent("Cash:Daily", bonus.optJSONObject(DayInRow).optInt("cantidad"));																
								}
							}

							try
							{
								commonFragment.receivedData.optJSONObject("datos").optJSONObject("daily").put("hasRecibidoHoy", 1);
							}
							catch(JSONException e)
							{
								
							}
							
							//ya los hemos recogido, borramos el bonus para que este método lo marque como no disponible (por si lo recoges 2 veces o más)
							getJSONObjects();
							if(daily != null && bonus != null)
							{//cojemos el optInt de daily y bonus
								
								// The entry for today is read again from the refreshed data. If
								// "recogido" is 1, the award sequence plays; otherwise the start
								// texts and the kickoff button are restored.
								if(bonus.optJSONObject(DayInRow).optInt("recogido") == 1)
								{									
									DailyBonus.btnContinue.setText(Lang.get("comun", "continuar"));
									// The listener is replaced so that the next tap closes the
									// layer and runs onEnd instead of sending another collect.
									DailyBonus.btnContinue.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											commonFragment.miInterfaz.removeLayerById(R.layout.inc_dailybonus);
											onEnd.run();
										}
									});
									
									DailyBonusAnimations.showChangeHeader(tvHeader);
									Runnable onYardsEnd = new Runnable()
									{
										@Override
										public void run()
										{
											dailyBonusShowAward();
											if(DayInRow == 4)
												DailyBonusAnimations.showEnterTouchdown(tvTouchdown);
										}
									};
									// Indexes 0, 1 and 3 share one yard animation, while 2 and 4
									// have their own. Any other value matches no case, so
									// onYardsEnd never runs.
									switch(DayInRow)
									{
										case 0:
										case 1:
										case 3:
											DailyBonusAnimations.showBonus124(field, yardX, onYardsEnd);
											break;
										case 2:
											DailyBonusAnimations.showBonus3(field, yardX, onYardsEnd);
											break;
										case 4:
											DailyBonusAnimations.showBonus5(field, yardX, onYardsEnd);
											break;
									}
								}
								else
								{
									setInitialTexts();
								}
							}
						}
					}
				};
				CommonFragment.ConnectToServerAsyncTask recogerAT = commonFragment.new ConnectToServerAsyncTask();
				recogerAT.execute(new Connect_Holder("daily_bonus.php", "op=recoger", 2, null, rRecoger));
			}
		});
	}
	
	/**
	 * For example, DayInRow 2 gives a header of "3/5 " followed by the localized days word. The
	 * award container is emptied here as well.
	 */
	private static void setInitialTexts()
	{
		tvHeader.setText((DayInRow + 1) + "/" + NUM_DAYS + " " + Lang.get("daily", "dias"));
		btnContinue.setText(Lang.get("daily", "kickoff"));
		btnContinue.setVisibility(View.VISIBLE);
		desc.setText(Lang.get("daily", "titulo"));
		rlPremio.removeAllViews();			
	}
	
	private static void dailyBonusLoad()
	{
		// Order matters here. setField must set field before showAnimation uses it, and
		// setupListener needs the views from loadViews. The layer is attached last. If inflation
		// returns null, nothing is shown and onEnd is not run.
		getJSONObjects();
		if(hasDailyBonus())
		{
			View v = loadViews();
			if(v != null)
			{
				setInitialTexts();
				setField(v);
				showAnimation(v);
				dailyBonusPutAwardIcon();
				setupListener();
				commonFragment.miInterfaz.setLayer(v);
			}
		}
		else
		{
			onEnd.run();
		}
	}
	
	
	/**
	 * Field layout ids, one per day; only the one at DayInRow stays visible.
	 */
	private static int[] day_fields = new int[]{
		R.id.inc_dailybonus_rl_field_day1,
		R.id.inc_dailybonus_rl_field_day2,
		R.id.inc_dailybonus_rl_field_day3,
		R.id.inc_dailybonus_rl_field_day4,
		R.id.inc_dailybonus_rl_field_day5
	};
	/**
	 * Fractions of the field image width that give the lines overlay its left margin (here) and
	 * its width (below). For example, a width of 640 on day index 0 gives a margin of 106 and a
	 * width of 170.
	 */
	private static float[] day_lines_x = {
		0.166f,
		0.1416f,
		0.230f,
		0.254f,
		0.6375f,
	};
	private static float[] day_lines_w = {
		0.266f,
		0.28f,
		0.1875f,
		0.166f,
		0.294f
	};
	/**
	 * Fraction of the field height used for the yards group's y. yard_pos_x gives yardX from the
	 * image width; for example, 640 wide on index 4 gives 0.68*640 = 435.
	 */
	private static float yard_pos_y = 0.385f;
	private static float[] yard_pos_x = {
		0.25f,
		0.23f,
		0.30f,
		0.315f,
		0.68f
	};
	/**
	 * Mapped from the integer "tipo" by ordinal: 0 NONE, 1 COINS, 2 CASH, 3 BOOST, 4 EQUIPMENTS. A
	 * value above 4 makes values()[...] throw ArrayIndexOutOfBoundsException.
	 */
	public static enum Type
	{
		NONE, COINS, CASH, BOOST, EQUIPMENTS
	}
	
	
	
	private static void setField(View v)
	{
		for(int i = 0; i < day_fields.length; i++)
		{
			// Other days are set to GONE, so they take no space in the layout.
			if(i != DayInRow)
			{
				v.findViewById(day_fields[i]).setVisibility(View.GONE);
			}
			else
			{
				field = v.findViewById(day_fields[i]);
				field.setVisibility(View.VISIBLE);
			}
		}
		// Posted so that the field image has measured sizes; the lines overlay's params are
		// changed in place.
		field.post(new Runnable()
		{
			@Override
			public void run()
			{
				ImageView ivCampo = (ImageView) field.findViewById(R.id.inc_dailybonus_iv_field_day);
				ImageView ivLines1 = (ImageView) field.findViewById(R.id.inc_dailybonus_iv_lines);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivLines1.getLayoutParams();
				lp.height = ivCampo.getMeasuredHeight();
				lp.width = (int) (ivCampo.getMeasuredWidth() * day_lines_w[DayInRow]);
				lp.leftMargin = (int) (ivCampo.getMeasuredWidth() * day_lines_x[DayInRow]);
				
				yardX = (int) (ivCampo.getMeasuredWidth() * yard_pos_x[DayInRow]);
			}
		});
		
		// Each child of the yards group is moved into its own new FrameLayout. Removing index 0
		// until the group is empty keeps the original order, and the wrappers are added back in
		// that same order.
		ArrayList<FrameLayout> masks = new ArrayList<FrameLayout>();
		final ViewGroup yards = (ViewGroup) field.findViewById(R.id.inc_dailybonus_fl_yards);
		field.post(new Runnable()
		{
			@Override
			public void run()
			{
				// For example, a field 400 tall puts the yards at y = 154.
				ViewHelper.setY(yards, field.getMeasuredHeight() * yard_pos_y);
			}
		});
		while(yards.getChildCount() > 0)
		{
			View y = yards.getChildAt(0); 
			FrameLayout fl = new FrameLayout(commonFragment.getActivity());
			yards.removeView(y);
			fl.addView(y);
			masks.add(fl);
		}
		for(FrameLayout fl : masks)
		{
			yards.addView(fl);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl.getChildAt(0).getLayoutParams();
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) fl.getLayoutParams();
			param.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			param.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			// The wrapper takes over the child's margins and the child's margins are zeroed, so
			// the child sits at the wrapper's origin in the same place on screen.
			param.leftMargin = lp.leftMargin;
			param.topMargin = lp.topMargin;
			param.bottomMargin = lp.bottomMargin;
			param.rightMargin = lp.rightMargin;
			lp.leftMargin = 0;
			lp.topMargin = 0;
			lp.rightMargin = 0;
			lp.bottomMargin = 0;
		}
	}
	
	/**
	 * The whole layer enters first, then the header and banner animate together, and the field
	 * enters only after the banner finishes.
	 */
	private static void showAnimation(final View v)
	{
		// Ocultar elementos
		field.findViewById(R.id.inc_dailybonus_fl_lines).setVisibility(View.INVISIBLE);
		field.findViewById(R.id.inc_dailybonus_fl_mark).setVisibility(View.INVISIBLE);
		field.findViewById(R.id.inc_dailybonus_fl_yards).setVisibility(View.INVISIBLE);
		// Encadenar animaciones
		DailyBonusAnimations.showEnter(v, new Runnable()
		{
			@Override
			public void run()
			{
				DailyBonusAnimations.showEnterHeader(v);
				DailyBonusAnimations.showEnterBanner(v, new Runnable()
				{
					@Override
					public void run()
					{
						DailyBonusAnimations.showEnterField(field);
					}
				});
			}
		});
	}
	
	private static void dailyBonusPutAwardIcon()
	{
		// The NONE type matches no case below, so the layout's default icon stays.
		Type tipo = Type.values()[bonus.optJSONObject(DayInRow).optInt("tipo")];
		
		ImageView icon = (ImageView) cartel.findViewById(R.id.inc_dailybonus_iv_icon);
		switch(tipo)
		{
			case COINS:
				icon.setImageResource(R.drawable.ff_daily_icongift_coin);
				break;
			case CASH:
				icon.setImageResource(R.drawable.ff_daily_icongift_cash);
				break;
			case BOOST:
				icon.setImageResource(R.drawable.ff_daily_icongift_bottle);
				break;
			case EQUIPMENTS:
				icon.setImageResource(R.drawable.ff_daily_icongift_equipment);
				break;
		}
	}
	
	/**
	 * A prize view is inflated for the current type, using rlPremio for layout params without
	 * attaching to it. It is then added while the container is hidden, and after 1000 ms the prize
	 * is revealed and the field exits. COINS and CASH return early if inflation fails, which skips
	 * that delayed step.
	 */
	private static void dailyBonusShowAward()
	{
		final View premio;
		
		final Type tipo = Type.values()[bonus.optJSONObject(DayInRow).optInt("tipo")];
		if(tipo == Type.COINS)
		{
			premio = Layer.inflar(commonFragment.getActivity(), R.layout.item_daily_escudos, rlPremio, false);
			if(premio == null) return;
			
			TextView txtEscudos = (TextView) premio.findViewById(R.id.item_daily_escudos_tv_cantidad);
			// The amount is shown with a leading "+" and formatted by formatearNumero.
			txtEscudos.setText("+"+Functions.formatearNumero(bonus.optJSONObject(DayInRow).optInt("cantidad")));
			
			TextView txtDesc = (TextView) premio.findViewById(R.id.item_daily_escudos_tv_shields);
			txtDesc.setText(Lang.get("comun", "escudos"));
		}
		else if(tipo == Type.CASH)
		{
			premio = Layer.inflar(commonFragment.getActivity(), R.layout.item_daily_presupuesto, rlPremio, false);
			if(premio == null) return;
			
			TextView txtPorcentaje = (TextView) premio.findViewById(R.id.item_daily_presupuesto_tv_cantidad);
			txtPorcentaje.setText("+"+Functions.formatearNumero(bonus.optJSONObject(DayInRow).optInt("cantidad")));
		
			TextView txtDesc = (TextView) premio.findViewById(R.id.item_daily_presupuesto_tv_cash);
			txtDesc.setText(Lang.get("comun", "cash"));
		}
		else if(tipo == Type.BOOST)
		{
			premio = Layer.inflar(commonFragment.getActivity(), R.layout.item_daily_estimulos, rlPremio, false);
			
			TextView nombre = (TextView) premio.findViewById(R.id.item_daily_prize_tv_nombre);
			nombre.setText(bonus.optJSONObject(DayInRow).optJSONObject("datos").optString("nombre").toUpperCase());
		
			TextView txtDesc = (TextView) premio.findViewById(R.id.item_daily_estimulos_tv_desc);
			txtDesc.setText(bonus.optJSONObject(DayInRow).optJSONObject("datos").optString("desc"));
		
			ImageView imgEstimulo = (ImageView) premio.findViewById(R.id.item_daily_estimulos_iv);
			ImageDownloader.setImageCache
			(
				Config.config_cdn_base_url + bonus.optJSONObject(DayInRow).optJSONObject("datos").optString("imagen"), 
				imgEstimulo
			);
		}
		else if(tipo == Type.EQUIPMENTS)
		{
			premio = Layer.inflar(commonFragment.getActivity(), R.layout.item_daily_equipamientos, rlPremio, false);
			
			TextView txtTeamValue = (TextView) premio.findViewById(R.id.item_daily_equipamientos_tv_team_value);
			txtTeamValue.setText(Functions.formatearNumero(bonus.optJSONObject(DayInRow).optJSONObject("datos").optInt("team_value")));
			txtTeamValue.setTextColor(Functions.getColorPrincipalTeam());
			
			TextView txtNom = (TextView) premio.findViewById(R.id.item_daily_prize_tv_nombre);
			txtNom.setText(bonus.optJSONObject(DayInRow).optJSONObject("datos").optString("nombre").toUpperCase());
		
			TextView txtDura = (TextView) premio.findViewById(R.id.item_daily_equipamientos_tv_duracion);
			// For example, 3 valid matches becomes "x3 " followed by the localized matches word.
			txtDura.setText("x"+Functions.formatearNumero(bonus.optJSONObject(DayInRow).optJSONObject("datos").optInt("partidos_valido"))+" "+Lang.get("comun", "partidos"));
		
			ImageView imgPos = (ImageView) premio.findViewById(R.id.item_daily_equipamientos_iv_pos);
			imgPos.setImageResource(Functions.getIdImgPosPlayer(bonus.optJSONObject(DayInRow).optJSONObject("datos").optInt("posicion")));
		
			ImageView imgEquipment = (ImageView) premio.findViewById(R.id.item_daily_equipamientos_iv);
			ImageDownloader.setImageEquipment
			(
				imgEquipment, 
				bonus.optJSONObject(DayInRow).optJSONObject("datos").optString("imagen")
			);
		}
		else
		{
			// NONE leaves the current container content in place, but the delayed reveal still
			// runs.
			premio = null;
		}
		if(premio != null)
		{
			rlPremio.setVisibility(View.INVISIBLE);
			rlPremio.removeAllViews();
			rlPremio.addView(premio);
		}
		
		// A Handler created this way posts to the looper of the thread that calls this method.
		Handler h = new Handler();
		h.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				String desctxt = bonus.optJSONObject(DayInRow).optString("desc").toUpperCase();
				DailyBonusAnimations.showPrize(desc, desctxt, btnContinue, rlPremio, tvTouchdown, tipo);
				DailyBonusAnimations.showExitField(field);
			}
		}, 1000);
	}
}
