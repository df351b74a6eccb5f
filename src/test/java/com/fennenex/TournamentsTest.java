package com.fennenex;

import com.fennenex.core.tournaments.TorneoInside;
import com.fennenex.core.tournaments.TorneosMapa;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Tournaments: worlds, packs, map, entry, the rounds with their standings, the reward. */
public class TournamentsTest extends AppTest {
	private JSONObject estado(int id) throws Exception {
		return server.getState().seed("torneos").getJSONObject("estados").getJSONObject("" + id);
	}

	/** From Home to the entry of a tournament of the regular world's first pack (0 to 3 on its map). */
	private void toEntry(String icono) throws Exception {
		phone.tap("home_iv_tournaments").waitFor(5).tap("inc_torneos_selector_mundos_iv_comunes").waitFor(4)
				.tap("item_torneos_pack_iv_packimg").waitFor(5).tap(icono).waitFor(4);
	}

	/** Plays the round on: its preview, the game, its result (a level-up closed), then the standings that follow. */
	private void playRound(boolean last) {
		phone.tap("torneos_inside_tv_jugar_jornada").waitFor(4).tap("torneos_inside_tv_jugar_partido").waitFor(4)
				.tap("retos_empezar_tv_continuar").waitFor(6);
		if (phone.find("inc_subirnivel_tv_close") != null) phone.tap("inc_subirnivel_tv_close").waitFor(3);
		if (last) {
			assertShows("Reward");
			phone.tap("inc_recompensa_torneo_tv_recoger").waitFor(2);
		}
		phone.tap("retos_resultado_tv_continuar").waitFor(4);
		assertShows("ROOKIE CUP : OPENING LEAGUE");
		// each row: #, team, W, L, W%, PF, PA
		String[] t = screen().split("\n  W%\n  PF\n  PA\n")[1].split("\n  ");
		for (int r = 0; r < 28; r += 7)
			assertEquals(screen(), Integer.parseInt(t[r + 2]) * 100 / (Integer.parseInt(t[r + 2]) + Integer.parseInt(t[r + 3])), Integer.parseInt(t[r + 4]));
		phone.tap("inc_torneo_clasificacion_tv_continuar").waitFor(4);
	}

	@Test
	public void aLeagueIsPlayedRoundByRoundToItsReward() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().waitFor(3);
		toEntry("item_torneo_mapa_iv_icono");
		assertShows("LEAGUE OF 4 - ENTRY 100 CASH");
		phone.tap("torneo_entrada_tv_jugar").waitFor(5);
		assertTrue(top() instanceof TorneoInside);
		assertShows("ROUND 1 OF 3");
		assertEquals(49900, server.getState().usuario().getInt("presupuesto"));
		playRound(false);
		assertShows("ROUND 2 OF 3");
		playRound(false);
		playRound(true);
		// the tournament is over: back to the pack's map, with its trophy or its cooldown
		assertTrue(top() instanceof TorneosMapa);
		assertFalse(estado(11).has("jugando"));
		assertTrue(estado(11).toString(), estado(11).optInt("trofeo") > 0 || estado(11).has("fin_cooldown"));
	}

	@Test
	public void aTournamentLeftWaitsItsCooldownWhichCoinsSkip() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().waitFor(3);
		toEntry("item_torneo_mapa_iv_icono");
		phone.tap("torneo_entrada_tv_jugar").waitFor(5).back().waitFor(3);
		toEntry("item_torneo_mapa_iv_icono");
		assertShows("ROUND 1 OF 3");
		phone.tap("torneo_entrada_tv_abandonar").waitFor(2).tap("inc_alerta_tv_aceptar").waitFor(4);
		assertShows("ENTRY OPENS IN");
		assertTrue(estado(11).has("fin_cooldown"));
		phone.tap("skipCountDownBtn").waitFor(4);
		assertShows("START TOURNAMENT");
		assertEquals(20, server.getState().usuario().getInt("escudos"));
	}

	@Test
	public void aKnockOutRoundIsFollowedByItsBracket() throws Exception {
		HomeTest.quietDesk(server.getState());
		server.getState().seed("torneos").put("estados", new JSONObject("{\"11\":{\"trofeo\":1},\"12\":{\"trofeo\":2},\"13\":{\"trofeo\":3}}"));
		toHome().waitFor(3);
		toEntry("item_torneo_mapa_iv_icono@3");
		assertShows("KNOCK-OUT OF 16 - ENTRY 400 CASH");
		phone.tap("torneo_entrada_tv_jugar").waitFor(5);
		assertShows("Round of 16 Game 1");
		phone.tap("torneos_inside_tv_jugar_jornada").waitFor(4).tap("torneos_inside_tv_jugar_partido").waitFor(4)
				.tap("retos_empezar_tv_continuar").waitFor(6);
		if (phone.find("inc_subirnivel_tv_close") != null) phone.tap("inc_subirnivel_tv_close").waitFor(3);
		// a defeat ends it at once (its reward, then the bracket)
		if (phone.find("inc_recompensa_torneo_tv_recoger") != null) phone.tap("inc_recompensa_torneo_tv_recoger").waitFor(2);
		phone.tap("retos_resultado_tv_continuar").waitFor(4);
		assertNotNull(phone.find("inc_torneos_ranking_eliminatorias"));
		assertShows("Round of 16");
		// back closes the bracket, then leaves the tournament
		phone.back().waitFor(3).back().waitFor(3);
		assertFalse(top() instanceof TorneoInside);
	}
}
