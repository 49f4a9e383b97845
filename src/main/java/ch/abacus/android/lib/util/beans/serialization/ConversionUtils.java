/*
 * Null-preserving conversions of UUIDs to and from 16 bytes, and of Properties to a compact text.
 */
package ch.abacus.android.lib.util.beans.serialization;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.UUID;

/**
 * Conversions between values and the plain forms they are stored in (bytes, text).
 */
public class ConversionUtils {

    /**
     * @return the UUID of 16 big-endian bytes, or null for null
     */
    public static UUID uuidFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // ByteBuffer is big-endian by default, so the first eight bytes become the most
        // significant half; fewer than 16 bytes throw BufferUnderflowException, and bytes past 16
        // are ignored.
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /**
     * @return the 16 big-endian bytes of the UUID, or null for null
     */
    public static byte[] getUUIDBytes(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        return ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }

    /**
     * The properties as text for a TEXT column (the .properties format without comment lines);
     * {@link LazyProperties} reads it back.
     */
    public static String propertiesToSQLiteType(Properties properties) {
        if (properties == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        try {
            // store always writes a timestamp comment line, even with a null header.
            properties.store(writer, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder result = new StringBuilder();
        for (String line : writer.toString().split("\r?\n")) {
            // Dropping comment and empty lines makes the text depend only on the entries; store
            // escapes a leading # in a key, so real entries survive the filter.
            if (!line.startsWith("#") && !line.isEmpty()) {
                result.append(line).append('\n');
            }
        }
        return result.toString();
    }
}
