/*
 * The receiving side of the ICloudScanCallback binder interface. Subclasses implement the four
 * callbacks, and onTransact unpacks each incoming call by its code and invokes the matching one.
 * asInterface turns a binder obtained elsewhere into an ICloudScanCallback.
 */
package com.qihoo360.mobilesafe.scanner.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo360.mobilesafe.scanner.engine.PackageScanInfo;

public abstract class CloudScanCallbackStub extends Binder implements ICloudScanCallback {
    public CloudScanCallbackStub() {
        // Registering this object under the descriptor lets queryLocalInterface return it when the
        // binder is used within the same process.
        attachInterface(this, "com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
    }

    /**
     * A null binder gives null, and a binder from this process yields the local object itself. Any
     * other binder is wrapped in CloudScanCallbackProxy.
     */
    public static ICloudScanCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder
                .queryLocalInterface("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
        if ((localInterface != null) && ((localInterface instanceof ICloudScanCallback)))
            return (ICloudScanCallback) localInterface;
        return new CloudScanCallbackProxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply,
            int flags) throws RemoteException {
        switch (code) {
            default:
                // Codes not handled here go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            // Answers the standard descriptor query sent by Binder clients.
            case INTERFACE_TRANSACTION:
                reply
                        .writeString("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
                return true;
            case 1:
                // Each call checks the caller's interface descriptor before reading any argument.
                data
                        .enforceInterface("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
                // A leading int of zero means the sender passed null; any other value means a
                // PackageScanInfo follows.
                onScanResult(
                        data.readInt() != 0 ? (PackageScanInfo) PackageScanInfo.CREATOR
                                .createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case 2:
                data
                        .enforceInterface("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
                // The list is read back with the same creator, so each element is built by
                // PackageScanInfo's Parcel constructor.
                onScanResults(data.createTypedArrayList(PackageScanInfo.CREATOR));
                reply.writeNoException();
                return true;
            case 3:
                data
                        .enforceInterface("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
                onScanComplete();
                reply.writeNoException();
                return true;
            case 4:
                data
                        .enforceInterface("com.qihoo360.mobilesafe.scanner.service.ICloudScanCallback");
                onMessage(data.readString());
                reply.writeNoException();
                return true;
        }
    }
}
