// Stand-in for com.zackratos:ultimatebarx (not served here): hands out the Operator for an activity or fragment.
package com.zackratos.ultimatebarx.library

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.zackratos.ultimatebarx.library.operator.Operator

object UltimateBarX {
    @JvmStatic
    fun with(activity: FragmentActivity) = Operator(activity)

    @JvmStatic
    fun with(fragment: Fragment) = Operator(fragment.requireActivity())
}
