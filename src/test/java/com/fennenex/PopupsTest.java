/*
 * Covers the pop-ups Home shows on arrival, each made to appear by undoing one part of quietDesk
 * on the server's seed. They include the daily bonus, a collected mission that levels the player
 * up, the value update followed by the team value, and pushes received while the game runs. push
 * builds a notification bundle from key and value pairs and broadcasts it to the running app under
 * the package's name.
 */
package com.fennenex;

import android.content.Intent;
import android.os.Bundle;

import com.fennenex.core.MejorarJugador;
import com.fennenex.data.Usuario;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home's pop-ups: daily bonus, level up, value update and team value, in-app pushes. */
public class PopupsTest extends AppTest {
	@Test
	public void dailyBonusPaysTodaysBonus() throws Exception {
		HomeTest.quietDesk(server.getState());
		// Removing the received date makes today's bonus due again.
		server.getState().seed("escritorio").getJSONObject("daily").remove("recibido");
		String s = toHome().waitFor(3).screen();
		assertTrue(s, s.contains("1/5 days") && s.contains("Kick off"));
		s = phone.tap("inc_dailybonus_tv_hit").waitFor(10).screen();
		// The day's 2 shields lift the seed's 25 to 27.
		assertEquals(27, server.getState().usuario().getInt("escudos"));
		assertTrue(s, s.contains("2 SHIELDS") && s.contains("+2"));
		phone.tap("inc_dailybonus_tv_hit").waitFor(2);
		assertNull(phone.find("inc_dailybonus_tv_hit"));
	}

	@Test
	public void collectingTheFirstMissionLevelsUp() throws Exception {
		HomeTest.quietDesk(server.getState());
		// State 3 makes the first mission show as completed.
		server.getState().usuario().getJSONObject("misiones").getJSONObject("1").put("estado", 3);
		String s = toHome().waitFor(3).screen();
		assertTrue(s, s.contains("You completed LOYAL MANAGER"));
		s = phone.tap("inc_mision_completada_tv_aceptar").waitFor(5).screen();
		assertEquals(5, server.getState().usuario().getInt("nivel"));
		assertTrue(s, s.contains("Level 5") && s.contains("Hire a coach"));
		// Reaching level 5 also unlocks hiring a coach in the app's user singleton, not only on
		// the screen.
		assertTrue(Usuario.getInstance().isHireEmployerUnlocked());
	}

	@Test
	public void valueUpdateShowsThePlayersThenTheTeamValue() throws Exception {
		JSONObject esc = server.getState().seed("escritorio");
		// The score changes are kept before quietDesk removes them, then put back, so only the
		// value update pop-up shows.
		Object cambios = esc.get("cambios_puntuacion");
		HomeTest.quietDesk(server.getState());
		esc.put("cambios_puntuacion", cambios);
		String s = toHome().waitFor(4).screen();
		assertTrue(s, s.contains("MARK DALTON") && s.contains("LUIS ORTEGA"));
		// Skipping the players' changes moves on to the team value update.
		s = phone.tap("update_value_tv_skip").waitFor(6).screen();
		assertTrue(s, s.contains("Team value update") && s.contains("+20"));
		phone.tap("update_value_tv_aceptar").waitFor(3);
		assertNull(phone.find("update_value_tv_aceptar"));

		s = phone.tap("cabecera_01_iv_value").waitFor(6).screen();
		assertTrue(s, s.contains("12-man unit") && s.contains("DEREK HOLLOWAY"));
		// The header's right side switches the team value view from one unit to the other.
		s = phone.tap("team_value_ll_header_right").waitFor(3).screen();
		assertTrue(s, s.contains("11-man unit"));
	}

	private void push(String... extras) {
		Bundle b = new Bundle();
		// The extras come as key and value pairs: an even index is a key and the next one its
		// value.
		for (int i = 0; i < extras.length; i += 2) b.putString(extras[i], extras[i + 1]);
		// The player id has to be an int in the bundle, so its string is replaced by the parsed
		// number.
		if (b.containsKey("id_jugador")) b.putInt("id_jugador", Integer.parseInt(b.getString("id_jugador")));
		// The intent's action is the package name, and the bundle travels under the notificacion
		// extra.
		phone.current().sendBroadcast(new Intent(phone.current().getPackageName()).putExtra("notificacion", b));
		phone.waitFor(4);
	}

	@Test
	public void pushesWhileTheGameRunsShowTheirPopups() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().waitFor(3);
		// as NotifyService broadcasts an improvement alarm
		push("accion", "MEJORAR", "message", "Done", "id_jugador", "101");
		String s = screen();
		assertTrue(s, s.contains("D. HOLLOWAY") && s.contains("Level 1"));
		phone.tap("inc_alerta_push_entmej_tv_aceptar").waitFor(4);
		// Accepting the improvement alert opens the player's improvement screen.
		assertTrue(top() instanceof MejorarJugador);

		push("accion", "ENERGIA", "message", "Your energy is full");
		s = screen();
		assertTrue(s, s.contains("Your energy is full"));
		// The energy push shows its own alert, and the earlier player alert is no longer on
		// screen.
		assertFalse(s, s.contains("D. HOLLOWAY"));
	}
}
