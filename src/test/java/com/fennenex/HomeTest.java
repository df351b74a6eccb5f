package com.fennenex;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {
	@Test
	public void returningPlayerGetsHome() throws Exception {
		String home = toHome().screen();
		assertTrue(home, home.startsWith("== MainActivity"));
		assertTrue(home, home.contains("home_iv_jugar_partido"));
	}
}
