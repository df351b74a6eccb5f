package com.fennenex.lib.rss;

import java.util.ArrayList;

/**
 * An RSS feed: its items in document order.
 */
public class RssFeed {

	private ArrayList<RssItem> rssItems = new ArrayList<RssItem>();

	public ArrayList<RssItem> getRssItems() {
		return rssItems;
	}
}
