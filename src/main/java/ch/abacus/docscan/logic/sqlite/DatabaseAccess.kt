/*
 * Reads lookup data from the bundled SQLite database opened through DatabaseOpenHelper: keywords
 * with size probabilities, time zones, postcode locations, and the bank behind a postal ESR
 * number. Each query method calls open, walks its cursor from the first row to past the last, then
 * closes both the cursor and the database, so the shared database field is only usable during a
 * call. Postcode lookups are memoised in a process-wide map keyed by country and postcode.
 * getInstance hands out one shared instance, created with the first context it receives.
 */
package ch.abacus.docscan.logic.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import ch.abacus.docscan.lookup.DPBank
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.structure.ScanTextSize

class DatabaseAccess(context: Context) {
    private val openHelper: SQLiteOpenHelper = DatabaseOpenHelper(context)
    /**
     * Set by open and closed by close. The query methods dereference it with !!, so they must call
     * open first.
     */
    private var database: SQLiteDatabase? = null

    fun getKeywords(): List<KeywordData> {
        open()
        val keywords = mutableListOf<KeywordData>()
        // Columns are read by position: 0 to 4 are the keyword text fields and 5 to 7 are the
        // small, medium and large size probabilities, so the table's column order must match.
        val cursor = database!!.rawQuery("SELECT * FROM keywords", null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val size = mutableMapOf<ScanTextSize, Float>()
            size[ScanTextSize.small] = cursor.getFloat(5)
            size[ScanTextSize.medium] = cursor.getFloat(6)
            size[ScanTextSize.large] = cursor.getFloat(7)

            keywords.add(
                    KeywordData(
                            keyword = cursor.getString(0),
                            keywordClass =  cursor.getString(1),
                            normalized = cursor.getString(2),
                            language = cursor.getString(3),
                            locationType = cursor.getString(4),
                            sizeProbability = size
                    )
            )
            cursor.moveToNext()
        }
        cursor.close()
        close()
        return keywords
    }

    /**
     * Each row's columns are stored in dataDict by name: zone, country_code and comments as
     * strings, and every other column as a float. A null string becomes the text NONE, so a
     * missing comment reads back as NONE rather than null.
     */
    fun getTimeZones(): MutableList<TimeZone> {
        open()
        val keywords = mutableListOf<TimeZone>()
        val cursor = database!!.rawQuery("SELECT * FROM timezones", null)
        cursor.moveToFirst()
        // Reused across rows; every column is rewritten on each iteration, so no value carries
        // over from the previous row.
        val dataDict = mutableMapOf<String, Any>()
        while (!cursor.isAfterLast) {
            cursor.columnNames.forEach { colName ->
                dataDict[colName] = when (colName) {
                    "zone", "country_code", "comments" -> cursor.getString(
                            cursor.getColumnIndex(
                                    colName
                            )
                    )
                    else -> cursor.getFloat(cursor.getColumnIndex(colName))
                } ?: "NONE"
            }
            keywords.add(
                    TimeZone(
                            countryCode =  dataDict["country_code"] as String,
                            latitude =  dataDict["latitude"] as Float,
                            longitude =  dataDict["longitude"] as Float,
                            comments = dataDict["comments"] as? String,
                            zone = dataDict["zone"] as String,
                    )
            )
            cursor.moveToNext()
        }
        cursor.close()
        close()
        return keywords
    }

    class PLZLocationCache {
        companion object {
            /**
             * Shared by all instances for the life of the process. Entries are never evicted, and
             * empty results are cached as well.
             */
            val cache = mutableMapOf<String, List<Plz>>()
        }
    }

    fun getLocations(searchPostcode: String, country: String?): List<Plz> {
        // Example: country CH and postcode 8000 give the key CH-8000. A null country gives
        // null-8000 and an empty one gives -8000; both of those run the postcode-only query.
        val cacheKey = "$country-$searchPostcode"
        PLZLocationCache.cache[cacheKey]?.let {
            return it
        }
        open()
        val result = mutableListOf<Plz>()
        // The country filter is applied only when country is non-empty, and it is matched against
        // L1Code.
        val query = when {
            !country.isNullOrEmpty() -> {
                database!!.rawQuery(
                        "SELECT * FROM PLZ WHERE  Postcode = ?  AND L1Code =  ?",
                        arrayOf(searchPostcode, country)
                )
            }
            else -> {
                database!!.rawQuery(
                        "SELECT * FROM PLZ WHERE Postcode = ? ",
                        arrayOf(searchPostcode)
                )
            }
        }
        query.moveToFirst()
        // Column indices are looked up by name once, before iterating over the rows.
        val l1CodeIndex = query.getColumnIndex("L1Code")
        val postcodeIndex = query.getColumnIndex("Postcode")
        val nameIndex = query.getColumnIndex("Name")
        val cityIndex = query.getColumnIndex("City")
        val latIndex = query.getColumnIndex("Lat")
        val lonIndex = query.getColumnIndex("Lon")
        while (!query.isAfterLast) {
            val plz = Plz(l1Code = query.getString(l1CodeIndex),
                              postcode = query.getString(postcodeIndex),
                              name = query.getString(nameIndex),
                              city = query.getString(cityIndex),
                              lat = query.getDouble(latIndex),
                              lon = query.getDouble(lonIndex));
            result.add(plz)

            query.moveToNext()
        }
        query.close()
        close()
        PLZLocationCache.cache[cacheKey] = result
        return result
    }
    /**
     * Starts from a Postfinance default with an empty post code and city, which is returned when
     * no row matches. The join compares pcesr.sic, left-trimmed by ltrim, with bcbanks.SICNo. A
     * matching row replaces the default with the bank name, address, place and zip code, and each
     * null is mapped to an empty string.
     */
    fun bank(forPcEsr: String): DPBank {
        open()
        var bank: DPBank = DPBank()
        bank.bankName = "Postfinance"
        bank.postCode = ""
        bank.postCode = ""
        bank.city = ""
        val query = database!!.rawQuery(
                "SELECT * FROM pcesr INNER JOIN bcbanks ON ltrim(pcesr.sic,\"0\")  = bcbanks.SICNo WHERE esr = ? LIMIT 1", arrayOf(forPcEsr)
        )
        query.moveToFirst()

        val bankIndex = query.getColumnIndex("Bank/Institution")
        val addressIndex = query.getColumnIndex("Address")
        val placeIndex = query.getColumnIndex("Place")
        val zipCodeIndex = query.getColumnIndex("ZipCode")

        // The break makes the body run at most once, so only the first row is used.
        while (!query.isAfterLast) {
            bank = DPBank().apply {
                bankName = query.getString(bankIndex) ?: ""
                domicile = query.getString(addressIndex) ?: ""
                city = query.getString(placeIndex) ?: ""
                postCode = query.getString(zipCodeIndex) ?: ""
            }
            break
        }

        query.close()
        close()

        return bank
    }

    fun open() {
        // Fetches the database from the helper on every call; each query method calls this first.
        this.database = openHelper.readableDatabase
    }

    fun close() {
        this.database?.close()
    }

    companion object {

        private var instance: DatabaseAccess? = null

        /**
         * Lazily creates one instance and keeps it in a static field; later calls ignore their
         * context argument.
         */
        fun getInstance(context: Context): DatabaseAccess {
            return instance ?: DatabaseAccess(context).also { instance = it }
        }
    }
}
