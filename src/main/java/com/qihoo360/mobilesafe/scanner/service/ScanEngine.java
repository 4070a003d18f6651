/*
 * Builds the client side of the scan engine's binder interface. asInterface returns the in-process
 * implementation when the binder has one registered under DESCRIPTOR. Otherwise it wraps the
 * binder in an anonymous proxy whose scan packs the interface token, the typed package list and
 * the callback binder into a Parcel and sends them as transaction 1. The receiving side has to
 * read the three in that same order.
 */
package com.qihoo360.mobilesafe.scanner.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo360.mobilesafe.scanner.engine.PackageScanInfo;

import java.util.List;

/**
 * The scan engine's binder interface: transaction 1 carries the packages to check and the
 * callback that gets the results.
 */
public interface ScanEngine extends IInterface {
    String DESCRIPTOR = "com.qihoo360.mobilesafe.scanner.service.ScanEngine";

    void scan(List<PackageScanInfo> apps, ICloudScanCallback callback) throws RemoteException;

    /**
     * A null binder gives null rather than a proxy, so callers must check the result before
     * calling scan.
     */
    static ScanEngine asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ScanEngine) {
            return (ScanEngine) local;
        }
        return new ScanEngine() {
            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void scan(List<PackageScanInfo> apps, ICloudScanCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(apps);
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    // Flags 0 make this a blocking two-way call. readException then rethrows any
                    // exception the remote side wrote into the reply, and finally returns both
                    // parcels to the pool even if it throws.
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        };
    }
}
