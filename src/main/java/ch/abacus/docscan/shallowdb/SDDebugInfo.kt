/*
 * Packs a scan page and optional diagnostic data about an analyse request into a zip archive in
 * the app's files directory. generateZipFile goes through a fixed list of entry names and asks
 * inputStreamForFile for each one's bytes. Names with no stream are skipped, and the rest are
 * copied into entries of the same name. The companion builds platform and product strings from
 * build constants and the app label.
 */
package ch.abacus.docscan.shallowdb

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import ch.abacus.docscan.model.structure.ScanPage
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The context is used only for the defaults: deviceInfo is built from it, and filesDir is its
 * files directory unless another root is passed in.
 */
class SDDebugInfo(
    context: Context,
    var scanPage: ScanPage,
    var screenshotImage: Bitmap? = null,
    var analyseRequestJSON: String? = null,
    var analyseResponseJSON: String? = null,
    var analyseResponseCode: Int? = null,
    var backendJSON: String? = null,
    var comment: String? = null,
    var deviceInfo: SDDebugDeviceInfo = SDDebugDeviceInfo(context),
    var filesDir: File = context.filesDir
) {

    var deviceInformation: SDDebugDeviceInfo? = null

    companion object {

        /**
         * For example, SDK 30, model M1 and release 11 give "Android-30-M1/11".
         */
        fun getPlatform(): String {
            val sb = StringBuilder()
            sb.append("Android")
            sb.append("-")
            sb.append(Build.VERSION.SDK)
            sb.append("-")
            sb.append(Build.MODEL)
            sb.append("/")
            sb.append(Build.VERSION.RELEASE)

            return sb.toString()
        }

        fun productName(context: Context): String {
            val name: String
            val info = context.applicationInfo
            val stringId = info.labelRes
            // A labelRes of 0 means the label is not a string resource, so the raw
            // nonLocalizedLabel is used; otherwise the localized resource string is used.
            if (stringId == 0) {
                name = info.nonLocalizedLabel.toString()
            } else {
                name = context.getString(stringId)
            }

            return name + "/0.1.29"
        }
    }

    /**
     * Maps an entry name to an in-memory stream over the matching field, with text encoded as
     * UTF-8. It returns null when the field is null or the name is unknown, and the caller then
     * leaves that entry out.
     */
    fun inputStreamForFile(fileName: String): InputStream? {
        return when (fileName) {
            SDParameters.Keys.screenshot -> null
            SDParameters.Keys.analyseRequestJSON -> analyseRequestJSON?.let {
                it.toByteArray().inputStream()
            }
            SDParameters.Keys.comment -> comment?.let {
                it.toByteArray().inputStream()
            }
            SDParameters.Keys.scannerImage -> scanPage.image?.imageData?.let {
                it.inputStream()
            }
            SDParameters.Keys.backendJSON -> backendJSON?.let {
                it.toByteArray().inputStream()
            }
            // Unlike the other entries, the device JSON is always produced, serialized by Gson
            // from deviceInfo at call time.
            SDParameters.Keys.deviceJSON -> Gson().toJson(deviceInfo).toByteArray().inputStream()
            SDParameters.Keys.analyseResponseCode -> {
                analyseResponseCode?.let {
                    // Stored as decimal text, so 404 becomes the three bytes "404".
                    it.toString().toByteArray().inputStream()
                }
            }
            SDParameters.Keys.analyseResponseJSON -> analyseResponseJSON?.let {
                it.toByteArray().inputStream()
            }
            else -> null
        }
    }

    @Throws(IOException::class)
    fun generateZipFile(): String {

        // Entries appear in the archive in this order.
        val namedValues = listOf(
            SDParameters.Keys.scannerImage,
            SDParameters.Keys.screenshot,
            SDParameters.Keys.analyseRequestJSON,
            SDParameters.Keys.analyseResponseJSON,
            SDParameters.Keys.analyseResponseCode,
            SDParameters.Keys.backendJSON,
            SDParameters.Keys.comment,
            SDParameters.Keys.deviceJSON
        )

        val folder = File(this.filesDir, "jsons")

        if (!folder.exists()) {
            // mkdir creates only the last level, so filesDir must already exist.
            folder.mkdir()
        }

        // Named after the page id, so id "abc" gives jsons/abc.zip; FileOutputStream replaces any
        // earlier archive with that name.
        val file = File(folder, this.scanPage.id + ".zip")
        ZipOutputStream(BufferedOutputStream(FileOutputStream(file))).use { out ->
            val data = ByteArray(1024)

            for (file in namedValues) {

                val fi = this.inputStreamForFile(file) ?: continue
                fi.use { fi ->
                    BufferedInputStream(fi).use { origin ->
                        out.putNextEntry(ZipEntry(file))
                        while (true) {
                            val count = origin.read(data)
                            // read returns -1 at end of stream and may fill fewer than 1024 bytes,
                            // so only count bytes are written.
                            if (count == -1) {
                                break
                            }
                            out.write(data, 0, count)
                        }
                    }
                }
            }
        }
        // The use block has already closed the zip stream, which finishes the archive before its
        // path is returned.
        return file.path
    }
}
