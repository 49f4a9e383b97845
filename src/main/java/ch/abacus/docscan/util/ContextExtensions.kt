/*
 * Copies an input stream into a new file in the app's files directory and returns that file, or
 * null when the stream is null. The file name is a random UUID with a .pdf or .jpg extension
 * chosen by isPDFFile, so repeated calls never overwrite earlier files.
 */
package ch.abacus.docscan.util

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

@Throws(IOException::class)
fun Context.createTempFile(inputStream: InputStream?, isPDFFile: Boolean) :File? {
    if (inputStream != null) {
        val buffer = ByteArray(8192)
        var bytesRead: Int

        val fileName = UUID.randomUUID().toString()

        val fileTemp: File

        if (isPDFFile)
            fileTemp = File(filesDir, "$fileName.pdf")
        else
            fileTemp = File(filesDir, "$fileName.jpg")

        fileTemp.deleteOnExit()
        val output: OutputStream
        output = FileOutputStream(fileTemp)

        // Copies in 8 KB chunks until read returns -1, writing only the bytes read each time.
        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
            output.write(buffer, 0, bytesRead)
        }
        output.flush()
        // A failure while closing is only logged, and the file is still returned; inputStream is
        // left open for the caller to close.
        try {
            output.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return fileTemp
    }
    return null
}
