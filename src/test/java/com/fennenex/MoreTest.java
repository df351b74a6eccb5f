/*
 * Covers the More tab's menu and the pages it opens: the help page, the support form that files a
 * ticket with the help desk, and the settings switches for notifications. toMore quiets the desk
 * before reaching the tab, so no pop-up lies over the menu. alarmas reads the alarms the app has
 * set through Robolectric's shadow of the alarm manager, so a test can check that a switch also
 * cancels the matching alarm.
 */
package com.fennenex;

import android.app.AlarmManager;
import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More menu (Mas) and its Support (Soporte, Zendesk) and Settings (Settings, GestorAlarmas). */
public class MoreTest extends AppTest {
	private void toMore() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().tap("tab_5").waitFor(2);
	}

	@Test
	public void menuOpensTheHelpPage() throws Exception {
		toMore();
		String s = phone.screen();
		// The eighth icon is looked up by its position, since its row's text is not checked.
		assertTrue(s, s.contains("Team sheet") && s.contains("My account") && s.contains("Support") && s.contains("item_menu_mas_iv_icon@7"));
		phone.tap("Help").waitFor(2);
		String url = shadowOf((WebView) phone.find("ayuda_wv")).getLastLoadedUrl();
		// The help page is asked for in English with the section and the value 5 in its query.
		assertTrue(url, url.endsWith("/ayuda.php?seccion=ayuda&idioma=en&lic=5"));
		phone.tap("inc_popup_header_iv_close").waitFor(2);
		assertNull(phone.find("ayuda_wv"));
	}

	@Test
	public void supportTicketReachesTheHelpDesk() throws Exception {
		toMore();
		phone.tap("Support").waitFor(3).tap("PLAYING").waitFor(2).tap("soporte_faqs_tv_support").waitFor(2);
		phone.type("item_soporte_pregunta_et_email", "alice@example.com");
		phone.type("item_soporte_pregunta_et_desc", "My lineup is not saved.");
		phone.tap("item_soporte_pregunta_tv_enviar").waitFor(3);
		assertTrue(phone.screen().contains("Thanks! We got your message"));
		// The server records the sent form as the first of its tickets, with the chosen topic as
		// its subject.
		JSONObject ticket = server.getState().seed("soporte").getJSONArray("tickets").getJSONObject(0);
		assertEquals("PLAYING", ticket.getString("subject"));
		assertEquals("alice@example.com", ticket.getString("email"));
		assertTrue(ticket.getString("description"), ticket.getString("description").contains("My lineup is not saved."));
		// its notice closed, back on Home, the support notice
		phone.tap("inc_alerta_tv_aceptar").waitFor(1).tap("tab_1").waitFor(3).tap("home_iv_open_notification").waitFor(2);
		assertTrue(phone.screen().contains("We got your ticket \"PLAYING\""));
	}

	/** The categories (tipo#id) of the alarms set. */
	private static String alarmas() {
		String s = "";
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			s += shadowOf(a.operation).getSavedIntent().getCategories();
		return s;
	}

	@Test
	public void switchesReachTheServerAndTheAlarms() throws Exception {
		// With energy at 5, below full, the app sets an alarm for when it refills.
		server.getState().usuario().put("energia", 5);
		toMore();
		// The energy alarm is set as soon as the app starts.
		assertTrue(alarmas(), alarmas().contains("3#1001"));
		phone.tap("Settings").waitFor(2).tap("item_settings_notif_iv_switch").tap("item_settings_notif_iv_switch@2").waitFor(2);
		// Turning off the switch cancels the alarm and saves the choice on the server, where
		// setting "1" becomes 0.
		assertFalse(alarmas(), alarmas().contains("3#1001"));
		assertEquals(0, server.getState().seed("config_push").getInt("1"));
	}
}
