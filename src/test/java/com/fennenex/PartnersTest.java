/*
 * Covers the partners section under finances: the partner list, inviting by code, accepting a
 * received invitation, and collecting a prize. toPartners quiets the desk before opening the
 * section, and tab clicks a tab group's first child to switch tabs. The server's partner seed is
 * read back after each step to check what the screen's actions stored.
 */
package com.fennenex;

import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Partners (Socios): the list, invitations by code, accepting one, a prize. */
public class PartnersTest extends AppTest {
	private void toPartners() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().tap("tab_3").waitFor(2).tap("finanzas_iv_socios").waitFor(3);
	}

	private void tab(String id) {
		((ViewGroup) phone.find(id)).getChildAt(0).performClick();
		phone.waitFor(1);
	}

	private JSONObject socios() {
		return server.getState().seed("socios");
	}

	@Test
	public void invitesByCodeAcceptsAndCollects() throws Exception {
		toPartners();
		String s = phone.screen();
		assertTrue(s, s.contains("Coach Rivera") && s.contains("Big Mike") && s.contains("FAN1001"));

		// The invitation options sit on the invitations tab.
		tab("socios_rl_tab_invitaciones");
		phone.tap("socios_tv_option_invitar").type("socios_et_cod", "FAN2301").tap("socios_tv_enviar_inv").waitFor(2);
		s = phone.screen();
		assertTrue(s, s.contains("Invitations sent") && s.contains("Ruth Adams") && s.contains("Waiting for an answer"));
		// The sent code is resolved by the server to a coach, who is added to the sent
		// invitations.
		assertTrue(socios().getJSONArray("enviadas").toString().contains("Ruth Adams"));

		tab("socios_rl_tab_invitaciones");
		phone.tap("socios_tv_option_recibidos").waitFor(1).tap("ACCEPT").waitFor(2);
		// Accepting the received invitation makes 8 partners.
		assertEquals(8, socios().getJSONArray("socios").length());
		// After the accepted invitation leaves the received list, another coach is first.
		assertEquals("Coach Moreau", socios().getJSONArray("recibidas").getJSONObject(0).getString("nombre"));

		tab("socios_rl_tab_premios");
		phone.tap("Collect").waitFor(2);
		// The collected prize is the second one, now flagged as collected.
		assertEquals(1, socios().getJSONArray("premios").getJSONObject(1).getInt("recogido"));
		// The prize pays 5,000, lifting the seed's budget of 50,000 to 55,000.
		assertEquals(55000, server.getState().usuario().getInt("presupuesto"));
	}

	@Test
	public void emptyCodeIsRefusedWithItsMessage() throws Exception {
		toPartners();
		tab("socios_rl_tab_invitaciones");
		phone.tap("socios_tv_option_invitar").tap("socios_tv_enviar_inv").waitFor(2);
		assertTrue(phone.screen().contains("Type the partner code of the coach to invite."));
		// The seed's one sent invitation is still the only one, so nothing was sent.
		assertEquals(1, socios().getJSONArray("enviadas").length());
	}
}
