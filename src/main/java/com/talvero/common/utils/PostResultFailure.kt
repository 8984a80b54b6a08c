/*
 * Runnable carrying one IOException to a callback's onFailure, which PostResultCallback posts to
 * OkHttpUtils.handler.
 */
package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException

class PostResultFailure(private val callback: OkHttpCallback?, private val e: IOException) : Runnable {

    override fun run() {
        callback?.onFailure(e)
    }
}
