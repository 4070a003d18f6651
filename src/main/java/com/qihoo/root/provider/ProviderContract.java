package com.qihoo.root.provider;

import android.net.Uri;

public final class ProviderContract {
	// deleting this Uri clears the stored decisions and the su log
	public static final Uri CONTENT_URI = Uri.parse("content://com.qihoo.root.provider");
	public static final Uri logsUri = Uri.withAppendedPath(CONTENT_URI, "logs");
}
