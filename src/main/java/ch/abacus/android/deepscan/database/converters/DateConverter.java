/*
 * Lets Room store Date values as epoch-millisecond Long columns and read them back, passing null
 * through unchanged both ways.
 */
package ch.abacus.android.deepscan.database.converters;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Date converter type converter.
 *
 */
public class DateConverter {

    @TypeConverter
    public static Date toDate(Long dateLong) {
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }
}
