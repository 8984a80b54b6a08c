/*
 * Wrappers that forward to android.util.Log only while AndroidKTX.isDebug is true; the flag is
 * checked on every call.
 */
package com.talvero.common.utils

import android.util.Log

/**
 * Logcat output while AndroidKTX.isDebug.
 */
object LogUtil {
    fun d(tag: String, msg: String) {
        if (AndroidKTX.isDebug) Log.d(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (AndroidKTX.isDebug) Log.e(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (AndroidKTX.isDebug) Log.i(tag, msg)
    }

    fun v(tag: String, msg: String) {
        if (AndroidKTX.isDebug) Log.v(tag, msg)
    }
}
