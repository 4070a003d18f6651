/*
 * Runs one update check off the main thread and reports to a caller's Handler with message codes:
 * 4 carries the result, 7 a URL, 8 text, and bare values are progress. run() fetches fresh info
 * from the server, or, when forceRefresh is off and no check is due, rebuilds the APK info from
 * cached preferences. A newer list version whose file downloads is handed to UpdateChecker.handler
 * as message 1001, and DbUpdateHandler then drives this object's post and finish methods; every
 * other path ends with finish inside run().
 */
package com.qihoo.root.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

final class CheckThread extends Thread {
	/**
	 * Set by UpdateChecker.startCheck before start(); true skips the isCheckDue test and always
	 * contacts the server.
	 */
	boolean forceRefresh = true;

	private boolean running = false;
	private Context context = null;
	private String tempFilePath = null;
	private boolean busy = false;
	private Handler handler = null;
	private UpdateChecker checker = null;

	public final void postProgress(int progress) {
		if (handler != null) {
			handler.sendEmptyMessage(progress);
		}
	}

	public final void postUrl(String url) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 7;
			msg.obj = url;
			handler.sendMessage(msg);
		}
	}

	public final void finish(int result) {
		synchronized (this) {
			if (handler != null) {
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			synchronized (this) {
				busy = false;
			}
		}
	}

	public final void postText(String text) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 8;
			msg.obj = text;
			handler.sendMessage(msg);
		}
	}

	@Override
	public final void run() {
		long id = Thread.currentThread().getId();
		// Suffixing the thread id keeps concurrent checks from writing the same temp file.
		tempFilePath = context.getFilesDir() + "/application_temp_file_" + id;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		postProgress(6);
		UpdateInfo info = null;
		if (forceRefresh) {
			info = UpdateChecker.fetchUpdateInfo(context);
		} else {
			if (UpdateChecker.isCheckDue(context)) {
				info = UpdateChecker.fetchUpdateInfo(context);
			} else {
				info = new UpdateInfo();
				int num = -1;
				String current = RootUtils.getVersionCode(context,
						context.getApplicationInfo().packageName);
				num = UpdateChecker.parseVersion(current);
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(context);
				int v = settings.getInt("newest_apk_version", -1);
				if (v > num) {
					info.apkVersionCode = v;
					info.hasUpdate = true;
					info.apkUrl = settings.getString("newest_apk_url", null);
				}
			}
		}
		if (info == null) {
			finish(1);
		} else if (info.versionCode > sp.getInt("current_version", -1) && download(info.updateUrl)) {
			UpdateTaskParams p = new UpdateTaskParams();
			p.context = context;
			p.handler = handler;
			p.file = new File(tempFilePath);
			p.info = info;
			p.thread = this;
			UpdateChecker.handler.obtainMessage(1001, p).sendToTarget();
		} else if (!info.hasUpdate) {
			finish(2);
		} else {
			postUrl(info.apkUrl);
			postText(null);
			finish(5);
		}
	}

	/**
	 * Returns true only after a 200 response body was written in full to tempFilePath; any other
	 * status or exception gives false.
	 */
	private boolean download(String url) {
		try {
			HttpResponse response = UpdateChecker.createHttpClient().execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
			FileOutputStream out = new FileOutputStream(tempFilePath);
			response.getEntity().writeTo(out);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public CheckThread(UpdateChecker checker, Context context, Handler handler) {
		super();
		this.checker = checker;
		this.context = context;
		this.handler = handler;
	}

}
