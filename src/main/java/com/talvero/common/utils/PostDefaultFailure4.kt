package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback
import java.io.IOException

/**
 * Runnable holding one failure for onFailure. A null callback ignores it.
 */
class PostDefaultFailure4(private val callback: OkHttpCallback?, private val e: IOException) : Runnable {

    override fun run() {
        callback?.onFailure(e)
    }
}
