/*
 * Reacts to two system broadcasts. After boot, it opens the SuFirstExperience screen with the
 * extra first_experience set to 2, but only while the stored first_experience preference is 1,
 * which is also its default when unset. When a download completes, it compares the id with the one
 * saved under msdownload_id. If they match and RootUtils.hasSdkAbove8 holds, it opens the local
 * file with the package-archive MIME type so the installer can handle it.
 */
package com.qihoo.root;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.qihoo.root.util.RootUtils;

import java.io.File;

public class RelativeStateReceiver extends BroadcastReceiver {

	public RelativeStateReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {		
			int firstExperience = PreferenceManager.getDefaultSharedPreferences(context).getInt("first_experience", 1);
			if (firstExperience == 1) {
				ComponentName comp = new ComponentName("com.qihoo.root",
						"com.qihoo.root.SuFirstExperience");
				Intent activityIntent = new Intent();
				activityIntent.putExtra("first_experience", 2);
				activityIntent.setComponent(comp);
				// A receiver has no activity task of its own, so NEW_TASK is needed to start an
				// activity from it.
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(activityIntent);
			}
		} else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadId < 0) {
				return;
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			long savedDownloadId = prefs.getLong("msdownload_id", -1);

			if (savedDownloadId == downloadId && RootUtils.hasSdkAbove8()) {
				String path = RootUtils.getDownloadLocalPath(context, savedDownloadId);
				if (path != null) {

					Uri uri = Uri.fromFile(new File(path));
					Intent i = new Intent();
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setAction(Intent.ACTION_VIEW);
					i.setDataAndType(uri, "application/vnd.android.package-archive");
					context.startActivity(i);
				}
			}

		}
	} 
}
