package com.qihoo.root;

import android.view.View;

/**
 * Click handler that only finishes the given SuErrorHandlerActivity, closing that screen without
 * exiting the app.
 */
final class CloseClickListener implements View.OnClickListener {
	private final SuErrorHandlerActivity activity;

	CloseClickListener(SuErrorHandlerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
