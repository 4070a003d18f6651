package com.qihoo360.mobilesafe.scanner.engine;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan result for one package. It travels across the binder, so the parcel constructor and
 * writeToParcel must keep the same field order and types.
 */
public class PackageScanInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PackageScanInfoCreator();

    private int scanType = -1;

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

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a field means adding it
     * at the same position in both.
     */
    public PackageScanInfo(Parcel paramParcel) {
        this.packageName = paramParcel.readString();
        this.versionCode = paramParcel.readInt();
        this.label = paramParcel.readString();
        this.sourceDir = paramParcel.readString();
        this.scanType = paramParcel.readInt();
        this.category = paramParcel.readInt();
        this.flags = paramParcel.readInt();
        this.md5 = paramParcel.readString();
        this.size = paramParcel.readLong();
        // Sized to the two flags written as one array, clean first and then suspicious.
        boolean[] arrayOfBoolean = new boolean[2];
        paramParcel.readBooleanArray(arrayOfBoolean);
        this.clean = arrayOfBoolean[0];
        this.suspicious = arrayOfBoolean[1];
        this.sha1 = paramParcel.readString();
        this.description = paramParcel.readString();
        this.vendor = paramParcel.readString();
        this.extras = paramParcel.readString();
    }

    public PackageScanInfo(String paramString, int paramInt) {
        this.packageName = paramString;
        this.versionCode = paramInt;
    }

    /**
     * Extras hold a JSON object as text. Returns null when extras are empty, the key is missing,
     * or the text is not valid JSON; a parse failure is logged.
     */
    public final String getExtra(String paramString) {
        if (!TextUtils.isEmpty(this.extras)) {
            try {
                JSONObject localJSONObject = new JSONObject(this.extras);
                if (localJSONObject.has(paramString)) {
                    String str = localJSONObject.getString(paramString);
                    return str;
                }
            } catch (JSONException localJSONException) {
                Log.e("extra", "", localJSONException);
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True for categories 3 and 103, and for 1 and 101 when flag 0x40000 is set.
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
     * Covers only categories 1 and 101 without flag 0x40000, which is exactly the part of those
     * categories that isTrusted rejects.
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

    /**
     * Categories 2 and 102 fall through to return true; every other category returns false.
     */
    public final boolean isMalware() {
        switch (this.category) {
            default:
                return false;
            case 2:
            case 102:
        }
        return true;
    }

    /**
     * Copies every field into a new object. The strings are shared, which is harmless since Java
     * strings are immutable.
     */
    @Override
    public Object clone() {
        PackageScanInfo localPackageScanInfo = new PackageScanInfo(this.packageName,
                this.versionCode);
        localPackageScanInfo.sourceDir = this.sourceDir;
        localPackageScanInfo.flags = this.flags;
        localPackageScanInfo.md5 = this.md5;
        localPackageScanInfo.vendor = this.vendor;
        localPackageScanInfo.scanType = this.scanType;
        localPackageScanInfo.clean = this.clean;
        localPackageScanInfo.suspicious = this.suspicious;
        localPackageScanInfo.category = this.category;
        localPackageScanInfo.description = this.description;
        localPackageScanInfo.size = this.size;
        localPackageScanInfo.label = this.label;
        localPackageScanInfo.sha1 = this.sha1;
        localPackageScanInfo.extras = this.extras;
        return localPackageScanInfo;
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
