package com.qihoo.root;

import android.view.View;

/** The single "close" button: denies the request without remembering it. */
final class RequestClickListener implements View.OnClickListener {
    private final SuRequestActivity activity;

    RequestClickListener(SuRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finishWithResult(false, false, true);
    }
}
