package com.qihoo360.mobilesafe.scanner.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.qihoo360.mobilesafe.scanner.engine.PackageScanInfo;

import java.util.List;

/** What the scan engine calls back with while it checks the packages it was given. */
public interface ICloudScanCallback extends IInterface {
    void onScanResult(PackageScanInfo info) throws RemoteException;

    void onScanResults(List<PackageScanInfo> infos) throws RemoteException;

    void onScanComplete() throws RemoteException;

    void onMessage(String message) throws RemoteException;
}
