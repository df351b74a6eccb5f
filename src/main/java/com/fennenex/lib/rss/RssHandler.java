package com.fennenex.lib.rss;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for an RSS 2.0 document: each <item> becomes an RssItem with the text of its
 * <title>. Titles outside items (the channel's) are ignored.
 */
public class RssHandler extends DefaultHandler {

	private RssFeed feed = new RssFeed();
	private RssItem item;
	private StringBuilder text;

	public RssFeed getResult() {
		return feed;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("item"))
			item = new RssItem();
		else if (name.equals("title") && item != null)
			text = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null)
			text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("title") && text != null) {
			item.setTitle(text.toString().trim());
			text = null;
		} else if (name.equals("item") && item != null) {
			feed.getRssItems().add(item);
			item = null;
		}
	}
}
