// Stand-in for com.lxj:xpopup (not served here): the global colour and the loading popup builder.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.impl.LoadingPopupView

object XPopup {
    var primaryColor: Int = 0
        private set

    @JvmStatic
    fun setPrimaryColor(color: Int) {
        primaryColor = color
    }

    class Builder(private val context: Context) {
        fun asLoading(title: CharSequence?): LoadingPopupView = LoadingPopupView(context, title)
    }
}
