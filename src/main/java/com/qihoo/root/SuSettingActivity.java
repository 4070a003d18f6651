/*
 * Settings screen built from R.xml.preferences. onPreferenceClick routes five preference keys to
 * an update check, a date-format picker, data clearing, an su install or an uninstall. The update
 * check shows confirmDialog with a cancel button while UpdateChecker runs against a
 * TimeoutHandler. showResultDialog then reports the outcome, and an offered download reuses
 * confirmDialog for progress through the DownloadListener callbacks. The activity is also the
 * result dialog's click listener and the date list's item listener.
 */
package com.qihoo.root;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qihoo.root.util.DownloadListener;
import com.qihoo.root.util.DownloadTask;
import com.qihoo.root.util.RootUtils;
import com.qihoo.root.util.UpdateChecker;
import com.qihoo.root.widget.ListDialog;
import com.qihoo.root.widget.MessageDialog;

import java.io.File;
import java.util.Arrays;

public class SuSettingActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener, DownloadListener {
	/**
	 * Static and package-visible; UninstallController sets it before starting UninstallThread.
	 */
	static boolean paused = false;

	/**
	 * Built in onCreate; whatever scheduleTimeout returns is what the forced update check is
	 * given.
	 */
	TimeoutHandler callbackHandler;
	MessageDialog confirmDialog;
	Preference updatePref;
	String pendingUrl;
	String pendingText;
	Handler handler;
	private String downloadUrl;
	private ListDialog dateDialog;
	private MessageDialog resultDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		handler = new Handler();
		callbackHandler = new TimeoutHandler(this);
		updatePref = findPreference("pref_update");
		// Each key must exist in the preference XML, because findPreference returns null for a
		// missing key and the listener call would then throw.
		for (String key : new String[] { "pref_update", "pref_date_format", "pref_clear_data", "pref_su_info",
				"pref_uninstall" }) {
			findPreference(key).setOnPreferenceClickListener(this);
		}
		// Shows the stored format, or "default" when none has been chosen.
		findPreference("pref_date_format").setSummary(
				PreferenceManager.getDefaultSharedPreferences(this).getString("pref_date_format", "default"));
		String suInfo = RootUtils.getSuBinaryInfo();
		// When no su binary is found, the summary shows a message instead of null.
		findPreference("pref_su_info").setSummary(suInfo != null ? suInfo : getString(R.string.pref_su_none));
	}

	/** The result of an update check; with an offered app update (url) the dialog can download it. */
	static void showResultDialog(SuSettingActivity activity, String message, boolean offerDownload, String text,
			String url) {
		MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.pref_update_title), null);
		dialog.setMessage(message);
		dialog.setCheckBoxVisibility(View.GONE);
		// The download button shows only when a download is offered and a URL is present.
		dialog.setButtonVisible(R.id.first_button, offerDownload && url != null);
		dialog.setButtonText(R.id.first_button, activity.getString(R.string.settings_download));
		dialog.setButtonOnClickListener(R.id.first_button, activity);
		dialog.setButtonText(R.id.second_button, activity.getString(R.string.ui_common_ok));
		dialog.setButtonOnClickListener(R.id.second_button, activity);
		// Stored for onClick, which downloads this URL when the first button is pressed.
		activity.downloadUrl = url;
		activity.resultDialog = dialog;
		dialog.show();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("pref_update")) {
			confirmDialog = new MessageDialog(this, getString(R.string.pref_update_title), null);
			confirmDialog.setMessageRes(R.string.check_version_update);
			confirmDialog.setCheckBoxVisibility(View.GONE);
			confirmDialog.setButtonVisible(R.id.first_button, false);
			confirmDialog.setButtonText(R.id.second_button, getString(R.string.ui_common_cancel));
			confirmDialog.setButtonOnClickListener(R.id.second_button, new CancelClickListener(this));
			confirmDialog.setProgress(0);
			confirmDialog.show();
			// Starts after confirmDialog is shown; the download step in onClick later reuses that
			// same dialog.
			UpdateChecker.getInstance().checkUpdateForced(this, callbackHandler.scheduleTimeout());
		} else if (key.equals("pref_clear_data")) {
			new ClearDataTask(this).execute();
		} else if (key.equals("pref_date_format")) {
			String[] formats = getResources().getStringArray(R.array.date_formats);
			dateDialog = new ListDialog(this, formats);
			dateDialog.setTitle(R.string.pref_date_format_title);
			dateDialog.hideExtraButton();
			// The current summary is matched against the format list to tick that entry; no match
			// gives indexOf -1.
			dateDialog.checkItem(Arrays.asList(formats).indexOf(preference.getSummary().toString()));
			dateDialog.setItemClickListener(this);
			dateDialog.show();
		} else if (key.equals("pref_su_info")) {
			// The install screen opens only when no su binary is found or findOutdatedSu reports
			// one; otherwise this click does nothing.
			if (RootUtils.findSuBinary() == null || RootUtils.findOutdatedSu(this) != null) {
				startActivity(new Intent(this, SuCheckSuBinary.class));
			}
		} else if (key.equals("pref_uninstall")) {
			// The constructor shows the confirmation dialog itself and sets itself as that
			// dialog's OK listener.
			new UninstallController(this);
		}
		// Returning true marks every listed click as handled.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same string array the dialog was built from, so the stored
		// value is the format string itself.
		String format = getResources().getStringArray(R.array.date_formats)[position];
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putString("pref_date_format", format);
		// commit writes synchronously, so the new format is stored before the summary changes.
		editor.commit();
		findPreference("pref_date_format").setSummary(format);
		dateDialog.dismiss();
	}

	// the result dialog's buttons: download the offered update, or close
	@Override
	public void onClick(View v) {
		resultDialog.dismiss();
		if (v.getId() != R.id.first_button) {
			return;
		}
		// The update check's confirmDialog becomes the download's progress dialog, and its button
		// now only closes it.
		confirmDialog.setMessageRes(R.string.settings_download);
		confirmDialog.setButtonText(R.id.second_button, getString(R.string.ui_common_ok));
		confirmDialog.setButtonOnClickListener(R.id.second_button, new DismissClickListener(this));
		confirmDialog.setProgress(0);
		confirmDialog.show();
		DownloadTask.getInstance().download(this, downloadUrl);
	}

	@Override
	public void onProgress(int progress) {
		// Progress from DownloadTask goes straight to the dialog.
		confirmDialog.setProgress(progress);
	}

	@Override
	public void onResult(String result) {
		confirmDialog.dismiss();
		// A null path means the download failed.
		if (result == null) {
			Toast.makeText(this, R.string.settings_download_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// The downloaded file goes to the package installer by its APK MIME type;
		// FLAG_ACTIVITY_NEW_TASK lets it start as its own task.
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
