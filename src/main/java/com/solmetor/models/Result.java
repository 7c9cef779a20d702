package com.solmetor.models;

/**
 * One feed found by a search.
 */
public class Result {
	private String feedId;
	private String title;

	public String getFeedId() {
		return feedId;
	}

	public String getTitle() {
		return title;
	}
}
