package com.solmetor.models;

/**
 * A link to an article's page.
 */
public class Alternate {
	private String href;

	public String getHref() {
		return href;
	}
}
