/*
 * Builds the free-coins overlay and pushes it as a layer on MainActivity. It offers an offerwall
 * behind an info alert, rewarded videos, and bonus coins for linking a Facebook or FTB account.
 * Each link option is hidden when the user is already linked with that account. The close button
 * removes the overlay by the id it is tagged with.
 */
package com.fennenex.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.core.myaccount.UserAccounts;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.nflpamanager14.R;

public class FreeCoins {
	public static void show(final MainActivity activity) {
		// If inflation returns null, nothing is shown and no listeners are set.
		final View v = Layer.inflar(activity, R.layout.inc_alerta_freecoins, null, false);
		if (v != null) {

			final Usuario user = Usuario.getInstance();

			// The layout resource id doubles as the view id, so the close button can remove this
			// exact layer with removeLayerById.
			v.setId(R.layout.inc_alerta_freecoins);

			// titulo
			((TextView) v.findViewById(R.id.inc_alerta_free_coins_tv_title)).setText(Lang.get("shieldcash", "escudos_gratis"));

			v.findViewById(R.id.inc_alerta_free_coins_iv_tapjoy).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A tap first shows an info alert fronted by the finance employee at their
					// current level. Its accept button opens the offerwall, then removes the layer
					// registered under the inc_alerta id. The free-coins layer itself stays open.
					View d = Dialogs.createViewAlert(activity, Lang.get("alertas", "info"), Lang.get("shieldcash", "puede_tardar"), 0, Lang.get("comun", "btn_aceptar"), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AdsManager.getInstance().getTapJoy().showOfferwall();
							activity.removeLayerById(R.layout.inc_alerta);
						}
					}, Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel());

					activity.setLayer(d);
				}
			});

			//facebook
			if(user.getAccounts().isLoggedWith(UserAccounts.FB)){
				// INVISIBLE, not GONE, keeps the row's space so the other options stay where they
				// are.
				v.findViewById(R.id.inc_alerta_free_coins_rl_facebook).setVisibility(View.INVISIBLE);
			}
			else{
				final View btnFacebook = v.findViewById(R.id.inc_alerta_free_coins_rl_facebook);
				((ImageView) btnFacebook.findViewById(R.id.item_alerta_freecoins_bg)).setImageResource(R.drawable.ff_login_btn_fbconnect);
				((TextView) btnFacebook.findViewById(R.id.coins)).setText(user.getBonusFBAccountEscudos());
				btnFacebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v_) {
						// Once the connection succeeds, the callback hides the button and clears
						// its listener, so it cannot start a second link while the overlay stays
						// open.
						user.getAccounts().connectWithFacebook(activity, null, new Runnable() {
							@Override
							public void run() {
								btnFacebook.setVisibility(View.INVISIBLE);
								btnFacebook.setOnClickListener(null);
							}
						});
					}
				});
			}

			//videos
			final View btnVideos = v.findViewById(R.id.inc_alerta_free_coins_rl_videos);
			((TextView) btnVideos.findViewById(R.id.text)).setText(Lang.get("shieldcash", "ver_videos"));
			btnVideos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v_) {
					// The video option is always wired, whatever the account state.
					AdsManager.getInstance().getAdColony().showVideo4Coins(true, true);
				}
			});

			//ftb
			if(user.getAccounts().isLoggedWith(UserAccounts.FTB)){
				v.findViewById(R.id.inc_alerta_free_coins_rl_ftb).setVisibility(View.INVISIBLE);
			}
			else{
				final View btnFTB = v.findViewById(R.id.inc_alerta_free_coins_rl_ftb);
				((ImageView) btnFTB.findViewById(R.id.item_alerta_freecoins_bg)).setImageResource(R.drawable.ff_btn_ftbaccount_escudos);
				((TextView) btnFTB.findViewById(R.id.text)).setText(Lang.get("mi_cuenta", "ftbaccount"));
				((TextView) btnFTB.findViewById(R.id.coins)).setText(user.getBonusFTBAccountEscudos());
				btnFTB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v_) {
						user.getAccounts().connectWithFTB(activity, null, new Runnable() {
							@Override
							public void run() {
								btnFTB.setVisibility(View.INVISIBLE);
								btnFTB.setOnClickListener(null);
							}
						});
					}
				});
			}

			// Boton cerrar
			v.findViewById(R.id.inc_alerta_free_coins_iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.removeLayerById(R.layout.inc_alerta_freecoins);
				}
			});

			// The layer is pushed only after every listener is in place.
			activity.setLayer(v);
		}
	}
}
