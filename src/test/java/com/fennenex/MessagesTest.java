/*
 * Covers the message centre opened from Home's banner: reading a message, deleting by its button
 * and by a swipe, and accepting friends' requests. toInbox quiets the desk, opens the centre and
 * switches to the messages tab, returning the list so tests can count its rows. titulos reads the
 * server's message seed back as one string, which lets each test check order, read flags and
 * deletions at once. The friends' tests give the user a Facebook id so that the friends' part is
 * requested.
 */
package com.fennenex;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Messages (Mensajes): the inbox, reading, deleting by button and by swipe, the friends' requests. */
public class MessagesTest extends AppTest {
	/** From Home's message banner to the inbox's messages tab. */
	private ListView toInbox() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().tap("home_iv_message").waitFor(3);
		((ViewGroup) phone.find("mensajes_rl_tab_mensajes")).getChildAt(1).performClick();
		phone.waitFor(1);
		return (ListView) phone.find("mensajes_lv");
	}

	private String titulos() throws Exception {
		// The seed's order is the inbox's order, so the string also shows which message was
		// removed.
		JSONArray m = server.getState().seed("mensajes").getJSONArray("mensajes");
		String t = "";
		// Each title is followed by "(read)," when its read flag is 1 and by a bare comma
		// otherwise, so three messages give three comma-ended parts.
		for (int i = 0; i < m.length(); i++) t += m.getJSONObject(i).getString("titulo") + (m.getJSONObject(i).getInt("leido") == 1 ? "(read)," : ",");
		return t;
	}

	@Test
	public void openedMessageIsReadAndItsButtonDeletesIt() throws Exception {
		ListView list = toInbox();
		String s = phone.screen();
		assertTrue(s, s.contains("2 unread messages") && s.contains("TRAINING CAMP IS OPEN") && s.contains("SPONSOR PAYMENT"));

		phone.tap("TRAINING CAMP IS OPEN").waitFor(2);
		s = phone.screen();
		// Opening the message marks it read on the server, so the unread count drops from 2 to 1.
		assertTrue(s, s.contains("1 unread messages") && s.contains("Your players can train now") && s.contains("DELETE"));
		assertEquals("Training camp is open(read),Sponsor payment,Tournament results(read),", titulos());

		phone.tap("inc_mensaje_tv_delete").waitFor(1);
		assertTrue(phone.screen().contains("Delete this message?"));
		phone.tap("inc_alerta_tv_aceptar").waitFor(2);
		assertEquals("Sponsor payment,Tournament results(read),", titulos());
		// The list drops the deleted row too, going from three rows to two.
		assertEquals(2, list.getCount());
	}

	@Test
	public void swipedRowIsDeletedOnceConfirmed() throws Exception {
		ListView list = toInbox();
		// The second row is the swiped one, and its middle height keeps the whole gesture inside
		// it.
		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The gesture starts at x 20, then six moves of 50 pixels each, 40 milliseconds apart,
		// reach x 320 by 240 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 6; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, 20 + 50 * i, y, 0));
		// Lifting at x 320 after 280 ms ends a 300-pixel sideways swipe, which the list takes as a
		// delete gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 280, MotionEvent.ACTION_UP, 320, y, 0));
		phone.waitFor(1);
		assertTrue(phone.screen().contains("Delete this message?"));

		phone.tap("inc_alerta_tv_aceptar").waitFor(2);
		// The swipe removed the second message, the unread sponsor one, and left the others
		// untouched.
		assertEquals("Training camp is open,Tournament results(read),", titulos());
		assertEquals(2, list.getCount());
	}

	@Test
	public void friendsRequestsTickedAreAcceptedAndCollected() throws Exception {
		HomeTest.quietDesk(server.getState());
		JSONObject u = server.getState().usuario();
		// A Facebook id is needed so the centre asks for friends' requests.
		u.getJSONObject("connect").getJSONObject("2").put("id_fb", "100000000000001");
		toHome().tap("home_iv_message").waitFor(3);
		// Both requests are ticked before the single accept button sends them together.
		phone.tap("Ann Carter invites you to join the league!").tap("Ben Morris sent you equipment.")
				.tap("mensajes_tv_aceptar_social").waitFor(3);
		assertShows("No requests from your friends.");
		// Ann's invitation pays 5 shields, Ben's gift is a QB wristband (+3 for the starting QB)
		assertEquals(30, u.getInt("escudos"));
		assertShows("1,853");
	}

	@Test
	public void friendsListThatFailsIsAskedAgainAFewTimesOnly() throws Exception {
		HomeTest.quietDesk(server.getState());
		server.getState().usuario().getJSONObject("connect").getJSONObject("2").put("id_fb", "100000000000001");
		// With the friends' count set to 0, the friends list request keeps failing.
		server.getState().seed("facebook").put("jugadores", 0);
		String s = toHome().tap("home_iv_message").waitFor(10).screen();
		// the first request and three more, each with its alert
		assertEquals(s, 4, s.split("No internet connection").length - 1);
	}
}
