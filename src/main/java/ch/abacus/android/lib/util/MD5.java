package ch.abacus.android.lib.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MD5 {

	private final static String TAG = MD5.class.getName();

	/**
	 * Returns the hex representation of the MD5 sum of the given file.
	 *
	 * @param fileIn    the file
	 * @return          the hex string
	 */
	public static String md5Hex(File fileIn) {
		byte[] digest = getDigest(fileIn);
		// Zero-padded: BigInteger alone drops leading zeros.
		return digest != null ? String.format("%032x", new BigInteger(1, digest)) : "";
	}

	/**
	 * Returns the hex representation of the MD5 sum of the given string.
	 *
	 * @param stringIn  the string
	 * @return          the hex string
	 */
	public static String md5Hex(String stringIn) {
		byte[] digest = null;
		try {
			// Uses the platform default charset, unlike the base64 string variant which uses
			// UTF-8.
			digest = MessageDigest.getInstance("MD5").digest(stringIn.getBytes());
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No MD5 algorithm.", e);
		}
		return digest != null ? String.format("%032x", new BigInteger(1, digest)) : "";
	}

	/**
	 * Returns the UUID representation of the MD5 sum of the given string.
	 *
	 * @param stringIn  the string
	 * @return          the UUID
	 */
	public static UUID md5HexUuid(String stringIn) {
		UUID uuid = null;
		byte[] digest = null;
		try {
			digest = MessageDigest.getInstance("MD5").digest(stringIn.getBytes());
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No MD5 algorithm.", e);
		}
		// Packs the 16 digest bytes big-endian into the UUID's high and low longs; returns null
		// when the digest could not be made.
		if(digest != null && digest.length == 16) {
			LongBuffer buffer = ByteBuffer.wrap(digest).asLongBuffer();
			uuid = new UUID(buffer.get(), buffer.get());
		}
		return uuid;
	}

	/**
	 * Returns the base64 encoded MD5 sum of the given file.
	 *
	 * @param fileIn    the file
	 * @return          the base64 encoded sum or empty string if it could not be calculated
	 */
	public static String getBase64Encoded(File fileIn) {
		byte[] digestSum = getDigest(fileIn);
		// Base64.DEFAULT ends with a line break, which trim removes.
		return digestSum != null ? Base64.encodeToString(digestSum, Base64.DEFAULT).trim() : "";
	}

	/**
	 * Returns the base64 encoded MD5 sum of the given string.
	 *
	 * @param stringIn  the string
	 * @return          the base64 encoded MD5 sum
	 */
	public static String getBase64Encoded(String stringIn) {
		// The string is encoded as UTF-8 before hashing.
		byte[] digestSum = getDigest(new BufferedInputStream(new ByteArrayInputStream(stringIn.getBytes(StandardCharsets.UTF_8))));
		return Base64.encodeToString(digestSum, Base64.DEFAULT).trim();
	}

	private static byte[] getDigest(InputStream inputStream) {
		byte[] digestSum = null;
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No MD5 algorithm.", e);
		}
		if(digest != null) {
			// Closing the DigestInputStream also closes the passed stream.
			try(DigestInputStream dis = new DigestInputStream(inputStream, digest)) {
				byte[] buffer = new byte[65535];
				while (dis.read(buffer) != -1);
				digestSum = digest.digest();
			} catch (IOException e) {
				Log.e(TAG, "Check MD5 sum - IOException", e);
			}
		}
		return digestSum;
	}

	private static byte[] getDigest(File fileIn) {
		byte[] digestSum = null;
		try(InputStream inputStream = new BufferedInputStream(new FileInputStream(fileIn))) {
			digestSum = getDigest(inputStream);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Could not find file", e);
		} catch (IOException e) {
			Log.e(TAG, "Could not calculate MD5 sum", e);
		}
		return digestSum;
	}
}
