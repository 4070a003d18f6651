package com.qihoo.root;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Turns the update check's result (what 4, or the activity's own 15 s timeout, arg1 102) and the
 * scan engine's result (what 205) into SuRequestActivity's steps while the request is open.
 */
final class ResultHandler extends Handler {
    boolean active = false;
    private boolean checked = false;
    private final SuRequestActivity activity;

    ResultHandler(SuRequestActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    final Handler enable() {
        active = true;
        return this;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!active || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
        case 4:
            if (checked) {
                return;
            }
            checked = true;
            removeMessages(4);
            activity.updateState(203, (Integer) msg.obj);
            // no rule decided the request: let the scan engine check the app
            if (active) {
                activity.updateState(204, -1);
            }
            break;
        case 205:
            activity.updateState(205, msg.arg1);
            break;
        }
    }
}
