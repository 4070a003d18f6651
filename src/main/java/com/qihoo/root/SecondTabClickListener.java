/*
 * Click handler for the second tab: asks QihooHomeActivity to select tab index 1.
 */
package com.qihoo.root;

import android.view.View;

final class SecondTabClickListener implements View.OnClickListener {
	private final QihooHomeActivity activity;

	SecondTabClickListener(QihooHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.selectTab(1);
	}
}
