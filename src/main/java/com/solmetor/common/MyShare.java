/*
 * Stores the feed list and a version marker in the private preferences file named MyShare, using
 * Gson for the JSON. putData saves the list wrapped in MyShareModel, then saves a map from
 * fragment name to model, so the two are always written together. getData and getMap read them
 * back and return empty collections when nothing is stored. The first-time marker holds the app's
 * version name: isFirstTime checks whether the marker exists, and isNotUpgrade compares it with
 * the running version.
 */
package com.solmetor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetor.model.FragmentModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyShare {

	String KEY = "models";
	String MAP = "hashmap";
	String FIRST_TIME = "first.time";

	/**
	 * Wrapper that saves the list as a JSON object with a models field; getData reads back the
	 * same shape.
	 */
	class MyShareModel {
		public List<FragmentModel> models;

		public MyShareModel(List<FragmentModel> _models) {
			this.models = _models;
		}
	}

	private SharedPreferences mPrefs;
	private Gson gson;
	private String version;

	public MyShare(Context context) {
		mPrefs = context.getSharedPreferences("MyShare", Context.MODE_PRIVATE);
		gson = new Gson();

		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public boolean isFirstTime() {
		return !mPrefs.contains(FIRST_TIME);

	}

	public boolean isNotUpgrade() {
		// A missing marker reads as "0", so it counts as a changed version unless the running
		// version name is "0".
		return version.equals(mPrefs.getString(FIRST_TIME, "0"));
	}

	public void setFirstTime() {
		SharedPreferences.Editor edit = mPrefs.edit();
		if (mPrefs.contains(FIRST_TIME)) {
			edit.remove(FIRST_TIME);
		}
		edit.putString(FIRST_TIME, version);
		// commit writes synchronously and returns only once the write is done.
		edit.commit();
	}

	public void putData(List<FragmentModel> models) {
		SharedPreferences.Editor edit = mPrefs.edit();
		if (mPrefs.contains(KEY)) {
			edit.remove(KEY);
		}
		MyShareModel share = new MyShareModel(models);

		edit.putString(KEY, gson.toJson(share));
		edit.commit();
		putHashMap(models);
	}

	public void putHashMap(List<FragmentModel> models) {
		SharedPreferences.Editor edit = mPrefs.edit();
		if (mPrefs.contains(MAP)) {
			edit.remove(MAP);
		}

		HashMap<String, FragmentModel> share = new HashMap<String, FragmentModel>();
		// When fragment names repeat, only the last model with that name is kept.
		for (FragmentModel fm : models) {
			share.put(fm.getFragmentName(), fm);
		}

		edit.putString(MAP, gson.toJson(share));
		edit.commit();

	}

	public HashMap<String, FragmentModel> getMap() {

		Type type = new TypeToken<HashMap<String, FragmentModel>>() {
		}.getType();

		String result = mPrefs.getString(MAP, "");
		if (result.equals("")) {
			return new HashMap<String, FragmentModel>();
		}
		return gson.fromJson(result, type);
	}

	public List<FragmentModel> getData() {
		String result = mPrefs.getString(KEY, "");

		if (result.equals("")) {
			return new ArrayList<FragmentModel>();
		}
		return gson.fromJson(result, MyShareModel.class).models;

	}
}
