/*
 * Covers Home, the app's main desk: the returning player's arrival, the tab bar and header
 * figures, the reload after a screen closes, and the chain of pop-ups on the day's first visit.
 * quietDesk is shared with the other test classes; it edits the stub server's desk seed so that
 * Home opens with no pop-up at all. firstVisit edits the same seed for the opposite case, leaving
 * only the visit-driven pop-ups. Seeds have to be edited before toHome, because Home reads them
 * when it loads.
 */
package com.fennenex;

import com.fennenex.core.Equipo;
import com.fennenex.core.Home;
import com.fennenex.core.MainActivity;
import com.fennenex.nflpamanager14.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {
	/** Desk data with nothing to pop up: no value update, bonus and visit done today, milestones reached. */
	static void quietDesk(State s) throws Exception {
		// The seed object is edited in place, so whatever the app fetches next reflects these
		// changes.
		JSONObject esc = s.seed("escritorio");
		// The dates use the machine's current day, which is what the desk compares against to
		// decide what to show today.
		String hoy = LocalDate.now().toString();
		// Without the score changes the value update pop-up has nothing to show.
		esc.remove("cambios_puntuacion");
		esc.put("visita", hoy).getJSONObject("daily").put("recibido", hoy).put("racha", 1);
		JSONArray h = esc.getJSONArray("hitos");
		// Each milestone is marked as reached, so none of them pops up to be collected.
		for (int i = 0; i < h.length(); i++) h.getJSONObject(i).put("conseguido", 1);
	}

	@Test
	public void returningPlayerGetsHome() throws Exception {
		String home = toHome().screen();
		assertTrue(home, home.startsWith("== MainActivity"));
		assertTrue(home, home.contains("home_iv_jugar_partido"));
	}

	@Test
	public void homeShowsTabsHeaderAndBadgesAndReloadsWhenAScreenCloses() throws Exception {
		quietDesk(server.getState());
		String home = toHome().waitFor(3).screen();
		// LVL 4, 950/1000 and 50,000 are the seed's level, experience and budget as the header
		// shows them.
		for (String t : new String[]{"Home", "Team", "Finances", "Shop", "More", "LVL 4", "950/1000", "50,000"}) assertShows(t);
		// The More tab carries a badge in this seed.
		assertTrue(home, phone.find("tab_5").findViewById(com.fennenex.nflpamanager14.R.id.tab_indicator_tv_badge_icon).isShown());

		// The budget changes only on the server, so 77,000 can only appear on Home if it reloads.
		server.getState().usuario().put("presupuesto", 77000);
		phone.tap("tab_2").waitFor(3);
		assertTrue(top() instanceof Equipo);
		// Going back to Home after another tab has been shown must fetch the user again, which is
		// how the new budget reaches the header.
		phone.tap("tab_1").waitFor(4);
		assertTrue(top() instanceof Home);
		assertShows("77,000");
	}

	/** The day's first visit, past the value update and the daily bonus: the news, the visit mission done, level 2's milestone. */
	private void firstVisit() throws Exception {
		JSONObject esc = server.getState().seed("escritorio");
		// Unlike quietDesk, this leaves the visit date and the milestones as seeded, so the
		// visit-driven pop-ups still show.
		esc.remove("cambios_puntuacion");
		esc.getJSONObject("daily").put("recibido", LocalDate.now().toString()).put("racha", 1);
		toHome().waitFor(4);
	}

	private int topLayer() {
		// The id of the layer on top of MainActivity shows which pop-up lies over the others.
		return ((MainActivity) phone.current()).getLastLayer().getId();
	}

	@Test
	public void firstVisitsMilestoneAndRewardLieOverTheNewspaper() throws Exception {
		firstVisit();
		// The milestone is stacked above the mission, which is stacked above the newspaper, so
		// they come off in that order.
		assertEquals(R.layout.inc_hito, topLayer());
		phone.tap("inc_hito_tv_recoger").waitFor(3);
		assertEquals(R.layout.inc_mision_completada, topLayer());
		phone.tap("inc_mision_completada_tv_aceptar").waitFor(5);
		// The mission's reward lifts experience from 950 to 1050, past the 1000 mark, so the level
		// becomes 5 with a new mark of 1500.
		for (String t : new String[]{"LVL 5", "1050/1500", "56,500", "LEVEL UP!"}) assertShows(t);
		phone.tap("inc_subirnivel_tv_close").waitFor(3);
		assertEquals(R.layout.inc_periodico_table, topLayer());
		phone.tap("inc_periodico_iv_close").waitFor(4);
		assertTrue(top() instanceof Home);
		// After the newspaper closes, nothing is left over Home.
		assertNull(phone.find("inc_periodico_iv_close"));
	}
}
