/*
 * Holds one stream article as read from the feed service: title, image and alternate page links.
 */
package com.solmetor.models;

import java.util.List;

/**
 * One article of a stream page.
 */
public class Item {
	private String title;
	private Visual visual;
	private List<Alternate> alternate;

	public String getTitle() {
		return title;
	}

	public Visual getVisual() {
		return visual;
	}

	public List<Alternate> getAlternate() {
		return alternate;
	}
}
