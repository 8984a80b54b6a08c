/*
 * Shared Gson instance that writes HTML-sensitive characters such as < and > unescaped.
 */
package com.talvero.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonUtils {
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
}
