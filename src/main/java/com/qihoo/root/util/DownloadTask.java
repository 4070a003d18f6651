/*
 * Downloads one URL to external storage as a reusable AsyncTask singleton and reports to
 * DownloadListener callbacks on the UI thread. getInstance hands out a fresh task once the
 * previous one has FINISHED, since an AsyncTask can execute only once. download() starts the task
 * if idle, or else replaces the listener set so the latest caller gets the running download's
 * result. downloadFile picks a target name, skips the transfer when an existing copy matches the
 * server length, streams the body while publishing percentages, and returns the file path or null.
 */
package com.qihoo.root.util;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadTask extends AsyncTask {
	private ArrayList listeners = new ArrayList();
	private boolean running = false;
	private volatile boolean cancelled = false;
	private Object lock = new Object();

	private static DownloadTask instance = null;

	public static DownloadTask getInstance() {
		synchronized (DownloadTask.class) {
			if (instance == null) {
				instance = new DownloadTask();
			}
			if (instance.getStatus() == AsyncTask.Status.FINISHED) {
				instance = new DownloadTask();
			}
		}
		return instance;
	}

	private String downloadFile(String... arg) {
		String url = arg[0];
		String result = null;
		long existSize = -1000;
		int current = 0;
		File existFile = null;
		File freeFile = null;
		boolean breakPoint = false;
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		File dirFile = Environment.getExternalStorageDirectory();
		File file = new File(dirFile, fileName);
		// Walk the numbered names; remember the last existing file and the next free name
		for (int j = 0; j < 1000; j++) {
			// Example: with app.apk and 0_app.apk present but 1_app.apk absent, existFile is
			// 0_app.apk and freeFile is 1_app.apk; with no app.apk, file stays app.apk and
			// breakPoint stays false.
			File newFile = new File(dirFile, j + "_" + fileName);
			if (!file.exists()) {
				break;
			} else if (!newFile.exists()) {
				breakPoint = true;
				existFile = file;
				freeFile = newFile;
				existSize = file.length();
				break;
			}
			file = newFile;
		}
		try {
			this.publishProgress(new Integer[] { -1 });
			URL mURL = new URL(url);
			URLConnection ulc = mURL.openConnection();
			ulc.setReadTimeout(15000);
			ulc.setConnectTimeout(15000);
			ulc.connect();

			int len = 0;
			len = ulc.getContentLength();
			if (breakPoint && existFile != null) {
				// A length match is taken as a complete earlier download and returned without
				// reading the body; otherwise the new copy goes to the free name.
				if (existSize == len) {
					return existFile.getAbsolutePath();
				}
				file = freeFile;
			}
			boolean hasLen = true;
			if (len < 0) {
				// An unknown length (-1) falls back to a divisor of 16,384,000 bytes, so the
				// percentage is an estimate and values past 100 are held at 99.
				len = 16 * 1024 * 1000;
				hasLen = false;
			}
			InputStream is = ulc.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] b = new byte[8 * 1024];
			int len2;
			// The cancelled flag is checked once per 8 KB read; a cancelled download's file is
			// deleted and null returned.
			while ((len2 = is.read(b)) > 0 && !cancelled) {
				current += len2;
				int value = 0;
				if (hasLen) {
					value = (int) (current * 100L / len);
				} else {
					value = (int) (current * 100L / len);
				}
				if (value > 100) {
					value = 99;
				}
				this.publishProgress(new Integer[] { value });
				fos.write(b, 0, len2);
			}
			fos.close();
			is.close();
			if (cancelled) {
				file.delete();
			} else {
				result = file.getAbsolutePath();
			}

		} catch (Exception e) {
			if (file != null) {
				file.delete();
			}
		}
		return result;
	}

	final public boolean download(DownloadListener l, String url) {
		boolean result = false;
		synchronized (lock) {
			if (running == false) {
				listeners.add(l);
				running = true;
				result = true;
				this.execute(new String[] { url });
			} else {
				listeners.clear();
				listeners.add(l);
				result = false;
			}
		}
		return result;
	}

	final public void cancelDownload() {
		synchronized (lock) {
			cancelled = true;
		}
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return downloadFile((String[]) arg0);
	}

	@Override
	protected void onPostExecute(Object a) {
		String result = (String) a;
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			DownloadListener l = (DownloadListener) i.next();
			if (l != null) {
				l.onResult(result);
			}
		}
		synchronized (lock) {
			running = false;
			listeners.clear();
		}
	}

	@Override
	protected void onProgressUpdate(Object... arg) {
		Integer[] a = (Integer[]) arg;
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			DownloadListener l = (DownloadListener) i.next();
			if (l != null) {
				l.onProgress(a[0]);
			}
		}
	}

}
