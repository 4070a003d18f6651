/*
 * Robolectric tests for how a su request is answered, plus helpers that other test classes import.
 * A request arrives as a broadcast naming a socket, and stubs.SuDaemon listens on that socket and
 * reports the answer written to it. Based on stored decisions, rules rows and the scan engine, the
 * receiver either answers at once or starts the request dialog. The tests then drive that dialog's
 * buttons, remember box and countdown.
 */
package com.qihoo.root;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.content.ComponentName;
import com.qihoo360.mobilesafe.scanner.service.EngineService;
import java.time.Duration;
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


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuRequestTest {
    /**
     * UID and PKG identify the installed caller for every test here and for the classes that
     * import them statically.
     */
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

    /**
     * Builds a request from UID asking for uid 0 with a shell command. A null socket still puts
     * the extra, which requestWithoutSocketDoesNotCrash relies on.
     */
    static Intent request(String socket) {
        return new Intent("com.qihoo.root.intent.action.REQUEST").putExtra("caller_uid", UID)
                .putExtra("desired_uid", 0).putExtra("desired_cmd", "/system/bin/sh").putExtra("socket", socket);
    }

    /**
     * Polls up to 200 rounds, each idling the main looper and then sleeping 25 ms, so it waits
     * about 5 seconds at most. On timeout it returns silently, and the caller's assertions report
     * the failure.
     */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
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
        // A stored row with allow 1 for this uid, target uid 0 and package lets the receiver
        // answer ALLOW without starting any activity.
        app().getContentResolver().insert(AppsContract.appsUri, v);
        SuDaemon.listen("su_remembered");
        app().sendBroadcast(request("su_remembered"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ALLOW", SuDaemon.answer("su_remembered"));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** The dialog that the receiver starts for a request with no remembered answer. */
    static SuRequestActivity dialogFor(String socket) {
        // Turns off auto_download_data before sending. It then expects the receiver to start the
        // request dialog, and builds that activity from the captured intent so the extras reach
        // it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("auto_download_data", false).commit();
        SuDaemon.listen(socket);
        app().sendBroadcast(request(socket));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(SuRequestActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SuRequestActivity.class, started).setup().get();
    }

    static void noDiagnosis() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("auto_diagnosis", false).commit();
    }

    @Test
    public void unknownAppShowsDialogAndAllowIsRemembered() {
        installCaller();
        noDiagnosis();
        SuRequestActivity dialog = dialogFor("su_allow");
        assertEquals("Caller App", ((TextView) dialog.findViewById(R.id.group_left_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("Caller App"));
        // Right after setup the primary button ends in (14s), the countdown's first label.
        assertTrue(dialog.primaryButton.getText().toString().endsWith("(14s)"));
        ((CheckBox) dialog.findViewById(R.id.checkRemember)).setChecked(true);
        dialog.findViewById(R.id.btnOK2).performClick();
        assertEquals("ALLOW", SuDaemon.answer("su_allow"));
        Cursor c = app().getContentResolver().query(AppsContract.appsUri, new String[] { "allow", "package" },
                "uid=?", new String[] { String.valueOf(UID) }, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(PKG, c.getString(1));
        c.close();
    }

    @Test
    public void denyAndCountdownAnswerDeny() {
        installCaller();
        noDiagnosis();
        dialogFor("su_deny").findViewById(R.id.btnCancel1).performClick();
        assertEquals("DENY", SuDaemon.answer("su_deny"));
        // left alone, the countdown answers with the primary choice, deny here
        SuRequestActivity dialog = dialogFor("su_timeout");
        // Advancing looper time by 16 seconds runs the countdown past its end, so the activity
        // finishes and answers DENY.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(dialog.isFinishing());
        assertEquals("DENY", SuDaemon.answer("su_timeout"));
    }

    @Test
    public void requestWithoutSocketDoesNotCrash() {
        installCaller();
        noDiagnosis();
        // pkg_allow_type 3 is passed as it stands. With no socket to answer on, the activity has
        // to finish without throwing.
        Intent intent = request(null).setClass(app(), SuRequestActivity.class).putExtra("pkg_allow_type", 3);
        assertTrue(Robolectric.buildActivity(SuRequestActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void storedAnswerForAnotherPackageIsDroppedAndAsked() {
        installCaller();
        noDiagnosis();
        ContentValues v = new ContentValues();
        v.put("uid", UID);
        v.put("des_uid", 0);
        // The stored decision names another package under the same uid. The request is therefore
        // asked again, and the stale row is deleted, leaving the table empty.
        v.put("package", "com.other.app");
        v.put("allow", 1);
        app().getContentResolver().insert(AppsContract.appsUri, v);
        dialogFor("su_other");
        Cursor c = app().getContentResolver().query(AppsContract.appsUri, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    static String signatureMd5() {
        return RootUtils.md5Encoded(new Signature("abcdef").toByteArray());
    }

    /**
     * A rules row keys the package by the MD5 of its name and the signature by the MD5 of the
     * signature bytes. version is a regular expression matched against versionCode 7, and date is
     * the row's time in milliseconds.
     */
    static void rule(String version, int allow, long date) {
        ContentValues v = new ContentValues();
        v.put("package", RootUtils.md5Encoded(PKG.getBytes()));
        v.put("version", version);
        v.put("signature", signatureMd5());
        v.put("allow", allow);
        v.put("date", date);
        v.put("status", 0);
        app().getContentResolver().insert(PkgsContract.pkgsUri, v);
    }

    @Test
    public void rulesListRowDecidesThePolicy() {
        installCaller();
        assertEquals(-1000, RootUtils.resolvePolicy(app(), PKG).allow);
        // The pattern 8|9 does not match 7, so no rule applies yet.
        rule("8|9", 1, 0);
        assertEquals(-1000, RootUtils.resolvePolicy(app(), PKG).allow);
        // an "unknown" rule expires after a day and is removed
        rule("7", 4, System.currentTimeMillis() - 2 * 86400000L);
        // Version 7 matches, but the allow 4 row is two days old, so the result is still -1000.
        // The query at the end confirms that the row was deleted.
        assertEquals(-1000, RootUtils.resolvePolicy(app(), PKG).allow);
        rule("[0-9]+", 2, 0);
        // Passed as unknown,PKG, the name still resolves to the [0-9]+ rule, so allow is 2.
        assertEquals(2, RootUtils.resolvePolicy(app(), "unknown," + PKG).allow);
        Cursor c = app().getContentResolver().query(PkgsContract.pkgsUri, null, "allow=4", null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void appWithNoRuleIsCheckedAndScanned() throws Exception {
        installCaller();
        EngineService engine = new EngineService();
        // The engine stub puts the MD5 hex of the caller's signature in category 2. With no rules
        // row, the dialog first shows the version-check text and then runs the scan.
        engine.setCategory(RootUtils.md5Hex(new Signature("abcdef").toByteArray()), 2);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName("com.qihoo360.mobilesafe",
                "com.qihoo360.mobilesafe.scanner.service.EngineService"), engine);
        SuRequestActivity dialog = dialogFor("su_scan");
        assertEquals(app().getString(R.string.check_version_update),
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        Button close = (Button) dialog.findViewById(R.id.btnOK1);
        // The button turning into Close marks the end of the scan. By then the progress view is
        // gone and the stored policy is 1000.
        idleUntil(() -> "Close".contentEquals(close.getText()));
        assertEquals(View.GONE, dialog.findViewById(R.id.progressinfo).getVisibility());
        assertEquals(1000, RootUtils.resolvePolicy(app(), PKG).allow);
        close.performClick();
        assertEquals("DENY", SuDaemon.answer("su_scan"));
    }
}
