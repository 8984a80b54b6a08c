package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Failures print a stack trace and log a line before PostDefaultFailure3 delivers them.
 */
class PostDefaultCallback3(private val callback: OkHttpCallback?, private val params: OkHttpUtils.RequestParams) :
    Callback {

    override fun onFailure(call: Call, e: IOException) {
        // A cancelled call produces no output and no listener call.
        if (call.isCanceled()) {
            return
        }
        e.printStackTrace()
        LogUtil.e(OkHttpUtils.TAG, "onFailure: " + e.message)
        // The failure reaches the listener only when the handler runs it.
        OkHttpUtils.handler.post(PostDefaultFailure3(callback, e))
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (call.isCanceled()) {
            return
        }
        OkHttpUtils.handleResult(params.url, response, Any::class.java, callback)
    }
}
