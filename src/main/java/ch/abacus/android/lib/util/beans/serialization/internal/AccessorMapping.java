/*
 * Maps Java property types to reader and writer pairs for Android Parcel and Bundle storage, so
 * bean properties can be saved and restored by type. A static initializer fills two maps keyed by
 * exact Class, mostly by reflecting on Parcel and Bundle methods whose names are built from a base
 * name, with hand-written pairs for types that need a custom encoding. The lookup methods first
 * check the map, then build and cache an ordinal-based accessor for enum types, then fall back to
 * the shared Parcelable or Serializable accessor. Each type's read must consume exactly what its
 * write produced, in the same order.
 */
package ch.abacus.android.lib.util.beans.serialization.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import ch.abacus.android.lib.util.beans.serialization.ConversionUtils;
import ch.abacus.android.lib.util.beans.serialization.LazyProperties;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;

public class AccessorMapping {
	
	/**
	 * Keyed by the exact declared class, so subtypes only match through the fallback checks in
	 * getParcelAccessor; enum accessors are added here lazily on first lookup.
	 */
	private static final Map<Class<?>, ParcelAccessor> parcelAccessors = new HashMap<>();
	/**
	 * Counterpart of parcelAccessors for Bundle keys, filled and extended the same way.
	 */
	private static final Map<Class<?>, BundleAccessor> bundleAccessors = new HashMap<>();

