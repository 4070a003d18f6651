/*
 * Coordinates update checks: it owns the server request, the check-interval test and the dbhandler
 * thread. getInstance must run before any CheckThread reaches its database step, because it
 * creates the static handler that receives message 1001. startCheck spawns a CheckThread per call
 * with no limit on concurrent checks, and fetchUpdateInfo caches the newest APK URL and version
 * plus the check time in default SharedPreferences for later offline checks.
 */
package com.qihoo.root.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class UpdateChecker {
	private static UpdateChecker instance = null;
	static Handler handler = null;

	private UpdateChecker() {
	}

	/**
	 * Empty text gives -1; any other non-numeric text throws NumberFormatException to the caller.
	 */
	static int parseVersion(String version) {
		int result = -1;
		if (RootUtils.isEmpty(version)) {
			result = -1;
		} else {
			result = Integer.parseInt(version);
		}
		return result;
	}

	public static UpdateChecker getInstance() {
		synchronized (UpdateChecker.class) {
			if (instance == null) {
				HandlerThread t = new HandlerThread("dbhandler");
				t.start();
				handler = new DbUpdateHandler(t.getLooper());
				instance = new UpdateChecker();
			}
		}
		return instance;
	}

	public static boolean isCheckDue(Context context) {
		boolean result = true;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		// With the default interval, a last-check default of minus one day makes the first check
		// always due.
		long lastCheck = settings.getLong("update_date", -24 * 60 * 60 * 1000);
		long updateInterval = settings.getLong("update_interval",
				24 * 60 * 60 * 1000);
		long now = System.currentTimeMillis();
		if (now - lastCheck < updateInterval) {
			result = false;
		}
		return result;
	}

	public static int getUpdateStatus(Context context) {
		int result = 0;
		// Makes a network request on the calling thread; value 2 is set when an APK update exists,
		// and value 1 is never set here.
		UpdateInfo info = fetchUpdateInfo(context);
		if (info != null && info.hasUpdate) {
			result |= 2;
		}
		return result;
	}

	static UpdateInfo fetchUpdateInfo(Context context) {
		UpdateInfo result = null;
		if (context != null) {
			String url = ConfigReader.getUrl(context);
			HttpGet httpget = new HttpGet(url);
			HttpClient httpclient = createHttpClient();
			try {
				HttpResponse response = httpclient.execute(httpget);
				if (response.getStatusLine().getStatusCode() == 200) {
					String s = EntityUtils.toString(response.getEntity());
					// update_date is written only when the reply parses, so a failed request
					// leaves the check due again.
					result = UpdateInfo.parse(s, context);
					if (result != null) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = sp.edit();
						editor.putLong("update_date",
								System.currentTimeMillis());
						if (result.apkUrl != null) {
							editor.putString("newest_apk_url", result.apkUrl);
						}
						// Zero means the reply had no apk entry, so the cached version is kept.
						if (result.apkVersionCode > 0) {
							editor.putInt("newest_apk_version",
									result.apkVersionCode);
						}
						editor.commit();
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static HttpClient createHttpClient() {
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		return client;
	}

	/**
	 * Forced checks skip the interval test and always reach the server.
	 */
	final public boolean checkUpdateForced(Context c, Handler h) {
		return startCheck(c, h, true);
	}

	final public boolean checkUpdate(Context c, Handler h, boolean b) {
		return startCheck(c, h, false);
	}

	private boolean startCheck(Context c, Handler h, boolean forceRefresh) {
		boolean b = false;
		if (c == null) {
			b = false;
		} else {
			CheckThread thread = new CheckThread(this, c, h);
			thread.forceRefresh = forceRefresh;
			thread.start();
			b = true;
		}
		return b;
	}
}
