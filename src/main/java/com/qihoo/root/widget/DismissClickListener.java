/*
 * Click listener that dismisses the ListDialog passed to it; ListDialog attaches one to its cancel
 * button.
 */
package com.qihoo.root.widget;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private ListDialog dialog;

    DismissClickListener(ListDialog listDialog) {
        this.dialog = listDialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
