/*
 * Covers the login screen's ways in and its version checks, against the stub server. The guest
 * form signs up through a terms checkbox and a coach name, the FTB account signs in through a web
 * page whose script hands the account back to the app, and Facebook signs in at once. Each
 * successful way ends on the team-naming step, and the user stored on the server is checked after
 * each. The config seed's version fields decide whether an update is offered or the game is
 * blocked.
 */
package com.fennenex;

import android.webkit.WebView;

import com.fennenex.core.myaccount.ConnectWithFTB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
	/**
	 * Returns the server's stored user, read fresh on each call, so assertions see the state after
	 * the app's requests.
	 */
	private JSONObject usuario() {
		return server.getState().usuario();
	}

	@Test
	public void guestSignsUpWithCoachNameAndCountry() throws Exception {
		toLogin().tap("login_tv_anonimo").waitFor(2).tap("login_ll_login_anonimo_cb")
				.type("login_ll_login_anonimo_et_nombre", "Alice").tap("login_ll_login_anonimo_tv_login").waitFor(3);
		assertEquals("Alice", usuario().getString("nombre"));
		// The guest form does not ask for a country, so the server is given one by the app.
		assertEquals("us", usuario().getString("pais"));
		assertTrue(screen(), screen().contains("Name your team"));
	}

	@Test
	public void guestCoachNameKeepsItsAmpersand() throws Exception {
		toLogin().tap("login_tv_anonimo").waitFor(2).tap("login_ll_login_anonimo_cb")
				.type("login_ll_login_anonimo_et_nombre", "Bo & Al").tap("login_ll_login_anonimo_tv_login").waitFor(3);
		// The ampersand has to survive the request's encoding and come back whole in the stored
		// name.
		assertEquals("Bo & Al", usuario().getString("nombre"));
	}

	@Test
	public void termsFormWantsTheTermsAndANameOfThreeLetters() throws Exception {
		toLogin().tap("login_tv_anonimo").waitFor(2).type("login_ll_login_anonimo_et_nombre", "Alice")
				.tap("login_ll_login_anonimo_tv_login").waitFor(1);
		// A name alone is refused until the terms are accepted.
		assertTrue(screen(), screen().contains("Please accept the terms and conditions."));
		phone.tap("inc_alerta_tv_aceptar").waitFor(1).tap("login_ll_login_anonimo_cb")
				.type("login_ll_login_anonimo_et_nombre", " Al ").tap("login_ll_login_anonimo_tv_login").waitFor(1);
		String s = screen();
		assertTrue(s, s.contains("Your coach name needs at least 3 letters."));
		assertFalse(s, s.contains("Please accept"));
		// Neither refused attempt reached the server, so the name is still empty.
		assertEquals("", usuario().getString("nombre"));
	}

	@Test
	public void ftbAccountSignsInThroughItsPage() throws Exception {
		toLogin().tap("login_tv_ftb_account").waitFor(1);
		WebView page = (WebView) phone.find("inc_webview_wv");
		String url = shadowOf(page).getLastLoadedUrl();
		// The page is loaded from the stub server, found by taking the launcher URL's address and
		// swapping its file for the account page.
		assertTrue(url, url.startsWith(server.getLauncherUrl().replace("url_android.php", "android/ftb_account.php?")));
		// the web view's part, which Robolectric doesn't play: the form is sent, and the page's
		// script hands the account to the app's bridge
		String sent = url.substring(0, url.indexOf('?') + 1) + "email=coach%40example.com&clave=x";
		page.loadUrl(sent);
		String html = new Scanner(new URL(sent).openStream(), "UTF-8").useDelimiter("\\A").next();
		// 16 is the length of "creationSuccess(", so this takes the call's argument up to the last
		// ");".
		String arg = html.substring(html.indexOf("creationSuccess(") + 16, html.lastIndexOf(");"));
		((ConnectWithFTB) shadowOf(page).getJavascriptInterface("Android")).creationSuccess(new JSONArray("[" + arg + "]").getString(0));
		phone.waitFor(3);
		JSONObject ftb = usuario().getJSONObject("connect").getJSONObject("3");
		// A validated link with a nonzero FTB id shows that the server stored the account.
		assertTrue(ftb.toString(), ftb.getBoolean("validado") && !ftb.getString("id_ftb").equals("0"));
		// The seed's 25 shields plus 30 for linking the account make 55.
		assertEquals("the account's extra shields", 25 + 30, usuario().getInt("escudos"));
		assertTrue(screen(), screen().contains("Name your team"));
	}

	@Test
	public void facebookSignsInTheStandInUser() throws Exception {
		toLogin().tap("login_tv_facebook").waitFor(3);
		assertEquals("100000000000001", usuario().getJSONObject("connect").getJSONObject("2").getString("id_fb"));
		assertEquals("Stand-in User", usuario().getString("nombre"));
		assertTrue(screen(), screen().contains("Name your team"));
	}

	@Test
	public void aNewerVersionIsOfferedAndCanWait() throws Exception {
		// A current version newer than the app's gives an offer that can be put off.
		server.getState().seed("config").put("version_actual", "1.1");
		String s = toLogin().screen();
		assertTrue(s, s.contains("A new version of the game is out. Update now?"));
		// The login buttons stay hidden while the offer is shown.
		assertNull(phone.find("login_tv_anonimo"));
		s = phone.tap("inc_juego_obsoleto_tv_mastarde").waitFor(2).screen();
		assertTrue(s, s.contains("Play as guest"));
		assertNull(phone.find("inc_juego_obsoleto_tv_mastarde"));
	}

	@Test
	public void aVersionUnderTheMinimumIsBlocked() throws Exception {
		// A minimum version above the app's blocks the game, and back closes the app instead of
		// reaching the login.
		server.getState().seed("config").put("version_minima", "1.1");
		String s = toLogin().screen();
		assertTrue(s, s.contains("This version of the game is too old. Please update it."));
		assertNull(phone.find("login_tv_anonimo"));
		assertClosesTheApp(() -> phone.back());
	}
}