	static {
		// One try covers every registration, so a NoSuchMethodException from any step skips every
		// mapping after it and leaves those types unregistered.
		try {
			// The primitive and its boxed class share one accessor instance, so an int property
			// and an Integer property are encoded identically.
			mapAccessor(boolean.class, Boolean.class, "Boolean");
			// Array types get no boxed alias; the base name is used as-is, giving method names
			// such as writeBooleanArray and createBooleanArray.
			mapAccessor(boolean[].class, null, "BooleanArray");

			mapAccessor(byte.class, Byte.class, "Byte");
			mapAccessor(byte[].class, null, "ByteArray");

			mapAccessor(char.class, Character.class, "Char");
			mapAccessor(char[].class, null, "CharArray");
			
			mapAccessor(short.class, Short.class, "Short");
			mapAccessor(short[].class, null, "ShortArray");
			
			mapAccessor(int.class, Integer.class, "Int");
			mapAccessor(int[].class, null, "IntArray");
			
			mapAccessor(long.class, Long.class, "Long");
			mapAccessor(long[].class, null, "LongArray");

			mapAccessor(float.class, Float.class, "Float");
			mapAccessor(float[].class, null, "FloatArray");

			mapAccessor(double.class, Double.class, "Double");
			mapAccessor(double[].class, null, "DoubleArray");

			mapAccessor(CharSequence.class, null, "CharSequence");
			mapAccessor(String.class, null, "String");

			// Nested bundles are read with this class's class loader so that Parcelable values
			// inside them can be resolved.
			parcelAccessors.put(Bundle.class, new ParcelAccessor() {

				@Override
				public Object read(Parcel parcel)  {
					return parcel.readBundle(AccessorMapping.class.getClassLoader());
				}

				@Override
				public void write(Parcel parcel, Object value) {
					parcel.writeBundle((Bundle) value);
				}
			});
			bundleAccessors.put(Bundle.class, new BundleAccessor() {

				@Override
				public Object read(Bundle bundle, String key) {
					// The untyped get is used for reading, so whatever object is stored under the
					// key is returned, not only a Bundle.
					return bundle.get(key);
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					bundle.putBundle(key, (Bundle) value);
				}
			});

			parcelAccessors.put(Parcelable.class, new ParcelAccessor() {

				@Override
				public Object read(Parcel parcel) {
					// Uses this class's class loader to instantiate the concrete Parcelable
					// written by writeParcelable.
					return parcel.readParcelable(AccessorMapping.class.getClassLoader());
				}

				@Override
				public void write(Parcel parcel, Object value) {
					// Flags 0 means no special write flags are passed to the Parcelable.
					parcel.writeParcelable((Parcelable) value, 0);
				}
			});
			bundleAccessors.put(Parcelable.class, new BundleAccessor() {

				@Override
				public Object read(Bundle bundle, String key) {
					return bundle.getParcelable(key);
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					bundle.putParcelable(key, (Parcelable) value);
				}
			});


			// Generic Java serialization; getParcelAccessor also uses it as the last fallback for
			// any Serializable type without a more specific entry.
			parcelAccessors.put(Serializable.class, new ParcelAccessor() {
				@Override
				public Object read(Parcel parcel) {
					return parcel.readSerializable();
				}

				@Override
				public void write(Parcel parcel, Object value) {
					parcel.writeSerializable((Serializable) value);
				}
			});
			bundleAccessors.put(Serializable.class, new BundleAccessor() {

				@Override
				public Object read(Bundle bundle, String key) {
					return bundle.getSerializable(key);
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					bundle.putSerializable(key, (Serializable) value);
				}
			});

			parcelAccessors.put(Date.class, new ParcelAccessor() {
				@Override
				public Object read(Parcel parcel) {
					long[] values = parcel.createLongArray();
					// A one-element array carries the millisecond timestamp; the empty array
					// written for null comes back as null.
					return values.length == 1? new Date(values[0]) : null;
				}

				@Override
				public void write(Parcel parcel, Object value) {
					// Null is encoded as an empty long array, not as a sentinel time, so epoch 0
					// remains a valid date.
					parcel.writeLongArray(value != null? new long[] { ((Date)value).getTime() } : new long[0]);
				}
			});

			bundleAccessors.put(Date.class, new BundleAccessor() {
				@Override
				public Object read(Bundle bundle, String key) {
					// Only a Long under the key is turned into a Date; a missing key or a value of
					// another type yields null.
					return bundle.get(key) instanceof Long? new Date(bundle.getLong(key)) : null;
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					if (value != null) {
						bundle.putLong(key, ((Date) value).getTime());
					} else {
						// Removing the key makes a later read return null instead of leaving a
						// stale timestamp.
						bundle.remove(key);
					}
				}
			});

			parcelAccessors.put(UUID.class, new ParcelAccessor() {

				@Override
				public Object read(Parcel paramParcel) {
					final byte[] bytes = paramParcel.createByteArray();
					// Only a 16-byte array is turned into a UUID; the empty array written for null
					// reads back as null.
					return bytes.length == 16? ConversionUtils.uuidFromBytes(bytes) : null;
				}

				@Override
				public void write(Parcel paramParcel, Object value) {
					paramParcel.writeByteArray(value != null? ConversionUtils.getUUIDBytes((UUID) value) : new byte[0]);
				}
			});

			bundleAccessors.put(UUID.class, new BundleAccessor() {
				@Override
				public Object read(Bundle bundle, String key) {
					final byte[] bytes = bundle.getByteArray(key);
					return ConversionUtils.uuidFromBytes(bytes);
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					bundle.putByteArray(key, ConversionUtils.getUUIDBytes((UUID) value));
				}
			});

			parcelAccessors.put(Currency.class, new ParcelAccessor() {

				@Override
				public Object read(Parcel paramParcel) {
					// createCharArray allocates the array at the written length and returns null
					// when null was written.
					char[] chars = paramParcel.createCharArray();
					return chars != null ? Currency.getInstance(String.copyValueOf(chars)) : null;
				}

				@Override
				public void write(Parcel paramParcel, Object value) {
					// Stores the three-letter ISO 4217 code as chars, for example EUR as
					// {'E','U','R'}, and a null array for null.
					paramParcel.writeCharArray(value != null? ((Currency) value).getCurrencyCode().toCharArray() : null);
				}
			});

			bundleAccessors.put(Currency.class, new BundleAccessor() {
				@Override
				public Object read(Bundle bundle, String key) {
					final char[] chars = bundle.getCharArray(key);
					// An empty char array is treated like a missing key and yields null instead of
					// calling Currency.getInstance with an empty code.
					return chars != null && 0 < chars.length ? Currency.getInstance(String.copyValueOf(chars)) : null;
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					bundle.putCharArray(key, value != null? ((Currency) value).getCurrencyCode().toCharArray() : null);
				}
			});

			// Uses the two's-complement byte form, so 255 is written as {0x00, 0xFF} and the
			// leading zero keeps it positive on read.
			parcelAccessors.put(BigInteger.class, new ParcelAccessor() {
				@Override
				public Object read(Parcel parcel) {
					byte[] bytes = parcel.createByteArray();
					return bytes != null ? new BigInteger(bytes) : null;
				}

				@Override
				public void write(Parcel parcel, Object value) {
					parcel.writeByteArray(value != null ? ((BigInteger) value).toByteArray() : null);
				}

			});

			bundleAccessors.put(BigInteger.class, new BundleAccessor() {
				@Override
				public Object read(Bundle bundle, String key) {
					final byte[] bytes = bundle.getByteArray(key);
					return bytes != null ? new BigInteger(bytes) : null;
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					if (value != null) {
						bundle.putByteArray(key, ((BigInteger) value).toByteArray());
					} else {
						bundle.remove(key);
					}
				}

			});

			parcelAccessors.put(BigDecimal.class, new ParcelAccessor() {
				@Override
				public Object read(Parcel parcel) {
					// Must read the scale before the byte array because write emits them in that
					// order.
					int scale = parcel.readInt();
					byte[] bytes = parcel.createByteArray();
					return bytes != null ? new BigDecimal(new BigInteger(bytes), scale) : null;
				}

				@Override
				public void write(Parcel parcel, Object value) {
					BigDecimal num = (BigDecimal) value;
					final int scale = num != null ? num.scale() : 0;
					// 12.34 is written as scale 2 followed by the bytes of unscaled 1234; null
					// writes scale 0 and a null array, which read turns back into null.
					final byte[] unscaledValue = num != null ? num.unscaledValue().toByteArray() : null;
					parcel.writeInt(scale);
					parcel.writeByteArray(unscaledValue);
				}
			});

			bundleAccessors.put(BigDecimal.class, new BundleAccessor() {
				@Override
				public Object read(Bundle bundle, String key) {
					final String bdString = bundle.getString(key);
					return bdString != null ? new BigDecimal(bdString) : null;
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					// toPlainString avoids exponent notation, so 1E+3 is stored as "1000" and
					// reads back with scale 0.
					String bdString = value != null ? ((BigDecimal) value).toPlainString(): null;
					if (bdString != null) {
						bundle.putString(key, bdString);
					} else {
						bundle.remove(key);
					}
				}

			});

			// Properties travel as the string from ConversionUtils.propertiesToSQLiteType and are
			// read back into a LazyProperties.
			bundleAccessors.put(Properties.class, new BundleAccessor() {
				@Override
				public Object read(Bundle bundle, String key) {
					final String propsString = bundle.getString(key);
					return propsString != null ? new LazyProperties(propsString) : null;
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					String propsString = value != null ? ConversionUtils.propertiesToSQLiteType((Properties) value) : null;
					if (propsString != null) {
						bundle.putString(key, propsString);
					} else {
						bundle.remove(key);
					}
				}
			});

			parcelAccessors.put(Properties.class, new ParcelAccessor() {
				@Override
				public Object read(Parcel parcel) {
					String propsString = parcel.readString();
					// Unlike the Bundle reader there is no null check here, so whatever readString
					// returns is passed to LazyProperties.
					return new LazyProperties(propsString);
				}

				@Override
				public void write(Parcel parcel, Object value) {
					parcel.writeString(ConversionUtils.propertiesToSQLiteType((Properties) value));
				}
			});

			bundleAccessors.put(Properties.class, new BundleAccessor() {
				@Override
				public Object read(Bundle bundle, String key) {
					final String propsString = bundle.getString(key);
					return propsString != null ? new LazyProperties(propsString) : null;
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					String propsString = value != null ? ConversionUtils.propertiesToSQLiteType((Properties) value) : null;
					if (propsString != null) {
						bundle.putString(key, propsString);
					} else {
						bundle.remove(key);
					}
				}
			});
		} catch (NoSuchMethodException e) {
			// Logs the failure instead of rethrowing, so class initialization completes with
			// whatever was mapped before the error.
			Log.wtf(AccessorMapping.class.getName(), "Failed to initialize Parcel & Bundle accessors", e);
		}
	}
	
