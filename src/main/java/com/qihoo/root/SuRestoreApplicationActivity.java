/*
 * Shows a one-button dialog about restoring, with the button labeled exit and handled by an
 * ExitClickListener. Back or Home calls exitApp, which resets app data through RootUtils and ends
 * the process with System.exit(0).
 */
package com.qihoo.root;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.root.util.RootUtils;

public class SuRestoreApplicationActivity extends Activity {
    private Button cancelButton;
    private Button okButton;
    private TextView messageText;

    final void exitApp() {
        RootUtils.resetAppData(this);
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        messageText = (TextView) findViewById(R.id.message);
        messageText.setText(R.string.str_restore_schedule_interpril);
        cancelButton = (Button) findViewById(R.id.btnCancel2);
        okButton = (Button) findViewById(R.id.btnOK1);
        okButton.setText(R.string.button_title_exit);
        cancelButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new ExitClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }

}
