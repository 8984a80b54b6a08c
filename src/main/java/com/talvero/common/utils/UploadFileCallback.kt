package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads an upload's reply as handleResult reads one: code 0 posts UploadFileSuccess with the converted
 * reply, another code UploadFileError, a failed call or bad reply UploadFileFailure; all through
 * OkHttpUtils.handler. A cancelled call stays silent.
 */
class UploadFileCallback(private val callback: OkHttpCallback?) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        if (call.isCanceled()) {
            return
        }
        LogUtil.e(OkHttpUtils.TAG, "upload onFailure: " + e.message)
        OkHttpUtils.handler.post(UploadFileFailure(callback, e))
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            if (call.isCanceled()) {
                return
            }
            val result = it.body!!.string()
            LogUtil.d(OkHttpUtils.TAG, "upload result = $result")
            try {
                val json = JSONObject(result)
                val codeStr = json.getString("code")
                val code = if (codeStr.isNotEmpty() && codeStr.all(Char::isDigit)) codeStr.toInt() else 1
                if (code == 0) {
                    OkHttpUtils.handler.post(UploadFileSuccess(callback, GsonUtils.gson.fromJson(result, Any::class.java)))
                } else {
                    OkHttpUtils.handler.post(UploadFileError(callback, code, json.getString("msg")))
                }
            } catch (e: JSONException) {
                OkHttpUtils.handler.post(UploadFileFailure(callback, IOException(e)))
            }
        }
    }
}