	/**
	 * Resolves in order: exact map hit, then a cached enum accessor, then the Parcelable accessor,
	 * then the Serializable accessor; returns null when none applies.
	 */
	public static ParcelAccessor getParcelAccessor(final Class<?> propertyType) {
		ParcelAccessor result =parcelAccessors.get(propertyType);
		if(result != null) { return result; }
		
		// Checked before the Serializable fallback, so enums, though Serializable, are stored as
		// their ordinal rather than serialized.
		if (Enum.class.isAssignableFrom(propertyType)) {
			result = new ParcelAccessor() {

				private Enum<?>[] values;

				{	
					try {
						// Calls the enum's static values() once when the accessor is built; a
						// failure surfaces as IllegalArgumentException from this lookup.
						this.values = (Enum<?>[])propertyType.getMethod("values").invoke(propertyType);
					} catch (Exception e) {
						throw new IllegalArgumentException(e);
					}
				}

				@Override
				public Object read(Parcel paramParcel) {
					int index = paramParcel .readInt();
					// Index -1 is the null marker written below; any other index is looked up in
					// the constant order captured at construction.
					return index >= 0? values[index] : null;
				}

				@Override
				public void write(Parcel paramParcel, Object value) {
					if(value != null) {
						paramParcel.writeInt(((Enum<?>)value).ordinal());
					} else {
						paramParcel.writeInt(-1);
					}
				}
			};

			// Caching means values() is reflected only once per enum type.
			parcelAccessors.put(propertyType, result);
		}
		
		if(result == null) {
			if(Parcelable.class.isAssignableFrom(propertyType)) {
				result = parcelAccessors.get(Parcelable.class);
			} else { result = parcelAccessors.get(propertyType); }
			
			//last chance
			if(result == null && Serializable.class.isAssignableFrom(propertyType)) {
				result = parcelAccessors.get(Serializable.class);
			}
		}
		
		return result;
	}

