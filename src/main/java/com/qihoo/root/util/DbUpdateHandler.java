/*
 * Applies a downloaded package list to the content provider on the dbhandler looper thread. A 1001
 * message carries an UpdateTaskParams from CheckThread; the temp file is read whole, decrypted
 * with SuRequestCallback.decryptWithResourceKey, parsed as a JSON array and inserted row by row.
 * Rows move through a status column: new rows go in as 1, and only after every insert succeeds are
 * the old rows (0) set to -1, the new rows promoted to 0, and the -1 rows deleted, so a failure
 * leaves the previous list in place. It then resets app diagnoses, reports through the thread's
 * callbacks and records the applied version.
 */
package com.qihoo.root.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.qihoo.root.SuRequestCallback;
import com.qihoo.root.provider.AppsContract;
import com.qihoo.root.provider.PkgsContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class DbUpdateHandler extends Handler {

	DbUpdateHandler(Looper looper) {
		super(looper);
	}

	@Override
	final public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			UpdateTaskParams p = (UpdateTaskParams) msg.obj;
			if (p != null) {
				File file = p.file;
				Context c = p.context;
				UpdateInfo info = p.info;
				Handler handler = p.handler;
				CheckThread t = p.thread;
				// If any part is missing the message is dropped without calling finish; only the
				// temp file is removed.
				if (t != null && c != null && info != null && file != null) {
					try {
						FileInputStream is = new FileInputStream(file);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] b = new byte[8192];
						while (true) {
							int size = is.read(b);
							if (size <= 0)
								break;
							baos.write(b, 0, size);
						}
						is.close();
						b = baos.toByteArray();
						b = SuRequestCallback.decryptWithResourceKey(c, b);
						if (b == null) {
							t.finish(1);
							file.delete();
							return;
						}
						String s = new String(b);
						JSONArray array = new JSONArray(s);
						baos.close();
						int size = array.length();
						ContentValues v = new ContentValues();
						// Clears rows left by an earlier run that stopped midway, so old staged or
						// retired rows never mix with the new list.
						c.getContentResolver().delete(PkgsContract.pkgsUri,
								"status=-1 or status=1", null);
						for (int i = 0; i < size; i++) {
							JSONObject json = array.getJSONObject(i);
							v.clear();
							v.put("package",
									RootUtils.getJsonString(json, "package"));
							v.put("version",
									RootUtils.getJsonString(json, "version"));
							v.put("listVersion",
									RootUtils.getJsonString(json, "listVersion"));
							v.put("allow",
									RootUtils.getJsonString(json, "allow"));
							v.put("signature",
									RootUtils.getJsonString(json, "signature"));
							v.put("date", System.currentTimeMillis());
							v.put("status", 1);
							v.put("remindText",
									RootUtils.getJsonMd5(json, "remindText"));
							// Entries whose allow value came back null are stored with allow 4
							// instead.
							if (v.get("allow") == null) {
								v.put("allow", 4);
							}
							c.getContentResolver().insert(PkgsContract.pkgsUri,
									v);
						}
						file.delete();
					} catch (Exception e) {
						// Drops only the staged rows; the status 0 rows from the previous list
						// stay untouched.
						t.finish(1);
						file.delete();
						c.getContentResolver().delete(PkgsContract.pkgsUri,
								"status = 1", null);
						return;
					}
					t.postProgress(3);
					ContentValues v = new ContentValues();
					v.put("status", -1);
					c.getContentResolver().update(PkgsContract.pkgsUri, v,
							"status = 0", null);
					v.put("status", 0);
					c.getContentResolver().update(PkgsContract.pkgsUri, v,
							"status = 1", null);
					c.getContentResolver().delete(PkgsContract.pkgsUri,
							"status = -1", null);
					v.clear();
					v.put("diagnosis", 3);
					c.getContentResolver().update(AppsContract.appsUri, v, null,
							null);
					file.delete();
					if (info.hasUpdate) {
						t.postUrl(info.apkUrl);
						t.postText(null);
					}
					// current_version is saved after finish, so the next check compares against
					// this list's versionCode.
					t.finish(0);
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(c);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("current_version", info.versionCode);
					editor.commit();
				} else if (file != null) {
					file.delete();
				}
			}
			break;
		default:
			break;
		}
	}
}
