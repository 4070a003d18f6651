/*
 * Binder connection to the scan engine service. On connect it stores the engine interface on
 * SuRequestActivity and, if setCallback ran first, starts a scan of the stored packages. On
 * disconnect it clears that reference.
 */
package com.qihoo.root;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.qihoo360.mobilesafe.scanner.engine.PackageScanInfo;
import com.qihoo360.mobilesafe.scanner.service.ScanEngine;

import java.util.ArrayList;

/** Hands the packages to check and the callback to the scan engine once it is bound. */
final class ScannerServiceConnection implements ServiceConnection {
    private final SuRequestActivity activity;
    private ScanResultCallback callback;
    private ArrayList<PackageScanInfo> apps;

    ScannerServiceConnection(SuRequestActivity activity) {
        this.activity = activity;
    }

    /**
     * Must be called before the service connects; a callback set later is not used until the next
     * connect.
     */
    final void setCallback(ScanResultCallback callback, ArrayList<PackageScanInfo> apps) {
        this.callback = callback;
        this.apps = apps;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.scanEngine = ScanEngine.asInterface(service);
        if (callback == null) {
            return;
        }
        try {
            activity.scanEngine.scan(apps, callback);
        } catch (Exception e) {
            // A failed scan call is posted as step 205 with arg1 1, the same no-verdict result
            // that SuRequestCallback posts.
            activity.messageHandler.obtainMessage(205, 1, 0).sendToTarget();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.scanEngine = null;
    }
}
