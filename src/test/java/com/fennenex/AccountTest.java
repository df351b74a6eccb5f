/*
 * Drives the My account screen of a returning player through the phone and checks the server's
 * user record after each action. toMyAccount reaches the screen from Home, and connect reads one
 * link record of the user by its key, where these tests use 1 for email, 2 for Facebook and 3 for
 * the FTB account. Pages after the first are reached by sideways drags.
 */
package com.fennenex;

import android.webkit.WebView;

import com.fennenex.core.myaccount.ConnectWithFTB;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account (myaccount.*): linking accounts, the country, deleting the account. */
public class AccountTest extends AppTest {
	private void toMyAccount() throws Exception {
		HomeTest.quietDesk(server.getState());
		// The tab and the row are found by id and by their label.
		toHome().tap("tab_5").waitFor(2).tap("My account").waitFor(3);
	}

	private JSONObject connect(String tipo) throws Exception {
		// Reads straight from the server's state, so each check sees what the app sent, not what
		// the screen shows.
		return server.getState().usuario().getJSONObject("connect").getJSONObject(tipo);
	}

	@Test
	public void connectTabLinksFacebookAndFtbAccount() throws Exception {
		toMyAccount();
		phone.tap("text_button_fb_account").waitFor(4);
		assertTrue(phone.screen().contains("Stand-in User"));
		assertEquals("100000000000001", connect("2").getString("id_fb"));
		assertEquals(45, server.getState().usuario().getInt("escudos"));

		phone.tap("text_button_ftb_account").waitFor(2);
		WebView page = (WebView) phone.find("inc_webview_wv");
		// The FTB link opens the account page in the in-app web view; its script interface named
		// Android is then called as that page would call it.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/android/ftb_account.php?"));
		// what the account page does once the player has signed in
		((ConnectWithFTB) shadowOf(page).getJavascriptInterface("Android")).creationSuccess("{\"id_ftb\":\"77\",\"email\":\"alice@example.com\"}");
		phone.waitFor(3);
		// A successful sign-in closes the web view.
		assertNull(phone.find("inc_webview_wv"));
		assertEquals("77", connect("3").getString("id_ftb"));
	}

	@Test
	public void connectTabLinksAnEmailWithAPlus() throws Exception {
		toMyAccount();
		phone.type("input_email_account", "alice+nfl@example.com").tap("text_button_email_account").waitFor(2);
		// The plus sign reaches the server unchanged.
		assertEquals("alice+nfl@example.com", connect("1").getString("email"));
	}

	@Test
	public void dataTabChangesTheCountry() throws Exception {
		toMyAccount();
		// a swipe to the page: a tab's scroll to it is animated in frames, which tests don't draw
		phone.drag("FTB account", "-360,0").waitFor(1).tap("mi_cuenta_tv_cambiar_pais").waitFor(1);
		phone.tap("CANADA").waitFor(2);
		assertEquals("ca", server.getState().usuario().getString("pais"));
		assertEquals("Canada", ((android.widget.TextView) phone.find("mi_cuenta_tv_pais")).getText().toString());
	}

	@Test
	public void otherTabDeletesTheGuestAccount() throws Exception {
		toMyAccount();
		// Each 360 px drag to the left moves one page on; two of them reach the page with the
		// delete row.
		phone.drag("FTB account", "-360,0").waitFor(1).drag("Coach name", "-360,0").waitFor(1).tap("mi_cuenta_tv_borrar_cuenta").waitFor(1);
		assertClosesTheApp(() -> phone.tap("inc_alerta_tv_aceptar").waitFor(3));
		// Deleting the account empties the user's name on the server and removes the login ticket.
		assertEquals("", server.getState().usuario().getString("nombre"));
		assertFalse(server.getState().seed("login").has("ticket"));
	}
}
