/*
 * Supplies the home pager with one fragment page per checked feed. update() refills the shared
 * list with the checked models MyShare returns. Each page's fragment is created from the model's
 * class name, with its url passed as an argument.
 */
package com.solmetor.sample;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.solmetor.common.MyShare;
import com.solmetor.model.FragmentModel;

import java.util.List;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {
	private MyShare mShare;
	private List<FragmentModel> mHomeList;
	private Activity activity;

	public HomeViewPagerAdapter(FragmentManager fm, MainActivity _activity,
			List<FragmentModel> _list) {
		super(fm);
		mShare = new MyShare(_activity);
		activity = _activity;
		mHomeList = _list;
	}

	public void update() {
		mHomeList.clear();
		// With no stored data the list stays empty and the pager shows no pages.
		if(mShare.getData()!=null)
			for (FragmentModel model : mShare.getData())
				if (model.getChecked())
					mHomeList.add(model);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int iPosition) {
		Log.d("Alex", "getItem " + mHomeList.get(iPosition).getFragmentName()
				+ " " + mHomeList.get(iPosition).getUrl());
		Bundle bundle = new Bundle();
		// The url goes into the fragment's arguments under the key "bundle.url", and the fragment
		// class is looked up by the name the model holds.
		bundle.putString("bundle.url", mHomeList.get(iPosition).getUrl());
		return Fragment.instantiate(activity, mHomeList.get(iPosition)
				.getFragmentClassName(), bundle);
	}

	/**
	 * Every page is rebuilt after update(), so none keeps the content of the feed it held before.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return mHomeList.get(position).getFragmentName();
	}

	@Override
	public int getCount() {
		return mHomeList.size();
	}

}