	/**
	 * Same resolution as getParcelAccessor but turns a null result into an
	 * IllegalArgumentException naming the type.
	 */
	public static ParcelAccessor getParcelAccessorOrThrow(final Class<?> propertyType) {
		ParcelAccessor accessor = getParcelAccessor(propertyType);
		if (accessor == null) {
			throw new IllegalArgumentException("unsupported property type: " + propertyType);
		}

		return accessor;
	}

	/**
	 * Same resolution order as getParcelAccessor, but enum ordinals are stored with putInt and
	 * null is represented by an absent key.
	 */
	public static BundleAccessor getBundleAccessor(final Class<?> propertyType) {
		BundleAccessor result = bundleAccessors.get(propertyType);
		if(result != null) { return result; }

		if (Enum.class.isAssignableFrom(propertyType)) {
			result = new BundleAccessor() {

				private Enum<?>[] values;

				{
					try {
						this.values = (Enum<?>[]) propertyType.getMethod("values").invoke(propertyType);
					} catch (Exception e) {
						throw new IllegalArgumentException(e);
					}
				}

				@Override
				public Object read(Bundle bundle, String key) {
					// An absent key means null; a present key is treated as an ordinal, for
					// example 2 maps to the third constant.
					return bundle.containsKey(key) ? values[bundle.getInt(key)] : null;
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					// For null nothing is written, so an existing value under the key is kept.
					if(value != null) {
						bundle.putInt(key, ((Enum<?>)value).ordinal());
					}
				}
			};

			// Caches the enum accessor so later lookups hit the map directly.
			bundleAccessors.put(propertyType, result);
		}

		if(result == null) {
			if(Parcelable.class.isAssignableFrom(propertyType)) {
				result = bundleAccessors.get(Parcelable.class);
			} else { result = bundleAccessors.get(propertyType); }

			//last chance
			if(result == null && Serializable.class.isAssignableFrom(propertyType)) {
				result = bundleAccessors.get(Serializable.class);
			}
		}

		return result;
	}

	/**
	 * Bundle counterpart of getParcelAccessorOrThrow.
	 */
	public static BundleAccessor getBundleAccessorOrThrow(final Class<?> propertyType) {
		BundleAccessor accessor = getBundleAccessor(propertyType);
		if (accessor == null) {
			throw new IllegalArgumentException("unsupported property type: " + propertyType);
		}

		return accessor;
	}

	/**
	 * Builds both accessors first and registers them only if both reflective lookups succeeded.
	 */
	private static void mapAccessor(Class<?> type, Class<?> boxedType, String basename) throws NoSuchMethodException {
		Objects.requireNonNull(type);

		ParcelAccessor parcelAccessor = createParcelAccessor(type, basename);
		BundleAccessor bundleAccessor = createBundleAccessor(type, basename);

		parcelAccessors.put(type, parcelAccessor);
		bundleAccessors.put(type, bundleAccessor);

		if (boxedType != null) {
			parcelAccessors.put(boxedType, parcelAccessor);
			bundleAccessors.put(boxedType, bundleAccessor);
		}
	}

