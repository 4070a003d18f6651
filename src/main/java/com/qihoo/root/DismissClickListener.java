/*
 * Closes the activity's confirm dialog and, unlike the cancel listener, leaves the handler's
 * pending flag as it is.
 */
package com.qihoo.root;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	private SuSettingActivity activity;

	DismissClickListener(SuSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.confirmDialog.dismiss();
	}

}
