/*
 * Runnable passing a code and message to an optional callback's onError, then toasting the
 * message.
 */
package com.talvero.common.utils

import com.blankj.utilcode.util.ToastUtils
import com.talvero.common.interfaces.OkHttpCallback

class UploadFileError(private val callback: OkHttpCallback?, private val code: Int, private val msg: String) :
    Runnable {

    override fun run() {
        callback?.onError(code, msg)
        // Shown even with a null callback.
        ToastUtils.showShort(msg)
    }
}
