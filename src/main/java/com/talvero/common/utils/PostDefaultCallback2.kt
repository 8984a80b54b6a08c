package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Failures are logged once, with no stack trace, then posted through the handler.
 */
class PostDefaultCallback2(private val callback: OkHttpCallback?, private val params: OkHttpUtils.RequestParams) :
    Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Cancellation ends the call silently, without logging or notifying the listener.
        if (call.isCanceled()) {
            return
        }
        LogUtil.e(OkHttpUtils.TAG, "onFailure:" + e.message)
        // onFailure runs later, on OkHttpUtils.handler's thread.
        OkHttpUtils.handler.post(PostDefaultFailure2(callback, e))
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (call.isCanceled()) {
            return
        }
        OkHttpUtils.handleResult(params.url, response, Any::class.java, callback)
    }
}
