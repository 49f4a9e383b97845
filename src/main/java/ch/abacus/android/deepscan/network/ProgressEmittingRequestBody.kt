/*
 * Streams a file into an OkHttp request body in chunks and reports the upload percentage to a
 * callback on the main thread. Each call to writeTo bumps a counter, and every progress report
 * carries that number, so a listener can tell repeated writes of the same body apart. Reports are
 * posted as ProgressUpdater runnables through a main-looper Handler, so they arrive later than the
 * bytes written to the sink.
 */
package ch.abacus.android.deepscan.network

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import okio.BufferedSink

class ProgressEmittingRequestBody(val mediaType: String?, val file: File, private val listener: Callback?) : RequestBody() {
    private var currentCallNumber = 0

    override fun contentType(): MediaType? {
        return mediaType?.toMediaTypeOrNull()
    }

    override fun contentLength(): Long {
        return file.length()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Counted before any bytes are read, so the first write reports call number 1.
        currentCallNumber++
        val fileInputStream = FileInputStream(file)
        val buffer = ByteArray(BUFFER_SIZE)
        var progress: Long = 0
        var progressPercentage = 0
        // An empty file hits -1 on the first read, so this total is never divided by zero.
        val totalLength = file.length()
        val handler = Handler(Looper.getMainLooper())
        try {
            try {
                var read: Int
                while (true) {
                    read = fileInputStream.read(buffer)
                    if (read == -1) break

                    progress += read.toLong()

                    sink.write(buffer, 0, read)

                    // For a 10000-byte file, the first 2048-byte chunk gives 20.48, truncated to
                    // 20.
                    val newPercentage = (progress.toDouble() / totalLength * 100).toInt()
                    // A report needs a jump of two or more points since the last one, so a step of
                    // exactly 1 is skipped. The final chunk always reports, because only it brings
                    // progress up to 100.
                    if (newPercentage - progressPercentage > 1 || newPercentage == 100) {
                        progressPercentage = newPercentage
                        handler.post(ProgressUpdater(progressPercentage, currentCallNumber, listener))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
        } finally {
            // Closes the stream on every exit path, including the rethrown exceptions above.
            fileInputStream.close()
        }
    }

    interface Callback {
        fun onProgressUpdate(percentage: Int, currentCallNumber: Int)
        fun onError()
        fun onFinish()
    }

    class ProgressUpdater(private val mUploaded: Int, private val currentCallNumber: Int, private val listener: Callback?) : Runnable {
        override fun run() {
            listener?.onProgressUpdate(mUploaded, currentCallNumber)
        }
    }

    companion object {

        const val BUFFER_SIZE = 2048
    }
}
