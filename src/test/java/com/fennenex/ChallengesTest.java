/*
 * Drives the challenge screens through the app against the stub server and checks both the screens
 * and the server's stored state. Every test starts on the rivals list through toRivals, which
 * first quiets the desk so that no Home pop-up covers the play button. From there the tests cover
 * a match with its presentation and result, a rival's team sheet, a refusal for lack of energy,
 * the history's tabs and deletion, and the rematch answering a lost challenge.
 */
package com.fennenex;

import android.widget.TextView;

import com.fennenex.core.FichaEquipo;
import com.fennenex.core.challenges.Retos;
import com.fennenex.core.challenges.RetosPresentacion;
import com.fennenex.core.challenges.RetosResultado;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Challenges: the rivals, a match with its presentation and result, the history and its rematch. */
public class ChallengesTest extends AppTest {
	private void toRivals() throws Exception {
		// The desk is quieted before Home loads, because Home's pop-ups would otherwise lie over
		// the play button.
		HomeTest.quietDesk(server.getState());
		toHome().waitFor(3).tap("home_iv_jugar_partido").waitFor(4);
	}

	@Test
	public void aRivalOfTheChosenLeagueIsChallengedAndTheResultShowsTheGame() throws Exception {
		toRivals();
		// The filter's second option picks the league, so the first rival's shield below reads
		// that league's name.
		phone.tap("retos_tv_cambiar").waitFor(2).tap("inc_teams_filter_2").waitFor(4);
		assertEquals("American League", ((TextView) phone.find("retos_tv_shield_eq2")).getText().toString());
		phone.tap("item_reto_ll_retar").waitFor(4);
		assertTrue(top() instanceof RetosPresentacion);
		// Continuing on the presentation plays the match, and the result screen only comes once
		// the server has answered.
		phone.tap("retos_empezar_tv_continuar").waitFor(6);
		assertTrue(top() instanceof RetosResultado);
		JSONObject u = server.getState().usuario();
		// The challenge has spent energy on the server, and 9 is what it leaves.
		assertEquals(9, u.getInt("energia"));
		// Home shows 950/1000 with the seed's experience, so more than 950 here means the match's
		// points were added, which only a win does in this seed.
		if (u.getInt("experiencia") > 950) {
			// a win's 150 points pass the level's 1,000: the level-up shows over the result
			assertShows("VICTORY");
			assertShows("LEVEL UP!");
			phone.tap("inc_subirnivel_tv_close").waitFor(3);
		} else {
			assertShows("DEFEAT");
			// A defeat costs 500 from the seed's budget of 50,000, leaving 49,500.
			assertEquals(49500, u.getInt("presupuesto"));
		}
		phone.tap("retos_resultado_tv_showstats").waitFor(3);
		assertShows("GAME LEADERS");
		phone.tap("retos_resultado_tv_continuar").waitFor(4);
		// Continuing returns to Home, whose header has to show the level the server now holds,
		// whether or not it went up.
		assertShows("LVL " + u.getInt("nivel"));
	}

	@Test
	public void aRivalsShieldOpensHisSheetWithItsChallenge() throws Exception {
		toRivals();
		// Tapping the shield, not the row's challenge button, opens the rival's team sheet.
		phone.tap("item_reto_iv_shield").waitFor(4);
		assertTrue(top() instanceof FichaEquipo);
		assertShows("Manager 2001");
		phone.tap("inc_ficha_equipo_general_tv_retar").waitFor(4);
		assertTrue(top() instanceof RetosPresentacion);
	}

	@Test
	public void tooLittleEnergyIsRefusedBeforeAnyMatch() throws Exception {
		// Energy is set to 0 before Home loads, so the app's copy of the user already holds it
		// when the challenge is tried.
		server.getState().usuario().put("energia", 0);
		toRivals();
		phone.tap("item_reto_ll_retar").waitFor(2);
		assertShows("You don't have enough energy. Refill it in the shop?");
		assertTrue(top() instanceof Retos);
		// The refused challenge never reached the server, so the seed's two history entries are
		// all still there.
		assertEquals(2, server.getState().seed("retos").getJSONArray("historico").length());
	}

	@Test
	public void theHistoryFiltersByTabAndIsDeleted() throws Exception {
		toRivals();
		phone.tap("cabecera_02_iv_historico_retos").waitFor(4);
		assertShows("Team 2019 challenged you and won: 10 - 24");
		// sent: the two received challenges stay out
		phone.tap("button").waitFor(2);
		assertFalse(screen().contains("challenged you"));
		// The second tab button brings back the received challenges, one of which was lost by its
		// challenger.
		phone.tap("button@1").waitFor(2);
		assertShows("Team 2005 challenged you and lost: 27 - 13");
		phone.tap("cabecera_02_iv_historico_borrar").waitFor(3);
		assertFalse(screen().contains("challenged you"));
		// Deleting empties both the screen and the server's history.
		assertEquals(0, server.getState().seed("retos").getJSONArray("historico").length());
	}

	@Test
	public void aLostReceivedChallengeIsAnsweredWithARematch() throws Exception {
		toRivals();
		phone.tap("cabecera_02_iv_historico_retos").waitFor(4).tap("item_reto_historico_tv_revancha").waitFor(4);
		assertTrue(top() instanceof RetosPresentacion);
		// the answered challenge leaves the history for the rematch
		JSONArray h = server.getState().seed("retos").getJSONArray("historico");
		// The count stays at 2 because the answered entry is removed and the rematch's own entry
		// is added.
		assertEquals(2, h.length());
		// The entry with id 1 was not answered and stays first, while the new entry is appended
		// after it.
		assertEquals(1, h.getJSONObject(0).getInt("id"));
		assertTrue(h.getJSONObject(1).getString("desc"), h.getJSONObject(1).getString("desc").startsWith("You challenged <b>Team 2019</b>"));
	}
}
