/*
 * Shows one non-cancelable warning dialog as soon as it is created. Id 1 gives retry and exit
 * buttons. Id 2 gives the castrated-su message, and any other id the broken-su message, both with
 * OK and install buttons. exitApp finishes the activity and then ends the whole process with
 * System.exit(0).
 */
package com.qihoo.root;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.qihoo.root.widget.MessageDialog;

public class SuErrorHandlerActivity extends Activity {

	Dialog dialog;
	final static boolean debug = false;

	static void exitApp(SuErrorHandlerActivity activity) {
		activity.finish();
		System.exit(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate always asks for id 1, so the other branch is reached only through a different
		// showDialog id.
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		MessageDialog toReturn = null;
		if (1 == id) {
			//su destory
			toReturn = new MessageDialog(this, R.string.ui_title_warning, R.string.ui_su_su_destoryed);

			toReturn.setCheckBoxVisibility(View.GONE);
			toReturn.firstButton.setText(R.string.ui_su_retry);
			toReturn.secondButton.setText(R.string.ui_su_exit);
			// Not cancelable, so the back key does not close it and only its buttons lead out.
			toReturn.setCancelable(false);
			toReturn.firstButton.setOnClickListener(new RetryClickListener(this, toReturn));
			toReturn.secondButton.setOnClickListener(new ActionClickListener(this, toReturn));
		} else {
			//fixing the su binary problem 
			toReturn = new MessageDialog(this, R.string.ui_title_warning, (2 == id) ? R.string.ui_su_err_su_castrated : R.string.ui_su_err_su_broken);
			toReturn.setCheckBoxVisibility(View.GONE);
			toReturn.firstButton.setText(R.string.ui_su_ok);
			toReturn.secondButton.setText(R.string.ui_su_install);
			toReturn.setCancelable(false);
			toReturn.firstButton.setOnClickListener(new OpenHomeClickListener(this));
			toReturn.secondButton.setOnClickListener(new CloseClickListener(this));
		}
		dialog = toReturn;
		return toReturn;
	}

}
