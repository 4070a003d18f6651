/*
 * Handler messages drive the progress and result of SuSettingActivity's confirm dialog. What 1, 2,
 * 3 and 6 set the progress bar, and 7 and 8 store a URL and a text on the activity. What 4 ends
 * the wait: it picks a result string from the Integer in obj and shows the result dialog. It then
 * clears the stored URL and text, dismisses the confirm dialog and drops any queued 4 messages.
 */
package com.qihoo.root;

import android.os.Handler;
import android.os.Message;

import com.qihoo.root.util.RootUtils;

final class TimeoutHandler extends Handler {
	private SuSettingActivity activity;
	/**
	 * Set by scheduleTimeout and cleared by a what-4 result or the cancel listener. While it is
	 * false, every message is dropped.
	 */
	boolean pending = false;

	TimeoutHandler(SuSettingActivity activity) {
		this.activity = activity;
	}

	final TimeoutHandler scheduleTimeout() {
		pending = true;
		Message msg = this.obtainMessage();
		msg.what = 4;
		msg.obj = 1;
		// If no earlier what-4 result has cleared pending after 15000 ms, code 1 arrives and shows
		// the force-close message without a download offer.
		this.sendMessageDelayed(msg, 15000);
		return this;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Every message is ignored unless the activity is alive, the dialog is showing and pending
		// is set.
		if (activity == null || activity.isFinishing() || activity.confirmDialog == null
				|| !activity.confirmDialog.isShowing() || !pending)
			return;
		int messageId = -1;
		switch (msg.what) {
		case 1:
			activity.confirmDialog.setProgress(20);
			break;
		case 2:
			activity.confirmDialog.setProgress(40);
			break;
		case 3:
			activity.confirmDialog.setProgress(60);
			break;
		case 4:
			activity.confirmDialog.setProgress(100);
			boolean offerDownload = true;
			String title = "";
			// obj must be an Integer here. Codes 0 and 5 offer a download. Codes 1, 2 and 4 do
			// not, and any other code falls back to forbidnamid with no offer.
			switch (((Integer) msg.obj).intValue()) {
			case 0:
				messageId = R.string.settings_su_forbidnamid_app;
				if (activity.pendingUrl != null) {
					messageId = R.string.settings_su_forbidsingle_prop_app;
					offerDownload = true;
				} else {
					offerDownload = true;
				}
				break;

			case 1:
				messageId = R.string.settings_su_force_close;
				offerDownload = false;
				break;
			case 2:
				messageId = R.string.settings_su_timeout_close;
				offerDownload = false;
				break;
			case 4:
				messageId = R.string.settings_su_detectapp_close;
				offerDownload = false;
				break;
			case 5:
				messageId = R.string.settings_su_forbidnamid_app;
				if (activity.pendingUrl != null){
					messageId = R.string.settings_new_version;
				    offerDownload = true;						
					}
				else {
					offerDownload = true;
					}
				break;

			default:
				messageId = R.string.settings_su_forbidnamid_app;
				offerDownload = false;
				break;
			}
			if (RootUtils.isEmpty(activity.pendingText))
				title = "";
			else
				title = String.format(activity.getString(R.string.ui_su_app_name), activity.pendingText);
			String msgContent = null;
			// The message is formatted with the app-name title only when a URL is stored.
			// Otherwise the raw string is used.
			if(activity.pendingUrl == null)
				msgContent = activity.getString(messageId);
			else
				msgContent = String.format(activity.getString(messageId), title);
			SuSettingActivity.showResultDialog(activity, msgContent, offerDownload, activity.pendingText, activity.pendingUrl);

			activity.pendingUrl = null;
			activity.pendingText = null;
			activity.confirmDialog.dismiss();
			pending = false;
			// Removing queued 4 messages keeps a pending timeout from arriving after the result.
			removeMessages(4);
			break;
		case 6:
			activity.confirmDialog.setProgress(1);
			break;
		case 7:
			activity.pendingUrl = RootUtils.toStringOrNull(msg.obj);
			break;
		case 8:
			activity.pendingText = RootUtils.toStringOrNull(msg.obj);
			break;
		}
	}

}
