/*
 * Holds process-wide settings (context, debug flag, default log tag and shared-preferences name)
 * that init sets together. context is lateinit, so reading it before init throws.
 */
package com.talvero.common.utils

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils

object AndroidKTX {
    lateinit var context: Context

    var isDebug: Boolean = true

    var defaultLogTag = "androidktx"
    var sharedPrefName = "androidktx"

    fun init(
        context: Context,
        isDebug: Boolean = true,
        defaultLogTag: String = this.defaultLogTag,
        sharedPrefName: String = this.sharedPrefName
    ) {
        this.context = context
        this.isDebug = isDebug
        this.defaultLogTag = defaultLogTag
        this.sharedPrefName = sharedPrefName
        // The utility library is set up only when the context is an Application; other contexts
        // are stored but skip that setup.
        if (context is Application) {
            Utils.init(context)
        }
    }
}
