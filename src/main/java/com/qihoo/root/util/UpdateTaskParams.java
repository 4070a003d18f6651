/*
 * Bundle that CheckThread passes to DbUpdateHandler in a 1001 message.
 */
package com.qihoo.root.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;

final class UpdateTaskParams {
	Context context;
	Handler handler;
	File file;
	UpdateInfo info;
	CheckThread thread;
}
