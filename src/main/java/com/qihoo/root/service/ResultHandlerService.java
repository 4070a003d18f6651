/*
 * Each start command runs on the main thread. It looks up the caller's package and label from its
 * uid, inserts the row through the provider, and then stops the service for that startId.
 */
package com.qihoo.root.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.root.provider.ProviderContract;
import com.qihoo.root.util.RootUtils;

/** Writes the su result that SuResultReceiver hands on (action 1) into the su log, then stops. */
public class ResultHandlerService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or any other action only stops the service.
		if (intent != null && intent.getIntExtra("action", 0) == 1) {
			int uid = intent.getIntExtra("caller_uid", -1);
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("package", RootUtils.getUidPackageNames(this, uid));
			values.put("name", RootUtils.getUidAppLabels(this, uid, false));
			values.put("des_uid", intent.getIntExtra("desired_uid", -1));
			values.put("des_cmd", intent.getStringExtra("desired_cmd"));
			values.put("allow", intent.getIntExtra("allow", 0));
			// The date is the time this service handles the intent.
			values.put("date", System.currentTimeMillis());
			getContentResolver().insert(ProviderContract.logsUri, values);
		}
		// stopSelf(startId) stops only if no newer start has arrived, so overlapping results are
		// each written.
		stopSelf(startId);
		// START_NOT_STICKY means a killed service is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
