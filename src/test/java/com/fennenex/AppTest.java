package com.fennenex;

import com.fennenex.core.MainActivity;
import com.fennenex.db.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubconsole.Phone;
import stubserver.GameServer;

/**
 * Runs the app from Launcher on the phone stand-in, against a fresh stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
		// the image loader keeps the first test's cache dir unless it is made anew
		if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited())
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		reset(com.fennenex.core.UpdateValue.class, "_instance", null);
		reset(com.fennenex.core.UpdateValue.class, "isAnimPuntosMostrado", false);
		reset(com.fennenex.core.TeamValue.class, "_isVisible", false);
		reset(com.fennenex.controllers.MissionController.class, "instance", null);
		reset(com.fennenex.core.Newspaper.class, "news", null);
		reset(com.fennenex.core.myaccount.ConnectWithFacebook.class, "_instance", null);
		reset(com.fennenex.lib.ads.AdsManager.class, "instance", null);
		com.facebook.Session.setActiveSession(null);
		// an animation still running when the last test ended would keep the next ones from starting
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
	}

	/** Sets a private static of the app back to its start value. */
	private static void reset(Class<?> c, String field, Object value) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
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

	/** The screen on top of MainActivity. */
	protected Object top() {
		return ((MainActivity) phone.current()).getCurrentFragment();
	}

	/** Asserts that the screen shows that text on a line of its own. */
	protected void assertShows(String text) {
		String s = screen();
		org.junit.Assert.assertTrue(text + "\n" + s, s.contains("  " + text + "\n"));
	}

	/** Runs the step and asserts that it closes the app (its System.exit(0) is caught here). */
	protected void assertClosesTheApp(Runnable step) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			step.run();
			org.junit.Assert.fail("the app stays open");
		} catch (SecurityException e) {
			org.junit.Assert.assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}
}
