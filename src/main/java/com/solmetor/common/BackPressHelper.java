/*
 * Runs a listener only when back is pressed twice within two seconds. The first call sets a flag,
 * and a task posted to a Handler clears it again after 2000 ms.
 */
package com.solmetor.common;

import android.app.Activity;
import android.os.Handler;

public class BackPressHelper {
	private boolean doubleBackToExitPressedOnce=false;

	public interface onBackPress {
		public void onBackPressClick();
	}

	public void onBackPress(final Activity context, onBackPress listener) {
		if (doubleBackToExitPressedOnce) {
			listener.onBackPressClick();
		}

		this.doubleBackToExitPressedOnce = true;

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}
}
