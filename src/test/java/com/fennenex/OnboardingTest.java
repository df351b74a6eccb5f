/*
 * Covers a new player's path from login to Home: naming the team, picking and confirming a
 * franchise, the welcome screens, and the first mission's reward. The first test follows the
 * Facebook sign-in through every step, and the second signs in as a guest and makes the server
 * refuse the franchise once. Each step's result is checked on the server's user as well as on the
 * screen.
 */
package com.fennenex;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OnboardingTest extends AppTest {
	@Test
	public void newFranchiseIsNamedPickedAndWelcomedToHome() throws Exception {
		toLogin().tap("login_tv_facebook").waitFor(3)
				.type("inc_login_teamname_et_name", "Tigers").tap("inc_login_teamname_btn_accept").waitFor(3)
				.tap("item_sel_franquicia_bg").waitFor(3);
		String s = screen();
		assertTrue(s, s.contains("Confirm") && s.contains("Change franchise"));
		// Confirming the franchise saves it and the team name on the server.
		phone.tap("inc_login_sel_franquicia_tv_aceptar").waitFor(15);
		JSONObject u = server.getState().usuario();
		assertEquals(1, u.getInt("id_franquicia"));
		assertEquals("Tigers", u.getString("nombre_equipo"));

		s = screen();
		assertTrue(s, s.contains("Welcome, coach Stand-in User! The Tigers Harbors are yours now."));
		phone.tap("inc_alta_01_tv_continuar").waitFor(25);
		s = screen();
		assertTrue(s, s.contains("Tigers") && s.contains("Starting shields"));
		phone.tap("inc_alta_02_tv_continuar").waitFor(3);
		s = screen();
		assertTrue(s, s.contains("YOUR FRANCHISE IS READY!"));
		phone.tap("inc_alta_02_tv_continuar").waitFor(10);
		assertNull(phone.find("inc_alta_02_tv_continuar"));
		// After the welcome screens close, Home's play button is shown.
		assertNotNull(phone.find("home_iv_jugar_partido"));
		// the first mission's reward levels the new player up, and the level-up closes
		phone.tap("inc_mision_completada_tv_aceptar").waitFor(5).tap("inc_subirnivel_tv_close").waitFor(3);
		// The reward lifts the new player to level 5.
		assertEquals(5, u.getInt("nivel"));
		assertNull(phone.find("inc_subirnivel_tv_close"));
	}

	@Test
	public void aFranchiseRefusedOnceIsConfirmedAgain() throws Exception {
		toLogin().tap("login_tv_anonimo").waitFor(2).tap("login_ll_login_anonimo_cb")
				.type("login_ll_login_anonimo_et_nombre", "Alice").tap("login_ll_login_anonimo_tv_login").waitFor(3)
				.type("inc_login_teamname_et_name", "Tigers").tap("inc_login_teamname_btn_accept").waitFor(3)
				.tap("item_sel_franquicia_bg").waitFor(3);
		JSONObject equipos = server.getState().seed("config").getJSONObject("datos").getJSONObject("config_todos_equipos");
		// The franchise is taken out of the server's config so that its confirmation is refused,
		// and the removed object is kept to restore.
		Object equipo = equipos.remove("1");
		phone.tap("inc_login_sel_franquicia_tv_aceptar").waitFor(3);
		assertTrue(screen(), screen().contains("Unknown franchise."));
		// Putting the franchise back makes the next confirmation succeed on the same screen.
		equipos.put("1", equipo);
		phone.tap("inc_alerta_tv_aceptar").waitFor(1).tap("inc_login_sel_franquicia_tv_aceptar").waitFor(15);
		assertEquals(1, server.getState().usuario().getInt("id_franquicia"));
	}
}
