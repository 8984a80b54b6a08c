// Stand-in for com.zackratos:ultimatebarx's BarConfig (not served here): the style of one system bar.
package com.zackratos.ultimatebarx.library.bean

import android.graphics.Color
import androidx.annotation.ColorRes

class BarConfig {
    var fitWindow = false
    var light = false
    var color = Color.TRANSPARENT
    @ColorRes var colorRes = 0

    fun fitWindow(fitWindow: Boolean) = apply { this.fitWindow = fitWindow }
    fun light(light: Boolean) = apply { this.light = light }
    fun color(color: Int) = apply { this.color = color; colorRes = 0 }
    fun colorRes(@ColorRes colorRes: Int) = apply { this.colorRes = colorRes }
    fun transparent() = apply { fitWindow = false; color(Color.TRANSPARENT) }

    companion object {
        @JvmStatic
        fun newInstance() = BarConfig()
    }
}
