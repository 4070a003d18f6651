package com.qihoo.root;

import android.app.Activity;
import android.view.View;

import com.qihoo.root.util.RootUtils;

/** The home screen's header button: opens the settings screen. */
final class HelpClickListener implements View.OnClickListener {
	private final Activity activity;

	HelpClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		RootUtils.openSuSettings(activity);
	}
}
