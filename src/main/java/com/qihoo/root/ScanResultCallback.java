package com.qihoo.root;

import com.qihoo360.mobilesafe.scanner.service.CloudScanCallbackStub;

/** A callback that the scan engine answers through its binder. */
abstract class ScanResultCallback extends CloudScanCallbackStub {
}
