/*
 * Checks that a rules file in an unexpected format leaves stored rules unchanged. The test stores
 * one rules row, writes plain JSON to files/rules, and posts message 1001 with UpdateTaskParams to
 * UpdateChecker's handler. Its own handler collects the obj of each what 4 message. It then
 * expects obj 1, the file deleted and the stored row still present.
 */
package com.qihoo.root.util;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.root.SuRequestTest;
import com.qihoo.root.provider.PkgsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DbUpdateHandlerTest {

    @Test
    public void unreadableRulesFileLeavesRulesAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put("package", "kept");
        v.put("status", 0);
        app.getContentResolver().insert(PkgsContract.pkgsUri, v);
        File file = new File(app.getFilesDir(), "rules");
        FileOutputStream out = new FileOutputStream(file);
        out.write("[{\"package\":\"plain text, not encrypted\"}]".getBytes());
        out.close();

        List<Object> results = new ArrayList<Object>();
        // This handler runs on the main looper, so idleUntil's idling delivers its messages. Only
        // what 4 adds to results.
        Handler check = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) {
                    results.add(msg.obj);
                }
            }
        };
        UpdateTaskParams p = new UpdateTaskParams();
        p.context = app;
        p.file = file;
        p.info = new UpdateInfo();
        p.handler = check;
        p.thread = new CheckThread(UpdateChecker.getInstance(), app, check);
        UpdateChecker.handler.obtainMessage(1001, p).sendToTarget();
        SuRequestTest.idleUntil(() -> !results.isEmpty());

        assertEquals(1, results.get(0));
        assertFalse(file.exists());
        Cursor c = app.getContentResolver().query(PkgsContract.pkgsUri, null, "package='kept'", null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
