/*
 * Converts values to and from Android Parcels. Nullable Booleans and enums become bytes and
 * ordinals, with -1 for null, and Parcelables are copied or turned into hex strings through a
 * pooled Parcel. Sparse arrays are written with a size prefix that createSparseArray and
 * createSparseLongArray read back in the same order, with values passed through a
 * ParcelIOCallback. Each Parcel obtained here is recycled in a finally block.
 */
package ch.abacus.android.lib.util.android;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.SparseLongArray;

import com.google.common.io.BaseEncoding;

import java.io.Serializable;
import java.lang.reflect.Array;

public class ParcelableUtils
{
	public static interface ParcelIOCallback<T>
	{
		public void write(Parcel dest, T value);

		public T create(Parcel source);
	}

	/**
	 * A shared callback that writes values with writeSerializable; serializable() casts it to any
	 * Serializable type.
	 */
	private static final ParcelIOCallback<Serializable> SERIALIZABLE = new ParcelIOCallback<Serializable>()
	{
		@Override
		public void write(Parcel dest, Serializable value)
		{
			dest.writeSerializable(value);
		}

		@Override
		public Serializable create(Parcel source)
		{
			return (Serializable) source.readSerializable();
		}
	};

	/**
	 * Three states in one byte: true is 1, false is 0 and null is -1; byteToBoolean reads any
	 * other byte as null.
	 */
	public static byte booleanToByte(Boolean value)
	{
		return (byte) ((value != null) ? ((value.booleanValue()) ? 1 : 0) : -1);
	}

	public static Boolean byteToBoolean(byte value)
	{
		switch (value)
		{
			case 0:
				return Boolean.valueOf(false);
			case 1:
				return Boolean.valueOf(true);
			default:
				return null;
		}
	}

	public static <E extends Enum> int enumeratorToOrdinal(E enu)
	{
		return (enu != null) ? enu.ordinal() : -1;
	}

	/**
	 * Any negative ordinal gives null; other values index the enum's constants directly, e.g. 2
	 * gives the third constant.
	 */
	public static <E extends Enum> E ordinalToEnumerator(Class<E> cls, int ordinal)
	{
		return (ordinal < 0) ? null : cls.getEnumConstants()[ordinal];
	}

	public static <E extends Enum> int[] enumeratorsToOrdinals(E[] enums)
	{
		int[] ints = null;
		if (enums != null)
		{
			ints = new int[enums.length];
			for (int i = 0; i < enums.length; i++)
			{
				ints[i] = enumeratorToOrdinal(enums[i]);
			}
		}
		return ints;
	}

	/**
	 * Each ordinal indexes the constants directly, and Array.newInstance gives the result array
	 * the enum's runtime type.
	 */
	public static <E extends Enum> E[] ordinalsToEnumerators(Class<E> cls, int[] ordinals)
	{
		E[] result = null;
		if (ordinals != null)
		{
			E enumz[] = cls.getEnumConstants();
			result = (E[]) Array.newInstance(cls, ordinals.length);
			for (int i = 0; i < ordinals.length; i++)
			{
				result[i] = enumz[ordinals[i]];
			}
		}
		return result;
	}

	public static <T extends Parcelable> T[] readParcelableArray(	Parcel source,
																	ClassLoader loader,
																	Class<T> cls)
	{
		Parcelable data[] = source.readParcelableArray(loader);
		if (data == null)
		{
			return null;
		}
		// The Parcelable[] from the parcel is copied into a new array of cls, so callers get a
		// typed T[].
		T res[] = (T[]) Array.newInstance(cls, data.length);
		System.arraycopy(data, 0, res, 0, res.length);
		return res;
	}

	/**
	 * Writes obj with its class name into a fresh Parcel, rewinds to 0 and reads it back with
	 * loader, giving a new instance built from the written data.
	 */
	public static <T extends Parcelable> T deepCopy(T obj, int flags, ClassLoader loader)
	{
		Parcel parcel = Parcel.obtain();
		try
		{
			parcel.writeParcelable(obj, flags);
			parcel.setDataPosition(0);
			return parcel.readParcelable(loader);
		}
		finally
		{
			parcel.recycle();
		}
	}

	public static <T extends Parcelable> T deepCopy(T obj)
	{
		return deepCopy(obj, 0, obj.getClass()
								   .getClassLoader());
	}

	/**
	 * marshall returns the whole parcel's bytes. The data position is saved and restored, so a
	 * caller that is partway through reading or writing continues where it was.
	 */
	public static byte[] parcelToByteArray(Parcel parcel)
	{
		int position = parcel.dataPosition();
		byte[] result = parcel.marshall();
		parcel.setDataPosition(position);
		return result;
	}

