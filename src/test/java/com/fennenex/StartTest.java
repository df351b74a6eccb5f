package com.fennenex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
	@Test
	public void splashLeadsToTheLoginButtons() {
		String splash = phone.start().screen();
		assertTrue(splash, splash.startsWith("== Launcher"));
		String login = phone.waitFor(22).screen();
		assertTrue(login, login.startsWith("== Login"));
		assertTrue(login, login.contains("Play as guest"));
		assertEquals(server.getLauncherUrl().replace("/url_android.php", "/android/"), com.fennenex.data.Config.gameURL);
	}
}
