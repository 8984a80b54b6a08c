// Stand-in for com.zackratos:ultimatebarx's Operator (not served here): applies a BarConfig to the
// window's status or navigation bar (colour, light icons, content fitting the bars).
package com.zackratos.ultimatebarx.library.operator

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.zackratos.ultimatebarx.library.bean.BarConfig

@Suppress("DEPRECATION")
class Operator(private val activity: Activity) {
    private var config = BarConfig.newInstance()

    fun config(config: BarConfig) = apply { this.config = config }
    fun fitWindow(fitWindow: Boolean) = apply { config.fitWindow(fitWindow) }
    fun light(light: Boolean) = apply { config.light(light) }
    fun color(color: Int) = apply { config.color(color) }
    fun colorRes(@ColorRes colorRes: Int) = apply { config.colorRes(colorRes) }
    fun transparent() = apply { config.transparent() }

    fun applyStatusBar() {
        activity.window.statusBarColor = barColor()
        setLight(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.fitsSystemWindows = config.fitWindow
    }

    /**
     * fitWindow is ignored for the navigation bar here, whereas UltimateBarX also keeps content
     * clear of that bar when it is set.
     */
    fun applyNavigationBar() {
        activity.window.navigationBarColor = barColor()
        setLight(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
    }

    private fun barColor() =
        if (config.colorRes != 0) ContextCompat.getColor(activity, config.colorRes) else config.color

    private fun setLight(flag: Int) {
        val decor = activity.window.decorView
        decor.systemUiVisibility =
            if (config.light) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }
}
