/*
 * Covers the money features: the finances tab, the bank's deposits and withdrawals, the auctions,
 * the shop, the starter pack with free shields, and the refusals for too few shields or too small
 * a deposit. The small helpers read the server's user, read a view's text and drag between views,
 * and toBank reaches the bank from Home's finances tab. Each test checks the budget and shields
 * stored on the server against the seed's 50,000 and 25, together with what the screen shows.
 */
package com.fennenex;

import android.widget.TextView;

import com.fennenex.core.Banco;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MoneyTest extends AppTest {
	private JSONObject usuario() {
		return server.getState().usuario();
	}

	private String text(String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}

	/**
	 * A drag between the bank's money and its safe chooses the direction: into the safe deposits
	 * and out of it withdraws.
	 */
	private void drag(String from, String to) {
		phone.drag(from, to).waitFor(1);
	}

	private void toBank() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().tap("tab_3").waitFor(2).tap("finanzas_iv_banco").waitFor(3);
	}

	@Test
	public void financesShowsItsSectionsAndThePendingPartners() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().tap("tab_3").waitFor(2);
		for (String t : new String[]{"Bank", "Fans", "Facilities", "Jobs"}) assertShows(t);
		// The seed holds two partner requests still waiting.
		assertEquals("2", text("finanzas_tv_solicitudes_pendientes"));
		phone.tap("finanzas_iv_banco").waitFor(3);
		assertTrue(top() instanceof Banco);
	}

	@Test
	public void bankTakesADepositLessItsFeeAndGivesItBack() throws Exception {
		toBank();
		drag("banco_iv_money", "banco_rl_safe");
		assertShows("Deposit money");
		phone.type("inc_banco_et_amount", "20,000");
		phone.tap("inc_banco_tv_accept").waitFor(3);
		// 20,000 leaves the cash, which drops from 50,000 to 30,000.
		assertEquals(30000, usuario().getInt("presupuesto"));
		// Only 18,000 is saved, so the deposit's fee is 2,000, a tenth of the amount.
		assertEquals(18000, usuario().getInt("banco"));
		assertEquals("18,000", text("banco_tv_cantidad_guardada"));

		drag("banco_rl_safe", "banco_iv_money");
		phone.type("inc_banco_et_amount", "8000");
		phone.tap("inc_banco_tv_accept").waitFor(3);
		// The 8,000 withdrawn comes back whole, with no fee, lifting the cash from 30,000 to
		// 38,000 and leaving 10,000 saved.
		assertEquals(38000, usuario().getInt("presupuesto"));
		assertEquals("10,000", text("banco_tv_cantidad_guardada"));
		assertEquals("38,000", text("banco_tv_cash_actual"));
	}

	@Test
	public void auctionsTakeABidAndSellALimitedOffer() throws Exception {
		HomeTest.quietDesk(server.getState());
		// Mike Carver goes: his rival would outbid the first bid at once
		server.getState().seed("subastas").getJSONArray("subastas").remove(2);
		toHome().tap("home_iv_signings").waitFor(3);
		// Tony Reyes, next bid 8,000 from the cash, for the bid fee of 1 shield
		phone.tap("item_subasta_puja_tv_pujar_ahora").waitFor(2).tap("inc_ficha_jugador_fichajes_tv_texto_pujar");
		phone.tap("inc_ficha_jugador_fichajes_iv_aceptar_puja_cash").tap("inc_alerta_img_tv_aceptar").waitFor(3);
		// The 8,000 bid is taken from the cash at once, leaving 42,000.
		assertEquals(42000, usuario().getInt("presupuesto"));
		// The bid's fee takes one of the 25 shields.
		assertEquals(24, usuario().getInt("escudos"));
		assertShows("the top bid");

		// Luis Moreno, a limited offer for 20 shields
		phone.tap("item_subasta_limitada_iv_comprar").tap("inc_alerta_img_tv_aceptar").waitFor(3);
		// The limited offer costs 20 shields, taking them from 24 to 4.
		assertEquals(4, usuario().getInt("escudos"));
		boolean fichado = false;
		JSONObject plantilla = usuario().getJSONObject("plantilla");
		// Squad keys have no order, so every player is checked, and optString gives an empty
		// string rather than an error for a player with no surname.
		for (Iterator<String> k = plantilla.keys(); k.hasNext(); )
			fichado |= plantilla.getJSONObject(k.next()).optString("apellidos").equals("Moreno");
		assertTrue(fichado);
		// The bought offer leaves the auction list.
		assertFalse(screen().contains("LUIS MORENO"));
	}

	@Test
	public void shopSellsAnItemAndSaysWhatWasBought() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().tap("cabecera_01_iv_energy").waitFor(3);
		// energy drinks: 5 more games of form for 5 shields
		// the shop's grid is dragged up to bring its second row on the screen
		phone.drag("item_tienda_limitado_rl_imagen", "0,-250").tap("item_tienda_normal_iv_costeback").waitFor(1).tap("inc_alerta_tv_aceptar").waitFor(3);
		// The energy drinks cost 5 of the 25 shields.
		assertEquals(20, usuario().getInt("escudos"));
		// The seed holds 3 drinks, so buying 5 more makes 8.
		assertEquals(8, usuario().getInt("manten_ef"));
		assertShows("PURCHASE COMPLETE");
		assertShows("ENERGY DRINKS");
		assertShows("(you have 8)");
	}

	@Test
	public void starterPackPurchaseEndsUnpaidAndFreeCoinsPayForAFacebookLink() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().waitFor(2).tap("home_iv_megapremio_copa").waitFor(2);
		assertShows("STARTER PACK");
		phone.tap("inc_megapremio_bt_continuar").waitFor(4);
		// The purchase goes to the store and ends unpaid, so an error shows and no shields are
		// added.
		assertShows("Something went wrong. Please try again.");
		assertEquals(25, usuario().getInt("escudos"));

		// the store opens on the starter pack's page; the free shields are on the page before
		phone.tap("inc_alerta_tv_aceptar").waitFor(1).drag("STARTER PACK", "300,0").waitFor(1).tap("item_tienda_comprar_tv_comprar").waitFor(1);
		phone.tap("inc_alerta_free_coins_rl_facebook").waitFor(3);
		// The Facebook link pays 20 free shields, lifting them from 25 to 45.
		assertEquals(45, usuario().getInt("escudos"));
	}

	@Test
	public void refusalsShowTheirMessages() throws Exception {
		// Four shields are too few for the limited offer, which costs 20.
		usuario().put("escudos", 4);
		HomeTest.quietDesk(server.getState());
		toHome().tap("home_iv_signings").waitFor(3).tap("item_subasta_limitada_iv_comprar");
		assertShows("You don't have enough shields.");

		phone.tap("inc_alerta_img_tv_cancelar").waitFor(1).tap("tab_3").waitFor(2).tap("finanzas_iv_banco").waitFor(3);
		drag("banco_iv_money", "banco_rl_safe");
		phone.type("inc_banco_et_amount", "500");
		phone.tap("inc_banco_tv_accept").waitFor(2);
		assertShows("The minimum deposit is 1,000.");
		// Neither refusal changed the server: the budget is still the seed's 50,000 and the
		// shields still 4.
		assertEquals(50000, usuario().getInt("presupuesto"));
		assertEquals(4, usuario().getInt("escudos"));
	}
}
