package com.qihoo.root;

import android.content.Context;

import com.qihoo.root.util.RootUtils;
import com.qihoo360.mobilesafe.scanner.engine.PackageScanInfo;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SuRequestActivity's scan callback: stores the engine's verdict on the caller (1000 malware,
 * 1001 untrusted, 1002 trusted) and posts step 205, 0 with a verdict, 1 without.
 */
public final class SuRequestCallback extends ScanResultCallback {
    private final SuRequestActivity activity;
    private int verdict = 0;

    SuRequestCallback(SuRequestActivity activity) {
        this.activity = activity;
    }

    /** Decrypts the downloaded rules list with the key kept in the app's resources; null if it does not decrypt. */
    public static byte[] decryptWithResourceKey(Context context, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(context.getString(R.string.config_rules_key).getBytes("UTF-8"), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onScanResult(PackageScanInfo info) {
        if (info == null || !RootUtils.getUidPackageNames(activity, activity.callerUid).equals(info.packageName)) {
            return;
        }
        if (info.isMalware()) {
            verdict = 1000;
        } else if (info.isUntrusted()) {
            verdict = 1001;
        } else if (info.isTrusted()) {
            verdict = 1002;
        }
    }

    @Override
    public void onScanResults(List<PackageScanInfo> infos) {
        for (PackageScanInfo info : infos) {
            onScanResult(info);
        }
    }

    @Override
    public void onScanComplete() {
        if (verdict > 0) {
            activity.saveDecision(verdict);
        }
        activity.messageHandler.obtainMessage(205, verdict > 0 ? 0 : 1, 0).sendToTarget();
    }

    @Override
    public void onMessage(String message) {
    }
}
