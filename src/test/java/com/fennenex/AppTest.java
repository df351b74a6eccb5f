package com.fennenex;

import com.fennenex.db.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubconsole.Phone;
import stubserver.GameServer;

/**
 * Runs the app from Launcher on the phone stand-in, against a fresh stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Phone.QUALIFIERS)
public abstract class AppTest {
	protected GameServer server;
	protected Phone phone = new Phone();

	@Before
	public void startServer() throws Exception {
		server = GameServer.start(0);
		System.setProperty("launcher.url", server.getLauncherUrl());
		// the app's statics outlive the application that Robolectric makes for each test
		Database.db = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** From the splash to the login buttons. */
	protected Phone toLogin() {
		return phone.start().waitFor(22);
	}

	/** A returning player (a session open on the server, a franchise picked) from the splash to Home. */
	protected Phone toHome() throws Exception {
		server.getState().seed("login").put("ticket", "test-ticket");
		server.getState().usuario().put("nombre", "Alice").put("id_franquicia", 5).put("nombre_equipo", "Tigers");
		return phone.start().waitFor(30);
	}

	protected String screen() {
		return phone.screen();
	}
}
