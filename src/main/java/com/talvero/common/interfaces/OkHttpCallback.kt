package com.talvero.common.interfaces

/**
 * The outcome of one OkHttpUtils request, on the main thread: onSuccess with what handleResult made of a
 * reply with code 0, onError with another code and its msg, onFailure with the IOException of a failed
 * call or the JSONException of a bad reply.
 */
interface OkHttpCallback {
    fun onSuccess(data: Any)
    fun onError(code: Int, msg: String)
    fun onFailure(e: Exception)
}
