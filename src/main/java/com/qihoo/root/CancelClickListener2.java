package com.qihoo.root;

import android.view.View;

/** Stops the su install and closes its dialog. */
final class CancelClickListener2 implements View.OnClickListener {
	private final SuCheckSuBinary activity;

	CancelClickListener2(SuCheckSuBinary activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.task != null) {
			activity.task.cancel(true);
			SuCheckSuBinary.clearTask(activity, activity.task);
		}
		activity.dialog.dismiss();
	}
}
