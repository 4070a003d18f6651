/*
 * Click handler that calls exitApp on the SuRestoreApplicationActivity it was built with.
 */
package com.qihoo.root;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
	private final SuRestoreApplicationActivity activity;

	ExitClickListener(SuRestoreApplicationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.exitApp();
	}
}
