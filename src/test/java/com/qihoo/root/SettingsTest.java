/*
 * Robolectric tests for the settings screen and the update checker, run against a local stub
 * update server. Preferences are clicked by calling their click listener directly. Background work
 * is awaited with SuRequestTest.idleUntil, which polls the main looper. Covered cases: loading
 * rules and downloading an offered APK, the no-update and server-down replies, the update
 * notification, clearing data, the date format, and the su info and uninstall entries.
 */
package com.qihoo.root;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.qihoo.root.provider.AppsContract;
import com.qihoo.root.provider.ProviderContract;
import com.qihoo.root.util.RootUtils;
import com.qihoo.root.util.UpdateNotifier;
import com.qihoo.root.widget.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.UpdateServer;

import static com.qihoo.root.SuRequestTest.PKG;
import static com.qihoo.root.SuRequestTest.app;
import static com.qihoo.root.SuRequestTest.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Serves one rule for the test caller. Version 7 matches the installed versionCode, and the
     * signature is the MD5 of the installed signature, so resolvePolicy should return its allow
     * value 2. apkVersion 99 is treated below as a newer app and 1 as not newer.
     */
    static UpdateServer server(int apkVersion) throws Exception {
        String rules = "[{\"package\":\"" + PKG + "\",\"version\":\"7\",\"allow\":\"2\",\"signature\":\""
                + SuRequestTest.signatureMd5() + "\",\"remindText\":\"\"}]";
        return new UpdateServer(8180, rules, 5, apkVersion);
    }

    static SuSettingActivity settings() {
        return Robolectric.buildActivity(SuSettingActivity.class).setup().get();
    }

    static void click(SuSettingActivity activity, String key) {
        Preference pref = activity.findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
    }

    /**
     * Clicks update, checks that the progress dialog is showing, then waits until another dialog
     * replaces it and returns that dialog's message. If the wait runs out, the progress dialog is
     * still the latest one, and its own text comes back.
     */
    static String checkForUpdate(SuSettingActivity activity) throws Exception {
        click(activity, "pref_update");
        MessageDialog progress = activity.confirmDialog;
        assertTrue(progress.isShowing());
        idleUntil(() -> ShadowDialog.getLatestDialog() != progress);
        return ((MessageDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString();
    }

    @Test
    public void checkLoadsRulesAndDownloadsOfferedUpdate() throws Exception {
        SuRequestTest.installCaller();
        UpdateServer server = server(99);
        try {
            SuSettingActivity activity = settings();
            assertEquals(app().getString(R.string.settings_su_forbidsingle_prop_app, ""), checkForUpdate(activity));
            // After the check, the server's rule is in the rules store, so resolvePolicy finds it
            // for the caller.
            assertEquals(2, RootUtils.resolvePolicy(app(), PKG).allow);
            MessageDialog result = (MessageDialog) ShadowDialog.getLatestDialog();
            // The result dialog's first button starts the download. The test waits for the install
            // intent, then checks its APK type and that the file it points to exists.
            result.firstButton.performClick();
            idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(new java.io.File(install.getData().getPath()).exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void checkReportsNoUpdateAndFailure() throws Exception {
        UpdateServer server = server(1);
        try {
            assertEquals(app().getString(R.string.settings_su_forbidnamid_app), checkForUpdate(settings()));
        } finally {
            server.stop();
        }
        // The server was stopped above, so nothing answers on the port and this check must report
        // the failure message.
        assertEquals(app().getString(R.string.settings_su_force_close), checkForUpdate(settings()));
    }

    @Test
    public void newerAppIsNotified() throws Exception {
        UpdateServer server = server(99);
        try {
            UpdateNotifier.getInstance().startCheck(app());
            NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notifier works off the main thread, so the test polls until a notification is
            // posted. It then fires the content intent and expects the settings screen to open.
            idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals(app().getString(R.string.update_available), n.tickerText.toString());
            n.contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SuSettingActivity.class.getName(),
                    shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void clearDataEmptiesDecisionsAndLog() throws Exception {
        ContentValues v = new ContentValues();
        v.put("uid", 10123);
        // The same values, with only uid set, go into both the decisions table and the log. Clear
        // data must then leave both tables with no rows.
        app().getContentResolver().insert(AppsContract.appsUri, v);
        app().getContentResolver().insert(ProviderContract.logsUri, v);
        click(settings(), "pref_clear_data");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app().getString(R.string.ui_common_clear_data_success), ShadowToast.getTextOfLatestToast());
        for (android.net.Uri uri : new android.net.Uri[] { AppsContract.appsUri, ProviderContract.logsUri }) {
            Cursor c = app().getContentResolver().query(uri, null, null, null, null);
            assertEquals(0, c.getCount());
            c.close();
        }
    }

    @Test
    public void dateFormatIsChosenFromTheList() {
        SuSettingActivity activity = settings();
        assertEquals("default", activity.findPreference("pref_date_format").getSummary());
        click(activity, "pref_date_format");
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Picking item 1 sets the yyyy-MM-dd pattern. formatDate then renders time 0 as four
        // digits, two digits and two digits joined by dashes.
        shadowOf(list).performItemClick(1);
        assertEquals("yyyy-MM-dd", activity.findPreference("pref_date_format").getSummary());
        assertTrue(RootUtils.formatDate(app(), 0).matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void suBinaryAndUninstallAsk() {
        SuSettingActivity activity = settings();
        // no su, or one that differs from the bundled su: the install screen is offered
        click(activity, "pref_su_info");
        assertEquals(SuCheckSuBinary.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, "pref_uninstall");
        MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.pref_uninstall_confirm), confirm.messageView.getText().toString());
        // The second button cancels the uninstall: the dialog closes and the paused flag stays
        // false.
        confirm.secondButton.performClick();
        assertFalse(confirm.isShowing());
        assertFalse(SuSettingActivity.paused);
    }
}
