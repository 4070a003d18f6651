/*
 * Removes the su binaries and this app's APK through a root shell, then uninstalls the package.
 * Commands go to the su process's stdin in order, with /system remounted read-write first and
 * read-only last. The thread then waits for the shell to exit. Any exception is swallowed.
 * Afterwards paused is cleared and UninstallCheckTask is posted to the activity's handler to check
 * the result.
 */
package com.qihoo.root;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;

import com.qihoo.root.util.RootUtils;

//卸载线程
final class UninstallThread extends Thread {
	 UninstallController owner;
	
    UninstallThread(UninstallController controller)
    {
    	 super();
    	 owner=controller;
    }
	@Override
	public final void run() {
		
		try {        
			 Process p = Runtime.getRuntime().exec("su");
			 BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(p.getOutputStream(), "UTF-8"),512);
			 String mountDevice=RootUtils.getMountDevice("system");
			 bw.write("mount -o remount,rw "+mountDevice+" /system"+" \n");											
			 // Carries this process's library path into the root shell.
			 bw.write("export LD_LIBRARY_PATH=" + System.getenv("LD_LIBRARY_PATH") + "\n");
			
			 if(RootUtils.findSuBinary()!=null)												
				bw.write("rm "+RootUtils.findSuBinary().getAbsolutePath()+ "\n");	
			bw.write("rm /system/xbin/su"+ "\n");  //del old at first
			bw.write("rm /system/app/su360.apk" + "\n");
			bw.write("rm /system/app/su360.odex" + "\n");
			String uninstallSuApk = owner.activity.getApplicationContext().getApplicationInfo().publicSourceDir;
			bw.write("rm "+uninstallSuApk + "\n");			
		 	bw.write("pm uninstall com.qihoo.root" + "\n");	
			bw.write("mount -o remount,ro "+mountDevice+" /system"+" \n");	
        	bw.write("exit\n");
        	bw.flush();												
        	bw.close();
        	
        	p.waitFor();
        	p.destroy();
			
			
		} catch (Exception e) {		}
		SuSettingActivity.paused = false;
		owner.activity.handler.post(new UninstallCheckTask(this));
	}

}
