/*
 * Runnable handing a result object to an optional callback's onSuccess when run.
 */
package com.talvero.common.utils

import com.talvero.common.interfaces.OkHttpCallback

class UploadFileSuccess(private val callback: OkHttpCallback?, private val o: Any) : Runnable {

    override fun run() {
        callback?.onSuccess(o)
    }
}
