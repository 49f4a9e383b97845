/*
 * Wraps a reflected pair of Parcel write and read methods as a ParcelAccessor; reflection failures
 * become IllegalStateException.
 */
package ch.abacus.android.lib.util.beans.serialization.internal;

import android.os.Parcel;

import java.lang.reflect.Method;

/**
 * Parcel accessor calling a Parcel write method with the value and a no-argument read method.
 */
public class ParcelMethodAccessor implements ParcelAccessor {

    protected final Method writeMethod;
    protected final Method readMethod;

    public ParcelMethodAccessor(Method writeMethod, Method readMethod) {
        this.writeMethod = writeMethod;
        this.readMethod = readMethod;
    }

    @Override
    public Object read(Parcel parcel) {
        try {
            // Reading consumes data from the parcel's current position, so values must be read in
            // the order they were written.
            return readMethod.invoke(parcel);
        } catch (Exception e) {
            throw new IllegalStateException("Internal error", e);
        }
    }

    @Override
    public void write(Parcel parcel, Object value) {
        try {
            // A null value is passed to the write method as it is.
            writeMethod.invoke(parcel, value);
        } catch (Exception e) {
            throw new IllegalStateException("Internal error", e);
        }
    }
}
