/*
 * Content Uri of the provider's apps table, which holds the stored per-app decisions.
 */
package com.qihoo.root.provider;

import android.net.Uri;

public final class AppsContract {
	public static final Uri appsUri = Uri.withAppendedPath(ProviderContract.CONTENT_URI, "apps");
}
