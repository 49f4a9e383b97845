/*
 * Type-specific sequential read and write of one value in a parcel.
 */
package ch.abacus.android.lib.util.beans.serialization.internal;

import android.os.Parcel;

/**
 * Reads and writes values of one type from and to a Parcel.
 */
public interface ParcelAccessor {

    Object read(Parcel parcel);

    void write(Parcel parcel, Object value);
}
