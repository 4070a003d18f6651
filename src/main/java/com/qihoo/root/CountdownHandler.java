/*
 * Runs on the main looper and reschedules itself each second with message 101, reading and
 * changing SuRequestActivity's countdown fields directly.
 */
package com.qihoo.root;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Counts the request down once a second; at zero the primary button answers. */
final class CountdownHandler extends Handler {
    private final SuRequestActivity activity;

    CountdownHandler(SuRequestActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Other codes are ignored; once the activity is finishing nothing reschedules, so the loop
        // stops.
        if (msg.what != 101 || activity.isFinishing()) {
            return;
        }
        // While loadingState is set, the count is frozen but the tick keeps repeating.
        if (!activity.loadingState) {
            // For example, from 3 the ticks show 2, 1 and 0, and the fourth tick clicks.
            if (activity.countdownSeconds <= 0) {
                activity.primaryButton.performClick();
                return;
            }
            activity.countdownSeconds--;
            if (!activity.singleButtonMode) {
                activity.primaryButton.setText(activity.buildButtonLabel());
            }
        }
        sendEmptyMessageDelayed(101, 1000);
    }
}
