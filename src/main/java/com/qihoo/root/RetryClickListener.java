/*
 * Closes the dialog, starts SuCheckSuBinary for another install attempt and finishes the error
 * screen, so Back does not return to it.
 */
package com.qihoo.root;

import android.content.Intent;
import android.view.View;

import com.qihoo.root.widget.MessageDialog;

/** Retries the su install. */
final class RetryClickListener implements View.OnClickListener {
	private final SuErrorHandlerActivity activity;
	private final MessageDialog dialog;

	RetryClickListener(SuErrorHandlerActivity activity, MessageDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		activity.startActivity(new Intent(activity, SuCheckSuBinary.class));
		activity.finish();
	}
}
