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
		showDialog(1);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog toReturn = null;
		if (1 == id) {
			//su destory
			toReturn = new MessageDialog(this, R.string.ui_title_warning, R.string.ui_su_su_destoryed);

			((MessageDialog) toReturn).setCheckBoxVisibility(View.GONE);
			((MessageDialog) toReturn).firstButton.setText(R.string.ui_su_retry);
			((MessageDialog) toReturn).secondButton.setText(R.string.ui_su_exit);
			toReturn.setCancelable(false);
			((MessageDialog) toReturn).firstButton.setOnClickListener(new RetryClickListener(this, (MessageDialog) toReturn));
			((MessageDialog) toReturn).secondButton.setOnClickListener(new ActionClickListener(this, (MessageDialog) toReturn));
		} else {
			//fixing the su binary problem 
			toReturn = new MessageDialog(this, R.string.ui_title_warning, (2 == id) ? R.string.ui_su_err_su_castrated : R.string.ui_su_err_su_broken);
			((MessageDialog) toReturn).setCheckBoxVisibility(View.GONE);
			((MessageDialog) toReturn).firstButton.setText(R.string.ui_su_ok);
			((MessageDialog) toReturn).secondButton.setText(R.string.ui_su_install);
			toReturn.setCancelable(false);
			((MessageDialog) toReturn).firstButton.setOnClickListener(new OpenHomeClickListener(this));
			((MessageDialog) toReturn).secondButton.setOnClickListener(new CloseClickListener(this));
		}
		dialog = toReturn;
		return toReturn;
	}

}
