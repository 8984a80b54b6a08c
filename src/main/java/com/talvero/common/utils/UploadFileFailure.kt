/*
 * Runnable delivering a captured IOException to an optional callback's onFailure; a null callback
 * does nothing.
 */
package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException

class UploadFileFailure(private val callback: OkHttpCallback?, private val e: IOException) : Runnable {

    override fun run() {
        callback?.onFailure(e)
    }
}
