package com.talvero.common.utils

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView

/**
 * Dispatches clicks to clickable spans of a TextView and handles long presses itself.
 */
class FixClickSpanTouchListener : View.OnTouchListener {
    private var mLastActionDownTime: Long = -1

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        if (v is TextView) {
            val textView = v
            val text = textView.text
            if (action == MotionEvent.ACTION_DOWN) {
                mLastActionDownTime = System.currentTimeMillis()
            } else {
                val now = System.currentTimeMillis()
                // Any non-down event, including a move, that comes at least the long-press timeout
                // after the down fires one long click. Resetting to -1 stops repeats, and the up
                // that ends the hold clicks nothing, until the next down.
                if (mLastActionDownTime != -1L && now - mLastActionDownTime >= ViewConfiguration.getLongPressTimeout()) {
                    mLastActionDownTime = -1
                    return v.performLongClick()
                }
                if (action == MotionEvent.ACTION_UP && mLastActionDownTime != -1L) {
                    if (text is Spanned) {
                        var x = event.x.toInt()
                        var y = event.y.toInt()
                        // Map the touch point into layout coordinates: remove padding, then add
                        // scroll offset.
                        x -= textView.totalPaddingLeft
                        y -= textView.totalPaddingTop
                        x += textView.scrollX
                        y += textView.scrollY
                        val layout = textView.layout
                        val line = layout.getLineForVertical(y)
                        val off = layout.getOffsetForHorizontal(line, x.toFloat())
                        val spans = text.getSpans(
                            off,
                            off,
                            ClickableSpan::class.java
                        )
                        // Only the first span at the offset gets the click; with none, the view's
                        // own click runs.
                        if (spans != null && spans.size > 0) {
                            spans[0].onClick(v)
                        } else {
                            v.performClick()
                        }
                    } else {
                        v.performClick()
                    }
                }
            }
            // Every event on a TextView is consumed, so TextView's default touch handling never
            // runs.
            return true
        }
        return false
    }
}
