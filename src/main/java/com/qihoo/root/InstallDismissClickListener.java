/*
 * Click handler that only dismisses SuCheckSuBinary's dialog, leaving any running install
 * untouched.
 */
package com.qihoo.root;

import android.view.View;

final class InstallDismissClickListener implements View.OnClickListener {
	private final SuCheckSuBinary activity;

	InstallDismissClickListener(SuCheckSuBinary activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.dialog.dismiss();
	}
}
