package com.fennenex;

import com.fennenex.core.roadtoring.RoadToRingFragment;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Road to the ring: its rounds, registering for one, its series of matches and summary, a prize collected. */
public class RoadToRingTest extends AppTest {
	@Test
	public void aSeriesIsPlayedToItsSummaryAndAFinishedRoundsPrizeIsCollected() throws Exception {
		HomeTest.quietDesk(server.getState());
		JSONObject u = server.getState().usuario().put("experiencia", 996);
		toHome().waitFor(3).tap("home_iv_sprint").waitFor(5);
		assertShows("You haven't taken part in this round");
		phone.tap("playButton").waitFor(4);
		assertEquals(8, u.getInt("energia"));
		for (int i = 1; i <= 3; i++) {
			phone.tap("item_road_ring_rival_iv_play").waitFor(4).tap("retos_empezar_tv_continuar").waitFor(10);
			if (i == 1) {
				// win or lose, the first match's experience passes the level's 1,000
				assertShows("LEVEL UP!");
				phone.tap("inc_subirnivel_tv_close").waitFor(3);
			}
			phone.tap("retos_resultado_tv_continuar").waitFor(4);
			if (i < 3) assertShows("Played " + i + "/3");
		}
		assertShows("Rewards");
		phone.tap("inc_road_ring_resume_iv_cerrar").waitFor(4);
		assertTrue(top() instanceof RoadToRingFragment);
		// Week 1, a page to the left, is over: its prize (positions 2-5) waits
		phone.drag("WEEK 2", "300,0").waitFor(1).tap("item_road_ring_round_tv_collect_prize").waitFor(5);
		assertShows("Congratulations!");
		// 50,000, the new level's 5,000 and the prize's 50,000
		assertEquals(105000, u.getInt("presupuesto"));
		assertEquals(5, server.getState().seed("sprints").getJSONArray("rondas").getJSONObject(1).getInt("status"));
	}
}
