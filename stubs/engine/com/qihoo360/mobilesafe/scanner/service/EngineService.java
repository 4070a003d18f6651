package com.qihoo360.mobilesafe.scanner.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo360.mobilesafe.scanner.engine.PackageScanInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the scan engine that another app serves (component
 * com.qihoo360.mobilesafe/.scanner.service.EngineService). It reads the packages of transaction 1,
 * gives each a category from the signature hashes it was told of (2 malware, 3 trusted, else 1
 * untrusted) and answers through the callback binder, as a remote engine would.
 */
public class EngineService extends Binder {
    private final Map<String, Integer> categories = new HashMap<String, Integer>();

    /** signature: PackageScanInfo.description, the md5 hex of the package's first signature. */
    public void setCategory(String signature, int category) {
        categories.put(signature, category);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(ScanEngine.DESCRIPTOR);
        List<PackageScanInfo> apps = data.createTypedArrayList(PackageScanInfo.CREATOR);
        ICloudScanCallback callback = new CloudScanCallbackProxy(data.readStrongBinder());
        for (PackageScanInfo app : apps) {
            Integer category = categories.get(app.description);
            app.category = category == null ? 1 : category;
        }
        callback.onScanResults(apps);
        callback.onScanComplete();
        reply.writeNoException();
        return true;
    }
}
