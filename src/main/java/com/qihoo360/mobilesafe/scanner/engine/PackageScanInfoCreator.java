/*
 * Rebuilds PackageScanInfo objects from a Parcel and creates typed arrays of them for Parcelable
 * readers.
 */
package com.qihoo360.mobilesafe.scanner.engine;

import android.os.Parcel;
import android.os.Parcelable;

final class PackageScanInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new PackageScanInfo(in);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PackageScanInfo[size];
    }
}
