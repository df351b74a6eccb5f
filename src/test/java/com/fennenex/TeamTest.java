/*
 * Walks the Team tab's screens by tapping through the phone and checks two things after each
 * action: the screen text, and the player, cash and staff records in the server's user state.
 * Every test starts from Home with popups quieted, opens a section through open(), and reads
 * players back with jugador() by roster id. In these fixtures Holloway is player 101 and Pryor is
 * 102. The tests run against a starting budget of 50,000 cash.
 */
package com.fennenex;

import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Team tab: hub, lineup, team sheet, player card, training, improving, staff. */
public class TeamTest extends AppTest {
	/**
	 * Reads the player from the user's "plantilla" object, keyed by the id as a string.
	 * optJSONObject gives null once the player is gone, which the sale test relies on.
	 */
	private JSONObject jugador(int id) {
		return server.getState().usuario().optJSONObject("plantilla").optJSONObject("" + id);
	}

	/**
	 * Goes Home, opens the Team hub (tab_2), taps the section's button and returns the screen text
	 * once the section has loaded.
	 */
	private String open(String button) throws Exception {
		toHome().tap("tab_2").waitFor(2).tap(button).waitFor(4);
		return screen();
	}

	/** Nothing pops up over Home: the popups cover the tab bar. */
	@Before
	public void quietDesk() throws Exception {
		// Runs before each test, so open() always finds the tab bar free to tap.
		HomeTest.quietDesk(server.getState());
	}

	/** The lineup card that shows that name. */
	private View card(String name) {
		// Climbs from the view showing the name up to the child of the nearest RelativeLayout,
		// which is the whole card. The name must be on screen, or find() returns null here.
		View v = phone.find(name);
		while (!(v.getParent() instanceof RelativeLayout)) v = (View) v.getParent();
		return v;
	}

	@Test
	public void hubOffersTheSectionsOfTheLevel() throws Exception {
		String hub = toHome().tap("tab_2").waitFor(2).screen();
		// The three sections must be listed in this order, one per line.
		assertTrue(hub, hub.contains("Lineup\n  Training\n  Improve player\n"));
		// the coach is hired from level 5 on
		assertNull(phone.find("equipo_iv_entrenador"));
	}

	@Test
	public void draggingABenchPlayerOntoAStarterSavesTheSwap() throws Exception {
		open("equipo_iv_alineacion");
		phone.tap("alineacion_v_banquillo_open").waitFor(2);
		phone.drag("PRYOR", "HOLLOWAY").waitFor(2);
		String lineup = screen();
		// The swap shows as the total 1,853, and SAVE LINEUP appears because the change is not
		// saved yet.
		assertTrue(lineup, lineup.contains("1,853") && lineup.contains("SAVE LINEUP"));
		// he stands in the quarterback's place on the field, above the bench
		int[] qb = new int[2], bench = new int[2];
		card("PRYOR").getLocationOnScreen(qb);
		phone.find("alineacion_v_banquillo_open").getLocationOnScreen(bench);
		// Screen y grows downward, so a smaller y means the card sits above the bench.
		assertTrue(qb[1] + " " + bench[1], qb[1] < bench[1]);
		phone.tap("alineacion_tv_save").waitFor(3);
		// Saving writes the field places to the server: Pryor (102) takes place 1 and Holloway
		// (101) goes to 0.
		assertEquals(1, jugador(102).getInt("id_pos_campo"));
		assertEquals(0, jugador(101).getInt("id_pos_campo"));
	}

	@Test
	public void recommendedLineupPlaysTheBestFreePlayers() throws Exception {
		open("equipo_iv_alineacion");
		String best = phone.tap("cabecera_02_iv_alineacion_rec").waitFor(2).screen();
		// The recommendation alert shows the current total, 1,850, then the arrow and the new
		// total, 1,882.
		assertTrue(best, best.contains("1,850\n  →\n  1,882"));
		phone.tap("inc_alerta_alineacion_recomendada_tv_guardar").waitFor(2);
		// leaving with the change unsaved asks first, and saves it
		String unsaved = phone.back().waitFor(1).screen();
		assertTrue(unsaved, unsaved.contains("Your lineup has changes that aren't saved."));
		// Accepting the unsaved-changes alert stores the recommended lineup, checked through the
		// server records below.
		phone.tap("inc_alerta_tv_aceptar").waitFor(3);
		// Pryor (QB 114) for Holloway (111), Whitfield (83) for Boyer (54)
		assertEquals(1, jugador(102).getInt("id_pos_campo"));
		// Player 114 goes into field place 9.
		assertEquals(9, jugador(114).getInt("id_pos_campo"));
		assertEquals(0, jugador(111).getInt("id_pos_campo"));
		String again = phone.tap("cabecera_02_iv_alineacion_rec").waitFor(2).screen();
		// A second request, with nothing left to change, only gets a message.
		assertTrue(again, again.contains("You already have the recommended lineup."));
	}