	/**
	 * Replaces the parcel's contents with data and rewinds, so the next read starts at the first
	 * byte.
	 */
	public static Parcel byteArrayToParcel(byte[] data, Parcel parcel)
	{
		parcel.unmarshall(data, 0, data.length);
		parcel.setDataPosition(0);
		return parcel;
	}

	public static String parcelToHexString(Parcel parcel)
	{
		return BaseEncoding.base16()
							 .encode(parcelToByteArray(parcel));
	}

	public static void hexStringToParcel(String data, Parcel parcel)
	{
		byteArrayToParcel(BaseEncoding.base16()
									  .decode(data), parcel);
	}

	public static String parcelableToHexString(Parcelable a)
	{
		Parcel parcel = Parcel.obtain();
		try
		{
			parcel.writeParcelable(a, 0);
			parcel.setDataPosition(0);
			return parcelToHexString(parcel);
		}
		finally
		{
			parcel.recycle();
		}
	}

	/**
	 * Null input returns null. Otherwise the hex is decoded into a pooled Parcel, which is
	 * recycled after readParcelable builds the object.
	 */
	public static <T extends Parcelable> T parcelableFromHexString(	String value,
																	ClassLoader loader)
	{
		if (value != null)
		{
			Parcel parcel = Parcel.obtain();
			try
			{
				hexStringToParcel(value, parcel);
				parcel.setDataPosition(0);
				return (T) parcel.readParcelable(loader);
			}
			finally
			{
				parcel.recycle();
			}
		}
		return null;
	}

	public static <T extends Serializable> ParcelIOCallback<T> serializable()
	{
		return (ParcelIOCallback<T>) SERIALIZABLE;
	}

	/**
	 * The layout is the size, or -1 for a null array, then for each entry the key, a 1 or 0
	 * presence flag and, if 1, the value written through io. For example, {3:"a", 7:null} writes
	 * 2, 3, 1, "a", 7, 0.
	 */
	public static <T> void writeSparseArray(Parcel dest,
											SparseArray<T> value,
											ParcelIOCallback<T> io)
	{
		int size = -1;
		if (value != null)
		{
			size = value.size();
		}
		dest.writeInt(size);
		for (int i = 0; i < size; ++i)
		{
			int key = value.keyAt(i);
			T obj = value.valueAt(i);
			dest.writeInt(key);
			if (obj != null)
			{
				dest.writeInt(1);
				io.write(dest, obj);
			}
			else
			{
				dest.writeInt(0);
			}
		}
	}

	/**
	 * Reads exactly the layout writeSparseArray writes. Keys arrive in the ascending order keyAt
	 * produced, so append can add each one at the end.
	 */
	public static <T> SparseArray<T> createSparseArray(Parcel source, ParcelIOCallback<T> io)
	{
		int size = source.readInt();
		if (size < 0)
		{
			return null;
		}
		SparseArray<T> result = new SparseArray<T>(size);
		for (int i = 0; i < size; ++i)
		{
			int key = source.readInt();
			T object = source.readInt() != 0 ? io.create(source) : null;
			result.append(key, object);
		}
		return result;
	}

	public static <T extends Serializable> void writeSparseArray(	Parcel dest,
																	SparseArray<T> value)
	{
		writeSparseArray(dest, value, ParcelableUtils.<T>serializable());
	}

	public static <T extends Serializable> SparseArray<T> createSparseArray(Parcel source)
	{
		return createSparseArray(source, ParcelableUtils.<T>serializable());
	}

	/**
	 * Uses the same size-prefixed layout without the presence flag, because long values cannot be
	 * null.
	 */
	public static void writeSparseLongArray(Parcel dest, SparseLongArray value)
	{
		int size = -1;
		if (value != null)
		{
			size = value.size();
		}
		dest.writeInt(size);
		for (int i = 0; i < size; ++i)
		{
			int key = value.keyAt(i);
			long obj = value.valueAt(i);
			dest.writeInt(key);
			dest.writeLong(obj);
		}
	}

	public static SparseLongArray createSparseLongArray(Parcel source)
	{
		int size = source.readInt();
		if (size < 0)
		{
			return null;
		}
		SparseLongArray result = new SparseLongArray(size);
		for (int i = 0; i < size; ++i)
		{
			int key = source.readInt();
			long value = source.readLong();
			result.append(key, value);
		}
		return result;
	}
}
