/*
 * Opens the newspaper from the More tab, checks its news and the RSS ticker, casts a vote on one
 * news item and checks that the server recorded it before closing.
 */
package com.fennenex;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The newspaper (Newspaper): its news, the RSS ticker, a vote. */
public class NewsTest extends AppTest {
	@Test
	public void newspaperShowsNewsAndFeedAndTakesAVote() throws Exception {
		HomeTest.quietDesk(server.getState());
		toHome().tap("tab_5").waitFor(2).tap("News").waitFor(4);
		String s = phone.screen();
		assertTrue(s, s.contains("THE NEW SEASON KICKS OFF") && s.contains("MEET THE STUDIO"));
		// The ticker joins the feed's headlines, each followed by a dot.
		assertTrue(s, s.contains("The new season kicks off · T. Reed limited edition · "));

		phone.tap("T. REED LIMITED EDITION").waitFor(2).tap("item_periodico_ll_votos").waitFor(2);
		assertTrue(phone.screen().contains("Should this limited edition come back to the auctions?"));
		phone.tap("item_periodico_iv_votar_icon_ok").waitFor(3);
		// The vote is recorded on the second news item, and the count read back is the one after
		// this vote.
		JSONObject voto = server.getState().seed("noticias").getJSONArray("noticias").getJSONObject(1);
		assertEquals(1, voto.getInt("votado"));
		assertEquals(13, voto.getInt("votos"));

		phone.tap("inc_periodico_iv_close").waitFor(2);
		assertNull(phone.find("inc_periodico_iv_close"));
	}
}
