package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Failures are logged without a stack trace, then posted through the handler.
 */
class PostDefaultCallback6(private val callback: OkHttpCallback?, private val params: OkHttpUtils.RequestParams) :
    Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Cancellation is silent, with no log and no listener notification.
        if (call.isCanceled()) {
            return
        }
        LogUtil.e(OkHttpUtils.TAG, "onFailure:" + e.message)
        // The listener's onFailure runs only once PostDefaultFailure6 executes on the handler.
        OkHttpUtils.handler.post(PostDefaultFailure6(callback, e))
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (call.isCanceled()) {
            return
        }
        OkHttpUtils.handleResult(params.url, response, Any::class.java, callback)
    }
}
