package com.talvero.common.utils

import com.talvero.common.interfaces.DownloadFileCallback
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Writes a download's body to destFile, reporting onProgress(total, current), then successCallBack;
 * a failed call or an unsuccessful reply deletes destFile and gives failedCallBack, so only a finished
 * download leaves a file. A cancelled call deletes it and stays silent. Callbacks run on OkHttpUtils.handler.
 */
class DownLoadFileCallback(private val callBack: DownloadFileCallback?, private val destFile: File) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        if (call.isCanceled()) {
            destFile.delete()
            return
        }
        LogUtil.e(OkHttpUtils.TAG, "download onFailure: " + e.message)
        fail(call, e.message ?: e.toString())
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            if (call.isCanceled() || !it.isSuccessful) {
                fail(call, "HTTP ${it.code} ${it.message}")
                return
            }
            try {
                val body = it.body!!
                val total = body.contentLength()
                var current = 0L
                val buffer = ByteArray(8192)
                body.byteStream().use { input ->
                    destFile.outputStream().use { output ->
                        var count = input.read(buffer)
                        while (count != -1) {
                            output.write(buffer, 0, count)
                            current += count
                            val progress = current
                            OkHttpUtils.handler.post { callBack?.onProgress(total, progress) }
                            count = input.read(buffer)
                        }
                    }
                }
                OkHttpUtils.handler.post { callBack?.successCallBack(destFile) }
            } catch (e: IOException) {
                fail(call, e.message ?: e.toString())
            }
        }
    }

    private fun fail(call: Call, msg: String) {
        destFile.delete()
        if (!call.isCanceled()) {
            OkHttpUtils.handler.post { callBack?.failedCallBack(msg) }
        }
    }
}
