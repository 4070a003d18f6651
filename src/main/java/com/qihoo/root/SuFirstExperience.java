/*
 * Handles a one-time tip opened after boot, driven by the first_experience intent extra and the
 * preference of the same name. Extra 1 stores 1 in the preference and closes, so the boot receiver
 * will launch the screen again. Extra 2 shows the tip and stores -1, which stops later boot
 * launches. A missing or other extra creates an empty .flag file in the app's files directory and
 * closes. The action button opens the exam app when one resolves, and otherwise opens a source
 * URL.
 */
package com.qihoo.root;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.root.util.RootUtils;

import java.io.File;

public class SuFirstExperience extends Activity implements View.OnClickListener {

    private Button closeButton, actionButton;
    private SharedPreferences prefs;
    private TextView messageView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sufirst_experience);
        Intent intent = getIntent();
        // Integer.MAX_VALUE is the fallback when the extra is missing, which sends the switch to
        // its default branch.
        int status = intent.getIntExtra("first_experience", Integer.MAX_VALUE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getInt("first_experience", 2) == -1) {
            // finish only marks the activity to close, so the switch below still runs for this
            // intent.
            finish();
        }
        switch (status) {
	        case 1: {
	            SharedPreferences.Editor e = prefs.edit();
	            e.putInt("first_experience", 1);
	            // commit writes synchronously, so the value is stored before the activity closes.
	            e.commit();
	            finish();
	        }
	          break;
	          
	        case 2: {
	            messageView = (TextView) findViewById(R.id.mobilesafe_first_experience_text);
	            closeButton = (Button) findViewById(R.id.su_first_experience_cancel);
	            actionButton = (Button) findViewById(R.id.su_first_experience_retry);
	            messageView.setText(R.string.first_experience_complete_tip);
	            actionButton.setText(R.string.first_experience_complete_ok);
	            Intent exam = RootUtils.createExamIntent();
	            // When no activity handles the exam intent, the tip and the button switch to the
	            // install wording.
	            if (!RootUtils.isIntentResolvable(this, exam)) {
	                messageView.setText(R.string.first_experience_complete_tip_notinstall);
	                actionButton.setText(R.string.first_experience_complete_install);
	            }
	            closeButton.setText(R.string.first_experience_complete_cancel);
	            closeButton.setOnClickListener(this);
	            actionButton.setOnClickListener(this);
	            SharedPreferences.Editor e = prefs.edit();
	            // Writing -1 means the boot receiver, which checks for 1, will not open this
	            // screen again.
	            e.putInt("first_experience", -1);
	            e.commit();
	            break;
	        }
	        
	        default:
	            File flag = new File(getFilesDir(), ".flag");
	            if (!flag.exists()) {
	                try {
	                    // A failure to create the flag file is ignored, and the activity still
	                    // finishes.
	                    flag.createNewFile();
	                } catch (Exception ex) {
	                }
	            }
	            finish();
	            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.su_first_experience_retry: {
	            // There are two outcomes. If the exam app resolves, it is launched; if not, the
	            // source URL opens in a viewer whatever hasSdkAbove8 returns.
	            boolean hasTest = RootUtils.isIntentResolvable(this, RootUtils.createExamIntent());
	            if (!hasTest && RootUtils.hasSdkAbove8()) {
	                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.first_experience_source_url)));
	                startActivity(i);
	                finish();
	                return;
	            }
	            if (hasTest) {
	                Intent exam = RootUtils.createExamIntent();
	                // These flags start the exam app in its own task, or bring that task forward
	                // and reset it if needed.
	                exam.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	                try {
	                    startActivity(exam);
	                    finish();
	                } catch (Exception e) {
	                    // If the launch throws, a toast is shown and this screen stays open.
	                    Toast.makeText(this, R.string.ui_su_open_exam_fail, Toast.LENGTH_SHORT).show();
	                }
	                return;
	            }
	            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.first_experience_source_url)));
	            startActivity(i);		            
	            finish();	
	        }
	        break;
	        
	        case R.id.su_first_experience_cancel: {
	            finish();
	        }
	    }
    }
    
}
