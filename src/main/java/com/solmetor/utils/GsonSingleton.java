/*
 * Shares one Gson instance, created at class load, across all callers.
 */
package com.solmetor.utils;

import com.google.gson.Gson;

public class GsonSingleton {
	private static final Gson sGson = new Gson();

	public static Gson getDefault() {
		return sGson;
	}
}
