/*
 * Receives DownloadTask progress and the saved path, null on failure.
 */
package com.qihoo.root.util;

public interface DownloadListener {
	public void onProgress(int progress);//-1 ~ 100

	public void onResult(String result);
}
