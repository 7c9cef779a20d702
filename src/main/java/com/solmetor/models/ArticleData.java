package com.solmetor.models;

import java.util.List;

/**
 * A page of the feed service's stream: its items and, while more remain, the continuation.
 */
public class ArticleData {
	private List<Item> items;
	private String continuation;

	public List<Item> getItems() {
		return items;
	}

	public String getContinuation() {
		return continuation;
	}
}
