/*
 * Robolectric tests for the su install, error, restore and first-run screens and for the
 * MessageDialog widget. Clicks that end the process are run through exits, which installs a
 * SecurityManager that refuses exit. Work on background threads is awaited with
 * SuRequestTest.idleUntil.
 */
package com.qihoo.root;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.qihoo.root.provider.PermissionsProvider;
import com.qihoo.root.util.RootUtils;
import com.qihoo.root.widget.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.qihoo.root.SuRequestTest.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuScreensTest {

    /**
     * Returns the class name of the next activity the given activity started. If none was started,
     * getNextStartedActivity returns null and this throws.
     */
    static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs a click that ends the process, and tells whether it tried to. */
    @SuppressWarnings("removal")
    static boolean exits(Runnable click) {
        // The previous manager is saved and restored in finally, so later tests run without the
        // refusing one. checkPermission allows everything else, so only checkExit throws. Any
        // SecurityException raised by the click counts as an exit.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(none);
        }
    }

    @Test
    public void installButtonRunsTheInstallAndTellsTheResult() throws Exception {
        SuCheckSuBinary activity = Robolectric.buildActivity(SuCheckSuBinary.class).setup().get();
        // The retry button starts the install and shows a wait dialog. The test waits for the
        // result toast, then expects the dialog closed and the task field cleared.
        activity.findViewById(R.id.su_first_experience_retry).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.ui_su_wait_for_install_su), dialog.messageView.getText().toString());
        SuRequestTest.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // no root shell can write /system here
        assertEquals(app().getString(R.string.ui_su_install_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertNull(activity.task);
    }

    @Test
    public void errorDialogButtons() {
        SuErrorHandlerActivity activity = Robolectric.buildActivity(SuErrorHandlerActivity.class).setup().get();
        // The dialog shown at setup reports a broken su. Its first button opens the install screen
        // and its second ends the process.
        MessageDialog broken = (MessageDialog) activity.dialog;
        assertEquals(app().getString(R.string.ui_title_warning),
                ((android.widget.TextView) broken.findViewById(R.id.title)).getText().toString());
        assertEquals(app().getString(R.string.ui_su_su_destoryed), broken.messageView.getText().toString());
        broken.firstButton.performClick();
        assertEquals(SuCheckSuBinary.class.getName(), started(activity));
        assertTrue(exits(() -> broken.secondButton.performClick()));

        activity = Robolectric.buildActivity(SuErrorHandlerActivity.class).setup().get();
        // In dialog 2 the first button opens the home screen. In dialog 3 the second button
        // finishes the activity.
        activity.showDialog(2);
        ((MessageDialog) activity.dialog).firstButton.performClick();
        assertEquals(QihooHomeActivity.class.getName(), started(activity));
        activity = Robolectric.buildActivity(SuErrorHandlerActivity.class).setup().get();
        activity.showDialog(3);
        ((MessageDialog) activity.dialog).secondButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageDialogKeepsGivenMessageAndCheck() {
        MessageDialog dialog = new MessageDialog(Robolectric.buildActivity(SuErrorHandlerActivity.class).setup().get(),
                "Title", "Body");
        assertEquals("Body", dialog.messageView.getText().toString());
        dialog.setCheckBoxVisibility(android.view.View.VISIBLE);
        // Checking and then unchecking the box has to leave it unchecked.
        dialog.setCheckBoxChecked(true);
        dialog.setCheckBoxChecked(false);
        assertFalse(dialog.isCheckBoxChecked());
    }

    @Test
    public void restoreExitResetsAppData() {
        // first_experience -1, one row in su.db, and restoreMode set by startRestoreActivity make
        // up the state the restore screen's exit must undo. The database file is deleted, the flag
        // is cleared and the default preferences are emptied.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("first_experience", -1).commit();
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("uid", 10123);
        assertNotNull(app().getContentResolver().insert(com.qihoo.root.provider.AppsContract.appsUri, row));
        File db = app().getDatabasePath("su.db");
        assertTrue(db.exists());
        RootUtils.startRestoreActivity(app());
        assertTrue(PermissionsProvider.restoreMode);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        SuRestoreApplicationActivity restore = Robolectric.buildActivity(SuRestoreApplicationActivity.class, intent)
                .setup().get();
        assertTrue(exits(() -> restore.findViewById(R.id.btnOK1).performClick()));
        assertFalse(db.exists());
        assertFalse(PermissionsProvider.restoreMode);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getAll().isEmpty());
    }

    @Test
    public void firstBootOpensFirstRunScreenOnce() {
        // The first boot broadcast opens the first-run screen, which stores first_experience -1. A
        // second boot broadcast then starts nothing.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        SuFirstExperience first = Robolectric.buildActivity(SuFirstExperience.class, intent).setup().get();
        assertEquals(app().getString(R.string.first_experience_complete_tip_notinstall),
                ((android.widget.TextView) first.findViewById(R.id.mobilesafe_first_experience_text)).getText().toString());
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app()).getInt("first_experience", 0));
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
