/*
 * Content Uri of the provider's pkgs table, built on the root Uri.
 */
package com.qihoo.root.provider;

import android.net.Uri;

public final class PkgsContract {
	public static final Uri pkgsUri = Uri.withAppendedPath(ProviderContract.CONTENT_URI, "pkgs");
}
