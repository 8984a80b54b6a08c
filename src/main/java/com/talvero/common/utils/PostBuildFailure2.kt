package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException

/**
 * Runnable carrying one failure to onFailure. It is a no-op for a null callback.
 */
class PostBuildFailure2(private val callback: OkHttpCallback?, private val e: IOException) : Runnable {

    override fun run() {
        callback?.onFailure(e)
    }
}
