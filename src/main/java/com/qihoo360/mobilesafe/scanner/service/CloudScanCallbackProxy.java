/*
 * Implements ICloudScanCallback by writing each call into a Parcel that begins with the interface
 * token, then transacting it synchronously on the remote binder with flags 0. The transaction
 * codes are 1 for one result, 2 for a list, 3 for completion and 4 for a message.
 */
package com.qihoo360.mobilesafe.scanner.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo360.mobilesafe.scanner.engine.PackageScanInfo;

import java.util.List;

/** Sending side of the scan callback binder: writes transactions 1 to 4 as CloudScanCallbackStub reads them. */
final class CloudScanCallbackProxy implements ICloudScanCallback {
    /**
     * Must match the token the receiving stub checks, or it rejects the transaction.
     */
    private static final String DESCRIPTOR = "com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback";
    private final IBinder remote;

    CloudScanCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * call takes ownership of data: both parcels are recycled even when transact throws, so
     * callers must not use data afterwards.
     */
    private void call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private static Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    @Override
    public void onScanResult(PackageScanInfo info) throws RemoteException {
        Parcel data = start();
        if (info != null) {
            // A 1 or 0 flag comes before the object so the reader can tell null from a value.
            data.writeInt(1);
            info.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
        call(1, data);
    }

    @Override
    public void onScanResults(List<PackageScanInfo> infos) throws RemoteException {
        Parcel data = start();
        // writeTypedList writes the count, or -1 for a null list, and then each element.
        data.writeTypedList(infos);
        call(2, data);
    }

    @Override
    public void onScanComplete() throws RemoteException {
        call(3, start());
    }

    @Override
    public void onMessage(String message) throws RemoteException {
        Parcel data = start();
        data.writeString(message);
        call(4, data);
    }
}
