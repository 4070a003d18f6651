package com.qihoo.root;

import android.os.Handler;
import android.os.Message;

import com.qihoo.root.util.RootUtils;

final class TimeoutHandler extends Handler {
	private SuSettingActivity activity;
	boolean pending = false;

	TimeoutHandler(SuSettingActivity activity) {
		this.activity = activity;
	}

	final TimeoutHandler scheduleTimeout() {
		pending = true;
		Message msg = this.obtainMessage();
		msg.what = 4;
		msg.obj = 1;
		this.sendMessageDelayed(msg, 15000);
		return this;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (activity == null || activity.isFinishing() || activity.confirmDialog == null
				|| !activity.confirmDialog.isShowing() || !pending)
			return;
		int code = -1;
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
			boolean repNeeded = true;
			String title = "";
			switch (((Integer) msg.obj).intValue()) {
			case 0:
				code = R.string.settings_su_forbidnamid_app;
				if (activity.pendingTitle != null) {
					code = R.string.settings_su_forbidsingle_prop_app;
					repNeeded = true;
				} else {
					repNeeded = true;
				}
				break;

			case 1:
				code = R.string.settings_su_force_close;
				repNeeded = false;
				break;
			case 2:
				code = R.string.settings_su_timeout_close;
				repNeeded = false;
				break;
			case 4:
				code = R.string.settings_su_detectapp_close;
				repNeeded = false;
				break;
			case 5:
				code = R.string.settings_su_forbidnamid_app;
				if (activity.pendingTitle != null){
					code = R.string.settings_new_version;
				    repNeeded = true;						
					}
				else {
					repNeeded = true;
					}
				break;

			default:
				code = R.string.settings_su_forbidnamid_app;
				repNeeded = false;
				break;
			}
			if (RootUtils.isEmpty(activity.pendingMessage))
				title = "";
			else
				title = String.format(activity.getString(R.string.ui_su_app_name), activity.pendingMessage);
			String msgContent = null;
			if(activity.pendingTitle == null)
				msgContent = activity.getString(code);
			else
				msgContent = String.format(activity.getString(code), title);
			SuSettingActivity.showResultDialog(activity, msgContent, repNeeded, activity.pendingMessage, activity.pendingTitle);

			activity.pendingTitle = null;
			activity.pendingMessage = null;
			activity.confirmDialog.dismiss();
			pending = false;
			removeMessages(4);
			break;
		case 6:
			activity.confirmDialog.setProgress(1);
			break;
		case 7:
			activity.pendingTitle = RootUtils.toStringOrNull(msg.obj);
			break;
		case 8:
			activity.pendingMessage = RootUtils.toStringOrNull(msg.obj);
			break;
		}
	}

}
