/*
 * Screen shown when no su binary is found, offering to install one. The install button shows a
 * progress dialog with OK and cancel buttons, and starts an InstallSuTask if none is running.
 * clearTask empties the task field so that a later tap can start a new task. The cancel button
 * closes the screen.
 */
package com.qihoo.root;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.root.widget.MessageDialog;

public class SuCheckSuBinary extends Activity implements View.OnClickListener
{
	private Button cancelButton, actionButton;

	MessageDialog dialog;
	/**
	 * Non-null while an install runs. The null check in onClick stops a second tap from starting a
	 * parallel task.
	 */
	InstallSuTask task = null;

	private TextView statusText;

	static void clearTask(SuCheckSuBinary activity, InstallSuTask finishedTask)
	{
		activity.task = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sufirst_experience);

		statusText = (TextView) findViewById(R.id.mobilesafe_first_experience_text);
		cancelButton = (Button) findViewById(R.id.su_first_experience_cancel);
		actionButton = (Button) findViewById(R.id.su_first_experience_retry);
		statusText.setText(R.string.ui_su_err_nosu_for_pip);
		actionButton.setText(R.string.ui_su_err_pn_act_install);
		actionButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.su_first_experience_retry:
				// The dialog is built once and reused. Each tap resets its message, buttons,
				// listeners and progress (to 0) before showing it.
				if (dialog == null)
				{
					dialog = new MessageDialog(this, getString(R.string.ui_title_hint), null);
				}
				dialog.setMessageRes(R.string.ui_su_wait_for_install_su);
				dialog.setButtonText(R.id.first_button, getString(R.string.ui_common_ok));
				dialog.setCheckBoxVisibility(View.GONE);
				dialog.setButtonOnClickListener(R.id.first_button, new InstallDismissClickListener(this));
				dialog.setButtonText(R.id.second_button, getString(R.string.ui_common_cancel));
				dialog.setButtonOnClickListener(R.id.second_button, new InstallCancelClickListener(this));
				dialog.setProgress(0);
				dialog.show();
				if (task == null)
				{
					task = new InstallSuTask(this);
					task.execute(new Void[0]);
				}
				break;
			case R.id.su_first_experience_cancel:
				this.finish();
				break;
		}
	}
}
