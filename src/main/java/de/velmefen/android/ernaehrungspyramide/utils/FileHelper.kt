/*
 * Saves downloaded response bodies and copies existing files into named subfolders of the app's
 * external files directory, creating the subfolder first if it is missing. It also builds
 * timestamped image filename prefixes and turns files into content URIs for sharing. Both copy
 * routines stream through a fixed-size buffer and close their streams in finally blocks, so an
 * IOException reaches the caller only after cleanup.
 */
package de.velmefen.android.ernaehrungspyramide.utils

import android.app.Activity
import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.ResponseBody

/**
 * File helper functions.
 */
object FileHelper {

    private val TAG = "FileHelper"

    private const val TEMP_PICTURES_FOLDER = "tmp"

    /**
     * Writes the body to getExternalFilesDir/destinationFolder/name, replacing any file already
     * there, and returns that File. The result of mkdirs is not checked, so a folder that cannot
     * be created shows up as an IOException when the output stream is opened.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun writeResponseBodyToDisk(context: Context, body: ResponseBody, destinationFolder: String, name: String): File {
        var inputStream: InputStream? = null
        val folder = File(context.getExternalFilesDir(null).toString() + File.separator + destinationFolder)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val pictureFile = File(context.getExternalFilesDir(null)
                .toString() + File.separator + destinationFolder + File.separator + name)
        var outputStream: FileOutputStream? = null

        try {
            val fileReader = ByteArray(4096)
            // OkHttp returns -1 here when the length is unknown, and the value is only used in the
            // log line.
            val fileSize = body.contentLength()
            var fileSizeDownloaded: Long = 0

            inputStream = body.byteStream()
            outputStream = FileOutputStream(pictureFile)

            while (true) {
                // Each read fills at most 4096 bytes and returns -1 at the end of the stream,
                // which ends the loop.
                val read = inputStream!!.read(fileReader)

                if (read == -1) {
                    break
                }

                outputStream.write(fileReader, 0, read)

                fileSizeDownloaded += read.toLong()

                Rlog.d(TAG, "file download: $fileSizeDownloaded of $fileSize")
            }

            outputStream.flush()

            return pictureFile
        } finally {
            inputStream?.close()

            outputStream?.close()
        }
    }

    /**
     * Copies inputFile into destinationFolder under its own name, overwriting any existing copy.
     * The input stream is opened before the try, so if that fails the exception propagates with
     * nothing left to close.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(context:Context,inputFile: File, destinationFolder: String): File {
        val folder = File(context.getExternalFilesDir(null).toString() + File.separator + destinationFolder)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val inStream:InputStream = inputFile.inputStream()
        val destinationFile = File(folder.path + File.separator + inputFile.name)
        var outStream: FileOutputStream? = null
        try {
            outStream = FileOutputStream(destinationFile.path)
            val buffer = ByteArray(1024)
            var length: Int = 0
            while (true) {
                length = inStream.read(buffer)
                if (length == -1)
                    break
                outStream.write(buffer, 0, length)
            }
            outStream.flush()
        } finally {
            // Both streams are closed also when opening the copy or a read or write fails.
            inStream.close()
            outStream?.close()
        }
        return destinationFile
    }

    @JvmStatic
    fun generateImageFilename(): String {
        // Produces the prefix JPEG_yyyyMMdd_HHmmss_ from the current local time, so two calls
        // within the same second return the same string.
        return "JPEG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
    }


    /**
     * Returns null for a null file, and also when FileProvider rejects a file outside its
     * configured paths. The authority is the package name, so the provider must be declared with
     * it.
     */
    @JvmStatic
    fun getFileUriForSharing(activity: Activity, file: File?): Uri? {
        return file?.let {
            try {
                FileProvider.getUriForFile(
                        activity,
                        activity.packageName,
                        file)
            } catch (ex: IllegalArgumentException) {
                null
            }
        }
    }
}
