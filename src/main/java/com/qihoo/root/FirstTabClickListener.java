/*
 * Click handler for the first tab: asks QihooHomeActivity to select tab index 0.
 */
package com.qihoo.root;

import android.view.View;

final class FirstTabClickListener implements View.OnClickListener {
	private final QihooHomeActivity activity;

	FirstTabClickListener(QihooHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.selectTab(0);
	}
}
