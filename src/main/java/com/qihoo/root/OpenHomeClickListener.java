/*
 * Starts QihooHomeActivity and then finishes the error screen, so the home screen takes its place
 * on the back stack.
 */
package com.qihoo.root;

import android.content.Intent;
import android.view.View;

/** Opens the home screen. */
final class OpenHomeClickListener implements View.OnClickListener {
	private final SuErrorHandlerActivity activity;

	OpenHomeClickListener(SuErrorHandlerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.startActivity(new Intent(activity, QihooHomeActivity.class));
		activity.finish();
	}
}
