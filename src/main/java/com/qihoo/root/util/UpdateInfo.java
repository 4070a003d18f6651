/*
 * Holds and parses the server's update reply: the first whiteList entry gives the list URL and
 * version, the first apk entry the APK URL and version.
 */
package com.qihoo.root.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UpdateInfo {
	boolean checked = false;
	boolean hasUpdate = false;
	String apkUrl;
	int apkVersionCode;
	String updateUrl;
	int versionCode;

	UpdateInfo() {
	}

	static UpdateInfo parse(String jsonStr, Context context) {
		UpdateInfo result = new UpdateInfo();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray updateArray = json.getJSONArray("whiteList");
			if (updateArray.length() > 0) {
				JSONObject updateJson = updateArray.getJSONObject(0);
				result.updateUrl = updateJson.getString("updateUrl");
				result.versionCode = Integer.parseInt(updateJson
						.getString("versionCode"));
			}

			JSONArray apkArray = json.getJSONArray("apk");
			if (apkArray.length() > 0) {
				JSONObject apkJson = apkArray.getJSONObject(0);
				result.apkUrl = apkJson.getString("updateUrl");
				result.apkVersionCode = Integer.parseInt(apkJson
						.getString("versionCode"));
			}
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			int currentVersion = sp.getInt("current_version", -1);
			// A newer list means current_version is not used as the baseline, so the installed
			// app's version code is read instead; e.g. list 5 over stored 3 compares the APK
			// version against the package version.
			if (currentVersion < result.versionCode) {
				String v = RootUtils.getVersionCode(context,
						context.getApplicationInfo().packageName);
				currentVersion = UpdateChecker.parseVersion(v);
			}
			if (result.apkVersionCode > currentVersion) {
				result.hasUpdate = true;
			}
		} catch (JSONException e) {
			result = null;
		}
		return result;
	}
}
