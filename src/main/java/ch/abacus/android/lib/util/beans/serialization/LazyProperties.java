/*
 * Properties filled once, in the constructor, by parsing stored text; null text leaves them empty.
 */
package ch.abacus.android.lib.util.beans.serialization;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Properties read from their stored text (see {@link ConversionUtils#propertiesToSQLiteType}).
 */
public class LazyProperties extends Properties {

    public LazyProperties(String text) {
        if (text != null) {
            try {
                load(new StringReader(text));
            } catch (IOException e) {
                // load declares IOException, which is rethrown here as an unchecked exception.
                throw new IllegalArgumentException(e);
            }
        }
    }
}