	@Test
	public void teamSheetShowsItsTabsAndSellsAFreePlayer() throws Exception {
		String general = open("cabecera_01_iv_shieldmaster");
		// The General tab lists the team, then the manager and the manager's level.
		assertTrue(general, general.contains("Tigers\n  Alice\n  General manager, level 4"));
		String equip = phone.tap("Equipment").waitFor(2).screen();
		assertTrue(equip, equip.contains("Pro helmets") && equip.contains("Total equipment bonus\n  66"));
		String roster = phone.tap("Roster").waitFor(2).screen();
		assertTrue(roster, roster.contains("Quarterback\n  MASON PRYOR"));
		phone.tap("MASON PRYOR").waitFor(3).tap("inc_ficha_jugador_despedir_tv_despedir").waitFor(2);
		assertTrue(screen().contains("Sell Mason?"));
		String after = phone.tap("inc_alerta_tv_aceptar").waitFor(4).screen();
		assertNull(jugador(102));
		// The sale adds ten times Pryor's value of 114: 50,000 + 1,140 = 51,140. The same figure
		// shows formatted on screen.
		assertEquals(50000 + 114 * 10, server.getState().usuario().getInt("presupuesto"));
		assertTrue(after, after.contains("Cash\n  51,140"));
	}

	@Test
	public void aStarterIsNotSold() throws Exception {
		open("cabecera_01_iv_shieldmaster");
		phone.tap("Roster").waitFor(2).tap("DEREK HOLLOWAY").waitFor(3).tap("inc_ficha_jugador_despedir_tv_despedir").waitFor(2);
		String refused = screen();
		assertTrue(refused, refused.contains("A player in your lineup can't be sold."));
		// The refusal replaces the sale question, so no confirmation is offered for a starter.
		assertFalse(refused, refused.contains("Sell Derek?"));
	}

	@Test
	public void aRivalsSheetLeadsToItsChallenge() throws Exception {
		// Reaches a rival through the Finance tab's list of partners, tapping its first item.
		toHome().tap("tab_3").waitFor(2).tap("finanzas_iv_socios").waitFor(4).tap("item_socios_ll_contenedor").waitFor(4);
		String rival = screen();
		assertTrue(rival, rival.contains("Team 2001\n  Manager 2001") && rival.contains("CHALLENGE"));
		// The Equipment tab of a rival shows only a notice, not the equipment.
		assertTrue(phone.tap("Equipment").waitFor(2).screen().contains("A rival's equipment is private."));
		phone.tap("General").waitFor(2).tap("inc_ficha_equipo_general_tv_retar").waitFor(5);
		phone.tap("retos_empezar_tv_continuar").waitFor(20);
		// a win passes the level's 1,000 points: the level-up shows over the result
		if (phone.find("inc_subirnivel_tv_close") != null) phone.tap("inc_subirnivel_tv_close").waitFor(3);
		// the result's "more info" on the rival opens his sheet, not the player's own
		String again = phone.tap("retos_resultado_tv_masinfo_eq2").waitFor(4).screen();
		// Level 22 and "Manager 2001" show that the rival's sheet opened.
		assertTrue(again, again.contains("Team 2001\n  Manager 2001\n  General manager, level 22"));
	}

	@Test
	public void playerCardShowsValueAndLastGames() throws Exception {
		open("cabecera_01_iv_shieldmaster");
		String card = phone.tap("Roster").waitFor(2).tap("JALEN MARSH").waitFor(3).screen();
		assertTrue(card, card.contains("Player value\n  115"));
		// The card shows the player value 115 and 13 points from the last games.
		assertTrue(card, card.contains("Last games\n  13"));
		String bonus = phone.tap("inc_ficha_jugador_iv_expand_circles").waitFor(2).screen();
		// Expanding the circles breaks the value into 88 plus the 13 fantasy points.
		assertTrue(bonus, bonus.contains("88\n  Fantasy points\n  13\n  Level 3 bonus"));
		// the SELL bar covers the bottom of the card
		String game = phone.drag("Last games", "0,-200").tap("inc_ficha_jugador_iv_expand_stats").waitFor(2).screen();
		// the last game: 8 receptions for 2 points
		assertTrue(game, game.contains("Receptions\n  8\n  2"));
	}

