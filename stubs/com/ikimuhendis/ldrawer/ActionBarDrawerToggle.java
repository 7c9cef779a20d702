// Stand-in for LDrawer's ActionBarDrawerToggle, which no registry serves: the action bar's home
// item opens or closes the drawer, and the arrow drawable follows the drawer's state.
package com.ikimuhendis.ldrawer;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
	private final Activity mActivity;
	private final DrawerLayout mDrawerLayout;
	private final DrawerArrowDrawable mDrawable;
	private final int mOpenRes;
	private final int mCloseRes;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
			DrawerArrowDrawable drawable, int openRes, int closeRes) {
		mActivity = activity;
		mDrawerLayout = drawerLayout;
		mDrawable = drawable;
		mOpenRes = openRes;
		mCloseRes = closeRes;
	}

	public void syncState() {
		boolean open = mDrawerLayout.isDrawerOpen(GravityCompat.START);
		mDrawable.setProgress(open ? 1f : 0f);
		mActivity.getActionBar().setHomeAsUpIndicator(mDrawable);
		mActivity.getActionBar().setHomeActionContentDescription(open ? mCloseRes : mOpenRes);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == null || item.getItemId() != android.R.id.home)
			return false;
		if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
			mDrawerLayout.closeDrawer(GravityCompat.START);
		else
			mDrawerLayout.openDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		mDrawable.setProgress(slideOffset);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		syncState();
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
