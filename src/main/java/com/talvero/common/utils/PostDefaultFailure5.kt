package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException

/**
 * Forwards a captured IOException to onFailure. It is a no-op when callback is null.
 */
class PostDefaultFailure5(private val callback: OkHttpCallback?, private val e: IOException) : Runnable {

    override fun run() {
        callback?.onFailure(e)
    }
}
