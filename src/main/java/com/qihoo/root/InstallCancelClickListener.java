/*
 * Cancels the running InstallSuTask with interruption allowed and clears it from the activity,
 * then always closes the progress dialog.
 */
package com.qihoo.root;

import android.view.View;

/** Stops the su install and closes its dialog. */
final class InstallCancelClickListener implements View.OnClickListener {
	private final SuCheckSuBinary activity;

	InstallCancelClickListener(SuCheckSuBinary activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// With no task running, only the dialog closes.
		if (activity.task != null) {
			activity.task.cancel(true);
			SuCheckSuBinary.clearTask(activity, activity.task);
		}
		activity.dialog.dismiss();
	}
}
