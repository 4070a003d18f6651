package com.qihoo360.mobilesafe.scanner.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo360.mobilesafe.scanner.engine.PackageScanInfo;

/**
 * Receiving side of the scan callback binder. Subclasses implement the callback methods, and
 * incoming transactions are routed to them by code.
 */
public abstract class CloudScanCallbackStub extends Binder implements ICloudScanCallback {
    public CloudScanCallbackStub() {
        attachInterface(this, "com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
    }

    /**
     * Returns null for a null binder, the object itself when it lives in this process, and
     * otherwise a proxy that forwards calls across the binder.
     */
    public static ICloudScanCallback asInterface(IBinder paramIBinder) {
        if (paramIBinder == null) {
            return null;
        }
        IInterface localIInterface = paramIBinder
                .queryLocalInterface("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
        if ((localIInterface != null) && ((localIInterface instanceof ICloudScanCallback)))
            return (ICloudScanCallback) localIInterface;
        return new CloudScanCallbackProxy(paramIBinder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2,
            int paramInt2) throws RemoteException {
        // Codes 1 to 4 and the order of values read in each case must match what the proxy writes
        // for the same method.
        switch (paramInt1) {
            default:
                return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
            // Answers a descriptor query by writing the interface name, with no interface check.
            case INTERFACE_TRANSACTION:
                paramParcel2
                        .writeString("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
                return true;
            case 1:
                // Rejects a parcel written for a different interface before any argument is read.
                paramParcel1
                        .enforceInterface("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
                // A leading int of zero means a null result; any other value means a
                // PackageScanInfo follows.
                onScanResult(
                        paramParcel1.readInt() != 0 ? (PackageScanInfo) PackageScanInfo.CREATOR
                                .createFromParcel(paramParcel1) : null);
                // The reply must start with the no-exception header, or the caller reads it as a
                // failure.
                paramParcel2.writeNoException();
                return true;
            case 2:
                paramParcel1
                        .enforceInterface("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
                onScanResults(paramParcel1.createTypedArrayList(PackageScanInfo.CREATOR));
                paramParcel2.writeNoException();
                return true;
            case 3:
                paramParcel1
                        .enforceInterface("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
                onScanComplete();
                paramParcel2.writeNoException();
                return true;
            case 4:
                paramParcel1
                        .enforceInterface("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
                onMessage(paramParcel1.readString());
                paramParcel2.writeNoException();
                return true;
        }
    }
}
