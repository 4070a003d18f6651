/*
 * Runs after the uninstall shell has finished. It shows an uninstall-failed toast when the app's
 * APK path is null or a file still exists at that path.
 */
package com.qihoo.root;

import android.widget.Toast;

import java.io.File;

//检查卸载是否成功
final class UninstallCheckTask implements Runnable {
    private UninstallThread thread;
    
    UninstallCheckTask(UninstallThread uninstallThread)
    {
        super();
        thread = uninstallThread;
    }
   
	@Override
	public final void run() {
		String uninstallSuApk = thread.owner.activity.getApplicationContext().getApplicationInfo().publicSourceDir;
		if (uninstallSuApk == null || (uninstallSuApk != null && new File(uninstallSuApk).exists()))
		{
				    		Toast.makeText(thread.owner.activity, thread.owner.activity.getString(R.string.ui_common_uninstall_failed),
					    		       Toast.LENGTH_SHORT).show();
		}
	}
}
