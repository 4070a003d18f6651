/*
 * Cancel button of the confirm dialog: it clears the handler's pending flag, so any queued
 * progress or timeout message is ignored, and then closes the dialog.
 */
package com.qihoo.root;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private SuSettingActivity activity;

	CancelClickListener(SuSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		TimeoutHandler handler = activity.callbackHandler;
		handler.pending = false;
		activity.confirmDialog.dismiss();

	}
}
