/*
 * The constructor builds and shows the confirmation at once and stores it as the activity's
 * confirmDialog. OK dismisses it, sets SuSettingActivity.paused and starts an UninstallThread that
 * is given this controller. Cancel only closes the dialog.
 */
package com.qihoo.root;

import android.view.View;

import com.qihoo.root.widget.MessageDialog;

/** Asks before uninstalling, then removes su and the app in an UninstallThread. */
final class UninstallController implements View.OnClickListener {
	final SuSettingActivity activity;

	UninstallController(SuSettingActivity activity) {
		this.activity = activity;
		MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.pref_uninstall_title), null);
		dialog.setMessageRes(R.string.pref_uninstall_confirm);
		dialog.setCheckBoxVisibility(View.GONE);
		dialog.setButtonText(R.id.first_button, activity.getString(R.string.ui_common_ok));
		dialog.setButtonOnClickListener(R.id.first_button, this);
		dialog.setButtonText(R.id.second_button, activity.getString(R.string.ui_common_cancel));
		dialog.setButtonOnClickListener(R.id.second_button, new DismissClickListener(activity));
		activity.confirmDialog = dialog;
		dialog.show();
	}

	@Override
	public final void onClick(View v) {
		activity.confirmDialog.dismiss();
		// Set before the thread starts, so it is already true when the thread runs.
		SuSettingActivity.paused = true;
		new UninstallThread(this).start();
	}
}
