// Stand-in for com.lxj:xpopup's LoadingPopupView (not served here): a plain dialog with a spinner and the title.
package com.lxj.xpopup.impl

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class LoadingPopupView(context: Context, title: CharSequence?) {
    private val titleView = TextView(context).apply { text = title }
    private val dialog = AlertDialog.Builder(context)
        .setView(LinearLayout(context).apply {
            addView(ProgressBar(context))
            addView(titleView)
        })
        .create()

    val isShow: Boolean
        get() = dialog.isShowing

    fun setTitle(title: CharSequence?): LoadingPopupView {
        titleView.text = title
        return this
    }

    fun show(): LoadingPopupView {
        dialog.show()
        return this
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Runs afterDismiss at once, whereas XPopup runs it only after the popup's dismiss animation
     * ends.
     */
    fun dismissWith(afterDismiss: Runnable) {
        dialog.dismiss()
        afterDismiss.run()
    }
}
