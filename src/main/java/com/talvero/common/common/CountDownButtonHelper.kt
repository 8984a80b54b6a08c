package com.talvero.common.common

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Counts down from max seconds in steps of interval seconds on the view, disabled meanwhile and showing
 * the seconds left followed by tmpStr; then shows defaultStr, enables it and calls the finish listener.
 */
class CountDownButtonHelper(
    private val view: TextView?,
    private val defaultStr: String?,
    private val tmpStr: String?,
    max: Int,
    interval: Int
) {
    private var onFinish: (() -> Unit)? = null

    private val timer = object : CountDownTimer(max * 1000L, interval * 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            view?.text = "${(millisUntilFinished + 999) / 1000}$tmpStr"
        }

        override fun onFinish() {
            view?.isEnabled = true
            view?.text = defaultStr
            onFinish?.invoke()
        }
    }

    fun setOnFinishListener(listener: () -> Unit) {
        onFinish = listener
    }

    fun start() {
        view?.isEnabled = false
        timer.start()
    }
}
