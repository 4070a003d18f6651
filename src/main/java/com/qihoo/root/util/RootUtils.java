/*
 * Static helpers for an app that manages su access: they look up per-package su policies from a
 * content provider, describe uids as names, labels and icons, locate and inspect the su binary on
 * PATH, format times and hash bytes, files and signatures. resolvePolicy splits a comma-separated
 * package list, gathers each package's version code and signatures, and passes them to findRule,
 * which queries rows keyed by an encoded MD5 of the package name and filters them by version regex
 * and by matchesSignatures. The static uidNames table, filled in the static block, lets the uid
 * helpers answer for fixed system uids without asking PackageManager. findSuBinary feeds both
 * findOutdatedSu, which compares the binary with the bundled su asset, and getSuBinaryInfo, which
 * formats its mode, fields and masked MD5. PermissionsProvider.restoreMode is a shared flag that
 * startRestoreActivity sets and resetAppData clears.
 */
package com.qihoo.root.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.qihoo.root.R;
import com.qihoo.root.SuRestoreApplicationActivity;
import com.qihoo.root.provider.PermissionsProvider;
import com.qihoo.root.provider.PkgsContract;
import com.qihoo360.mobilesafe.su.policy.SuPolicy;
import com.qihoo360.mobilesafe.support.NativeManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class RootUtils {

	/**
	 * Fixed table of Android system uids to names, filled in the static block and only read
	 * afterwards; a uid found here is answered from the table and never looked up in
	 * PackageManager.
	 */
	private static final HashMap uidNames = new HashMap();
	
	/**
	 * Builds "prefix<font color=...>text</font>suffix" and parses it, e.g. ("#ff0000", "Allow ",
	 * "su", ".") gives "Allow su." with only "su" colored; the arguments are inserted as given, so
	 * any markup in them is parsed too.
	 */
	public static Spanned colorHtml(String color, String prefix, String text, String suffix) {
		return Html.fromHtml(String.format("%1$s<font color=\"%2$s\">%3$s</font>%4$s", new Object[] {prefix, color, text, suffix}));
	}
	
	/**
	 * Returns the first non-expired rule whose version pattern and signature spec both match, or
	 * null when any input is blank or no row matches.
	 */
	private static SuPolicy findRule(Context context, String packageName, String version, Signature[] signatures) {
		if (isEmpty(packageName) || isEmpty(version) || signatures == null) {
			return null;
		}
		
		// Rows are keyed by Codec's encoding of the MD5 of the trimmed package name, not by the
		// plain name, so a rule's writer must store the same encoding.
		String[] selectionArgs = {md5Encoded(packageName.trim().getBytes())};
		
		Cursor cursor = context.getContentResolver().query(PkgsContract.pkgsUri, null, "package = ? and status = 0", selectionArgs, null);
		
		SuPolicy result = null;
		// The outer do/while(false) only gives a block to break out of, so the cursor is always
		// closed below whether the query was empty or a rule was found.
		do {
			if (cursor == null || !cursor.moveToFirst()) {
				break;
			}
			
			do {
				String versionPattern = cursor.getString(cursor.getColumnIndex("version"));
				String signatureSpec = cursor.getString(cursor.getColumnIndex("signature"));
				// A blank version pattern accepts any version; otherwise the regex must match the
				// whole version-code string, e.g. "1[0-9]" accepts "15" but not "150".
				boolean flag = isEmpty(versionPattern) || Pattern.matches(versionPattern, version);
				
				if (flag && matchesSignatures(signatures, signatureSpec)) {
					int allow = cursor.getInt(cursor.getColumnIndex("allow"));
					String remindText = cursor.getString(cursor.getColumnIndex("remindText"));
					SuPolicy rule = new SuPolicy();
					
					rule.allow = allow;
					rule.remindText = decodeString(remindText);
					
					// Rules with allow == 4 expire after one day and are removed.
					if (rule.allow == 4) {
						long date = cursor.getLong(cursor.getColumnIndex("date"));
						// A row whose date is older than 86400000 ms is deleted and skipped;
						// continue in this do/while jumps to moveToNext, so the search goes on
						// with the next row.
						if (System.currentTimeMillis() > date + 86400000) {
							String _id = cursor.getString(cursor.getColumnIndex("_id"));
							context.getContentResolver().delete(PkgsContract.pkgsUri, "_id=?", new String[] {_id});
							continue;
						}
					}
					
					result = rule;
					// Stops at the first accepted row, so row order decides between several
					// matching rules.
					break;
				}
			} while (cursor.moveToNext());
		} while(false);
			
		if (cursor != null) {
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * For a uid in the table this returns its table name; otherwise it returns the first package
	 * sharing the uid, or "unknown" when PackageManager reports none.
	 */
	public static String getUidPackageName(Context context, int uid) {
		String name = null;
		if (uidNames.containsKey(uid)) {
			name = (String) uidNames.get(uid); 
		} else {
			String[] packages = context.getPackageManager().getPackagesForUid(uid);
			name = "unknown";
			
			if (packages != null) {
				if (packages.length == 1) {
					name = packages[0];
				} else if (packages.length > 1) {
					name = packages[0];
				}
			}
		}
		
		return name;
	}
	
	/**
	 * Returns the app label only for a uid owned by one package; several packages give their names
	 * joined by ", ", and an unknown uid or a missing package gives null.
	 */
	public static String getUidAppLabel(Context context, int uid, boolean flag) {
		
		String label = null; 
		
		if (uidNames.containsKey(uid)) {
			label = (String) uidNames.get(uid);
		} else {
			PackageManager pm = context.getPackageManager();
			String[] packagesForUid = pm.getPackagesForUid(uid);
			
			if (packagesForUid != null) {
				try {
					if (packagesForUid.length == 1) {
						ApplicationInfo appInfo = pm.getApplicationInfo(packagesForUid[0], 0);
						label = pm.getApplicationLabel(appInfo).toString();
					} else if (packagesForUid.length > 1) {
						label = "";
						
						for (int i = 0; i < packagesForUid.length; i++) {
							label = label + packagesForUid[i];
							if (i < packagesForUid.length - 1) {
								label = label + ", ";
							}
						}
					}
				} catch (NameNotFoundException e) {
				}
			}
		}
		
		return label;
	}
	
	/**
	 * Uses the "pref_date_format" preference as a DateFormat pattern, or the locale's date format
	 * when it is "default" or unset.
	 */
	public static String formatDate(Context context, long timestamp) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String dateformatVal = prefs.getString("pref_date_format", "default");
	
		if (dateformatVal.equals("default")) {
			return DateFormat.getDateFormat(context).format(Long.valueOf(timestamp));
		}
		
		return (String) DateFormat.format(dateformatVal, timestamp);
	}
	
	/**
	 * The version code is returned as a string so findRule can match it against a regex; a package
	 * that isn't installed gives null.
	 */
	public static String getVersionCode(Context context, String packageName) {
		String str = null;
		try {
			PackageInfo pminfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (pminfo != null) {
				str = String.valueOf(pminfo.versionCode);
			}
		} catch (NameNotFoundException e) {
		}
	
		return str;
	}
	
	/**
	 * Returns null for a null signature, otherwise the same encoded MD5 that matchesSignatures
	 * compares against signature specs.
	 */
	public static String getSignatureMd5(Signature signature) {
		String str = null;
		if (signature != null)
			str = md5Encoded(signature.toByteArray());
	
		return str;
	}
	
	/**
	 * Hashes the file with computeFileMd5 and encodes the digest with Codec.
	 */
	public static String getFileMd5(String path) {
		
		return Codec.encode(computeFileMd5(path));
	}
	
	/**
	 * Adds a separator only when needed: ("/data", "x") and ("/data/", "x") both give "/data/x".
	 */
	public static String appendPath(String path, String child) {
		StringBuffer buffer = new StringBuffer(path);
		
		if (!path.endsWith("/")) {
			buffer.append('/');
		}
		
		buffer.append(child);
		return buffer.toString();
	}
	
	/**
	 * Returns the trimmed value, or null when the key is missing (JSONException) or the value is
	 * blank.
	 */
	public static String getJsonString(JSONObject json, String key) {
		String s = null;
		
		try {
			String v = json.getString(key);
			if (isEmpty(v)) {
				return null;
			} else {
				s = v.trim();
				return s;
			}
			
		} catch (JSONException e) {
		}
		
		return s;
	}
	
	/**
	 * Returns Codec's encoding of the MD5 digest, or null when the MD5 algorithm is unavailable.
	 */
	public static String md5Encoded(byte[] content) {
		String str;
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(content);
			str = Codec.encode(digest.digest());
			
		} catch (NoSuchAlgorithmException e) {
			str = null;
		}
		
		return str;
	}
	
	/**
	 * Does nothing for a null activity; otherwise opens the settings activity by explicit
	 * component in a new task, reusing it if it is already on top.
	 */
	public static void openSuSettings(Activity activity) {
	
		if (activity != null) {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.qihoo.root", "com.qihoo.root.SuSettingActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Any exception, such as no activity being able to view the URI, is swallowed, so the call may
	 * silently do nothing.
	 */
	public static void openUrl(Activity activity, String url) {
	
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        activity.startActivity(intent);
		} catch (Exception e) {

		}
	}
	
	public static void startRestoreActivity(Context context) {
		// Set before the activity starts so PermissionsProvider sees restore mode from the first
		// query; resetAppData clears it again.
		PermissionsProvider.restoreMode = true;
		Intent intent = new Intent(context, SuRestoreApplicationActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * Copies in 4096-byte chunks until read returns 0 or -1 and flushes at the end; neither stream
	 * is closed here.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		
		while (true) {
			int len = in.read(buffer);
			if (len <= 0) {
				break;
			}
			
			out.write(buffer, 0, len);
		}
		
		out.flush();
	}
	
	/**
	 * True from API level 9 on.
	 */
	public static boolean hasSdkAbove8() {
		return Build.VERSION.SDK_INT > 8;
	}
	
	/**
	 * True for uid 0 and uid 2000, whose table names are "root" and "shell", and for this app's
	 * own uid.
	 */
	public static boolean isSystemUid(int uid) {
	
		if ("root".equals(uidNames.get(uid)) ||
			"shell".equals(uidNames.get(uid)) ||
			uid == android.os.Process.myUid()) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns false instead of throwing when the lookup fails, so callers can test an explicit
	 * intent, such as createExamIntent's, before starting it.
	 */
	public static boolean isIntentResolvable(Context context, Intent intent) {
		boolean r = false;
		try {
			ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
			if (resolveInfo != null) {
				r = true;
			}
			
		} catch (Exception e) {
		}
	
		return r;
	}
	
	/**
	 * True when the directory already exists or mkdirs creates it; false when a non-directory file
	 * already occupies the path.
	 */
	public static boolean ensureDirectory(File file) {
		if (!file.isDirectory()) {
			if (!file.exists())
				return file.mkdirs();
			
			return false;
		}
	
		return true;
	}
	
	/**
	 * Compares the streams chunk by chunk; each pair of reads must return the same count and the
	 * same bytes, and at the end the second stream must report nothing left.
	 */
	private static boolean streamsEqual(InputStream first, InputStream second)
	throws IOException {
		byte[] firstBuffer = new byte[1024];
		byte[] secondBuffer = new byte[1024];
	
		while (true) {
			int i = first.read(firstBuffer);
			if (i <= 0)
				break;
			int j = second.read(secondBuffer);
			if (i != j)
				return false;
	
			for (int k = 0; k < i; k++) {
				if (firstBuffer[k] != secondBuffer[k])
					return false;
			}
		}
		if (second.available() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Treats null and any object whose text is blank after trimming as empty; "  " is empty, but
	 * the number 0 is not, since its text is "0".
	 */
	public static boolean isEmpty(Object obj) {
		return (obj == null) || ("".equals(obj.toString().trim()));
	}
	
	// An empty spec accepts any signatures; a spec starting with "!" never matches.
	private static boolean matchesSignatures(Signature[] signatures, String signatureSpec) {
		// A spec beginning with "!" sets the return value to false before the search, so a
		// matching hash returns false too.
		boolean result = true;
		if (!isEmpty(signatureSpec)) {
			signatureSpec = signatureSpec.trim();
			int count = signatures.length;
			String spec = signatureSpec.trim();
			if (spec.indexOf("!") == 0) {
				result = false;
			}
			
			for (int j = 0; j < count; j++) {
				String hash = md5Encoded(signatures[j].toByteArray());
				// A substring test, so one spec may list several encoded hashes; a signature whose
				// hash is null is skipped.
				if (hash != null && spec.indexOf(hash) >= 0) {
					return result;
				}
			}
			// No signature's hash occurs in the spec, so the result is false for both plain and
			// "!" specs.
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Like getUidPackageName, but several packages are all returned joined by "," with no space,
	 * e.g. "a,b", which resolvePolicy can split again.
	 */
	public static String getUidPackageNames(Context context, int uid) {
		if (uidNames.containsKey(uid)) {
			return (String)uidNames.get(uid);
		}
	
		String names = null;
		String[] packages = context.getPackageManager().getPackagesForUid(uid);
		names = "unknown";
		if (packages != null) {
			if (packages.length != 1) {
				if (packages.length > 1) {
					names = "";
					for (int i = 0; i < packages.length; i++) {
						names = names + packages[i];
						if (i < packages.length - 1) {
							names = names + ",";
						}
					}
				}
			} else {
				names = packages[0];
			}
		}
	
		return names;
	}
	
	/**
	 * Like getUidAppLabel, but an unknown uid gives "Unknown" instead of null, and so does a
	 * single package that PackageManager cannot find.
	 */
	public static String getUidAppLabels(Context context, int uid, boolean flag) {
		String labels;
		if (uidNames.containsKey(uid)) {
			labels = (String)uidNames.get(uid);
		} else {
			PackageManager pm = context.getPackageManager();
			labels = "Unknown";
			String[] packages = pm.getPackagesForUid(uid);
			if (packages != null) {
				try {
					if (packages.length == 1) {
						ApplicationInfo appInfo = pm.getApplicationInfo(packages[0], 0);
						labels = pm.getApplicationLabel(appInfo).toString();
					} else if (packages.length > 1) {
						labels = "";
						for (int i = 0; i < packages.length; i++) {
							labels = labels + packages[i];
							if (i < packages.length - 1) {
								labels = labels + ", ";
							}
						}
					}
				} catch (NameNotFoundException e) {
				}
			}
		}
	
		return labels;
	}
	
	/**
	 * Builds the pattern from two preferences: 24-hour without seconds gives "kk:mm", 12-hour with
	 * seconds gives "hh:mm:ssaa".
	 */
	public static String formatTime(Context context, long time) {
		String hourPattern;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean use24Hour = prefs.getBoolean("pref_24_hour_format", true);
		boolean showSeconds = prefs.getBoolean("pref_show_seconds", false);
		String amPmPattern;
		if (use24Hour) {
			hourPattern = "kk";
			amPmPattern = "";
		} else {
			hourPattern = "hh";
			amPmPattern = "aa";
		}
		
		String secondsPattern;
		if (showSeconds) {
			secondsPattern = ":ss";
		} else {
			secondsPattern = "";
		}
		
		String pattern = String.format("%s:%s%s%s", hourPattern, "mm", secondsPattern, amPmPattern);
		return (String)DateFormat.format(pattern, time);
	}
	
	/**
	 * Returns null for a package that isn't installed; a package with no version name gives the
	 * text "null", since String.valueOf turns null into that word.
	 */
	public static String getVersionName(Context context, String packageName) {
		String str = null;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			
			if (packageInfo != null) {
				str = String.valueOf(packageInfo.versionName);
			}
		} catch (NameNotFoundException e) {
		}
	
		return str;
	}
	
	/**
	 * Blank objects map to null; any other object is cast to String, so a non-blank object of
	 * another type throws ClassCastException.
	 */
	public static String toStringOrNull(Object obj) {
		return isEmpty(obj)?null:(String)obj;
	}
	
	// Returns the device of the first /proc/mounts line containing the given text.
	public static String getMountDevice(String pattern) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			// The pattern may match anywhere in the line, device or mount point alike; e.g.
			// "/system" picks "/dev/block/sda1 /system ext4 ro 0 0".
			do {
				line = reader.readLine();
				if (line == null) {
					return null;
				}
			} while (!line.contains(pattern));
			
			// Returns the first space-separated field starting with "/dev", or null when the
			// matching line has none, such as a tmpfs mount.
			for (String field : line.split(" +")) {
				if (field.startsWith("/dev")) {
					return field;
				}
			}
			return null;
		} catch (Exception e) {
			Log.e("Util", "read mountpoint err", e);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}
	
	
	/**
	 * Despite the name, no digest is computed: the trimmed value's bytes are only encoded with
	 * Codec, and a missing or blank value gives null.
	 */
	public static String getJsonMd5(JSONObject jsonObj, String key) {
		String str = getJsonString(jsonObj, key);
		
		return str != null?Codec.encode(str.getBytes()):null;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 digest, or null when MD5 is unavailable.
	 */
	public static String md5Hex(byte[] content) {
	    String s  = null;
	    
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(content);
			s = bytesToHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
		}
		
	    return s;
	}
	
	public static void doNothing() {
	}
	
	public static void resetAppData(Context context) {
		context.getPackageManager();
		// The journal file is deleted with the database so no leftover journal is applied to a new
		// empty database.
		deleteFile(context.getDatabasePath("su.db").getAbsolutePath());
		deleteFile(context.getDatabasePath("su.db-journal").getAbsolutePath());
		
		// commit writes the cleared preferences at once, before the package is restarted below.
		Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.clear();
		editor.commit();
		PermissionsProvider.restoreMode = false;
		((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE))
		.restartPackage("com.qihoo.root");
	}
	
	/**
	 * Targets another package's activity by explicit component; it is not checked for presence
	 * here.
	 */
	public static Intent createExamIntent() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setComponent(new ComponentName("com.qihoo360.mobilesafe",
		"com.qihoo360.mobilesafe.ui.exam.ExamMain"));
		return intent;
	}
	
	/**
	 * Uses the icon of the first package sharing the uid; null when no package is reported or it
	 * cannot be found.
	 */
	public static Drawable getUidIcon(Context context, int uid) {
		Drawable icon = null;
		PackageManager pm = context.getPackageManager();
		
		String[] packagesForUid = pm.getPackagesForUid(uid);
		if (packagesForUid != null) {
			try {
				icon = pm.getApplicationIcon(pm.getApplicationInfo(packagesForUid[0], 0));
			} catch (NameNotFoundException e) {
			}
		}
		
		return icon;
	}
	
	/**
	 * Returns the su found on PATH only when its bytes differ from the bundled "su" asset; null
	 * when none is found or they are identical.
	 */
	public static File findOutdatedSu(Context context) {
		File outdatedSu = findSuBinary();
	
		if (outdatedSu != null) {
			AssetManager assetManager = context.getAssets();
			try {
				InputStream suInput = assetManager.open("su");
				InputStream foundInput = new FileInputStream(outdatedSu);
				boolean isSame  = RootUtils.streamsEqual(suInput, foundInput);
				suInput.close();
				foundInput.close();
				// On an IOException, such as a missing asset, isSame is never set, so the found
				// binary is still returned as outdated.
				if (isSame)
					outdatedSu = null;
			} catch (IOException e) {
			}
		}
		
		return outdatedSu;
	}
	
	/**
	 * Chooses a unit by elapsed time, e.g. 150000 ms ago gives minutes_ago with 2; future times
	 * and times a week or more ago show the full date and time.
	 */
	public static String getRelativeTime(Context context, long timestamp) {
		long diff = System.currentTimeMillis() - timestamp;
		
		String relativeTime = null;
		if (diff <= 0L) {
			relativeTime = context.getString(R.string.date_time, 
					new Object[] {formatDate(context, timestamp), formatTime(context, timestamp)});
		}else if (diff < 60000L) {
			relativeTime = context.getString(R.string.seconds_ago, 
					new Object[] {Long.valueOf(diff / 1000L)});
		}else if (diff < 3600000L) {
			relativeTime = context.getString(R.string.minutes_ago, 
					new Object[] {Long.valueOf(diff / 60000L)});
		}else if (diff < 86400000L) {
			relativeTime = context.getString(R.string.hours_ago, 
					new Object[] {Long.valueOf(diff / 3600000L)});
		}else if (diff < 604800000L) {
			relativeTime = context.getString(R.string.days_ago, 
					new Object[] {Long.valueOf(diff / 86400000L)});
		}else {
			relativeTime = context.getString(R.string.date_time, 
					new Object[] {formatDate(context, timestamp), formatTime(context, timestamp)});
		}
		
		
		
		return relativeTime;
	}
	
	/**
	 * Returns null for blank input or when Codec.decode throws ConfigException; decoded bytes
	 * become a String in the platform default charset.
	 */
	private static String decodeString(Object obj) {
		
		String r = null;
		String str = toStringOrNull(obj);
		
		if (str != null)
			try {
				r = new String(Codec.decode(str));
			} catch (ConfigException e) {
			}
			
		return r;
	}
	
	private static String bytesToHex(byte[] data) {
		
		if (data == null) {
    		return null;
    	}
		
		StringBuilder sb = new StringBuilder(data.length * 2);
	    for (int i = 0; i < data.length; i++) {
	      // The & 0xF masks drop the sign extension of negative bytes: byte 0xA7 (-89) gives 'a'
	      // from the high nibble and '7' from the low one.
	      sb.append("0123456789abcdef".charAt(data[i] >> 4 & 0xF));
	      sb.append("0123456789abcdef".charAt(data[i] & 0xF));
	    }
	    
		return sb.toString();
	}
	
	/**
	 * Returns the raw 16-byte MD5 digest, or null for a null path, a missing file or any read
	 * error.
	 */
	private static byte[] computeFileMd5(String filePath) {
		byte[] ret = null;
		if (filePath == null) {
			return ret;
		}
		
		File f = new File(filePath);
		if (!f.exists()) {
			return ret;
		}
		
		FileInputStream in = null;
		byte[] b = new byte[8192];
	    int len;
	    try {
	    	MessageDigest md = MessageDigest.getInstance("MD5");
	        in = new FileInputStream(f);
	        // read returns 0 only for an empty buffer, so the loop ends at end of file (-1), and
	        // the whole file is hashed.
	        while ((len = in.read(b)) >= 0) {
	            md.update(b, 0, len);
	        }
	        ret = md.digest();
	        
	    } catch (Exception e) {
	    }finally {
	    	if (in != null) {
		        try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns null when the package is not installed.
	 */
	public static Signature[] getPackageSignatures(Context context, String packageName) {

		PackageInfo pi = null;
		
		try {
			pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (NameNotFoundException e) {
		}
		
		return pi != null?pi.signatures:null;
	}
	
	/**
	 * Returns the local file name only for a download that has succeeded. Returns null otherwise or
	 * on any exception.
	 */
	public static String getDownloadLocalPath(Context context, long downloadId)
	{
		try
		{
			// The download manager API is reached by reflection, so a missing class or method
			// throws and the catch below returns null.
			Class managerClass = Class.forName("android.app.DownloadManager");
			Class queryClass = Class.forName("android.app.DownloadManager$Query");
			Object downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE);
			Method queryMethod = managerClass.getDeclaredMethod("query", new Class[] {queryClass});
			Method filterMethod = null;
			Method[] queryMethods = queryClass.getDeclaredMethods();
			// setFilterById is found by name because its parameter is a long varargs array, passed
			// below as a one-element long[].
			for (int k = 0; k < queryMethods.length; k++)
			{
				if (queryMethods[k].getName().equals("setFilterById"))
				{
					filterMethod = queryMethods[k];
					break;
				}
			}
			Object query = queryClass.getConstructor(new Class[0]).newInstance(new Object[0]);
			filterMethod.invoke(query, new Object[] { new long[] { downloadId } });
			if ((managerClass == null) || (queryClass == null) || (downloadManager == null) || (queryMethod == null) || (filterMethod == null) || (query == null))
				return null;
			Cursor cursor = (Cursor)queryMethod.invoke(downloadManager, new Object[] { query });
			if (cursor.moveToFirst())
			{
				// Only the first row is read, since the filter holds just one download id.
				int statusIndex = cursor.getColumnIndex("status");
				int fileNameIndex = cursor.getColumnIndex("local_filename");
				if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(statusIndex)){
					String str = cursor.getString(fileNameIndex);
					cursor.close();
					return str;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Gives -1000 when no listed package has a matching rule.
	 */
	public static int getPolicyAction(Context context, String packageName) {
		return resolvePolicy(context, packageName).allow;
	}
	
	/**
	 * Formats as "mode  field1  field2  path(masked md5)", e.g. mode 33261 gives "755" and the MD5
	 * shows as its first four and last four hex digits around '*'.
	 */
	public static String getSuBinaryInfo() {
		File binary = findSuBinary();
		if (binary == null) {
			return null;
		}
		
		String suInfo = "";
		try {
			// Any Throwable from the native call leaves suInfo empty, which has no ':' and so
			// yields null below.
			suInfo = NativeManager.getugname(binary.getAbsolutePath());
		} catch (Throwable th) {
		}
		
		String[] fields = null;
		if (suInfo.contains(":")) {
			fields = suInfo.split(":");
		}else {
			return null;
		}
		
		if ((fields == null) || (fields.length < 3)) {
			return null;
		}
		
		// Clear the 0100000 bit so only the lower mode bits are printed in octal.
		int mode = Integer.parseInt(fields[0]);
		if (mode >= 32768) {
			mode -= 32768;
		}
		
		String md5 = bytesToHex(computeFileMd5(binary.getAbsolutePath()));
		StringBuilder maskedMd5 = new StringBuilder();
		// When the file cannot be hashed the parentheses stay empty.
		if (md5 != null) { 
			char[] hexChars = md5.toCharArray();
			for (int i = 0; i < 4; i++) {
				maskedMd5.append(hexChars[i]);
			}
			maskedMd5.append('*');
			int length = hexChars.length;
			for (int n = length - 4; n < length; n++) {
				maskedMd5.append(hexChars[n]);
			}
		}

		return 
				Integer.toOctalString(mode) + "  " 
				+ fields[1] + "  " 
				+ fields[2] + "  "
				+ binary.getAbsolutePath() + "("
				+ maskedMd5.toString() + ")";
	}
	
	/**
	 * A missing file is left alone; the result of delete is ignored.
	 */
	private static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Packages are tried in list order and the first one with a rule decides; -1000 with a null
	 * remindText marks "no rule found".
	 */
	public static SuPolicy resolvePolicy(Context context, String packageNames)
	{
		StringTokenizer tokenizer = new StringTokenizer(packageNames, ",");
		SuPolicy policy = new SuPolicy();
		policy.allow = -1000;
		policy.remindText = null;
		while (tokenizer.hasMoreTokens())
		{
			Object token = tokenizer.nextElement();
			if (token == null) {
				continue;
			}
			// Tokens are trimmed, so lists joined with ", " or "," both work.
			String packageName = token.toString().trim();
			String version = getVersionCode(context, packageName);
			Signature[] signatures = getPackageSignatures(context, packageName);
			
			SuPolicy rule = findRule(context, packageName, version, signatures);
			if (rule != null)
			{
				policy.allow = rule.allow;
				policy.remindText = rule.remindText;
				break;
			}
		}
	
		return policy;
	}
	
	// Returns the first executable "su" found on PATH.
	public static File findSuBinary() {
		 String pathEnv = System.getenv("PATH");
		 
		 if (pathEnv == null) {
			 // Used only when PATH is not set in the environment.
			 pathEnv = "/sbin:/vendor/bin:/system/sbin:/system/bin:/system/xbin";
		 }
		 
		 for(String[] arr = pathEnv.split(":"); arr.length != 0; 
				   	arr = pathEnv.split(":")) {
			   
		      for (String path : arr) {
		       // Relative entries "." and ".." are skipped, so only the listed directories are
		       // searched.
		       if (path == null || ".".equals(path) || "..".equals(path)) {
		        continue;
		       }
		
		       if (!path.endsWith("/")) {
		        path = new StringBuilder().append(path).append("/").toString();
		       }
		       path = new StringBuilder().append(path).append("su").toString();
		       
		       File suFile = new File(path);
		       boolean isExecFlag = false;
		       try {
		    	   // The native access check must return 0 for the file to count; a Throwable from
		    	   // it counts as failure.
		    	   isExecFlag = (NativeManager.access(suFile.getAbsolutePath(), 1) == 0);
		       }catch (Throwable t) {
		       }
		       
		       if ((suFile != null) && (suFile.exists()) && (isExecFlag)) {
		        return suFile;
		       } 
		      }
		       
		      break;
		 } 
		 
		 return null;	
	}
	
	
	/**
	 * Returns the first NUL-terminated argument of this process, usually its name, cut at 32
	 * bytes, or null when nothing could be read.
	 */
	public static String getProcessCmdline() {
		
		String cmdline = null;
		byte[] buffer = new byte[32];
		FileInputStream fis = null;
		int i = 0;
		
		try {
			fis = new FileInputStream("/proc/self/cmdline");
			int j;
			// Stops at the first 0 byte, which separates arguments in /proc/self/cmdline, and at
			// end of file (-1).
			while ((j = fis.read()) > 0) {
				if (i >= buffer.length) {
					break;
				}
				
				buffer[i] = (byte)j;
				i++;
			}
			
			if (i > 0) {
				cmdline = new String(buffer, 0, i, "UTF-8");
			}
			
		} catch (Exception e) {
			Log.e("Util", "", e);
		}finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		
		return cmdline;
	}
	
	/**
	 * True when any listed package's signature hash occurs in the fixed spec passed to
	 * matchesSignatures below.
	 */
	public static boolean isSignedByTrusted(Context context, String packageNames)
	{
		if (!TextUtils.isEmpty(packageNames))
		{
			StringTokenizer tokenizer = new StringTokenizer(packageNames, ",");
			while (tokenizer.hasMoreTokens())
			{
				String packageName = tokenizer.nextToken();
				if (packageName != null)
				{
					Signature[] signatures = getPackageSignatures(context, packageName.trim());
					// A package whose signatures can't be read ends the whole search with false,
					// even if later packages would match.
					if (signatures == null)
						break;
					if (matchesSignatures(signatures, "3G29bkloKleouCiJBDuTqA=="))
						return true;
				}
			}
		}
		return false;
	}
	
	static
	{
		uidNames.put(Integer.valueOf(0), "root");
		uidNames.put(Integer.valueOf(1000), "system");
		uidNames.put(Integer.valueOf(1001), "radio");
		uidNames.put(Integer.valueOf(1002), "bluetooth");
		uidNames.put(Integer.valueOf(1003), "graphics");
		uidNames.put(Integer.valueOf(1004), "input");
		uidNames.put(Integer.valueOf(1005), "audio");
		uidNames.put(Integer.valueOf(1006), "camera");
		uidNames.put(Integer.valueOf(1007), "log");
		uidNames.put(Integer.valueOf(1008), "compass");
		uidNames.put(Integer.valueOf(1009), "mount");
		uidNames.put(Integer.valueOf(1010), "wifi");
		uidNames.put(Integer.valueOf(1011), "adb");
		uidNames.put(Integer.valueOf(1012), "install");
		uidNames.put(Integer.valueOf(1013), "media");
		uidNames.put(Integer.valueOf(1014), "dhcp");
		uidNames.put(Integer.valueOf(1015), "sdcard_rw");
		uidNames.put(Integer.valueOf(1016), "vpn");
		uidNames.put(Integer.valueOf(1017), "keystore");
		uidNames.put(Integer.valueOf(1018), "usb");
		uidNames.put(Integer.valueOf(1021), "gps");
		uidNames.put(Integer.valueOf(1025), "nfc");
		uidNames.put(Integer.valueOf(2000), "shell");
		uidNames.put(Integer.valueOf(2001), "cache");
		uidNames.put(Integer.valueOf(2002), "diag");
		uidNames.put(Integer.valueOf(3001), "net_bt_admin");
		uidNames.put(Integer.valueOf(3002), "net_bt");
		uidNames.put(Integer.valueOf(3003), "inet");
		uidNames.put(Integer.valueOf(3004), "net_raw");
		uidNames.put(Integer.valueOf(3005), "net_admin");
		uidNames.put(Integer.valueOf(9998), "misc");
		uidNames.put(Integer.valueOf(9999), "nobody");
		
		// Both are set before any method can run, since the static block finishes before first use
		// of the class.
		timeZone = TimeZone.getTimeZone("GMT");
		dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
	}
	
	/**
	 * Assigned in the static block above; declaring them afterwards with no initializer leaves
	 * those values in place.
	 */
	private static TimeZone timeZone;
	private static final SimpleDateFormat dateFormat;

}
