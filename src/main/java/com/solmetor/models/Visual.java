package com.solmetor.models;

/**
 * An article's image.
 */
public class Visual {
	private String url;

	public String getUrl() {
		return url;
	}
}
