/*
 * Copies the asset to app storage on a background thread and reports 30, then reports 60 once the
 * root shell has its commands. doInBackground returns true only when the shell exits with 0 and
 * findOutdatedSu then reports nothing. onPostExecute clears the task from the activity, closes the
 * dialog and shows a toast.
 */
package com.qihoo.root;

import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo.root.util.RootUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

/** Copies the bundled su into /system/xbin through a root shell, with progress on the activity's dialog. */
final class InstallSuTask extends AsyncTask {
	private final SuCheckSuBinary activity;

	InstallSuTask(SuCheckSuBinary activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... arg) {
		try {
			File su = new File(activity.getFilesDir(), "su");
			InputStream in = activity.getAssets().open("su");
			FileOutputStream out = new FileOutputStream(su);
			RootUtils.copyStream(in, out);
			in.close();
			out.close();
			publishProgress(30);

			// Starts the su shell and feeds it commands on stdin; /system is remounted writable
			// only between the copy and the chmod.
			Process p = Runtime.getRuntime().exec("su");
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(p.getOutputStream(), "UTF-8"), 512);
			String mountDevice = RootUtils.getMountDevice("system");
			bw.write("mount -o remount,rw " + mountDevice + " /system\n");
			bw.write("cat " + su.getAbsolutePath() + " > /system/xbin/su\n");
			// Mode 6755 adds setuid and setgid to rwxr-xr-x, so the binary runs with its owner's
			// identity.
			bw.write("chmod 6755 /system/xbin/su\n");
			bw.write("mount -o remount,ro " + mountDevice + " /system\n");
			// exit ends the shell, so waitFor below can return.
			bw.write("exit\n");
			bw.flush();
			publishProgress(60);
			return p.waitFor() == 0 && RootUtils.findOutdatedSu(activity) == null;
		} catch (Exception e) {
			// Any failure, from the asset copy to the shell, is reported as false.
			return false;
		}
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// values[0] is the Integer published in doInBackground.
		activity.dialog.setProgress((Integer) values[0]);
	}

	@Override
	protected final void onPostExecute(Object result) {
		SuCheckSuBinary.clearTask(activity, this);
		activity.dialog.dismiss();
		Toast.makeText(activity, (Boolean) result ? R.string.ui_su_install_done : R.string.ui_su_install_failed,
				Toast.LENGTH_SHORT).show();
	}
}
