/*
 * Robolectric test of the home screen's two tabs and its header button. It stores one remembered
 * decision through the apps provider. A result broadcast then makes the result service write one
 * log entry. The test builds the home activity and reads rows back through each list's adapter:
 * the first fragment lists decisions, the second the log, and the header tab opens settings.
 */
package com.qihoo.root;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.root.provider.AppsContract;
import com.qihoo.root.service.ResultHandlerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.qihoo.root.SuRequestTest.UID;
import static com.qihoo.root.SuRequestTest.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Gets the row view from the adapter with no recycled view and returns the text of the child
     * with the given id. A child that is not a TextView makes the cast throw.
     */
    static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowDecisionsAndLog() {
        SuRequestTest.installCaller();
        ContentValues v = new ContentValues();
        v.put("uid", UID);
        v.put("name", "Caller App");
        // The decision stored here has allow 0 and must show as Denied. The result broadcast below
        // carries allow 1 and shows as Allowed in the log, so the two tabs are shown to read from
        // different tables.
        v.put("allow", 0);
        app().getContentResolver().insert(AppsContract.appsUri, v);
        // the su binary reports a result: the service writes the log entry, then stops
        app().sendBroadcast(new Intent("com.qihoo.root.intent.action.RESULT").putExtra("caller_uid", UID)
                .putExtra("desired_uid", 0).putExtra("allow", 1));
        // Idling the main looper delivers the broadcast. The receiver only queues a service start
        // with action 1, which the test then runs by hand with the captured intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(1, started.getIntExtra("action", 0));
        Robolectric.buildService(ResultHandlerService.class, started).startCommand(0, 1);

        QihooHomeActivity home = Robolectric.buildActivity(QihooHomeActivity.class).setup().get();
        TextView title = (TextView) home.findViewById(R.id.main_header_title);
        assertEquals("Root Manager", title.getText().toString());
        ListView apps = (ListView) home.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(android.R.id.list);
        assertEquals("Caller App", text(apps, 0, R.id.group_left_text));
        assertEquals("Denied", text(apps, 0, R.id.text));

        home.findViewById(R.id.main_bottom_tab_mysubscription_root_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Su log", title.getText().toString());
        ListView log = (ListView) home.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(android.R.id.list);
        assertEquals(1, log.getAdapter().getCount());
        assertEquals("Caller App", text(log, 0, R.id.group_left_text));
        assertTrue(text(log, 0, R.id.text).startsWith("Allowed"));

        home.findViewById(R.id.main_header_tab).performClick();
        assertEquals(SuSettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
