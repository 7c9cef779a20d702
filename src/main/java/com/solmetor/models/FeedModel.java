package com.solmetor.models;

import java.util.List;

/**
 * The feed service's search answer.
 */
public class FeedModel {
	private List<Result> results;

	public List<Result> getResults() {
		return results;
	}
}
