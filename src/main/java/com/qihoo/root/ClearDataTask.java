/*
 * Runs a content-provider delete with no selection on a background thread, and keeps the update
 * preference disabled from before the delete until it ends. When it finishes it shows a success
 * toast.
 */
package com.qihoo.root;

import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo.root.provider.ProviderContract;

final class ClearDataTask extends AsyncTask {
	private SuSettingActivity activity;

	ClearDataTask(SuSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... arg) {
		// The returned row count goes to onPostExecute, but nothing there reads it.
		return activity.getContentResolver().delete(ProviderContract.CONTENT_URI, null, null);
	}

	@Override
	protected final void onPostExecute(Object result) {
		activity.updatePref.setEnabled(true);
		Toast.makeText(activity, activity.getResources().getString(R.string.ui_common_clear_data_success), Toast.LENGTH_SHORT).show();

	}

	@Override
	protected final void onPreExecute() {
		activity.updatePref.setEnabled(false);
	}

}
