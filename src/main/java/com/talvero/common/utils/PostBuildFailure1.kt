package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException

/**
 * Posted Runnable that replays a captured failure. It does nothing if callback is null.
 */
class PostBuildFailure1(private val callback: OkHttpCallback?, private val e: IOException) : Runnable {

    override fun run() {
        callback?.onFailure(e)
    }
}