	@Test
	public void trainingPutsAPlayerInAFreeSlot() throws Exception {
		open("equipo_iv_entrenamiento");
		phone.tap("item_entrenamiento_hueco_iv_sincargar_addplayer").waitFor(3);
		String slot = phone.tap("item_selector_general").waitFor(3).screen();
		// The chosen player now fills the slot, showing "D. HOLLOWAY" with 111.
		assertTrue(slot, slot.contains("D. HOLLOWAY\n  111"));
		assertEquals(1, jugador(101).getInt("entrenando"));
		// The server marks Holloway as training (entrenando 1) in slot position 2.
		assertEquals(2, jugador(101).getInt("posicion_entrenando"));
	}

	@Test
	public void aBusyPlayersAlertClosesOnCancel() throws Exception {
		open("equipo_iv_entrenamiento");
		phone.tap("entrenamiento_tv_defensive").waitFor(2);
		phone.tap("item_entrenamiento_hueco_iv_sincargar_addplayer").waitFor(3);
		// Switches the selector to its other list, where R. PICKENS appears.
		phone.tap("inc_selector_general_iv_active").waitFor(1);
		String busy = phone.tap("R. PICKENS").waitFor(2).screen();
		assertTrue(busy, busy.contains("Rashad Pickens is being improved and can't train now."));
		String after = phone.tap("inc_alerta_tv_cancelar").waitFor(1).screen();
		// Cancel closes the alert without putting anyone in the slot.
		assertFalse(after, after.contains("is being improved"));
	}

	@Test
	public void finishingTrainingNowCostsAShieldEachHalfHour() throws Exception {
		open("equipo_iv_entrenamiento");
		String ask = phone.tap("item_entrenamiento_hueco_tv_terminar").waitFor(2).screen();
		// Dante's remaining time prices the finish at one shield.
		assertTrue(ask, ask.contains("Finish Dante's training now for 1 shields?"));
		phone.tap("inc_alerta_img_tv_aceptar").waitFor(3);
		assertEquals(24, server.getState().usuario().getInt("escudos"));
		// After the charge 24 shields remain, and player 114's ef is filled to 100.
		assertEquals(100, jugador(114).getInt("ef"));
	}

	@Test
	public void improvingAFreePlayerAfterThePreview() throws Exception {
		open("equipo_iv_mejorar");
		phone.tap("item_mejorar_jugador_iv_sincargar_addplayer").waitFor(3);
		// a starter is refused on the client
		String busy = phone.tap("item_selector_general").waitFor(2).screen();
		assertTrue(busy, busy.contains("Derek Holloway is in your lineup."));
		phone.tap("inc_alerta_tv_cancelar").waitFor(1);
		// "@1" is the next player in the list after the refused starter.
		String preview = phone.tap("item_selector_general@1").waitFor(3).screen();
		// The preview shows two values with their gains, +10% and +15%, and a duration of 40
		// minutes.
		assertTrue(preview, preview.contains("114\n  +10%") && preview.contains("119\n  +15%") && preview.contains("40m 0s"));
		phone.tap("mejorar_jugador_preview_tv_mejorar").waitFor(3);
		// Improving stores convocado 3 and slot position 2 for Pryor on the server.
		assertEquals(3, jugador(102).getInt("convocado"));
		assertEquals(2, jugador(102).getInt("posicion_mejorando"));
		assertTrue(screen().contains("M. PRYOR"));
	}

	@Test
	public void hiringTheNextCoach() throws Exception {
		// Turns on the coach button, which the hub otherwise hides at this level.
		server.getState().usuario().getJSONObject("botones").getJSONObject("equipo").put("mejorar_empleado", 1);
		open("equipo_iv_entrenador");
		String ask = phone.tap("item_contratar_empleado_iv_contratar").waitFor(2).screen();
		assertTrue(ask, ask.contains("Hire R. Baines for 5,000 Cash?"));
		String next = phone.tap("inc_alerta_tv_aceptar").waitFor(3).screen();
		assertEquals(2, server.getState().usuario().getJSONObject("empleados").getJSONObject("1").getInt("nivel"));
		// The hire raises the coach to level 2 and takes 5,000 from 50,000, leaving 45,000.
		assertEquals(45000, server.getState().usuario().getInt("presupuesto"));
		// The next coach to hire takes the slot.
		assertTrue(next, next.contains("D.\n  Coughlan"));
	}

	@Test
	public void aCoachIsNotHiredWithoutTheCash() throws Exception {
		server.getState().usuario().getJSONObject("botones").getJSONObject("equipo").put("mejorar_empleado", 1);
		// 100 cash is below the 5,000 price, so the level stays 1.
		server.getState().usuario().put("presupuesto", 100);
		open("equipo_iv_entrenador");
		String refused = phone.tap("item_contratar_empleado_iv_contratar").waitFor(2).screen();
		assertTrue(refused, refused.contains("You don't have enough cash."));
		assertEquals(1, server.getState().usuario().getJSONObject("empleados").getJSONObject("1").getInt("nivel"));
	}
}
