package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Same contract as GetResultCallback, except failures also print a stack trace.
 */
class PostBuildCallback1(private val callback: OkHttpCallback?, private val params: OkHttpUtils.RequestParams) :
    Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Cancellation is dropped before any logging, so it never reaches the listener.
        if (call.isCanceled()) {
            return
        }
        e.printStackTrace()
        LogUtil.e(OkHttpUtils.TAG, "onFailure: " + e.message)
        // PostBuildFailure1 delivers the failure through OkHttpUtils.handler.
        OkHttpUtils.handler.post(PostBuildFailure1(callback, e))
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (call.isCanceled()) {
            return
        }
        OkHttpUtils.handleResult(params.url, response, Any::class.java, callback)
    }
}
