package com.talvero.common.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object FileUtil {
    /**
     * The folder pictures are saved to and camera and crop files are written in.
     */
    val CAMERA_PATH_HMBB: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/hmbb/"

    /**
     * The File behind a content:, file: or bare-path uri. A content uri that names no readable path is
     * copied to a file in the cache folder.
     */
    fun getFileFromContentUri(context: Context, uri: Uri): File {
        when (uri.scheme) {
            null -> return File(uri.toString())
            ContentResolver.SCHEME_FILE -> return File(uri.path!!)
        }
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            val column = it.getColumnIndex(MediaStore.MediaColumns.DATA)
            val path = if (column >= 0 && it.moveToFirst()) it.getString(column) else null
            if (path != null && File(path).canRead()) {
                return File(path)
            }
        }
        val file = File(context.cacheDir, "content_" + System.nanoTime())
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }
}
