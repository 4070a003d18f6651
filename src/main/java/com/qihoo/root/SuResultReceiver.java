/*
 * Forwards each su result broadcast to ResultHandlerService, copying all extras and adding the
 * integer extra action=1.
 */
package com.qihoo.root;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.root.service.ResultHandlerService;

public class SuResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent request = new Intent(context, ResultHandlerService.class);
        request.putExtras(intent);
        request.putExtra("action", 1);
        context.startService(request);
    }
}
