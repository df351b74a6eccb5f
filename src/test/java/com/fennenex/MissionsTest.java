/*
 * Covers the missions screen opened from Home's mission panel and a milestone reached on arrival.
 * The first test walks into a mission and out again with back twice, checking that each press
 * undoes one step. The second test removes one milestone's reached flag from the quieted desk
 * seed, so that exactly that milestone pops up on Home.
 */
package com.fennenex;

import com.fennenex.core.Home;
import com.fennenex.core.Misiones;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MissionsTest extends AppTest {
	@Test
	public void missionListOpensAMissionAndBackReturnsStepByStep() throws Exception {
		HomeTest.quietDesk(server.getState());
		String s = toHome().waitFor(3).tap("home_inc_mission").waitFor(4).screen();
		assertTrue(s, s.contains("Loyal manager") && s.contains("Set your lineup"));
		// The list item's arrow opens the mission's detail, whose text describes the visit
		// mission.
		s = phone.tap("item_misiones_lista_iv_back").waitFor(4).screen();
		assertTrue(s, s.contains("Visit your franchise today."));
		// back inside a mission goes back to the list, then back closes the missions
		phone.back();
		phone.waitFor(3);
		assertTrue(top() instanceof Misiones);
		// An alpha of 0 shows that the mission detail has been hidden and the list is back.
		assertEquals(0f, phone.find("misiones_general_inc_mision").getAlpha(), 0f);
		phone.back();
		phone.waitFor(3);
		assertTrue(top() instanceof Home);
	}

	@Test
	public void milestoneReachedPaysAndIsCollected() throws Exception {
		HomeTest.quietDesk(server.getState());
		// Only the first milestone, level 2's, is left unreached, so it is the one shown.
		server.getState().seed("escritorio").getJSONArray("hitos").getJSONObject(0).remove("conseguido");
		String s = toHome().waitFor(4).screen();
		assertTrue(s, s.contains("Level 2") && s.contains("[Reach level 2]") && s.contains("  51,000\n"));
		// The reward is already paid before it is collected: the seed's 50,000 plus 1,000 make
		// 51,000.
		assertEquals(51000, server.getState().usuario().getInt("presupuesto"));
		phone.tap("inc_hito_tv_recoger").waitFor(3);
		assertNull(phone.find("inc_hito_tv_recoger"));
	}
}
