/*
 * Listener for a file download: progress, the saved file, or a failure message.
 */
package com.talvero.common.interfaces

import java.io.File

interface DownloadFileCallback {
    fun onProgress(total: Long, current: Long)
    fun successCallBack(file: File)
    fun failedCallBack(msg: String)
}