	@SuppressWarnings("unchecked")
	private static ParcelAccessor createParcelAccessor(Class<?> type, String basename) throws NoSuchMethodException {
		ParcelAccessor parcelAccessor;
		try {
			// boolean and char go through their array methods: the value is wrapped in a
			// one-element array on write, and on read a one-element array is allocated and filled
			// by the read method.
			if(type.equals(boolean.class) || type.equals(char.class)) {
				parcelAccessor = new ParcelMethodAccessor(Parcel.class.getMethod("write" + basename + "Array", Array.newInstance(type, 1).getClass()),
						Parcel.class.getMethod("read" + basename + "Array", Array.newInstance(type, 1).getClass())) {

					@Override
					public Object read(Parcel paramParcel)  {
						try {
							// read<Base>Array fills a caller-supplied array, so the array must be
							// allocated at length 1 before the invoke.
							Object result = Array.newInstance(type, 1);
							readMethod.invoke(paramParcel, result);
							return Array.get(result, 0);
						} catch (Exception e) {
							throw new IllegalStateException("Internal error", e);
						}
					}

					@Override
					public void write(Parcel paramParcel, Object value){
						try {
							Object array = Array.newInstance(type, 1);
							Array.set(array, 0, value);

							writeMethod.invoke(paramParcel, array);
						} catch (Exception e) {
							throw new IllegalStateException("Internal error", e);
						}
					}
				};
			} else if(type.isArray()) {
				// Array types use create<Base>, which allocates and returns a new array, so no
				// argument is passed.
				parcelAccessor = new ParcelMethodAccessor(Parcel.class.getMethod("write" + basename, type),
						Parcel.class.getMethod("create" + basename));
			} else {
				// Scalars pair write<Base>(type) with the no-argument read<Base>; for Int that is
				// writeInt(int) and readInt().
				parcelAccessor = new ParcelMethodAccessor(Parcel.class.getMethod("write" + basename, type),
						Parcel.class.getMethod("read" + basename));			
			}
		} catch(Throwable t) {
			// If the typed methods cannot be found, the generic writeValue and readValue pair is
			// used; if even these are missing, the NoSuchMethodException reaches the static
			// initializer.
			parcelAccessor = new ParcelMethodAccessor(Parcel.class.getMethod("writeValue", Object.class),
					Parcel.class.getMethod("readValue", ClassLoader.class)) {

				@Override
				public Object read(Parcel paramParcel)  {
					try {
						// A null class loader is passed to readValue.
						return readMethod.invoke(paramParcel, (ClassLoader)null);
					} catch (Exception e) {
						throw new IllegalStateException("Internal error", e);
					}
				}

				@Override
				public void write(Parcel paramParcel, Object value) {
					try {
						writeMethod.invoke(paramParcel, value);
					} catch (Exception e) {
						throw new IllegalStateException("Internal error", e);
					}
				}
			};
		}
		
		return parcelAccessor;
	}

	private static BundleAccessor createBundleAccessor(Class<?> type, String basename) throws NoSuchMethodException {
		BundleAccessor bundleAccessor;

		// boolean gets its own accessor so that a missing key reads as null rather than false, and
		// writing null removes the key.
		if (type.equals(boolean.class)) {
			bundleAccessor = new BundleAccessor() {
				@Override
				public Object read(Bundle bundle, String key) {
					return bundle.containsKey(key) ? bundle.getBoolean(key) : null;
				}

				@Override
				public void write(Bundle bundle, String key, Object value) {
					if (value != null) {
						bundle.putBoolean(key, (boolean) value);
					} else {
						bundle.remove(key);
					}
				}
			};
		} else {
			// Every other type pairs put<Base>(String, type) with get<Base>(String), for example
			// putInt and getInt, or putCharSequence and getCharSequence.
			bundleAccessor = new BundleMethodAccessor(Bundle.class.getMethod("put" + basename, String.class, type),
					Bundle.class.getMethod("get" + basename, String.class));
		}

		return bundleAccessor;
	}


}
