package com.qihoo.root.util;

import android.content.Context;

import com.qihoo.root.R;

final class ConfigReader {
	/** The update-info URL from the app's shipped configuration. */
	static String getUrl(Context context) {
		return context.getString(R.string.config_update_url);
	}
}
