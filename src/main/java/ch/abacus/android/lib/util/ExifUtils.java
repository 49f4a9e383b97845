package ch.abacus.android.lib.util;

import android.util.Log;

public class ExifUtils {

	private static final String TAG = ExifUtils.class.getName();

	/**
	 * Returns the rotation in degrees (0, 90, 180 or 270) from the EXIF orientation tag; 0
	 * whenever data is missing or malformed.
	 */
	public static int getJPEGOrientation(byte[] jpeg) {
		if (jpeg == null) {
			return 0;
		}

		int offset = 0;
		int length = 0;

		// Walk through the JPEG marker segments.
		while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
			// The loop condition has already consumed the 0xFF prefix, so offset points at the
			// marker byte.
			int marker = jpeg[offset] & 0xFF;

			// Check if the marker is a padding.
			if (marker == 0xFF) {
				continue;
			}
			offset++;

			// Check if the marker is SOI or TEM.
			if (marker == 0xD8 || marker == 0x01) {
				continue;
			}
			// Check if the marker is EOI or SOS.
			if (marker == 0xD9 || marker == 0xDA) {
				break;
			}

			// Get the length and check if it is reasonable.
			length = readUnsigned(jpeg, offset, 2, false);
			// The segment length counts its own two bytes, so anything under 2 or past the buffer
			// end is corrupt.
			if (length < 2 || offset + length > jpeg.length) {
				Log.e(TAG, "Invalid length");
				return 0;
			}

			// Break if the marker is EXIF in APP1.
			if (marker == 0xE1 && length >= 8
					&& readUnsigned(jpeg, offset + 2, 4, false) == 0x45786966
					&& readUnsigned(jpeg, offset + 6, 2, false) == 0) {
				// Skips the length field, four signature bytes and two zero bytes, leaving offset
				// at the TIFF header.
				offset += 8;
				length -= 8;
				break;
			}

			// Skip other markers.
			offset += length;
			length = 0;
		}

		// Parse the Exif data.
		if (length > 8) {
			// Identify the byte order.
			int tag = readUnsigned(jpeg, offset, 4, false);
			if (tag != 0x49492A00 && tag != 0x4D4D002A) {
				Log.e(TAG, "Invalid byte order");
				return 0;
			}
			boolean littleEndian = (tag == 0x49492A00);

			// Get the offset and check if it is reasonable.
			int count = readUnsigned(jpeg, offset + 4, 4, littleEndian) + 2;
			if (count < 10 || count > length) {
				Log.e(TAG, "Invalid offset");
				return 0;
			}
			offset += count;
			length -= count;

			// Get the count and go through all the elements.
			count = readUnsigned(jpeg, offset - 2, 2, littleEndian);
			// Each IFD entry is 12 bytes: tag, type, count and a value whose first two bytes hold
			// the orientation.
			while (count-- > 0 && length >= 12) {
				// Get the tag and check if it is orientation.
				tag = readUnsigned(jpeg, offset, 2, littleEndian);
				if (tag == 0x0112) {
					// We do not really care about type and count, do we?
					int orientation = readUnsigned(jpeg, offset + 8, 2, littleEndian);
					switch (orientation) {
						case 1:
							return 0;
						case 3:
							return 180;
						case 6:
							return 90;
						case 8:
							return 270;
					}
					Log.i(TAG, "Unsupported orientation");
					return 0;
				}
				offset += 12;
				length -= 12;
			}
		}

		Log.i(TAG, "Orientation not found");
		return 0;
	}

	/**
	 * Big-endian unless reverse; e.g. bytes 0x01 0x02 give 0x0102, or 0x0201 when reversed.
	 */
	private static int readUnsigned(byte[] data, int offset, int byteCount,
									boolean reverse) {
		int result = 0;
		if (reverse) {
			offset += byteCount - 1;
			for (; byteCount > 0; --byteCount) {
				result = result << 8 | (data[offset--] & 0xFF);
			}
		} else {
			for (; byteCount > 0; --byteCount) {
				result = result << 8 | (data[offset++] & 0xFF);
			}
		}
		return result;
	}
}
