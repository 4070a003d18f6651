package com.qihoo.root;

import android.view.View;

final class DismissClickListener2 implements View.OnClickListener {
	private final SuCheckSuBinary activity;

	DismissClickListener2(SuCheckSuBinary activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.dialog.dismiss();
	}
}
