/*
 * A parcelable record of one package's scan result: identity fields, file details, digests, a
 * numeric category with flag bits, two state booleans and an optional JSON string of extras. It
 * crosses processes through writeToParcel and the Parcel constructor, and both must handle the
 * fields in exactly the same order. The is* methods derive their answer from category and flags
 * alone. getExtra parses the extras string on demand.
 */
package com.qihoo360.mobilesafe.scanner.engine;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageScanInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PackageScanInfoCreator();

    private int scanType = -1;

    /**
     * Category defaults to -1, which matches no case in the three is* methods, so all of them
     * return false until it is set.
     */
    public int category = -1;

    private int flags = 0;

    private boolean clean = true;

    private boolean suspicious = false;

    private String extras = null;

    private String md5;

    public String packageName;

    public int versionCode;

    private String sourceDir;

    public String description;

    private String vendor;

    private long size;

    private String sha1;

    private String label;

    public PackageScanInfo() {
    }

    public PackageScanInfo(Parcel in) {
        this.packageName = in.readString();
        this.versionCode = in.readInt();
        this.label = in.readString();
        this.sourceDir = in.readString();
        this.scanType = in.readInt();
        this.category = in.readInt();
        this.flags = in.readInt();
        this.md5 = in.readString();
        this.size = in.readLong();
        // Both booleans travel in one two-element array, and the reader must allocate the same
        // length that writeToParcel writes.
        boolean[] states = new boolean[2];
        in.readBooleanArray(states);
        this.clean = states[0];
        this.suspicious = states[1];
        this.sha1 = in.readString();
        this.description = in.readString();
        this.vendor = in.readString();
        this.extras = in.readString();
    }

    public PackageScanInfo(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    /**
     * Parses extras afresh on every call. It returns null when extras is null or empty, when the
     * key is absent, or when the JSON cannot be parsed. For example, with extras {"k":"v"},
     * getExtra("k") gives "v" and getExtra("x") gives null.
     */
    public final String getExtra(String key) {
        if (!TextUtils.isEmpty(this.extras)) {
            try {
                JSONObject json = new JSONObject(this.extras);
                if (json.has(key)) {
                    return json.getString(key);
                }
            } catch (JSONException e) {
                Log.e("extra", "", e);
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True for categories 3 and 103, and for 1 and 101 only when bit 0x40000 is set in flags. For
     * example, category 101 with flags 0x40001 gives true, and with flags 0x1 gives false.
     */
    public final boolean isTrusted() {
        switch (this.category) {
            default:
                return false;
            case 1:
            case 101:
                if ((this.flags & 0x40000) != 0)
                    return true;
                return false;
            case 103:
            case 3:
                return true;
        }
    }

    /**
     * For categories 1 and 101 this is true only when bit 0x40000 is clear, so for those two
     * categories exactly one of isTrusted and isUntrusted holds.
     */
    public final boolean isUntrusted() {
        switch (this.category) {
            default:
                return false;
            case 1:
            case 101:
                if ((this.flags & 0x40000) != 0)
                    return false;
                return true;
        }
    }

    public final boolean isMalware() {
        switch (this.category) {
            default:
                return false;
            // Cases 2 and 102 fall out of the switch to the final return true; every other
            // category reaches default and returns false.
            case 2:
            case 102:
        }
        return true;
    }

    @Override
    public Object clone() {
        // Copies each field by hand instead of calling super.clone, so no
        // CloneNotSupportedException can arise; string references are shared with the original.
        PackageScanInfo copy = new PackageScanInfo(this.packageName,
                this.versionCode);
        copy.sourceDir = this.sourceDir;
        copy.flags = this.flags;
        copy.md5 = this.md5;
        copy.vendor = this.vendor;
        copy.scanType = this.scanType;
        copy.clean = this.clean;
        copy.suspicious = this.suspicious;
        copy.category = this.category;
        copy.description = this.description;
        copy.size = this.size;
        copy.label = this.label;
        copy.sha1 = this.sha1;
        copy.extras = this.extras;
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.label);
        dest.writeString(this.sourceDir);
        dest.writeInt(this.scanType);
        dest.writeInt(this.category);
        dest.writeInt(this.flags);
        dest.writeString(this.md5);
        dest.writeLong(this.size);
        dest.writeBooleanArray(new boolean[] { this.clean, this.suspicious });
        dest.writeString(this.sha1);
        dest.writeString(this.description);
        dest.writeString(this.vendor);
        dest.writeString(this.extras);
    }
}
