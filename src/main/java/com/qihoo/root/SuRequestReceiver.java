/*
 * Handles each su request broadcast by either replying directly on the requester's abstract socket
 * or launching SuRequestActivity with a pkg_allow_type code. It may first start a data update
 * check. Requests from this app's own uid are allowed at once. Otherwise it looks up the stored
 * apps row for the caller uid and desired uid and drops the row if its package no longer matches.
 * The stored allow value, the creator flag and the resolved policy code then choose between a
 * direct reply and the dialog.
 */
package com.qihoo.root;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.preference.PreferenceManager;

import com.qihoo.root.provider.AppsContract;
import com.qihoo.root.util.RootUtils;
import com.qihoo.root.util.UpdateChecker;
import com.qihoo.root.util.UpdateNotifier;
import com.qihoo360.mobilesafe.su.policy.SuPolicy;

import java.io.IOException;
import java.io.OutputStream;

public class SuRequestReceiver extends BroadcastReceiver {
    /**
     * Copies all extras, including the socket name and uids, into the new intent.
     * FLAG_ACTIVITY_NEW_TASK is required because a receiver context has no task.
     */
    private static void launchRequest(Context context, Intent intent) {
        Intent request = new Intent(context, SuRequestActivity.class);
        request.putExtras(intent);
        request.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(request);
    }

    /**
     * An IO failure closes the socket, and no reply is sent.
     */
    private static void replyToSocket(Intent intent, boolean accept) {
        LocalSocket socket = new LocalSocket();
        try {
            socket.connect(new LocalSocketAddress(intent
                    .getStringExtra("socket"),
                    LocalSocketAddress.Namespace.ABSTRACT));
            String request = accept ? "ALLOW" : "DENY";

            OutputStream out = socket.getOutputStream();
            out.write(request.getBytes());
            out.flush();
            out.close();
            socket.close();

        } catch (IOException ex) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // An update check starts only when auto_download_data (default true) is set and the
        // checker reports one is due.
        boolean enabled = prefs.getBoolean("auto_download_data", true);
        UpdateChecker checker=UpdateChecker.getInstance();
      
        boolean checkDue = checker.isCheckDue(context);
        if(enabled && checkDue){
            UpdateNotifier.getInstance().startCheck(context);
        }
         
        int callerUid = intent.getIntExtra("caller_uid", -1);
        
        // request sent by this app itself
        if(callerUid == android.os.Process.myUid()){
            replyToSocket(intent,true);
        } else{
            String packageNames=null;
            Cursor cursor = context.getContentResolver().query(
                    AppsContract.appsUri, new String[] { "allow", "creator",
                            "package", "_id" }, "uid=? AND des_uid=?",
                    new String[] {
                            String.valueOf(intent.getIntExtra("caller_uid", -1)),
                            String.valueOf(intent.getIntExtra("desired_uid", -1)) }, null);
            packageNames = RootUtils.getUidPackageNames(context, callerUid);
            SuPolicy policy = RootUtils.resolvePolicy(context, packageNames);
            int pluginPolicy = policy.allow;
            boolean hasRecord=false;
            boolean packageMatches = true;
            
            if(cursor !=null && cursor.moveToFirst()){
                hasRecord=true;
            }
             
            if(hasRecord){
                String packageName = cursor.getString(2); 
                // drop a stored record whose package no longer matches the caller
                if(packageName == null || packageNames == null || !packageName.contains(packageNames) && !packageNames.contains(packageName)){
                    context.getContentResolver().delete(ContentUris.withAppendedId(AppsContract.appsUri, cursor.getLong(3)), null, null);
                    packageMatches = false;
                }
            }
            
            // With no usable record, the dialog gets code 0 for trusted signers and the policy
            // code otherwise. A record created with creator 1 also opens the dialog, unless the
            // policy is -1000.
            if (!hasRecord || !packageMatches) {
                intent.putExtra("pkg_allow_type",
                        RootUtils.isSignedByTrusted(context, packageNames) ? 0 : pluginPolicy);
                intent.putExtra("remind_text", policy.remindText);
                launchRequest(context, intent);
            } else if (cursor.getInt(1) == 1
                    && pluginPolicy != -1000) {
                intent.putExtra("pkg_allow_type", pluginPolicy);
                intent.putExtra("remind_text", policy.remindText);
                launchRequest(context, intent);
            } else {
                // Stored allow 0 replies DENY and 1 replies ALLOW. Any other value opens the
                // dialog with policy 0 or 2 mapped to 2, 1 or 3 mapped to 3, and the rest
                // unchanged; for example, policy 0 becomes 2, which shows allow text without
                // answering automatically.
                switch (cursor.getInt(0)) {
                case 0: {
                    replyToSocket(intent, false);
                    break;
                }
                case 1: {
                    replyToSocket(intent, true);
                    break;
                }
                default: {

                    int allowType = pluginPolicy;
                    if (allowType == 2
                            || allowType == 0) {
                        allowType = 2;
                    } else if (allowType != 3
                            && allowType != 1) {
                        allowType = pluginPolicy;
                    } else {
                        allowType = 3;

                    }
                    intent.putExtra("pkg_allow_type", allowType);
                    intent.putExtra("remind_text", policy.remindText);
                    launchRequest(context, intent);
                    break;
                }
                }
            }
            // Closed only here because the branches above read columns 0 to 3 from the current
            // row.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
