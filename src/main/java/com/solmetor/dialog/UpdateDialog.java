/*
 * Builds an alert dialog that announces a newer version; Update opens the store page for this
 * app's own package name, and Later dismisses without any action.
 */
package com.solmetor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Tells that a newer version is out and offers the app's store page.
 */
public class UpdateDialog extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage("A newer version is available.")
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The package name is read at click time through getActivity, so the click
						// has to happen while the dialog is attached.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ getActivity().getPackageName())));
					}
				})
				.setNegativeButton("Later", null).create();
	}
}
