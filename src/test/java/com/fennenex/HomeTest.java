package com.fennenex;

import com.fennenex.core.Equipo;
import com.fennenex.core.Home;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;

import stubserver.State;

import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {
	/** Desk data with nothing to pop up: no value update, bonus and visit done today, milestones reached. */
	static void quietDesk(State s) throws Exception {
		JSONObject esc = s.seed("escritorio");
		String hoy = LocalDate.now().toString();
		esc.remove("cambios_puntuacion");
		esc.put("visita", hoy).getJSONObject("daily").put("recibido", hoy).put("racha", 1);
		JSONArray h = esc.getJSONArray("hitos");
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
		for (String t : new String[]{"Home", "Team", "Finances", "Shop", "More", "LVL 4", "950/1000", "50,000"}) assertShows(t);
		assertTrue(home, phone.find("tab_5").findViewById(com.fennenex.nflpamanager14.R.id.tab_indicator_tv_badge_icon).isShown());

		server.getState().usuario().put("presupuesto", 77000);
		phone.tap("tab_2").waitFor(3);
		assertTrue(top() instanceof Equipo);
		phone.tap("tab_1").waitFor(4);
		assertTrue(top() instanceof Home);
		assertShows("77,000");
	}
}
