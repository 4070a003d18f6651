/*
 * Dismisses the given MessageDialog and then calls SuErrorHandlerActivity.exitApp with the
 * activity; it serves as one of that dialog's button handlers.
 */
package com.qihoo.root;

import android.view.View;

import com.qihoo.root.widget.MessageDialog;

/** Exits the app. */
final class ActionClickListener implements View.OnClickListener {
	private final SuErrorHandlerActivity activity;
	private final MessageDialog dialog;

	ActionClickListener(SuErrorHandlerActivity activity, MessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The dialog is closed first, while its activity is still alive.
		dialog.dismiss();
		SuErrorHandlerActivity.exitApp(activity);
	}
}
