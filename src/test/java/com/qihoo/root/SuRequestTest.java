package com.qihoo.root;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.root.provider.AppsContract;
import com.qihoo.root.provider.PkgsContract;
import com.qihoo.root.util.RootUtils;

import org.junit.Test;
import stubs.SuDaemon;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuRequestTest {
    static final int UID = 10123;
    static final String PKG = "com.example.caller";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the app that asks for root. */
    static void installCaller() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionCode = 7;
        info.signatures = new Signature[] { new Signature("abcdef") };
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.uid = UID;
        info.applicationInfo.nonLocalizedLabel = "Caller App";
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setPackagesForUid(UID, PKG);
    }

    static Intent request(String socket) {
        return new Intent("com.qihoo.root.intent.action.REQUEST").putExtra("caller_uid", UID)
                .putExtra("desired_uid", 0).putExtra("desired_cmd", "/system/bin/sh").putExtra("socket", socket);
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void rememberedAllowIsAnsweredWithoutDialog() throws Exception {
        installCaller();
        ContentValues v = new ContentValues();
        v.put("uid", UID);
        v.put("des_uid", 0);
        v.put("package", PKG);
        v.put("allow", 1);
        app().getContentResolver().insert(AppsContract.appsUri, v);
        SuDaemon.listen("su_remembered");
        app().sendBroadcast(request("su_remembered"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ALLOW", SuDaemon.answer("su_remembered"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
