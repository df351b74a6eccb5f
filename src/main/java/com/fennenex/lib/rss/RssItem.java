package com.fennenex.lib.rss;

/**
 * One item of an RSS feed.
 */
public class RssItem {

	private String title = "";

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}
}
