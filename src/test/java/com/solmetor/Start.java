/*
 * Drives a first launch of MainActivity under Robolectric and prints what it shows: the action
 * bar's texts, the feeds stored so far, and the screen it starts for a result. It then answers
 * that screen as cancelled and waits until the pager shows an article title from the test feed
 * server. Finally it prints the tabs and each laid-out page. All printed text comes from words,
 * which collects TextView texts depth-first.
 */
package com.solmetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.materialnews.R;
import com.solmetor.common.MyShare;
import com.solmetor.model.FragmentModel;
import com.solmetor.sample.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric, as a user would on a new install, and prints what it shows.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Host.setUp must run before the activity is built, so that the feed requests go to the
		// test feed server.
		Host.setUp();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		View bar = main.getActionBar().getCustomView();
		System.out.println("Action bar: " + words(bar));
		System.out.print("Stored feeds:");
		for (FragmentModel model : new MyShare(main).getData())
			System.out.print(" [" + model.getFragmentName() + "]");
		// On a new install MainActivity starts another screen for a result, and its class name is
		// printed.
		Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
		System.out.println("\nNext screen: " + next.getComponent().getShortClassName());

		// Back from Add feeds with the seeded feeds.
		shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Answers arrive from other threads, so the looper is run until the pager has pages and a
		// known article title appears.
		Host.waitFor(new Host.Condition() {
			public boolean met() {
				return pager.getChildCount() > 0 && words(pager).contains("Storm");
			}
		});
		System.out.println("Tabs: " + words(main.findViewById(R.id.tabs)));
		for (int i = 0; i < pager.getChildCount(); i++)
			System.out.println("Page " + i + ": " + words(pager.getChildAt(i)));
	}

	/**
	 * Returns bracketed text for a TextView and recurses through groups in child order; any other
	 * view gives an empty string.
	 */
	static String words(View view) {
		if (view instanceof TextView)
			return "[" + ((TextView) view).getText() + "] ";
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text.append(words(((ViewGroup) view).getChildAt(i)));
		return text.toString();
	}
}
