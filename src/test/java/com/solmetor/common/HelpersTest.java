/*
 * Tests two helpers on Robolectric's main looper: the double back-press detector and the
 * end-of-list scroll trigger. Both tests count listener calls in the calls field, and JUnit makes
 * a new instance for each test, so each test starts at zero.
 */
package com.solmetor.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private int calls;

	@Test
	public void aSecondBackPressWithinTwoSecondsCallsTheListener() {
		BackPressHelper helper = new BackPressHelper();
		BackPressHelper.onBackPress listener = new BackPressHelper.onBackPress() {
			public void onBackPressClick() {
				calls++;
			}
		};
		// A null context is passed, and the first press only arms the helper.
		helper.onBackPress(null, listener);
		assertEquals(0, calls);
		// At 1500 ms the second press falls inside the two-second window; after 2100 more ms the
		// next press does not call the listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		helper.onBackPress(null, listener);
		assertEquals(1, calls);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		helper.onBackPress(null, listener);
		assertEquals(1, calls);
	}

	@Test
	public void endlessScrollFiresOnceNearTheEndUntilLoadingFinishes() {
		EndlessScrollListener scroll = new EndlessScrollListener(new EndlessScrollListener.onRefreshListener() {
			public void onScrollEnd() {
				calls++;
			}
		});
		// An all-zero call must not fire. With 6 visible out of 30 the trigger fires from first
		// item 21 but not from 20, then ignores a repeat until setLoadingFinish re-arms it.
		scroll.onScroll(null, 0, 0, 0);
		scroll.onScroll(null, 20, 6, 30);
		assertEquals(0, calls);
		scroll.onScroll(null, 21, 6, 30);
		scroll.onScroll(null, 24, 6, 30);
		assertEquals(1, calls);
		scroll.setLoadingFinish();
		scroll.onScroll(null, 24, 6, 30);
		assertEquals(2, calls);
	}
}
