package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException

/**
 * Runnable that forwards the captured exception. It is skipped for a null callback.
 */
class PostDefaultFailure3(private val callback: OkHttpCallback?, private val e: IOException) : Runnable {

    override fun run() {
        callback?.onFailure(e)
    }
}
