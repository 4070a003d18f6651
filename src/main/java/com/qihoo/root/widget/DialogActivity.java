/*
 * onCreate inflates R.layout.dialog and caches the title, the message and both buttons; subclasses
 * reach the buttons through the protected fields.
 */
package com.qihoo.root.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

/** An activity shown as a dialog: a title, a message and two buttons from R.layout.dialog. */
public class DialogActivity extends Activity {
    protected Button firstButton;
    protected Button secondButton;
    private TextView titleView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        firstButton = (Button) findViewById(R.id.btnOK1);
        secondButton = (Button) findViewById(R.id.btnCancel2);
    }

    /**
     * Overridden so that setTitle writes into the layout's title view instead of the window title;
     * calling it before onCreate throws because the view is still null.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Like setTitle, this works only after onCreate.
     */
    public final void setMessageText(CharSequence message) {
        messageView.setText(message);
    }
}
