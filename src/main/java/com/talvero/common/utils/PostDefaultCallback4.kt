package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Logs failures once and posts them. Responses go to handleResult with Any as target.
 */
class PostDefaultCallback4(private val callback: OkHttpCallback?, private val params: OkHttpUtils.RequestParams) :
    Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Cancelled calls end here, so listeners never see cancellation.
        if (call.isCanceled()) {
            return
        }
        LogUtil.e(OkHttpUtils.TAG, "onFailure:" + e.message)
        // PostDefaultFailure4 carries onFailure onto OkHttpUtils.handler.
        OkHttpUtils.handler.post(PostDefaultFailure4(callback, e))
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        if (call.isCanceled()) {
            return
        }
        OkHttpUtils.handleResult(params.url, response, Any::class.java, callback)
    }
}
