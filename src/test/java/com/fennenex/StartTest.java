/*
 * Drives the app's start against the game server: with it up, the splash gives way to the cover
 * and then the login buttons, and the game address comes from the launcher's. With it stopped, an
 * alert appears instead and tapping it closes the app.
 */
package com.fennenex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
	@Test
	public void splashAndCoverLeadToTheLoginButtons() {
		String splash = phone.start().screen();
		assertTrue(splash, splash.startsWith("== Launcher") && splash.contains("All rights reserved."));
		// the cover follows the splash (6 s) once the launcher has answered
		for (int i = 0; i < 12 && phone.find("cover_iv_logo") == null; i++) phone.waitFor(1);
		assertNotNull("the cover", phone.find("cover_iv_logo"));
		String login = phone.waitFor(14).screen();
		assertTrue(login, login.startsWith("== Login"));
		assertTrue(login, login.contains("Play as guest"));
		// The stored game URL is the launcher URL with "/url_android.php" replaced by "/android/".
		assertEquals(server.getLauncherUrl().replace("/url_android.php", "/android/"), com.fennenex.data.Config.gameURL);
	}

	@Test
	public void withoutTheServerItsAlertClosesTheApp() {
		server.stop();
		String alert = phone.start().waitFor(2).screen();
		assertTrue(alert, alert.contains("The game can't be reached right now."));
		// The "@1" suffix picks the second view named inc_alerta_tv_aceptar.
		assertClosesTheApp(() -> phone.tap("inc_alerta_tv_aceptar@1"));
	}
}
