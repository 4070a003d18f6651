/*
 * Receives CheckThread messages for UpdateNotifier: a 7 message stores the APK URL, and a later 4
 * result shows the update notification only if a URL arrived first.
 */
package com.qihoo.root.util;

import android.os.Handler;
import android.os.Message;

final class NotifyHandler extends Handler {
	private UpdateNotifier owner = null;
	private String remindText = null;

	NotifyHandler(UpdateNotifier notifier) {
		super();
		owner = notifier;
	}

	@Override
	final public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
			if (remindText != null) {
				owner.showNotification();
			} else {
				int result = (Integer) msg.obj;
			}
			break;
		case 7:
			remindText = RootUtils.toStringOrNull(msg.obj);
			break;
		default:
			break;
		}
	}
}
