/*
 * Parses raw URL query strings into ordered, URL-decoded key-value pairs and looks up a single
 * parameter by its decoded name.
 */
package ch.abacus.auth;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URIUtils {
    /**
     * Each match is one key=value pair. A segment without an equals sign, as in a&b=c, is skipped;
     * empty keys and empty values are allowed.
     */
    private static Pattern KEY_VALUE_PATTERN = Pattern.compile("([^=&]*)=([^&]*)(?:|&)");

    /**
     * Returns null for a missing query, null key, absent parameter, or an empty value; only the
     * first matching key is looked at.
     */
    public static String getQueryParam(URI uri, String key) {
        String rawQuery = uri.getRawQuery();
        if (rawQuery == null)
            return null;
        if (key == null)
            return null;
        // Compares against decoded keys. getQueryParams keeps the last value of a repeated key, so
        // for a=1&a= the value seen here is empty and the result is null.
        for (Map.Entry<String, String> entry: getQueryParams(rawQuery).entrySet()) {
            if (entry.getKey().equals(key)) {
                if (entry.getValue().length() > 0)
                    return entry.getValue();
                else
                    break;
            }
        }
        return null;
    }

    public static LinkedHashMap<String,String> getQueryParams(String query) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        Matcher m = KEY_VALUE_PATTERN.matcher(query);
        while (m.find()) {
            try {
                // The map keeps the order of the query. URLDecoder turns + into a space.
                params.put(
                        URLDecoder.decode(m.group(1), "UTF-8"),
                        URLDecoder.decode(m.group(2), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Java platforms must support UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }

        }
        return params;
    }
}
