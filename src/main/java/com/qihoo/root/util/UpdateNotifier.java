/*
 * Runs a one-shot background update check as an AsyncTask singleton and turns the result into a
 * status-bar notification that opens SuSettingActivity. startCheck stores the context and executes
 * once; queryStatus asks UpdateChecker.getUpdateStatus and clears running, and onPostExecute
 * either starts a forced CheckThread with a NotifyHandler or posts the notification directly.
 */
package com.qihoo.root.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.root.R;
import com.qihoo.root.SuSettingActivity;

public class UpdateNotifier extends AsyncTask {
	private boolean running = false;
	private Object lock = new Object();
	private Context context = null;

	private static UpdateNotifier instance = null;

	public static UpdateNotifier getInstance() {
		synchronized (UpdateNotifier.class) {
			if (instance == null) {
				instance = new UpdateNotifier();
			}
			// A finished AsyncTask cannot run again, so a fresh instance replaces it once running
			// is also cleared.
			boolean finished = instance.getStatus() == AsyncTask.Status.FINISHED;
			if (finished) {
				boolean isRunning = (instance != null && instance.running);
				if (!isRunning) {
					instance = new UpdateNotifier();
				}
			}
		}
		return instance;
	}

	private Integer queryStatus(Context... arg) {
		Context c = arg[0];
		int status = UpdateChecker.getUpdateStatus(c);
		synchronized (lock) {
			running = false;
		}
		return status;
	}

	final void showNotification() {
		String s = context.getString(R.string.update_available);
		if (context != null) {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent setting = new Intent(context, SuSettingActivity.class);
			setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			PendingIntent pendingSetting = PendingIntent.getActivity(context,
					0, setting, 0);
			Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.icon_notifier).setTicker(s)
					.setWhen(System.currentTimeMillis()).setContentTitle(context.getString(R.string.pref_update_title))
					.setContentText(s).setContentIntent(pendingSetting).build();
			n.flags |= (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE);
			// The fixed id 1001 makes a repeated notification replace the earlier one.
			nm.notify(1001, n);
		}
	}

	public final boolean startCheck(Context c) {
		boolean result = false;
		synchronized (lock) {
			if (running == false) {
				running = true;
				// context is kept for onPostExecute and showNotification, which run later on the
				// main thread.
				context = c;
				result = true;
				this.execute(new Context[] { c });
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return queryStatus((Context[]) arg0);
	}

	@Override
	protected void onPostExecute(Object a) {
		Integer result = (Integer) a;
		// With getUpdateStatus as shown only value 2 occurs, so the notification branch is the one
		// taken.
		if (result > 0) {
			if ((result & 1) > 0) {
				NotifyHandler h = new NotifyHandler(this);
				UpdateChecker.getInstance().checkUpdateForced(context, h);
			} else if ((result & 2) > 0) {
				showNotification();
			}
		}
	}

}
